package app.notice;

import android.app.Activity;
import android.app.AlertDialog;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

/**
 * The startup notice: when the app is installed on external storage, its widgets and alerts stop
 * after a restart until the storage is mounted again. WarningController shows it at the first
 * launch and then every 30 days; on internal storage there is nothing to tell.
 */
public final class NoticeDialog {

    private NoticeDialog() {
    }

    public static void show(Activity activity) {
        if (!Tools.isInstalledOnExternalStorage())
            return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.notice_external_storage_title)
                .setMessage(R.string.notice_external_storage_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
