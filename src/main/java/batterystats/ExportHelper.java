/*
 * Exports every usage record as a CSV file without blocking the UI. export builds an ExportTask
 * that holds a weak reference to the activity and an export type, then runs it on the thread-pool
 * executor. The task shows a non-cancelable progress dialog on the UI thread, builds the CSV text
 * and a timestamped file name on a worker thread, then dismisses the dialog. Finally it hands both
 * to ExportShare according to the type: 0 sends by email, 1 saves to storage, 2 opens in an app.
 */
package batterystats;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import base.AppContext;
import app.battery.UsageDatabase;
import app.battery.UsageRecord;

public abstract class ExportHelper {

    static void export(Activity activity, int exportType) {
        ExportTask exportTask = new ExportTask();
        // The weak reference keeps the task from holding on to the activity; if it is gone by the
        // time the task finishes, no sharing step runs.
        ExportTask.setActivityRef(exportTask, new WeakReference<Activity>(activity));
        ExportTask.setFormat(exportTask, exportType);
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ExportTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> activityRef;
        private ProgressDialog pd;
        private String content;
        private String fileName;
        private int format;

        static void setActivityRef(ExportTask task, WeakReference<Activity> activityRef) {
            task.activityRef = activityRef;
        }

        static void setFormat(ExportTask task, int format) {
            task.format = format;
        }

        /**
         * Zero-pads to two digits under the US locale so the digits stay ASCII, for example 7
         * becomes "07" and 12 stays "12".
         */
        private String twoDigits(int number) {
            return String.format(Locale.US, "%02d", number);
        }

        private String buildFileName() {
            Calendar cal = new GregorianCalendar();
            String versionName = Tools.getVersionName();
            // Anything other than letters, digits, dot and dash becomes an underscore, so "2.1
            // beta" gives "2.1_beta"; a null version leaves that part of the name empty.
            if (versionName != null) versionName = versionName.replaceAll("[^a-zA-Z0-9.-]", "_");
            else versionName = "";
            // Calendar.MONTH is zero-based, hence the +1: March is 2 and is written as "03".
            return "BatteryHD_" + versionName + "_Export_" +
                    cal.get(Calendar.YEAR) + "-" + twoDigits(cal.get(Calendar.MONTH) + 1) + "-" + twoDigits(cal.get(Calendar.DAY_OF_MONTH)) + "_" +
                    twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + "-" + twoDigits(cal.get(Calendar.MINUTE)) + "-" + twoDigits(cal.get(Calendar.SECOND)) + ".csv";
        }

        private String buildContent(List<UsageRecord> records) {
            StringBuilder sbuilder = new StringBuilder();

            // The header is always written, so a null or empty record list still produces a
            // one-line file.
            sbuilder.append(UsageRecord.csvHeader() + "\n");
            if (records != null) {
                for (UsageRecord entry : records) {
                    sbuilder.append(entry.toCsv() + "\n");
                }
            }
            return sbuilder.toString();
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityRef.get();
            if(activity != null){
                // Create the ProgressDialog
                pd = new ProgressDialog(activity);
                pd.setCancelable(false);
                // Set dialog message
                pd.setMessage(activity.getString(R.string.msg_preparing_data));
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Prepare content
            content = buildContent(UsageDatabase.getInstance(AppContext.get()).getAllRecords());
            fileName = buildFileName();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismiss dialog
            try {
                // pd stays null when the activity was already gone in onPreExecute; the catch
                // absorbs that and any other dismissal failure.
                pd.dismiss();
            } catch (Exception ignore) {}

            Activity activity = activityRef.get();
            // A format other than 0, 1 or 2 does nothing after the dialog is closed.
            if (activity != null) switch(format) {
                case 0:
                    ExportShare.sendByEmail(activity, content, fileName);
                    break;
                case 1:
                    ExportShare.exportToStorage(activity, content, fileName);
                    break;
                case 2:
                    ExportShare.openWithApp(activity, content, fileName);
                    break;
            }
        }
    }
}
