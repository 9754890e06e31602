/*
 * The three lifecycle calls that every watcher implements; each implementation decides what they
 * do.
 */
package app.network;

public interface WatcherLifecycle {

  void start();

  void onStop();

  void onDestroy();
}
