/*
 * Broadcast receiver that calls NotificationChannelHelper.ensureChannels for any intent it
 * receives, without checking the action.
 */
package ch.garmevio.battery.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import notifications.NotificationChannelHelper;

public class NotificationChannelPolicyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationChannelHelper.ensureChannels(context);
    }
}
