/*
 * Each method calls the Log method of its level (d, i or e), and String.valueOf turns a null
 * message into the text "null". The Throwable form also logs the stack trace.
 */
package com.accenture.lincoln.common;

import android.util.Log;

/**
 * Static facade over android.util.Log. Calls without a tag use the app tag.
 */
public class Logger {

    /**
     * Only the message-only debug and info overloads use this tag; both error overloads require
     * the caller to pass one.
     */
    private static final String TAG = "Lincoln";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
