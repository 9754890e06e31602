/*
 * Shows a warning dialog about an installed cleaner app, offering to open the system uninstall
 * screen or to stop warning, and logs each user choice. warnIfCleanerInstalled is the entry point:
 * it picks the cleaner through CleanerApps, shows the dialog and logs the detection, and the
 * listeners then carry the package name into the uninstall intent, the dismissal flag and
 * analytics.
 */
package app.warning;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import base.AppContext;
import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;
import textinput.AlertDialog2;

public abstract class UninstallDialog {
    private static void showDialog(Context context, String evilApp) {
        Dialog dialog = new AlertDialog2.Builder(context)
                .setMessage(DialogMessages.getWarningMessage(evilApp))
                .addButton(getDialogMessage(context, evilApp), new UninstallClickListener(context, evilApp))
                .addButtonRes(R.string.textinput_cancel, new DoNotWarnClickListener(evilApp))
                .create();

        // Logs an ignored event whenever the dialog is dismissed, independent of the button
        // listeners.
        dialog.setOnDismissListener(new DismissListener(evilApp));
        dialog.show();
    }

    public static void warnIfCleanerInstalled(Context context) {
        String evilApp = CleanerApps.findInstalledCleaner();

        // Rechecks installation and the dismissal flag for the returned package; detection is
        // logged after the dialog is shown, and DetectionLog sends it only once per package.
        if (evilApp != null && Tools.isPackageInstalled(evilApp, AppContext.getContext()) && !CleanerApps.isWarningShown(evilApp)) {
            showDialog(context, evilApp);
            DetectionLog.logDetected(evilApp);
        }
    }

    private static String getDialogMessage(Context context, String evilApp) {
        return Tools.getFormattedString(R.string.textinput_uninstall_app, CleanerApps.getReadableName(evilApp));
    }

    private static class UninstallClickListener implements Dialog.OnClickListener {
        private Context context;
        private String evilApp;

        UninstallClickListener(Context context, String evilApp) {
            this.context = context;
            this.evilApp = evilApp;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A package: URI with ACTION_DELETE asks the system to show its uninstall screen for
            // that package; the uninstall itself is left to the user and the system.
            Uri pkg = Uri.parse("package:" + evilApp);
            Intent intent = new Intent(Intent.ACTION_DELETE, pkg);

            context.startActivity(intent);
            DetectionLog.logUninstallPressed(evilApp);
        }
    }

    private static class DoNotWarnClickListener implements Dialog.OnClickListener {
        private String evilApp;

        DoNotWarnClickListener(String evilApp) {
            this.evilApp = evilApp;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only this button sets the flag that stops further warnings for the package; the
            // uninstall button does not.
            CleanerApps.markWarningShown(evilApp);
            DetectionLog.logDoNotWarnPressed(evilApp);
        }
    }

    private static class DismissListener implements DialogInterface.OnDismissListener {
        private String evilApp;

        DismissListener(String evilApp) {
            this.evilApp = evilApp;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            DetectionLog.logIgnored(evilApp);
        }
    }
}
