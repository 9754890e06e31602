/*
 * Watches connectivity broadcasts while started and calls the listener only when the online state
 * flips. start registers a receiver on the application context and stores the current state as the
 * baseline. onStop unregisters the receiver, and onDestroy does nothing.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ReceiverNetworkWatcher implements NetworkWatcher {

  private final Context appContext;
  private final ConnectivityListener listener;
  private final BroadcastReceiver receiver;
  private boolean connected;
  /**
   * registered lets repeated start or onStop calls return early, since unregisterReceiver throws
   * for a receiver that is not registered.
   */
  private boolean registered;

  public ReceiverNetworkWatcher(Context context, ConnectivityListener connectivityListener) {
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        boolean wasConnected = connected;
        connected = isOnline(context);

        // Broadcasts that leave the state unchanged do not reach the listener, including the
        // sticky one delivered right after registering.
        if (wasConnected != connected)  {
          listener.onConnectivityChanged(connected);
        }
      }
    };

    appContext = context.getApplicationContext();
    listener = connectivityListener;
  }

  private boolean isOnline(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    // No active network counts as offline.
    return networkInfo != null && networkInfo.isConnected();
  }

  private void register() {
    if (registered) {
      return;
    }

    // The baseline is read before registering, so the first broadcast is compared with the real
    // current state.
    connected = isOnline(appContext);
    appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    registered = true;
  }
  private void unregister() {
    if (!registered) {
      return;
    }

    appContext.unregisterReceiver(receiver);
    registered = false;
  }

  @Override
  public void start() {    
    register();
  }

  @Override
  public void onStop() {
    unregister();
  }

  @Override
  public void onDestroy() { }
}
