/*
 * Sorts timer tasks by time, rebuilding each task's year, month, date, hour and minute as a local
 * calendar time and comparing the resulting milliseconds.
 */
package com.nordenia.superseller.utils;

import com.nordenia.superseller.vo.TimerTaskVO;

import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * 定时器时间比较器
 */
public class TimerTaskTimeComparator<T extends TimerTaskVO> implements Comparator<Object> {
    @SuppressWarnings("deprecation")
    @Override
    public int compare(Object lhs, Object rhs) {
        TimerTaskVO s1 = (TimerTaskVO) lhs;
        TimerTaskVO s2 = (TimerTaskVO) rhs;
        GregorianCalendar c1 = new GregorianCalendar();
        GregorianCalendar c2 = new GregorianCalendar();
        // clear drops the seconds and milliseconds a new calendar takes from the current time, so
        // two tasks in the same minute compare equal.
        c1.clear();
        c2.clear();
        // month goes straight to Calendar, so it follows Calendar's zero-based months.
        c1.set(s1.year, s1.month, s1.date, s1.hour, s1.minute);
        c2.set(s2.year, s2.month, s2.date, s2.hour, s2.minute);

        if (c1.getTimeInMillis() < c2.getTimeInMillis()) {
            return -1;
        } else if (c1.getTimeInMillis() == c2.getTimeInMillis()) {
            return 0;
        } else {
            return 1;
        }
    }
}
