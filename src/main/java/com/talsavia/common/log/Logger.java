package com.talsavia.common.log;

import android.util.Log;

/**
 * Writes the app's log lines to logcat. Debug lines (log) are written only while debug output is
 * enabled; info, warnings and errors are always written.
 */
public class Logger {
    private static final String TAG = "talsavia";
    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * The first argument is the message, or a tag when a second argument follows; further
     * arguments are format arguments of the message.
     */
    public static void log(String message, Object... args) {
        if (!debugEnabled) return;
        if (args.length == 1 && args[0] instanceof String) {
            Log.d(message, (String) args[0]);
        } else {
            Log.d(TAG, args.length == 0 ? message : String.format(message, args));
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void logWarning(Throwable e) {
        Log.w(TAG, e.toString(), e);
    }
}
