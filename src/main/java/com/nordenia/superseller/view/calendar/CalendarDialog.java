/*
 * Builds a month-view date picker inside a plain Dialog that has its title bar removed.
 * getCalendarDialog stores the year bounds and the selected solar date, wires the views, then
 * calls showMonthOf, which turns a solar date into the shown year and month in the current mode
 * and calls refresh. refresh is where the grid is rebuilt: it gets a 42-entry list of day
 * timestamps with -1 for blanks, turns it into cells through buildCells, and updates the header
 * and arrows. The click handlers only change showYear, showMonth or isLunar and then call refresh
 * or showMonthOf, so every redraw reads those fields.
 */
package com.nordenia.superseller.view.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.CalendarAdapter;
import com.nordenia.superseller.to.DateInfoTO;
import com.nordenia.superseller.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 日历选择对话框: 按月显示日期格子(每行从周一开始), 可翻月、点年月选年、在公历和农历之间切换.
 * 点一天后关闭对话框并回调 OnSelectDateListener, 报告的总是公历日期(月从0开始).
 * 农历只能按非闰月翻看(CalendarUtils 的农历转公历没有闰月参数), 闰月的日子显示为灰色的后一月格子.
 */
public class CalendarDialog {

	/**
	 * Indexed directly by showMonth, which in lunar mode runs 0 to 11; a month outside that range
	 * would throw in refresh.
	 */
	private static final String[] LUNAR_MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "冬月", "腊月" };

	/**
	 * Kept so the date click handler can dismiss it; each getCalendarDialog call makes a new one.
	 */
	private Dialog dialog;
	/**
	 * May be null; the date click checks it before calling.
	 */
	private OnSelectDateListener listener;
	/**
	 * Inclusive year bounds: they give the year grid its entries and hide the prev and next arrows
	 * at the first and last month.
	 */
	private int maxYear;
	private int minYear;
	/** 是否按农历显示 */
	private boolean isLunar;
	/** 正在显示的年、月(从0开始); 农历显示时是农历年月 */
	private int showYear;
	private int showMonth;
	/** 当前选中的公历日期, 月从0开始 */
	private int selYear;
	private int selMonth;
	private int selDay;

	private TextView yearTV;
	private TextView prevTV;
	private TextView nextTV;
	private TextView lunarTV;
	private GridView dateGrid;
	/**
	 * Shown and hidden by the year label; picking a year hides it again.
	 */
	private GridView yearGrid;
	private CalendarAdapter calendarAdapter;

	/**
	 * @param isLunarCalendar 打开时是否按农历显示
	 * @param hideLunarSwitch 是否隐藏公历/农历切换
	 * @param maxYear 可翻到的最后一年
	 * @param minYear 可翻到的第一年
	 * @param year 选中的公历年
	 * @param month 选中的公历月, 从0开始
	 * @param day 选中的公历日
	 */
	public Dialog getCalendarDialog(Context ctx, boolean isLunarCalendar, boolean hideLunarSwitch, int maxYear,
			int minYear, int year, int month, int day, OnSelectDateListener listener) {
		// All state is stored before any view is touched, because showMonthOf at the end reads
		// isLunar and the selected date.
		this.listener = listener;
		this.maxYear = maxYear;
		this.minYear = minYear;
		this.isLunar = isLunarCalendar;
		this.selYear = year;
		this.selMonth = month;
		this.selDay = day;

		dialog = new Dialog(ctx);
		// The title feature has to be requested before setContentView; Android throws if it is
		// requested after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.calendar_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		yearTV = (TextView) dialog.findViewById(R.id.year_tv);
		prevTV = (TextView) dialog.findViewById(R.id.calendar_prev_tv);
		nextTV = (TextView) dialog.findViewById(R.id.calendar_next_tv);
		lunarTV = (TextView) dialog.findViewById(R.id.calendar_lunar_tv);
		dateGrid = (GridView) dialog.findViewById(R.id.calendar_gridview);
		yearGrid = (GridView) dialog.findViewById(R.id.year_gridview);
		// Hiding the switch only removes the toggle; isLunarCalendar still decides the starting
		// mode.
		lunarTV.setVisibility(hideLunarSwitch ? View.GONE : View.VISIBLE);

		// Starts empty; refresh replaces its data on every redraw.
		calendarAdapter = new CalendarAdapter(ctx, R.layout.calendar_item, new ArrayList<DateInfoTO>());
		dateGrid.setAdapter(calendarAdapter);

		// One entry per year from minYear through maxYear, so position p means year minYear + p,
		// which the year grid click relies on; if minYear is above maxYear, the grid is empty.
		List<String> years = new ArrayList<String>();
		for (int y = minYear; y <= maxYear; y++) {
			years.add(y + "年");
		}
		yearGrid.setAdapter(new ArrayAdapter<String>(ctx, R.layout.calendar_item, R.id.tv_date, years));

		// Listeners are attached before the first refresh; showMonthOf converts the selected solar
		// date into the month to show.
		initListener();
		showMonthOf(year, month, day);
		return dialog;
	}

	private void initListener() {
		prevTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Month 0 wraps to month 11 of the previous year; there is no bound check here
				// because refresh hides this arrow at the first month of minYear.
				if (showMonth == 0) {
					showYear--;
					showMonth = 11;
				} else {
					showMonth--;
				}
				refresh();
			}
		});

		nextTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Month 11 wraps to month 0 of the next year; refresh hides this arrow at the last
				// month of maxYear.
				if (showMonth == 11) {
					showYear++;
					showMonth = 0;
				} else {
					showMonth++;
				}
				refresh();
			}
		});

		// 点年月: 在日期格子和年份格子之间切换
		yearTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yearGrid.getVisibility() == View.VISIBLE) {
					yearGrid.setVisibility(View.GONE);
				} else {
					yearGrid.setVisibility(View.VISIBLE);
					// Scrolls to the entry for the shown year; Math.max keeps the index at 0 when
					// the shown year is before minYear.
					yearGrid.setSelection(Math.max(0, showYear - minYear));
				}
			}
		});

		yearGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the year changes and the shown month is kept; in lunar mode the picked
				// number is taken as a lunar year.
				showYear = minYear + position;
				yearGrid.setVisibility(View.GONE);
				refresh();
			}
		});

		// 公历/农历切换: 以正在显示的月的15日为准换到另一种历法的月
		lunarTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GregorianCalendar middle;
				if (isLunar) {
					// Day 15 falls inside any month of either calendar, since lunar months have 29
					// or 30 days, so the converted date lies in a month that overlaps the shown
					// one; the converter is given a 1-based month.
					middle = CalendarUtils.sCalendarLundarToSolarCalendar(showYear, showMonth + 1, 15);
				} else {
					middle = new GregorianCalendar(showYear, showMonth, 15);
				}
				// Flipped before showMonthOf, which reads isLunar to decide whether to convert the
				// solar date back to lunar.
				isLunar = !isLunar;
				showMonthOf(middle.get(Calendar.YEAR), middle.get(Calendar.MONTH), middle.get(Calendar.DAY_OF_MONTH));
			}
		});

		dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every cell, including the grey cells of neighbouring months, carries a solar
				// date, so clicking a grey cell picks that neighbouring day.
				GregorianCalendar date = calendarAdapter.getItem(position).calendar;
				int y = date.get(Calendar.YEAR);
				int m = date.get(Calendar.MONTH);
				int d = date.get(Calendar.DAY_OF_MONTH);
				// 日期换成选中的那天, 时刻取现在
				Calendar c = Calendar.getInstance();
				c.set(y, m, d);
				dialog.dismiss();
				if (listener != null) {
					listener.onSelectDate(c.getTimeInMillis(), y, m, d, isLunar);
				}
			}
		});
	}

	/**
	 * 按当前历法显示这个公历日期(月从0开始)所在的月.
	 */
	private void showMonthOf(int year, int month, int day) {
		if (isLunar) {
			// The converter takes a 1-based month, and its MONTH field is read back as the 0-based
			// lunar month; the day matters only for this conversion.
			GregorianCalendar lunar = CalendarUtils.sCalendarSolarToLundarCalendar(year, month + 1, day);
			showYear = lunar.get(Calendar.YEAR);
			showMonth = lunar.get(Calendar.MONTH);
		} else {
			showYear = year;
			showMonth = month;
		}
		refresh();
	}

	private void refresh() {
		// Both lists have the same shape, 42 entries with -1 for blanks, so buildCells works on
		// either.
		List<Long> days = isLunar ? getLunarDateList(showYear, showMonth) : DateUtil.getDateList(showYear, showMonth);
		calendarAdapter.setData(buildCells(days));

		if (isLunar) {
			yearTV.setText("农历" + showYear + "年" + LUNAR_MONTHS[showMonth]);
			lunarTV.setText("公历");
		} else {
			yearTV.setText(showYear + "年" + (showMonth + 1) + "月");
			lunarTV.setText("农历");
		}
		// Prev is hidden at the first month of minYear or earlier, and next at the last month of
		// maxYear or later; INVISIBLE keeps each arrow's space, so the header does not shift.
		prevTV.setVisibility(showYear < minYear || (showYear == minYear && showMonth == 0) ? View.INVISIBLE
				: View.VISIBLE);
		nextTV.setVisibility(showYear > maxYear || (showYear == maxYear && showMonth == 11) ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * 农历某月(月从0开始)的格子, 格式同 DateUtil.getDateList: 42 项, 本月每天为公历时间, 空位为 -1.
	 */
	private List<Long> getLunarDateList(int lunarYear, int lunarMonth) {
		List<Long> data = new ArrayList<Long>();
		// first is the solar date of day 1 of the lunar month; copying its fields into
		// Calendar.getInstance() keeps the current time of day in every timestamp added below.
		GregorianCalendar first = CalendarUtils.sCalendarLundarToSolarCalendar(lunarYear, lunarMonth + 1, 1);
		Calendar c = Calendar.getInstance();
		c.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
		// 每行从周一开始: 周一前面没有空位, 周日前面 6 个
		int blanks = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < blanks; i++) {
			data.add(-1L);
		}
		// 初一后第 29 天还是本月的三十, 本月就是大月
		Calendar day30 = (Calendar) c.clone();
		day30.add(Calendar.DAY_OF_MONTH, 29);
		// Otherwise day30 is already day 1 of the next lunar month, so this month has 29 days.
		int length = lunarDayOf(day30) == 30 ? 30 : 29;
		for (int i = 0; i < length; i++) {
			data.add(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// There are at most 6 blanks plus 30 days, which is 36, so padding always runs and the
		// list always ends at exactly 42 entries.
		while (data.size() < 42) {
			data.add(-1L);
		}
		return data;
	}

	/**
	 * 把 42 项的日期列表变成格子: 空位补上前后月的日子(灰色), 选中的日期高亮.
	 */
	private ArrayList<DateInfoTO> buildCells(List<Long> days) {
		// Index of the first day of the month; stepping back that many days from its timestamp
		// gives the date of the first cell, e.g. first = 3 starts the grid three days into the
		// previous month.
		int first = 0;
		while (days.get(first) == -1L) {
			first++;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(days.get(first));
		c.add(Calendar.DAY_OF_MONTH, -first);

		ArrayList<DateInfoTO> cells = new ArrayList<DateInfoTO>();
		for (int i = 0; i < days.size(); i++) {
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);
			DateInfoTO to = new DateInfoTO();
			// Built from the date fields alone, so the cell holds midnight and drops any time of
			// day the timestamp carried.
			to.calendar = new GregorianCalendar(y, m, d);
			// Cells outside the month are found from the -1 entries, not by comparing months, so
			// in lunar mode the days of a neighbouring lunar month are grey even when they fall in
			// the same solar month.
			to.isCurrentMonth = days.get(i) != -1L;
			if (!isLunar) {
				to.day = d;
			} else if (to.isCurrentMonth) {
				// The month starts at lunar day 1 at index first, so index first + 9 shows 10.
				to.day = i - first + 1;
			} else {
				// Grey cells in lunar mode ask the converter for their own lunar day.
				to.day = lunarDayOf(c);
			}
			// CalendarAdapter 用"有记录"的颜色突出显示, 这里用来标出选中的日期
			to.hasRecords = y == selYear && m == selMonth && d == selDay;
			cells.add(to);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cells;
	}

	/**
	 * Converts the solar date of c with a 1-based month and returns only the lunar day of the
	 * month.
	 */
	private int lunarDayOf(Calendar c) {
		return CalendarUtils.sCalendarSolarToLundarCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH)).get(Calendar.DAY_OF_MONTH);
	}

	public interface OnSelectDateListener {
		/**
		 * @param dateTime 选中那天的时间(毫秒), 时刻为选择时的时刻
		 * @param year 公历年
		 * @param month 公历月, 从0开始
		 * @param day 公历日
		 * @param isLunarCalendar 是否是在农历显示下选的
		 */
		public void onSelectDate(long dateTime, int year, int month, int day, boolean isLunarCalendar);
	}
}
