/*
 * Adds, for the free and pro builds, the Home activity as the home screen and a preference key for
 * when an interstitial was last shown.
 */
package ch.garmevio.battery.core.app;

import android.app.Activity;

import ch.garmevio.battery.core.Home;

public abstract class FreeProBatteryApp extends BaseBatteryApp {

    public static final String PREF_INTERSTITIAL_LAST_TIME_SHOWN = "interstitial_last_time";

    @Override
    public Class<? extends Activity> getHomeClass() {
        return Home.class;
    }
}
