/*
 * A thin logging wrapper that writes every message under one fixed tag. The i methods log at info
 * level and the e methods at error level, and the overloads turn primitives into text with
 * String.valueOf.
 */
package com.nordenia.superseller.utils;

import android.util.Log;

public class NLog {

    /**
     * Filtering logcat on this tag shows all output from these helpers.
     */
    private static final String TAG = "APanda_Frame";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(int msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(double msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(float msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(long msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(boolean msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Exception e) {
        // The exception is passed as the throwable argument, so its stack trace is logged along
        // with its message.
        Log.e(TAG, e.getMessage(), e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(int msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(double msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(float msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(long msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(boolean msg) {
        Log.e(TAG, String.valueOf(msg));
    }

}
