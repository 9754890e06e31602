/*
 * Sends an analytics event named "d3_", the given name and a bucket of the longest
 * persistent-worker gap, only on API level R or above and when the year-and-month check passes.
 */
package app.metrics;

import analytics.AnalyticsTracker;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;


public final class StabilityEventReporter {
    public static final StabilityEventReporter INSTANCE = new StabilityEventReporter();

    private StabilityEventReporter() {
    }

    public final void logEvent(Context context, String eventName) {
        Calendar calendar = Calendar.getInstance();
        ActivityLog.INSTANCE.getActivitySummary();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (calendar.get(Calendar.YEAR) < 2024 || (calendar.get(Calendar.YEAR) == 2024 && calendar.get(Calendar.MONTH) <= Calendar.JUNE))) {
            long workerGapMinutes = ActivityLog.INSTANCE.getWorkerGapMinutes();
            // Buckets are inclusive minute ranges: a 40-minute gap gives "sub45", anything above
            // 90 gives "abv90".
            AnalyticsTracker.trackEvent(context, "d3_" + eventName + "_" + (0 <= workerGapMinutes && workerGapMinutes < 31 ? "sub30" : 31 <= workerGapMinutes && workerGapMinutes < 46 ? "sub45" : 46 <= workerGapMinutes && workerGapMinutes < 61 ? "sub60" : 61 <= workerGapMinutes && workerGapMinutes < 91 ? "sub90" : "abv90"), null);
        }
    }
}
