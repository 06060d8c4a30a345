/*
 * Formats a millisecond timestamp as a relative label plus HH:mm, using the string resources for
 * the day before yesterday, yesterday and today. Outside those windows it falls back to a full
 * yyyy-MM-dd HH:mm date. The day windows are measured from local midnight at the start of the
 * current day.
 */
package com.nordenia.superseller.utils;

import android.content.Context;

import com.nordenia.superseller.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {

    public static String timestampToFriendlyTime(Context ctx, long mTime) {
        String dateResult = "";
        try {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // todayTime is today's 00:00:00.000 in the device's default time zone.
                long todayTime = calendar.getTimeInMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                // The windows are half-open with midnight at T: (T-48h, T-24h] is the day before
                // yesterday, (T-24h, T] is yesterday, and (T, T+24h] is today, so a timestamp of
                // exactly midnight counts as yesterday.
                if (mTime > todayTime - 2 * 24 * 60 * 60 * 1000
                        && mTime <= todayTime - 24 * 60 * 60 * 1000) {
                    // 前天
                    dateResult = ctx.getString(R.string.before_yesterday)
                            + sdf.format(new Date(mTime));
                } else if (mTime > todayTime - 24 * 60 * 60 * 1000
                        && mTime <= todayTime) {
                    // 昨天
                    dateResult = ctx.getString(R.string.yesterday)
                            + sdf.format(new Date(mTime));
                } else if (mTime > todayTime
                        && mTime <= todayTime + 24 * 60 * 60 * 1000) {
                    // 今天
                    dateResult = ctx.getString(R.string.today)
                            + sdf.format(new Date(mTime));
                } else {
                    // Anything more than two days old or more than a day ahead, such as next week,
                    // shows the full date instead.
                    SimpleDateFormat sdf_temp = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    dateResult = sdf_temp.format(new Date(mTime));
                }
            } catch (Exception e) {
                // Any failure, such as a missing string resource, gives an empty string instead of
                // being passed to the caller.
                dateResult = "";
            }
        } catch (Throwable e) {

        }
        return dateResult;
    }
}
