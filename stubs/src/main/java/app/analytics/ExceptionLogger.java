/*
 * Stand-in for the crash-report service that caught exceptions are reported to, an outside
 * service that can't be had here: the exception is written to the log and nothing is sent.
 */
package app.analytics;

import android.util.Log;

/**
 * Reports a caught exception. No crash-report service is reached: the exception is written to the
 * log and nothing more.
 */
public abstract class ExceptionLogger {

    public static void log(Throwable throwable) {
        Log.e("ExceptionLogger", "caught exception", throwable);
    }
}
