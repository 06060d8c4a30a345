/*
 * Forwards a caught throwable to MobclickAgent's error report for the given context.
 */
package com.nordenia.superseller.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class ExceptionUtils {
    public static void reportError(Context ctx, Throwable e) {
        MobclickAgent.reportError(ctx, e);// 上报到友盟
    }

}
