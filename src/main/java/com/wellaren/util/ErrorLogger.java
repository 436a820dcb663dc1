/*
 * Logs exceptions under the tag ErrorLogger.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Writes the exception to the Android log. */
    public static void log(Exception ex) {
        // String.valueOf turns a null message into "null".
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
