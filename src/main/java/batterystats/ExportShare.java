/*
 * Delivers exported CSV text in three ways, each of which first writes it to a file through
 * writeExportFile. exportToStorage only reports the path of the written file. sendByEmail offers a
 * chooser limited to apps that handle mailto, each given the file as an attached stream.
 * openWithApp asks the system to view the file with its CSV MIME type. Files are shared through a
 * FileProvider whose authority is the package name followed by ".provider", and failures are shown
 * to the user as message text.
 */
package batterystats;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import base.AppContext;

abstract class ExportShare {
    static void exportToStorage(Activity activity, String content, String fileName) {
        try {
            File outputFile = writeExportFile(activity, content, fileName);

            // The "#1" placeholder in the success string is replaced with the full path of the
            // written file.
            Tools.showMessage(activity, activity.getString(R.string.export_success_message).replace("#1", outputFile.getPath()));

        } catch (Exception e) {
            // Catches any exception, including write failures raised by writeExportFile.
            Tools.showMessage(activity, "EXPORT_EXTERNAL_STORAGE, Exception:\n" + e.toString());
        }

    }

    static void sendByEmail(Activity activity, String content, String fileName) {
        try {
            // Write to export file
            File outputFile = writeExportFile(activity, content, fileName);

            ArrayList<Uri> uris = new ArrayList<>();
            //convert from paths to Android friendly Parcelable Uri's
            uris.add(FileProvider.getUriForFile(activity, AppContext.get().getPackageName() + ".provider", outputFile));

            // The mailto intent is only used to look up apps that can send email; it is never
            // started itself.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);

            final PackageManager pm = activity.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            final List<Intent> extraIntents = new ArrayList<Intent>();
            for (final ResolveInfo info : matches) {
                // Each matching app gets an explicit ACTION_SEND_MULTIPLE intent with the file
                // uri, a blank recipient and the file name as subject. The intent is wrapped in a
                // LabeledIntent so it keeps the app's label and icon.
                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                extraIntents.add(new LabeledIntent(intent, info.activityInfo.packageName, info.loadLabel(pm), info.icon));
            }

            if (!extraIntents.isEmpty()) {
                // The last intent is removed and becomes the chooser's main target, and the rest
                // go in as initial intents; with three matching apps the chooser still lists all
                // three, with none repeated.
                Intent chooserIntent = Intent.createChooser(extraIntents.remove(extraIntents.size() - 1), null);
                // Grants read access so the chosen app can open the content uri.
                chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new LabeledIntent[extraIntents.size()]));
                activity.startActivity(chooserIntent);

            } else Tools.showShortToastResource(R.string.no_apps);

        } catch (Exception e) {
            Tools.showMessage(activity, "Error writing file: " + e.toString());
        }
    }

    static void openWithApp(Activity activity, String content, String fileName) {
        // Only IOException is caught here, unlike the other two export methods.
        try {
            // Write to export file
            File outputFile = writeExportFile(activity, content, fileName);

            // Open the file with an app
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(
                    FileProvider.getUriForFile(activity, AppContext.get().getPackageName() + ".provider", outputFile),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("csv"));
            // NEW_TASK lets the viewer start in its own task, and the read grant lets it open the
            // provider uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));

        } catch (IOException e) {
            Tools.showMessage(activity, "EXPORT_CVS_APP, IOException:\n" + e.toString());
        }
    }


    private static File writeExportFile(Context context, String content, String fileName) throws IOException {
        File exportDir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external files are unavailable.
        if (exportDir == null) exportDir = context.getFilesDir();   // Fallback if external not available
        exportDir.mkdirs();
        File result = new File(exportDir.getPath() + File.separator + fileName);
        // If the file already exists createNewFile leaves it in place and the stream below
        // overwrites its contents.
        result.createNewFile();
        // The file is made readable and writable by everyone, not only by the owner.
        result.setReadable(true, false);
        result.setWritable(true, false);
        FileOutputStream outputStream = new FileOutputStream(result);
        try {
            // getBytes uses the platform default charset.
            outputStream.write(content.getBytes());
        } finally {
            // The stream is closed even if the write fails, and the IOException then reaches the
            // caller.
            outputStream.close();
        }

        return result;
    }

}
