package lifecycle;

import android.app.Activity;

/**
 * Watches the app's activities for the home screen. Nothing in the app asks whether it is in the
 * foreground (Tools.isAppInForeground answers that from the system), so it keeps no state.
 */
public enum AppLifecycleTracker {
    INSTANCE;

    public void register(Activity activity) {
    }
}
