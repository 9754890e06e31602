/*
 * Runs the launch-time checks on an activity: an overlay-permission prompt, then the notice dialog
 * under the long policy and the cleaner warning under the short policy. Each policy counts
 * launches until its launch trigger has fired, fires once when the count meets its threshold, and
 * afterwards fires when its day interval elapses.
 */
package app.warning;

import android.app.Activity;
import android.os.Build;

import app.notice.NoticeDialog;

import ch.garmevio.battery.core.permissions.RequestAutoOpenPermissionDialogFragment;
import ch.garmevio.battery.core.settings.Settings;

public enum WarningController {
    /**
     * Single instance, so both policy objects are created once; their counters live in
     * preferences, not in these fields.
     */
    INSTANCE;

    private WarningPolicy shortPolicy = new ShortWarningPolicy();
    private WarningPolicy longPolicy = new LongWarningPolicy();

    public void checkWarnings(Activity activity) {
        // Opening on plug-in starts the home screen from the background, which needs the overlay
        // permission from Android 6 on.
        if (Settings.isAnyOpenWhenConnecting(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !android.provider.Settings.canDrawOverlays(activity)) {
            RequestAutoOpenPermissionDialogFragment.newInstance().show(activity.getFragmentManager(), "RequestAutoOpenPermission");
        }

        if(!longPolicy.hasTriggeredByLaunches()) {
            longPolicy.countLaunch();
        }

        if (longPolicy.isLaunchThresholdReached()) {
            NoticeDialog.show(activity);
            longPolicy.markLaunchWarningTriggered();
            longPolicy.markDayWarningTriggered();
        } else if (longPolicy.isIntervalElapsed()) {
            NoticeDialog.show(activity);
            longPolicy.markDayWarningTriggered();
        }

        if(!shortPolicy.hasTriggeredByLaunches()) {
            shortPolicy.countLaunch();
        }

        if (shortPolicy.isLaunchThresholdReached()) {
            UninstallDialog.warnIfCleanerInstalled(activity);
            shortPolicy.markLaunchWarningTriggered();
            shortPolicy.markDayWarningTriggered();
            // After a launch trigger the day time was just stored, so the interval check could not
            // pass in this call anyway.
            return;
        }

        if (shortPolicy.isIntervalElapsed()) {
            UninstallDialog.warnIfCleanerInstalled(activity);
            shortPolicy.markDayWarningTriggered();
        }
    }
}
