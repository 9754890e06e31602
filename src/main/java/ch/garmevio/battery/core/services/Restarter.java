/*
 * Broadcast receiver that logs its call, starts services through ServiceStarter and then ensures
 * notification channels; it ignores the intent, so every broadcast it receives triggers the same
 * restart.
 */
package ch.garmevio.battery.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.battery.ui.DebugLog;

import notifications.NotificationChannelHelper;

import service.ServiceStarter;

public class Restarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("Restarter.onReceive");
        // Restarts the foreground services the settings ask for (the battery notification).
        ServiceStarter.start(context);
        NotificationChannelHelper.ensureChannels(context);
    }
}
