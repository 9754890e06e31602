/*
 * Static lifecycle hooks shared by activities: onResume registers the crash manager for the
 * current app, and onCreate forces the AsyncTask class to load.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.os.Bundle;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.HockeyAppManager;

public class SMTActivitiesHelper {
    protected static void onResume(Activity activity){
      HockeyAppManager.registerCrashManager(activity,GarmevioApp.getAppContext().getThisApp());
    }

    protected static void onCreate(final Activity activity, Bundle savedInstanceState) {
        // Loads the AsyncTask class early
        try {
            // Any failure while loading is swallowed, so activity creation continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

}
