/*
 * Converts between Gregorian and lunar dates by counting days from lunar new year 1900, reading
 * month lengths and the leap month from one table entry per year. Both conversions rely on utcDay,
 * which counts whole UTC days since 1970, so time zones and daylight saving do not shift the
 * count. Solar-to-lunar subtracts whole lunar years and then months from a day offset, and
 * lunar-to-solar adds them up. A year outside the table's range indexes past LUNAR_INFO.
 */
package com.nordenia.superseller.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化，以及公历与农历互相转换（1900～2100年）。
 * 两个转换方法的月份参数都是从1开始的月份；返回的GregorianCalendar里MONTH照常从0开始，时间为当天0点。
 */
public class CalendarUtils {

	/**
	 * 农历1900～2100年每年的数据，一年一个数：
	 * 低4位为闰月月份（0为无闰月）；第4～15位依次为12月～1月是否大月（30天，否则29天）；
	 * 第16位为闰月是否大月。农历1900年正月初一为公历1900年1月31日。
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
		0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520
	};

	private static final int MIN_YEAR = 1900;

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** 农历1900年正月初一（公历1900-01-31）距1970-01-01的天数 */
	private static final long BASE_DAY = utcDay(1900, 0, 31);

	/**
	 * 按给定格式格式化日期，如"yyyy-MM-dd EEE"
	 */
	public static String formatDate(Calendar calendar, String pattern) {
		// Locale.CHINA fixes the language of names such as EEE regardless of the device locale,
		// and the calendar's own zone keeps the printed fields equal to the calendar's fields.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * 公历转农历
	 * @param year 公历年
	 * @param month 公历月，从1开始
	 * @param day 公历日
	 * @return 农历的年、月（MONTH从0开始）、日；闰月按同名月份返回
	 */
	public static GregorianCalendar sCalendarSolarToLundarCalendar(int year, int month, int day) {
		// offset is the number of days since lunar 1900-01-01; the month is made 0-based for
		// Calendar. Only dates from 1900-01-31 on give a non-negative offset.
		int offset = (int) (utcDay(year, month - 1, day) - BASE_DAY);

		int lunarYear = MIN_YEAR;
		// Whole lunar years are peeled off, leaving the day within lunarYear. For example,
		// 1900-01-31 gives offset 0 and stays in 1900, month 1, day 1.
		while (offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
		}

		int leap = leapMonth(lunarYear);
		int lunarMonth = 1;
		// After the year loop offset is below yearDays, so the loop always stops at some regular
		// month or at its following leap month before running past month 12.
		for (; lunarMonth <= 12; lunarMonth++) {
			int days = monthDays(lunarYear, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (lunarMonth == leap) {
				// 闰月紧跟在同名月份之后
				if (offset < leapDays(lunarYear)) {
					break;
				}
				offset -= leapDays(lunarYear);
			}
		}
		// lunarMonth - 1 makes the month 0-based and offset + 1 makes the day 1-based; the fields
		// are lunar values held in a local-time calendar at midnight.
		return new GregorianCalendar(lunarYear, lunarMonth - 1, offset + 1);
	}

	/**
	 * 农历转公历
	 * @param year 农历年
	 * @param month 农历月，从1开始（非闰月）
	 * @param day 农历日，超过该月天数时取该月最后一天
	 * @return 公历日期
	 */
	public static GregorianCalendar sCalendarLundarToSolarCalendar(int year, int month, int day) {
		long offset = 0;
		// Sums every whole lunar year before the requested one; a year of 1900 adds nothing.
		for (int y = MIN_YEAR; y < year; y++) {
			offset += yearDays(y);
		}
		int leap = leapMonth(year);
		// A leap month is added only when its regular month lies before month, so asking for the
		// leap number itself always lands in the regular month.
		for (int m = 1; m < month; m++) {
			offset += monthDays(year, m);
			if (m == leap) {
				offset += leapDays(year);
			}
		}
		int days = monthDays(year, month);
		// For example, day 30 in a 29-day month is clamped to 29 and adds 28 to the offset.
		offset += (day > days ? days : day) - 1;

		// The day count is turned back into a date in UTC so no zone offset moves it to a
		// neighbouring day; the fields are then copied into a local-time calendar at midnight.
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis((BASE_DAY + offset) * DAY_MILLIS);
		return new GregorianCalendar(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH),
				utc.get(Calendar.DAY_OF_MONTH));
	}

	/** 闰月月份，没有闰月为0 */
	private static int leapMonth(int year) {
		// The leap month number sits in the low 4 bits.
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	/** 闰月天数，没有闰月为0 */
	private static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历某月（非闰月）天数 */
	private static int monthDays(int year, int month) {
		// Month 1 tests bit 0x8000 and month 12 tests bit 0x10.
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/** 农历某年总天数 */
	private static int yearDays(int year) {
		// Twelve regular months plus the leap month, which adds 0 when there is none.
		int sum = 0;
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(year, m);
		}
		return sum + leapDays(year);
	}

	/** 公历日期（month从0开始）距1970-01-01的天数 */
	private static long utcDay(int year, int month, int day) {
		// clear() zeroes the time fields, so the millis are an exact multiple of DAY_MILLIS and
		// the division never truncates, even before 1970.
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(year, month, day);
		return utc.getTimeInMillis() / DAY_MILLIS;
	}
}
