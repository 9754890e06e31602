/*
 * Stand-in for the analytics service that the maker's apps send their events to, an outside
 * service that can't be had here: every event is written to the log and nothing is sent.
 */
package analytics;

import android.content.Context;
import android.util.Log;

/**
 * The maker's event tracker. It reaches no analytics service: every event is written to the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void logEvent(Context context, String event, String detail) {
        Log.i(TAG, detail == null ? event : event + ": " + detail);
    }

    public static void logScreen(Context context, String screen, String detail) {
        logEvent(context, "Screen", screen == null ? detail : screen + " " + detail);
    }

    public static void logError(Context context, String error, String detail) {
        logEvent(context, "Error", detail == null ? error : error + " " + detail);
    }

    public static void trackEvent(Context context, String event, String detail) {
        logEvent(context, event, detail);
    }

    public static void sendEvent(Context context, String event, String detail) {
        logEvent(context, event, detail);
    }
}
