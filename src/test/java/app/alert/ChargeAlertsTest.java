/*
 * Drives the alert logic with synthetic battery readings and checks what the user would hear or
 * see. setUp clears the manager's remembered level, registers the beep resource with the media
 * shadow and records every MediaPlayer created. Each test then sets alert levels through Settings
 * and feeds readings with battery(), which calls onEvent and drains the main looper. Sound is
 * counted by beepsPlayed, text by the latest toast and speech by the shadow TextToSpeech. The
 * reset must come before any reading, since a crossing is judged against the previous level.
 */
package app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;

import app.home.BatteryActivity;

import battery.BatteryEvent;

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Battery events reach ChargeAlertManager through the application's onEvent; a crossed alert level
 * plays the alert once, the way the settings ask for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeAlertsTest {

    private BatteryActivity app;
    private DataSource beep;
    /**
     * A new list for each test instance, filled by the create listener in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (BatteryActivity) RuntimeEnvironment.getApplication();
        // The manager keeps the last level in memory; 0 means "no reading yet".
        Field previous = ChargeAlertManager.class.getDeclaredField("previousChargeValue");
        previous.setAccessible(true);
        // Without this, a level left by an earlier test would act as the previous reading, so a
        // test's first reading could already count as a crossing.
        previous.setInt(ChargeAlertManager.INSTANCE, 0);

        beep = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.beep));
        // A 200 ms clip with no preparation delay, so the shadow player can prepare and play the
        // beep.
        ShadowMediaPlayer.addMediaInfo(beep, new ShadowMediaPlayer.MediaInfo(200, 0));
        // Every new player's shadow is kept for beepsPlayed to inspect later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // A user who wants the default sound only, at any time of day.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_ALERT_BY_VOICE", false)
                .putBoolean("KEY_ALERT_NIGHT_SILENCE", false)
                .commit();
    }

    @Test
    public void chargeAlertAt80PlaysOnceWhenChargingCrossesIt() {
        Settings.setChargeAlerts(app, true, 80);

        battery(77, BatteryManager.BATTERY_PLUGGED_AC);
        battery(78, BatteryManager.BATTERY_PLUGGED_AC);
        battery(79, BatteryManager.BATTERY_PLUGGED_AC);
        // Readings of 77 to 79 while charging reach no level, so nothing has played yet.
        assertEquals(0, beepsPlayed());

        battery(80, BatteryManager.BATTERY_PLUGGED_AC);
        battery(81, BatteryManager.BATTERY_PLUGGED_AC);
        // 80 crosses the level, and 81 right after stays above it and adds no second beep.
        assertEquals(1, beepsPlayed());
        assertEquals("Battery level 80 percent", ShadowToast.getTextOfLatestToast());
    }

    /** The home screen adds no readings of its own: opened at 79 %, the next reading of 80 % alerts once. */
    @Test
    public void homeScreenSendsNoReadingsOfItsOwn() {
        Settings.setChargeAlerts(app, true, 80);
        battery(79, BatteryManager.BATTERY_PLUGGED_USB);
        // setup takes the screen through create, start and resume, and eleven seconds of
        // main-looper time then let any delayed work it posts run before the next reading.
        Robolectric.buildActivity(BaseHome.class).setup();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);

        battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(1, beepsPlayed());
    }

    @Test
    public void risingLevelWhileUnpluggedDoesNotAlert() {
        Settings.setChargeAlerts(app, true, 80);

        battery(79, 0);
        // Plug 0 makes battery() send a discharging status, so the rise to 80 is not a charge.
        battery(80, 0);

        assertEquals(0, beepsPlayed());
    }

    @Test
    public void nightSilenceBlocksTheAlert() {
        Settings.setChargeAlerts(app, true, 80);
        // Quiet hours over the whole day.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_ALERT_NIGHT_SILENCE", true).commit();
        Settings.setSilenceTime(app, Settings.SilenceBound.FROM, 0);
        // From 0 to 86,400,000 ms covers every time of day.
        Settings.setSilenceTime(app, Settings.SilenceBound.TO, Duration.ofHours(24).toMillis());

        battery(79, BatteryManager.BATTERY_PLUGGED_AC);
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);

        assertEquals(0, beepsPlayed());
        // No toast either, so quiet hours suppress the whole alert and not just the sound.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void silentRingerShowsTheLevelWithoutSound() {
        Settings.setChargeAlerts(app, true, 80);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With the ringer silent the level should still appear as a toast, but with no beep.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        battery(79, BatteryManager.BATTERY_PLUGGED_AC);
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);

        assertEquals(0, beepsPlayed());
        assertEquals("Battery level 80 percent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dischargeAlertFiresOnTheWayDownAtTheLowestCrossedLevel() {
        Settings.setDischargeAlerts(app, true, 30, 20);
        // Charge level 25 also lies inside the later drop, but the battery is unplugged there.
        Settings.setChargeAlerts(app, true, 25);

        battery(32, 0);
        battery(31, 0);
        assertEquals(0, beepsPlayed());

        // One reading that drops past both 30 and 20 alerts once, for 20.
        battery(19, 0);
        assertEquals(1, beepsPlayed());
        assertEquals("Battery level 20 percent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spokenAlertSaysTheLevel() {
        Settings.setChargeAlerts(app, true, 80);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_ALERT_BY_SOUND", false)
                .putBoolean("KEY_ALERT_BY_VOICE", true)
                .commit();
        // Marks the default locale as available to the shadow speech engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());

        battery(79, BatteryManager.BATTERY_PLUGGED_AC);
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test delivers the engine's init callback itself, with SUCCESS, then gives the main
        // looper three seconds for speech queued after it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Battery level 80 percent", shadowOf(tts).getLastSpokenText());
        assertEquals(0, beepsPlayed());
    }

    @Test
    public void allLevelsBoxesSelectTheLevelsEachDirectionCanReach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is enough to inflate one preference row with a fresh parent and no
        // recycled view.
        View row = new ChargeLevelPreference(activity).getView(null, new FrameLayout(activity));

        row.findViewById(R.id.chargeCheckbox).performClick();
        List charge = Settings.getChargeAlertLevels(app);
        // Checking the charge box stores 19 levels that reach 100 but not 5.
        assertEquals(19, charge.size());
        assertTrue(charge.contains(100));
        assertFalse(charge.contains(5));

        row.findViewById(R.id.dischargeCheckbox).performClick();
        List discharge = Settings.getDischargeAlertLevels(app);
        // The discharge box stores 19 levels the other way round, with 5 included and 100 not.
        assertEquals(19, discharge.size());
        assertTrue(discharge.contains(5));
        assertFalse(discharge.contains(100));
    }

    private void battery(int level, int plugged) {
        // Scale 100 makes the level a percentage, and the status follows the plug: charging when
        // plugged, otherwise discharging.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The intent goes straight to onEvent rather than through a broadcast, and idling
        // afterwards runs the alert work posted to the main looper before the caller asserts.
        app.onEvent(new BatteryEvent(intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Players that were given the default alert sound and got as far as playing it. */
    private int beepsPlayed() {
        int count = 0;
        for (ShadowMediaPlayer player : players) {
            ShadowMediaPlayer.State state = player.getState();
            // A player counts only if its source is the beep and it reached playback; END is
            // included, so a player already released still counts.
            if (beep.equals(player.getDataSource()) && (state == ShadowMediaPlayer.State.STARTED
                    || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED || state == ShadowMediaPlayer.State.END))
                count++;
        }
        return count;
    }
}
