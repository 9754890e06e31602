/*
 * Picks the watcher from the ACCESS_NETWORK_STATE permission. With the permission it returns a
 * receiver-based watcher that reports changes to the listener; without it, a no-op watcher.
 * Callers drive either one through the same calls.
 */
package app.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkWatcherFactory {

  public NetworkWatcher create(
    Context context,
    NetworkWatcher.ConnectivityListener connectivityListener) {

    // Without the network state permission, connectivity changes are not watched
    int checkPermResult = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
    if (checkPermResult == PackageManager.PERMISSION_GRANTED) {
      return new ReceiverNetworkWatcher(context, connectivityListener);
    } else {
      return new NoOpNetworkWatcher();
    }
  }

}
