package battery;

import android.content.Context;

import ch.garmevio.battery.core.BuildConfig;

/**
 * Process-wide flags of the running app.
 */
public class AppState {

    private static boolean highlightShown;

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    /**
     * Usage analytics are not sent from debug builds.
     */
    public static boolean isSuppressed() {
        return isDebugMode();
    }

    /**
     * Debug builds highlight the home time texts once per process.
     */
    public static boolean isHighlightRequested() {
        return isDebugMode() && !highlightShown;
    }

    public static void markHighlightShown(Context context) {
        highlightShown = true;
    }
}
