/*
 * Shows one statistics chart at a time, chosen at start by the integer extra "report_type" and
 * switchable later from a popup menu under the more button. Bar charts plot one count from
 * ReportBiz per day over the last 7 or 28 days, and the pie chart splits members by team; each
 * draw replaces whatever chartFrame holds. The title field is shared state: every path sets it
 * before drawing, because both draw methods name their series from it. After each switch the popup
 * is rebuilt to list only the three charts not on screen.
 */
package com.nordenia.superseller.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.ReportBiz;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.UIUtil;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 统计
 */
public class ReportActivity extends BaseActivity {
	/**
	 * Chart type codes; the same values arrive in the "report_type" extra and select the case in
	 * every switch of this class.
	 */
	private static final int CHART_7_DAY_IMPROVE = 1;
	private static final int CHART_30_DAY_IMPROVE = 2;
	private static final int CHART_30_DAY_BARGAIN = 3;
	private static final int CHART_CUSTOMER_SCATTER = 4;
	private String title;
	private ImageButton backIBtn;
	private FrameLayout chartFrame;
	private PopupWindow moreReportPop;
	private ImageButton moreIBtn;
	private TextView titleTV;
	private LinearLayout reportTypeContainerLinear;
	private Button sevenDayImproveBtn;
	private Button customerSctterBtn;
	private Button sevenWeekImproveBtn;
	private Button sevenWeekBargainBtn;
	private ReportBiz reportBiz;
	private Resources res;
	private LinearLayout headerRelative;

	/**
	 * One pixel high and full width, shared by every divider added to the popup menu.
	 */
	private FrameLayout.LayoutParams divierParams = new FrameLayout.LayoutParams(
	    FrameLayout.LayoutParams.MATCH_PARENT, 1);
	/**
	 * Full-width, wrap-content layout shared by all four popup buttons.
	 */
	private FrameLayout.LayoutParams moreReportItemrParams = new FrameLayout.LayoutParams(
	    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Slice colors for the pie chart, filled in initViewAndData; slices past its length reuse
	 * colors from the start.
	 */
	private int[] pieColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.report);

		res = getResources();
		// Defaults to 0 when the extra is absent; 0 matches no case below, so no chart is drawn
		// and refreshReportDropDown adds no entries.
		int chartType = getIntent().getIntExtra("report_type", 0);
		pieColor = new int[] { Color.parseColor("#6ca003"), Color.parseColor("#239ed5"),
		    Color.parseColor("#f5bf04"), Color.parseColor("#b42e2e"), Color.parseColor("#9646a7"),
		    Color.parseColor("#94602d"), Color.parseColor("#f79417"), Color.parseColor("#4f88c9"),
		    Color.parseColor("#df44a0") };

		headerRelative = (LinearLayout) findViewById(R.id.relative_header);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		chartFrame = (FrameLayout) findViewById(R.id.frame_chart);
		titleTV = (TextView) findViewById(R.id.tv_title);
		moreIBtn = (ImageButton) findViewById(R.id.ibtn_more);

		// The popup content is inflated once and kept; refreshReportDropDown refills it on each
		// switch.
		reportTypeContainerLinear = (LinearLayout) LayoutInflater.from(ctx).inflate(
		    R.layout.report_more_dropdown, null);
		moreReportPop = new PopupWindow(reportTypeContainerLinear, FrameLayout.LayoutParams.WRAP_CONTENT,
		    FrameLayout.LayoutParams.WRAP_CONTENT);
		// A fixed width of 400 pixels replaces the wrap-content width passed to the constructor.
		moreReportPop.setWidth(400);

		reportBiz = new ReportBiz(ctx);

		// The four menu buttons are created once and reused. Each handler sets title before
		// drawing because the draw methods read it for the series name, then rebuilds the menu,
		// updates the header and closes the popup.
		sevenDayImproveBtn = createReportTypeDropDown(R.string.chart_seven_day_improve);
		sevenDayImproveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title = getString(R.string.chart_seven_day_improve);
				drawBarChart(CHART_7_DAY_IMPROVE);
				refreshReportDropDown(CHART_7_DAY_IMPROVE);
				titleTV.setText(title);
				moreReportPop.dismiss();
			}
		});
		// This entry opens the CHART_30_DAY_IMPROVE chart.
		sevenWeekImproveBtn = createReportTypeDropDown(R.string.chart_thirty_day_improve);
		sevenWeekImproveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title = getString(R.string.chart_thirty_day_improve);
				drawBarChart(CHART_30_DAY_IMPROVE);
				refreshReportDropDown(CHART_30_DAY_IMPROVE);
				titleTV.setText(title);
				moreReportPop.dismiss();
			}
		});
		sevenWeekBargainBtn = createReportTypeDropDown(R.string.chart_thirty_day_bargain);
		sevenWeekBargainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title = getString(R.string.chart_thirty_day_bargain);
				drawBarChart(CHART_30_DAY_BARGAIN);
				refreshReportDropDown(CHART_30_DAY_BARGAIN);
				titleTV.setText(title);
				moreReportPop.dismiss();
			}
		});
		customerSctterBtn = createReportTypeDropDown(R.string.chart_customer_scatter);
		customerSctterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title = getString(R.string.chart_customer_scatter);
				drawPieChart(CHART_CUSTOMER_SCATTER);
				refreshReportDropDown(CHART_CUSTOMER_SCATTER);
				titleTV.setText(title);
				moreReportPop.dismiss();
			}
		});

		// Draws the chart requested by the launching intent, with the same set-title-then-draw
		// order as the click handlers.
		switch (chartType) {
			case CHART_7_DAY_IMPROVE:
				title = getString(R.string.chart_seven_day_improve);
				drawBarChart(chartType);
				break;
			case CHART_30_DAY_IMPROVE:
				title = getString(R.string.chart_thirty_day_improve);
				drawBarChart(chartType);
				break;
			case CHART_30_DAY_BARGAIN:
				title = getString(R.string.chart_thirty_day_bargain);
				drawBarChart(chartType);
				break;
			case CHART_CUSTOMER_SCATTER:
				title = getString(R.string.chart_customer_scatter);
				drawPieChart(chartType);
				break;
		}

		titleTV.setText(title);
		// Fills the popup with the three charts other than the initial one.
		refreshReportDropDown(chartType);
	}

	/**
	 * 根据当前报表类型刷新报表切换下拉菜单
	 */
	private void refreshReportDropDown(int chartType) {
		// Clearing first detaches the reused buttons, since Android refuses to add a view that
		// already has a parent. Each case adds the three charts other than chartType, each
		// preceded by a new divider, since one divider view cannot sit in the container twice.
		// Example: for CHART_30_DAY_BARGAIN the menu reads divider, 7-day improve, divider, 30-day
		// improve, divider, customer scatter.
		reportTypeContainerLinear.removeAllViews();
		switch (chartType) {
			case CHART_7_DAY_IMPROVE:
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenWeekImproveBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenWeekBargainBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(customerSctterBtn);
				break;
			case CHART_30_DAY_IMPROVE:
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenDayImproveBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenWeekBargainBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(customerSctterBtn);
				break;
			case CHART_30_DAY_BARGAIN:
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenDayImproveBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenWeekImproveBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(customerSctterBtn);
				break;
			case CHART_CUSTOMER_SCATTER:
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenDayImproveBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenWeekImproveBtn);
				reportTypeContainerLinear.addView(createDivier());
				reportTypeContainerLinear.addView(sevenWeekBargainBtn);
				break;
		}
	}

	/**
	 * 创建报表类型下拉按钮
	 */
	private Button createReportTypeDropDown(int textResId) {
		// Borderless, white, single-line text cut with an ellipsis at the end, so a long label
		// stays on one row inside the 400-pixel popup.
		Button teamBtn = new Button(ctx);
		teamBtn.setLayoutParams(moreReportItemrParams);
		teamBtn.setText(textResId);
		teamBtn.setSingleLine(true);
		teamBtn.setEllipsize(TextUtils.TruncateAt.END);
		teamBtn.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		teamBtn.setTextColor(Color.WHITE);
		teamBtn.setGravity(Gravity.CENTER);
		teamBtn.setBackgroundDrawable(null);
		teamBtn.setPadding(12, 16, 12, 16);
		return teamBtn;
	}

	/**
	 * 生成下拉框中间的分隔线
	 */
	private View createDivier() {
		// A new view on each call, because refreshReportDropDown adds three dividers at once and a
		// view can have only one parent.
		View divier = new View(ctx);
		divier.setLayoutParams(divierParams);
		divier.setBackgroundResource(R.color.line);
		return divier;
	}

	/**
	 * 绘制柱状图
	 */
	private void drawBarChart(int chartType) {
		// A single red series renderer pairs with the single series built below.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries(title);
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		xyRenderer.setColor(Color.RED);

		renderer.addSeriesRenderer(xyRenderer);
		renderer.setLabelsTextSize(22);
		renderer.setLegendTextSize(22);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(true);
		renderer.setMargins(new int[] { 40, 40, 40, 40 });
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setBarSpacing(0.1);
		renderer.setYLabels(10);
		// Zero automatic X labels, so only the date labels added with addXTextLabel appear on the
		// axis.
		renderer.setXLabels(0);
		renderer.setXLabelsAngle(-30);
		renderer.setShowGridX(true);

		// Starts at 1 rather than 0, so it stays at least 1 even when every day counts zero.
		long maxCount = 1;
		int dateRange = 1;
		// Today at midnight, so every date passed to ReportBiz is the start of a day and each
		// one-day step lands on the next midnight.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		long count = 0;
		switch (chartType) {
			case CHART_7_DAY_IMPROVE:
				dateRange = 7;
				// Steps back six days so the loop covers the six previous days plus today; day i
				// is labeled at x = i + 1 with its MM-dd date.
				calendar.add(GregorianCalendar.DATE, -6);
				for (int i = 0; i < dateRange; i++) {
					// Reset for each day so a failed query plots 0 instead of the previous day's
					// count, and every day still adds one value in order.
					count = 0;
					try {
						count = reportBiz.getImproveCountAtDate(calendar);
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}
					maxCount = (count > maxCount) ? count : maxCount;
					series.add(count);
					renderer.addXTextLabel(i + 1, CalendarUtils.formatDate(calendar, "MM-dd"));
					calendar.add(GregorianCalendar.DATE, 1);
				}
				break;
			case CHART_30_DAY_IMPROVE:
				// 28 days ending today, starting 27 days back. Only every seventh day is labeled:
				// i = 6, 13, 20 and 27 give labels at x = 7, 14, 21 and 28, the last one being
				// today.
				dateRange = 28;
				calendar.add(GregorianCalendar.DATE, -27);
				for (int i = 0; i < dateRange; i++) {
					count = 0;
					try {
						count = reportBiz.getImproveCountAtDate(calendar);
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}
					maxCount = (count > maxCount) ? count : maxCount;
					series.add(count);
					if (i % 7 == 6) {
						renderer.addXTextLabel(i + 1, CalendarUtils.formatDate(calendar, "MM-dd"));
					}
					calendar.add(GregorianCalendar.DATE, 1);
				}
				break;
			case CHART_30_DAY_BARGAIN:
				// Same 28-day window and weekly labels as above, but counting bargains per day.
				dateRange = 28;
				calendar.add(GregorianCalendar.DATE, -27);
				for (int i = 0; i < dateRange; i++) {
					count = 0;
					try {
						count = reportBiz.findBargainAtDate(calendar);
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}
					maxCount = (count > maxCount) ? count : maxCount;
					series.add(count);
					if (i % 7 == 6) {
						renderer.addXTextLabel(i + 1, CalendarUtils.formatDate(calendar, "MM-dd"));
					}
					calendar.add(GregorianCalendar.DATE, 1);
				}
				break;
		}
		// The X range runs from 0 to dateRange + 1, one unit past the labeled positions 1 through
		// dateRange on each side. The Y top is maxCount + 1 with a floor of 10: a peak of 4 gives
		// 0 to 10, a peak of 15 gives 0 to 16.
		dataset.addSeries(series.toXYSeries());
		renderer.setRange(new double[] { 0, dateRange + 1, 0,
		    ((maxCount + 1) < 10) ? 10 : (maxCount + 1) });

		GraphicalView barChartView = ChartFactory.getBarChartView(this, dataset, renderer, BarChart.Type.DEFAULT);
		// Removes the previous chart so switching types replaces it rather than stacking views.
		chartFrame.removeAllViews();
		chartFrame.addView(barChartView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
		    FrameLayout.LayoutParams.FILL_PARENT));
		barChartView.setFocusable(false);
		// Returning true consumes every touch, so the chart view itself never receives the
		// gestures.
		barChartView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * 绘制饼图
	 */
	private void drawPieChart(int chartType) {
		// This renderer takes one SimpleSeriesRenderer per slice, added after the series is
		// filled.
		DefaultRenderer renderer = new DefaultRenderer();
		CategorySeries series = new CategorySeries(title);

		renderer.setLabelsTextSize(22);
		renderer.setLegendTextSize(22);
		renderer.setMargins(new int[] { 40, 40, 40, 40 });
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setLabelsColor(Color.BLACK);

		List<TeamVO> teams = new ArrayList<TeamVO>();
		// If loading fails, teams stays the empty list and the pie is drawn with no slices.
		try {
			teams = reportBiz.getAllTeam(true);
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		for (TeamVO team : teams) {
			// Teams without members get no slice and no color. A team named A with 3 members shows
			// the label "A(3)" with value 3.
			if (team.memberCount > 0) {
				series.add(team.name + "(" + team.memberCount + ")", team.memberCount);
			}

		}
		int size = series.getItemCount();
		for (int i = 0; i < size; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(24);
			r.setChartValuesSpacing(24);
			// Colors cycle by slice index: with nine colors, the tenth slice reuses the first.
			r.setColor(pieColor[i % pieColor.length]);
			renderer.addSeriesRenderer(i, r);
		}

		GraphicalView pieChartView = ChartFactory.getPieChartView(this, series, renderer);
		chartFrame.removeAllViews();
		chartFrame.addView(pieChartView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
		    FrameLayout.LayoutParams.FILL_PARENT));
		pieChartView.setFocusable(false);
		pieChartView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		moreIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreReportPop.isShowing()) {
					moreReportPop.dismiss();
				} else {
					// Toggles the popup; when opening, it drops below the more button, shifted
					// down by 8 dp converted to pixels.
					moreReportPop.showAsDropDown(moreIBtn, 0, (int) UIUtil.parseDp2px(
					    ReportActivity.this, 8));
				}
			}
		});
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open popup; only a press with the popup closed leaves the screen.
		if (moreReportPop.isShowing()) {
			moreReportPop.dismiss();
		} else {
			super.onBackPressed();
		}
	}

}
