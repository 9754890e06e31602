/*
 * Watcher whose lifecycle calls do nothing, so its listener never fires.
 */
package app.network;

class NoOpNetworkWatcher implements NetworkWatcher {
  @Override
  public void start() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {
  }
}
