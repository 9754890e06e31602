/*
 * Grades how much consecutive charge values moved across the last 12 hours of UsageDatabase
 * records and reports that grade through StabilityEventReporter at most once per 24 hours.
 * reportIfDue checks the timing rules, calls classifyDataStability, then stores the report time in
 * "StabilityNewPreferences".
 */
package app.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import ch.garmevio.common.tools.Tools;

import app.battery.UsageDatabase;
import app.battery.UsageRecord;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;


public final class StabilityMonitor {
    public static final StabilityMonitor INSTANCE = new StabilityMonitor();
    private static final long lookbackMillis;
    private static final long minUptimeMillis;
    private static final long reportIntervalMillis;

    private StabilityMonitor() {
    }

    static {
        TimeUnit timeUnit = TimeUnit.HOURS;
        reportIntervalMillis = timeUnit.toMillis(24L);
        minUptimeMillis = timeUnit.toMillis(12L);
        lookbackMillis = timeUnit.toMillis(12L);
    }

    public final String classifyDataStability(Context context) {
        ArrayList records = new ArrayList();
        // Flattens every group into one list in the order getGroups returns them, so neighbours
        // across group boundaries are compared too.
        Iterator it = UsageDatabase.getInstance(context).getRecordsBetween(System.currentTimeMillis() - lookbackMillis, System.currentTimeMillis()).getGroups().iterator();
        while (it.hasNext()) {
            List list = (List) it.next();
            records.addAll(list);
        }
        if (records.size() < 3) {
            return "DataStab_X_NoData";
        }
        int lastIndex = records.size() - 1;
        int badCount = 0;
        int failCount = 0;
        if (1 <= lastIndex) {
            int i = 1;
            while (true) {
                // Differences are scaled by 100: 0.50 to 0.48 gives 2.0, a bad step; 2.5 or more
                // counts as a failure.
                float delta = Math.abs(((UsageRecord) records.get(i - 1)).chargeValue - ((UsageRecord) records.get(i)).chargeValue) * 100;
                if (!(delta < 1.5f)) {
                    if (delta < 2.5f) {
                        badCount++;
                    } else {
                        failCount++;
                    }
                }
                if (i == lastIndex) {
                    break;
                }
                i++;
            }
        }
        if (badCount == 0 && failCount == 0) {
            return "DataStab_0_Good";
        }
        // Bad needs fewer than 5 bad steps and no failures; 1 or 2 failures with fewer than 5 bad
        // steps is VeryBad; 5 bad steps or 3 failures give Fail.
        return badCount < 5 && failCount == 0 ? "DataStab_1_Bad" : (badCount < 5 && failCount < 3) ? "DataStab_2_VeryBad" : "DataStab_3_Fail";
    }

    public final void reportIfDue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("StabilityNewPreferences", Context.MODE_PRIVATE);
        // A missing lastReportTime reads as 0, so the first call passes that test; install age and
        // time since boot must each exceed 12 hours.
        if (System.currentTimeMillis() - sharedPreferences.getLong("lastReportTime", 0L) > reportIntervalMillis && System.currentTimeMillis() - Tools.getFirstInstallTime(context) > minUptimeMillis && SystemClock.elapsedRealtime() > minUptimeMillis) {
            StabilityEventReporter.INSTANCE.logEvent(context, classifyDataStability(context));
            // The time is saved even when the reporter's own checks send nothing.
            sharedPreferences.edit().putLong("lastReportTime", System.currentTimeMillis()).apply();
        }
    }
}
