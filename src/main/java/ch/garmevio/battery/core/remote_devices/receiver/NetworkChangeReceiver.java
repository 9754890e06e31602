/*
 * Relays connectivity broadcasts to listeners in a static list shared by every receiver instance.
 * On each broadcast, each listener gets onNetworkChanged only if Tools reports Wi-Fi or mobile
 * data as connected. When neither is connected, no listener is called.
 */
package ch.garmevio.battery.core.remote_devices.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    private static List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Tools.isWifiConnected() || Tools.isMobileConnected()) {
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged();
            }
        }
    }
}
