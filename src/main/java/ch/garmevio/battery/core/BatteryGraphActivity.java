/*
 * Shows a battery history chart in a BatteryGraph view and lets the user zoom, cycle display
 * modes, delete all stored records and export them as CSV by email or to external storage. While
 * the activity is resumed, an UpdateThread posts a message every minute to InvalidateHandler,
 * which makes the graph drop its cache and redraw on the UI thread. ThreadEndedHandler clears the
 * thread field once that thread exits. onPause stops the thread and saves zoom, viewport center
 * and the time to shared preferences, and onResume starts a thread and restores them. Export runs
 * GenerateCsvTask, which reads the records off the UI thread and then passes the CSV text and a
 * dated file name to exportMail or exportExternalStorage.
 */
package ch.garmevio.battery.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.garmevio.battery.core.components.BatteryGraph;
import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.battery.core.usage.BatteryUsageRecord;
import ch.garmevio.battery.core.usage.ExportedFileProvider;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BatteryGraphActivity extends Activity
{
    /**
     * The current refresh thread, or null. It is set and cleared only on the UI thread, by
     * startUpdateThread, stopUpdateThread and ThreadEndedHandler.
     */
    private UpdateThread mThreadInstance;

    private BatteryGraph mGraph;
    private ImageButton mZoomIn;
    private ImageButton mZoomOut;

    /**
     * GenerateCsvTask.onPostExecute compares mExportOption, taken from the dialog's which
     * argument, against these two values; any other value exports nothing.
     */
    private static final int EXPORT_EMAIL = 0;
    private static final int EXPORT_EXTERNAL_STORAGE = 1;

    private static final String PREFS = "BatteryGraphActivity_Prefs";
    private static final String PREFS_SAVED_TIME = "PREFS_SAVED_TIME";
    private static final String PREFS_ZOOM = "PREFS_ZOOM";
    private static final String PREFS_VIEW_PORT_CENTER = "PREFS_VIEW_PORT_CENTER";

    /**
     * restoreZoomAndPosition restores the saved viewport center only if it was saved less than
     * this long ago; older state restores only the zoom.
     */
    private static final long KEEP_POSITION_MAX = 3600000L; // one hour in milliseconds;

    private ImageButton mMode;

    private View mGraphFrame;

 // Textversion
    private TextView mTextList;
    private View mTextFrame;

    /**
     * Set after the user deletes all data, so the graph's not-enough-data callback then shows no
     * message box.
     */
    private boolean mJustTrashedStats; // we filter the internal updates after trashing data

    private View.OnClickListener mTextViewClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            updateTextVersion();
        }
    };

    private DialogInterface.OnClickListener mTrashOKButtonHandler = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

            // The flag is set before the graph drops its cache and redraws, so a not-enough-data
            // callback caused by that redraw finds it already set.
            BatteryUsageManager.getInstance(BatteryGraphActivity.this).deleteAll();
            mJustTrashedStats = true;
            mGraph.dropCacheAndInvalidate();
        }
    };

    private DialogInterface.OnClickListener mExportButtonHandler = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int btn_which) {
            // A new task is created on each click because an AsyncTask instance can be executed
            // only once.
            GenerateCsvTask gtsk = new GenerateCsvTask();
            gtsk.mExportOption = btn_which;
            gtsk.execute();
        }
    };

    private BatteryGraph.BatteryGraphCallbackListener mBatteryGraphCallbackListener = new BatteryGraph.BatteryGraphCallbackListener() {

        public void onNotEnoughData() {

            if (!mJustTrashedStats)
            {
                Tools.messageBox(BatteryGraphActivity.this, getBaseContext().getString(R.string.graph_not_enough_data));
            }
        }

        public void onModeChanged(int newMode, int nextMode) {

            // Modes 0, 1 and 2 select the percent, voltage and temperature button images; any
            // other value leaves the image as it was.
            switch(newMode)
            {
                case 0:
                    mMode.setImageResource(R.drawable.button_chart_mode_percent);
                    break;

                case 1:
                    mMode.setImageResource(R.drawable.button_chart_mode_voltage);
                    break;

                case 2:
                    mMode.setImageResource(R.drawable.button_chart_mode_temp);
                    break;
            }
        }
    };

    private InvalidateHandler mInvalidateHandler = new InvalidateHandler(this);
    private ThreadEndedHandler mThreadEndedHandler = new ThreadEndedHandler(this);

    /**
     * Holds the activity through a weak reference, so a pending message does not keep a finished
     * activity in memory.
     */
    static class ThreadEndedHandler extends Handler {
        private final WeakReference<BatteryGraphActivity> mActivity;

        public ThreadEndedHandler(BatteryGraphActivity activity) {
            mActivity = new WeakReference<BatteryGraphActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BatteryGraphActivity activity = mActivity.get();
            // Clears the field only if the thread that ended is still the current one. A thread
            // stopped in onPause can finish after onResume has started a new one, and it must not
            // null out that new thread.
            if (activity != null && activity.mThreadInstance == msg.obj) {

                activity.mThreadInstance = null;
            }
        }
    }

    /**
     * Created in a field initializer, so it runs on the UI thread and the graph is only touched
     * there.
     */
    static class InvalidateHandler extends Handler {
        private final WeakReference<BatteryGraphActivity> mActivity;

        public InvalidateHandler(BatteryGraphActivity activity) {
            mActivity = new WeakReference<BatteryGraphActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BatteryGraphActivity activity = mActivity.get();
            if (activity != null) {
                activity.mGraph.dropCacheAndInvalidate();
            }
        }
    }

    private class UpdateThread extends Thread {

        /**
         * volatile so that the loop sees the value stopMe writes from the UI thread.
         */
        private volatile boolean mStop; // used to control logic

        public void stopMe() {
            mStop = true;
        }

        public void run() {

            try {
                // The first redraw is posted at once, then one every 60 000 ms. stopMe does not
                // interrupt the sleep, so a stopped thread can live up to a minute longer before
                // it exits and reports to ThreadEndedHandler.
                while(!mStop) {
                    mInvalidateHandler.sendMessage(mInvalidateHandler.obtainMessage());
                    sleep(1000 * 60 * 1);
                }
            }
            catch (InterruptedException e) {
            }

            // obj carries this thread so the handler can tell whether it is still the current one.
            mThreadEndedHandler.sendMessage(mThreadEndedHandler.obtainMessage(0, this));
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.battery_graph_activity);
        findViews();

        // Default mode is graph version
        mTextFrame.setVisibility(View.GONE);
        mGraphFrame.setVisibility(View.VISIBLE);

        mGraph.setCallbackListener(mBatteryGraphCallbackListener);
        // Mode 0 is the percent mode, matching the image mapping in onModeChanged.
        mGraph.setMode(0);

        mTextList.setOnClickListener(mTextViewClickListener);
    }

    private void findViews()
    {
        mTextFrame = findViewById(R.id.mTextFrame);
        mTextList = (TextView)findViewById(R.id.mTextList);

        mGraphFrame = findViewById(R.id.mGraphFrame);
        mGraph = (BatteryGraph) findViewById(R.id.mGraph);

        mMode = (ImageButton)findViewById(R.id.mMode);

        mZoomIn = (ImageButton)findViewById(R.id.mZoomIn);
        mZoomOut = (ImageButton)findViewById(R.id.mZoomOut);
    }

    private void updateTextVersion()
    {
    }

    /**
     * Writes one line per record. In CSV form a header line of labels comes first, so a null list
     * gives just the header in CSV form and an empty string otherwise.
     */
    private String listAsString(List<BatteryUsageRecord> battery_usage_list, boolean in_csv_format)
    {
        StringBuilder sb = new StringBuilder();

        if (in_csv_format)
            sb.append(BatteryUsageRecord.getCsvLabels() + "\n");

        if (battery_usage_list != null)
        {
            for (BatteryUsageRecord battery_usage : battery_usage_list)
            {
                sb.append((in_csv_format ? battery_usage.toCsvLine() : battery_usage.toString())+ "\n");
            }
        }

        return sb.toString();
    }

    /**
     * One handler serves both zoom buttons, which are told apart by view id; a view with neither
     * id does nothing.
     */
    public void onZoomClick(View v)
    {
        if (v.getId() == mZoomIn.getId())
        {
            mGraph.zoomIn();
        }

        if (v.getId() == mZoomOut.getId())
        {
            mGraph.zoomOut();
        }

    }

    public void onTrashClick(View v)
    {
        GarmevioAlertDialog.Builder Builder = new GarmevioAlertDialog.Builder(this);
        Builder.setTitle(R.string.graph_trash_dlg_title, false);
        Builder.setMessage(R.string.graph_trash_dlg_text);
        Builder.addButton(R.string.cancel, null);
        Builder.addButton(R.string.ok, mTrashOKButtonHandler);
        Builder.create().show();
    }

    @TargetApi(8) public void onExportClick(View v)
    {
        GarmevioAlertDialog.Builder Builder = new GarmevioAlertDialog.Builder(this);
        Builder.setTitle(R.string.graph_export_dlg_title, false);
        Builder.setMessage(R.string.graph_export_dlg_text);
        Builder.addButton(R.string.email, mExportButtonHandler);
        // The storage button is offered only on API 8 and later, where getExternalFilesDir exists.
        // Whether that directory is currently available is passed as the third argument.
        if (AndroidOsBuild.getVersionSdkInt()>=8)
            Builder.addButton(R.string.sdcard, mExportButtonHandler, getExternalFilesDir(null)!=null);
        Builder.create().show();
    }

    private void exportMail(String csv_data, String filename)
    {
        try
        {
            // The CSV is written to the app cache directory and shared as a content URI made from
            // ExportedFileProvider's authority and the file name, so the receiving app reads it
            // through that provider.
            File file = new File(getCacheDir(), filename);

            FileOutputStream fo = new FileOutputStream(file);
            // The stream is closed even if the write throws. getBytes() encodes with the platform
            // default charset.
            try { fo.write(csv_data.getBytes()); } finally { fo.close(); }

            Uri uri = Uri.parse("content://" + ExportedFileProvider.getAuthority() + "/" + filename);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/xml");
            i.putExtra(Intent.EXTRA_SUBJECT, filename);
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.graph_export_email_text));
            i.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(i, null));
        }
        catch (IOException e)
        {
            Tools.messageBox(BatteryGraphActivity.this, "EXPORT_EMAIL, IOException:\n" + e.toString());
        }
    }

    @TargetApi(8) private void exportExternalStorage(String csv_data, String filename)
    {
        try
        {
            // getExternalFilesDir returns null when external storage is unavailable; the exception
            // that follows is caught below and shown to the user.
            File app_dir = getExternalFilesDir(null);
            app_dir.mkdirs();

            File file =  new File(app_dir.getPath() + File.separator + filename);
            // FileOutputStream truncates an existing file, so a second export on the same day
            // replaces that day's file.
            file.createNewFile();

            FileOutputStream fo = new FileOutputStream(file);
            try { fo.write(csv_data.getBytes()); } finally { fo.close(); }

            // The "#1" placeholder in the message is replaced with the full file path.
            Tools.messageBox(this, getString(R.string.graph_export_saved_to_file).replace("#1", file.getPath()));
        }
        catch (Exception e)
        {
            Tools.messageBox(BatteryGraphActivity.this, "EXPORT_EXTERNAL_STORAGE, Exception:\n" + e.toString());
        }
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread. doInBackground reads
     * all records and builds the CSV and file name off that thread, and onPostExecute dismisses
     * the dialog and dispatches on mExportOption, which must be set before execute().
     */
    private class GenerateCsvTask extends AsyncTask<Void, Void, Void> {

        private String mCsvData;
        private String mFilename;

        private ProgressDialog mDialog;

        public int mExportOption;

        @Override
        protected void onPreExecute()
        {
            mDialog = new ProgressDialog(BatteryGraphActivity.this);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.graph_exporting_progress));
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            List<BatteryUsageRecord> list = BatteryUsageManager.getInstance(BatteryGraphActivity.this).getAllRecords();
            mCsvData = listAsString(list, true);

            Calendar cal = new GregorianCalendar();
            // Calendar.MONTH is zero-based, hence the +1. The fields are not zero-padded, so a
            // single-digit month or day appears as one digit.
            mFilename = "Garmevio_Battery_Export_" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + ".csv";

            return null;
        }

        @Override
        protected void onPostExecute(Void params)
        {
            // Any exception from dismissing, for instance when the activity's window is already
            // gone, is ignored so that the export still runs.
            try { mDialog.dismiss(); } catch (Exception e) { }

            switch (mExportOption)
            {
                case EXPORT_EMAIL:
                    exportMail(mCsvData, mFilename);
                    break;
                case EXPORT_EXTERNAL_STORAGE:
                    exportExternalStorage(mCsvData, mFilename);
                    break;
            }
        }
    }

    public void onChartHelpClick(View v)
    {
        final Intent intent = new Intent(this, BatteryGraphMapLegend.class);
        // Passes the current mode so that the legend shows the gradients of the chart the user is
        // looking at.
        intent.putExtra(BatteryGraphMapLegend.INTENT_EXTRA_INT_GRAPHMODE, mGraph.getMode());
        this.startActivity(intent);
    }

    @Override protected void onResume()
    {
        super.onResume();
        startUpdateThread();
        restoreZoomAndPosition();
    }

    @Override protected void onPause()
    {
        super.onPause();
        stopUpdateThread();
        saveZoomAndPosition();
    }

    private void startUpdateThread()
    {
        // The guard keeps a second thread from starting while one is still referenced.
        if (mThreadInstance == null)
        {
            mThreadInstance = new UpdateThread();
            mThreadInstance.start();
        }
    }

    private void stopUpdateThread()
    {
        if (mThreadInstance != null)
        {
            mThreadInstance.stopMe();
            // The field is cleared at once rather than when the thread ends, so the next onResume
            // starts a new thread without waiting for the old one's sleep to finish.
            mThreadInstance = null;
        }
    }

    private void restoreZoomAndPosition()
    {
        SharedPreferences settings = getSharedPreferences(PREFS, 0);
        // Nothing is restored until saveZoomAndPosition has run once. PREFS_ZOOM stands in for all
        // three keys because they are always written together.
        if (settings.contains(PREFS_ZOOM))
        {
            int zoom = settings.getInt(PREFS_ZOOM, 0);
            long vpc = settings.getLong(PREFS_VIEW_PORT_CENTER, 0);
            long saved_time = settings.getLong(PREFS_SAVED_TIME, 0);


            // For example, state saved 30 minutes ago gives 1 800 000 < 3 600 000, so zoom and
            // center are both restored. After two hours only the zoom is applied and the viewport
            // stays at the graph's own position.
            if (System.currentTimeMillis() - saved_time < KEEP_POSITION_MAX)
            {
                mGraph.setZoomAndViewPortCenter(zoom, vpc);
            }
            else
            {
                mGraph.setZoom(zoom);
            }

        }
    }

    private void saveZoomAndPosition()
    {
        SharedPreferences settings = getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefs_editor = settings.edit();
        prefs_editor.putInt(PREFS_ZOOM, mGraph.getZoom());
        prefs_editor.putLong(PREFS_VIEW_PORT_CENTER, mGraph.getViewportCenter());
        prefs_editor.putLong(PREFS_SAVED_TIME, System.currentTimeMillis());
        // commit() writes synchronously before onPause returns.
        prefs_editor.commit();
    }

    public void onModeClick(View v)
    {
        mGraph.nextMode();
    }

}
