package com.bravano.vvportal.logs;

import android.util.Log;

/**
 * The app's one error log: every caught exception that is not shown to the user is written
 * here, with its stack trace, through android.util.Log.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable t) {
        if (t == null) {
            return;
        }
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
