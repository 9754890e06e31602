/*
 * Stand-in for HockeyApp crash reporting of the maker's apps, an outside service that can't be
 * had here: registering only notes it in the log.
 */
package ch.garmevio.common.managers;

import android.app.Activity;
import android.util.Log;

/**
 * Crash reporting of the maker's apps. The crash-report service cannot be reached here, so
 * registering only notes it in the log.
 */
public class HockeyAppManager {

    public static void registerCrashManager(Activity activity, int app) {
        Log.d("HockeyAppManager", "crash reports for app " + app + " stay on the device");
    }
}
