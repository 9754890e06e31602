package ch.garmevio.battery.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.battery.ui.DebugLog;

import notifications.NotificationChannelHelper;

import startup.ServiceStarter;

import app.battery.BatteryTracker;

public class Restarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("Restarter.onReceive");
        // Any exception here is swallowed so that ServiceStarter and channel setup below still
        // run.
        try {
            context.startForegroundService(new Intent(context, BatteryTracker.class));
        } catch (Exception e) {
            // Failure to start the foreground service is ignored.
        }
        ServiceStarter.start(context);
        NotificationChannelHelper.ensureChannels(context);
    }
}
