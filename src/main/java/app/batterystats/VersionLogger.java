/*
 * Sends a one-off report of the app version and device details to a logging endpoint, and skips
 * this entirely in debug mode. The last reported version name is kept in the LogAndroid shared
 * preferences. logAppVersion compares it with the current one and, when they differ, starts
 * VersionReportTask, which records the version only after the request succeeds. A failed report
 * therefore leaves the old value, and the next logAppVersion call tries again.
 */
package app.batterystats;

import battery.AppState;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import ch.garmevio.common.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the installed app version together with device details, once per version.
 */

public abstract class VersionLogger {
    public static void logAppVersion(Context context) {

        if (AppState.isDebugMode())
            return;

        SharedPreferences prefs = context.getSharedPreferences("LogAndroid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String currentVersion = Tools.getVersionName();
        // A null version name is treated as empty, so it still compares unequal to a stored null.
        if (currentVersion == null) currentVersion = "";


        String last = prefs.getString("LAST_LOGGED_APP_VERSION", null);
        if (!currentVersion.equals(last)) {
            editor.commit();

            VersionReportTask task = new VersionReportTask();
            task.context = context;
            // A stored earlier version means this is an update; no stored value means a first
            // report.
            task.isUpdate = (last != null);
            task.execute();
        }
    }

    private static class VersionReportTask extends AsyncTask<Void, Void, Boolean> {

        public Context context;
        public boolean isUpdate;

        @Override
        protected Boolean doInBackground(Void... params) {
            return reportVersion(isUpdate);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns an autoboxed primitive, so result is never null here.
            if (result) {
                SharedPreferences prefs = context.getSharedPreferences("LogAndroid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LAST_LOGGED_APP_VERSION", Tools.getVersionName());
                editor.commit();

            }
        }
    }

    static boolean reportVersion(boolean isUpdate) {
        return sendVersionReport(isUpdate);
    }

    private static boolean sendVersionReport(boolean isUpdate) {
        // Uses the same override property as BatteryStatsApi but a different default host.
        String url = System.getProperty(BatteryStatsApi.SERVER_PROPERTY, "https://log.example") + "/logandroid?";

        try {
            url += "b=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
            url += "&d=" + URLEncoder.encode(Build.MODEL, "UTF-8");
            url += "&bo=" + URLEncoder.encode(Build.BOARD, "UTF-8");
            url += "&a=" + Build.VERSION.SDK_INT;
            String versionName = Tools.getVersionName();
            url += "&v=" + URLEncoder.encode(versionName == null ? "" : versionName, "UTF-8");
            url += "&isupdate=" + (isUpdate ? "1" : "0");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        boolean ok = false;
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            try {
                int code = c.getResponseCode();
                // Only an exact 200 counts as success, which is stricter than the 2xx check in
                // BatteryStatsApi; any exception while connecting also yields false.
                ok = code == HttpURLConnection.HTTP_OK;
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            // ignore
        }

        return ok;
    }
}
