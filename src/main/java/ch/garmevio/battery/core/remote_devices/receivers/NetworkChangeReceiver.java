/*
 * Broadcast receiver that passes network-change broadcasts to listeners kept in a static list. It
 * notifies them only when Tools reports Wi-Fi or mobile data as connected.
 */
package ch.garmevio.battery.core.remote_devices.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static and shared by every receiver instance. A listener added twice is notified twice, and
     * each remove drops only one entry.
     */
    private static List<NetworkChangeListener> listeners = new ArrayList<>();

    public static void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Tools.isWifiConnected() || Tools.isMobileConnected()) {
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged();
            }
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }
}
