/*
 * Checks the interstitial timing rule of HomeAds by writing the time of the last interstitial into
 * the default preferences and then calling isGoodTimeToDisplayInterstitialForApp. Each test puts
 * one value just inside the limit and one just past it: 23 and 25 hours for the one-day rule, and
 * 96 and 121 hours for the five-day rule that holds when the launch intent carries the plugged-in
 * extra.
 */
package ch.garmevio.battery.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Interstitials on the home screen: at most one a day, and one in five days when the screen was
 * opened by plugging in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

    /**
     * One hour in milliseconds, typed long so that hours * HOUR is computed in long arithmetic;
     * 121 hours comes to 435 600 000 ms.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void interstitialWaitsADayAfterTheLastOne() {
        HomeAds home = Robolectric.buildActivity(HomeAds.class).setup().get();

        lastInterstitialHoursAgo(home, 23);
        assertFalse(home.isGoodTimeToDisplayInterstitialForApp());

        lastInterstitialHoursAgo(home, 25);
        assertTrue(home.isGoodTimeToDisplayInterstitialForApp());
    }

    @Test
    public void afterOpeningOnPlugInItWaitsFiveDays() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAds.class)
                .putExtra("EXTRA_BOOLEAN_LAUNCHED_WHEN_PLUGGED", true);
        // The plugged-in extra set on the launch intent turns the wait from one day into five.
        HomeAds home = Robolectric.buildActivity(HomeAds.class, intent).setup().get();

        lastInterstitialHoursAgo(home, 4 * 24);
        assertFalse(home.isGoodTimeToDisplayInterstitialForApp());

        lastInterstitialHoursAgo(home, 5 * 24 + 1);
        assertTrue(home.isGoodTimeToDisplayInterstitialForApp());
    }

    private static void lastInterstitialHoursAgo(HomeAds home, long hours) {
        // Stores the current time minus the given hours; commit() writes at once, so the next
        // check reads the new value.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putLong("interstitial_last_time", System.currentTimeMillis() - hours * HOUR).commit();
    }
}
