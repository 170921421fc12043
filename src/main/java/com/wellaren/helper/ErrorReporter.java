/*
 * Logs a caught throwable at error level under the tag ErrorReporter, together with its stack
 * trace.
 */
package com.wellaren.helper;

import android.util.Log;

/**
 * Reports exceptions that the screens catch, so that a failure is logged instead of thrown.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        // String.valueOf turns a missing message into the text null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
