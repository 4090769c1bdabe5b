/*
 * Writes messages to the Android log under one tag, with debug and trace output gated by static
 * flags that configure sets along with the tag. Errors are always written, and null messages print
 * as "null".
 */
package com.ak.android.base.util;

import android.util.Log;

public final class Logger {
    private static String TAG = "AKAD";
    public static boolean debugEnabled = false;
    public static boolean traceEnabled = false;

    private Logger() {

    }

    public static void logError(String message) {
        Log.e(TAG, nullToString(message));
    }

    public static void logException(Exception e) {
        // With trace off the exception is dropped; with it on, the stack trace goes to standard
        // error and the message goes to debug level.
        if (traceEnabled) {
            e.printStackTrace();
            Log.d(TAG, nullToString(e.getLocalizedMessage()));
        }
    }

    public static void configure(boolean debug, boolean trace, String tag) {
        debugEnabled = debug;
        traceEnabled = trace;
        TAG = tag;
    }

    public static void logTrace(String message) {
        if (traceEnabled) {
            Log.d(TAG, nullToString(message));
        }
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(TAG, nullToString(message));
        }
    }

    private static String nullToString(final String s) {
        return (s == null) ? "null" : s;
    }
}
