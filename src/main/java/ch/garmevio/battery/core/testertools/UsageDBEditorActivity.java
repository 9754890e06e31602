/*
 * Tester screen for the battery usage database. The user can pick a CSV file through the system
 * chooser; the file is then imported by a background AsyncTask while a progress dialog is shown.
 * The screen can also empty or open a deletion log text file kept in the app's external files
 * directory. It hides itself by writing a preference flag and finishing.
 */
package ch.garmevio.battery.core.testertools;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import app.battery.UsageDatabase;

import ch.garmevio.common.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Observable;
import java.util.Observer;

import base.BaseActivity;

import base.AppContext;

public class UsageDBEditorActivity extends BaseActivity implements Observer {

    /**
     * csvFile must be set before execute; onActivityResult sets it. The import itself runs on the
     * UsageDatabase instance obtained from the application context.
     */
    private class ImportCsvTask extends AsyncTask<Void, Void, Void> {
        private File csvFile;
        private ProgressDialog progressDialog;


        protected void onPreExecute() {
            progressDialog = new ProgressDialog(UsageDBEditorActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(2131886281));
            progressDialog.show();
        }


        protected Void importInBackground(Void... params) {
            UsageDatabase.getInstance(AppContext.getContext()).importCsv(csvFile);
            return null;
        }


        /**
         * Any exception from dismiss is caught and dropped, so onPostExecute always completes.
         */
        public void dismissProgress(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return importInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress(result);
        }
    }

    /**
     * Request code 0 ties the result to the check in onActivityResult. If no app can handle the
     * intent, a toast is shown instead.
     */
    private void chooseCsvFile() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("text/comma-separated-values");
        try {
            startActivityForResult(Intent.createChooser(intent, "Select CSV"), 0);
        } catch (ActivityNotFoundException e) {
            Tools.showLongToastResource(2131886566);
        }
    }

    private void initialize() {
    }


    private void refresh() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so a cancelled choice is ignored. If Tools.getFilePath returns
        // null for the chosen URI, nothing is imported and no message is shown.
        if (requestCode == 0 && resultCode == -1) {
            ImportCsvTask importCsvTask = new ImportCsvTask();
            String filePath = Tools.getFilePath(getApplicationContext(), intent.getData());
            if (filePath != null) {
                importCsvTask.csvFile = new File(filePath);
                importCsvTask.execute(new Void[0]);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131493065);
        // Pad the root view by the window insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(2131297117), (view, insets) -> {
                    Insets systemInsets = insets.getSystemWindowInsets();
                    view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                    // Returning CONSUMED stops the insets from being passed on to child views.
                    return WindowInsetsCompat.CONSUMED;
                }
        );
        initialize();
    }

    public void onFlushCleanDatabaseResultLogFile(View view) {
        // Mode rws creates the file if it is missing, and setLength(0) then empties it.
        // try-with-resources closes the file on both the success and failure paths.
        try (RandomAccessFile logFile = new RandomAccessFile(new File(getExternalFilesDir(null), "battery_usage_db_deletion_log.txt"), "rws")) {
            logFile.setLength(0);
            Tools.showLongToastResource(2131886481);
        } catch (IOException e) {
            e.getMessage();
            Tools.showLongToastResource(2131886478);
        }
    }

    public void onHideEditorClick(View view) {
        Tools.putPreference("BatteryGraphActivity_Prefs", "showTesterTools", Boolean.FALSE);
        finish();
    }

    public void onImportCsvClick(View view) {
        chooseCsvFile();
    }

    public void onOpenCleanDatabaseResultLogFile(View view) {
        // Opens the same log file that onFlushCleanDatabaseResultLogFile empties, using a file URI
        // in a chooser. If no app resolves the intent, Tools.showMessage reports it.
        Intent data = new Intent("android.intent.action.VIEW").setDataAndType(Uri.fromFile(new File(getExternalFilesDir(null), "battery_usage_db_deletion_log.txt")), "text/plain").setFlags(1073741824).setFlags(268435456);
        if (Tools.canResolveIntent(data)) {
            startActivity(Intent.createChooser(data, null));
        } else {
            Tools.showMessage(this, getString(2131886477));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }


    @Override
    public void update(Observable observable, Object obj) {
    }
}
