package com.app.core.log;

import android.util.Log;

/**
 * The app's one logger, over android.util.Log; a null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "App";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void log(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void error(String message, Throwable error) {
        log(message, error);
    }

    public static void logException(Throwable error) {
        log(error);
    }

    public static void logError(Throwable error) {
        log(error);
    }

    public static void logError(String message, Throwable error) {
        log(message, error);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        log(message);
    }
}
