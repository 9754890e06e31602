package ch.garmevio.common.logging;

import android.util.Log;

/**
 * The maker's debug log: writes the message to the Android log, nothing more.
 */
public final class Logger {

    private static final String TAG = "Garmevio";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
