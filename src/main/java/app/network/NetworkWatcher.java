/*
 * Joins the start, stop and destroy lifecycle with a listener that receives the new connected
 * state.
 */
package app.network;

public interface NetworkWatcher extends WatcherLifecycle {

  interface ConnectivityListener {

    void onConnectivityChanged(boolean isConnected);
  }

}
