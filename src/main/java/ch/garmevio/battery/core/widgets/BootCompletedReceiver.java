/*
 * Receiver that refreshes all widgets through WidgetUpdater when a broadcast arrives. It skips any
 * broadcast received within 60 seconds of the last refresh.
 */
package ch.garmevio.battery.core.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Static, so the throttle lasts only as long as the process; 0 means no refresh yet. Example:
     * a trigger at 100000 ms elapsed blocks further triggers until after 160000 ms.
     */
    private static long lastTriggerTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Ignore repeated broadcasts received within a minute of the last one
        if (lastTriggerTime == 0 || SystemClock.elapsedRealtime() - lastTriggerTime > 60000) {
            WidgetUpdater.updateAll(context);
            lastTriggerTime = SystemClock.elapsedRealtime();
        }
    }
}
