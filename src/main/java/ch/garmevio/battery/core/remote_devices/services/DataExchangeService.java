/*
 * Android service that asks the ExchangeController singleton to run an exchange when the device's
 * battery level, status or plug type changes, when the connectivity listener callback
 * restartExchange fires, or when a HomeScreenResumeEvent arrives on the default EventBus. onCreate
 * starts a BatteryMonitor, registers a ConnectivityReceiver and adds itself as its listener, and
 * subscribes to the bus; onDestroy undoes each of these. Connectivity and home-screen events reset
 * the controller before triggering, while battery changes only trigger.
 */
package ch.garmevio.battery.core.remote_devices.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import ch.garmevio.battery.core.remote_devices.connectivity.ConnectivityReceiver;
import ch.garmevio.battery.core.remote_devices.events.HomeScreenResumeEvent;
import ch.garmevio.battery.core.remote_devices.exchange.ExchangeController;
import ch.garmevio.battery.core.tools.BatteryInfo;
import ch.garmevio.common.tools.BatteryMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DataExchangeService extends Service implements ConnectivityReceiver.ConnectivityListener, BatteryMonitor.BatteryListener {

    /**
     * Static, so a recreated service in the same process compares against the last reading seen by
     * the previous instance.
     */
    private static BatteryInfo lastBatteryInfo;
    /**
     * Delivers battery readings to onBatteryInfoChanged between onCreate and onDestroy.
     */
    private BatteryMonitor connectivityMonitor;
    private ConnectivityReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        connectivityMonitor = new BatteryMonitor();
        connectivityMonitor.start(getApplicationContext(), this);

        // The receiver is only created here, and onDestroy unregisters it only when non-null, so a
        // skipped registration is never unregistered.
        if (getApplicationContext() != null) {
            receiver = new ConnectivityReceiver();
            getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        ConnectivityReceiver.addListener(this);

        startForeground(0, null);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBatteryInfoChanged(final BatteryInfo pBatteryInfo) {
        // The first reading is only stored; later readings trigger an exchange when level, status
        // or plug type differ, e.g. level 50 then 49.
        if (lastBatteryInfo == null) {
            lastBatteryInfo = pBatteryInfo;
            return; // no data to compare
        } else if (lastBatteryInfo.getLevel() != pBatteryInfo.getLevel() ||
                lastBatteryInfo.getStatus() != pBatteryInfo.getStatus() ||
                lastBatteryInfo.getPluggedType() != pBatteryInfo.getPluggedType()) {
            ExchangeController.getInstance().triggerExchange();
        }

        // save current info for next comparison
        lastBatteryInfo = pBatteryInfo;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectivityMonitor.stop(getApplicationContext());
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        ConnectivityReceiver.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only as a started service.
        return null;
    }

    // Let the system restart the service after killing it
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void restartExchange() {
        // Resetting first makes the following trigger start from a fresh controller state.
        ExchangeController.getInstance().reset();
        ExchangeController.getInstance().triggerExchange();
    }

    @Subscribe
    public void onHomeScreenResume(final HomeScreenResumeEvent event) {
        ExchangeController.getInstance().reset();
        ExchangeController.getInstance().triggerExchange();
    }
}
