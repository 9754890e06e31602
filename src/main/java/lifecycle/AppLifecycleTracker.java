package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app, so it knows whether the app is in the foreground.
 */
public enum AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    private boolean registered;
    private int startedCount;

    /**
     * Registers once with the activity's Application; later calls do nothing.
     */
    public void register(Activity activity) {
        if (!registered) {
            registered = true;
            // Called from onCreate, so the registering activity's own start is counted too.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isInForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0)
            startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
