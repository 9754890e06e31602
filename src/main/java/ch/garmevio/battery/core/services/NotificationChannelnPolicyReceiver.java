/*
 * Forwards each received broadcast's context to a helper, discarding the intent and whatever it
 * carries.
 */
package ch.garmevio.battery.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import r1.ReceiverHelper;

public class NotificationChannelnPolicyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the context is passed on, so every broadcast reaches the helper the same way.
        ReceiverHelper.handle(context);
    }

}
