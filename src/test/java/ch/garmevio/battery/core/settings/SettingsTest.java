/*
 * Drives the settings activity under Robolectric and checks three things for each row: it writes
 * the user's pick into shared preferences, shows it in its summary, and keeps it after the
 * activity is destroyed and rebuilt. open() builds and sets up a new activity and drains the main
 * looper, reopen() tears the current one down first, and click() and summary() act on preferences
 * found by key. The later tests call the static getters and setters of Settings directly on the
 * application context. They check defaults, capping, level ordering and the conversion of older
 * stored keys. setUp forces a 24-hour clock and tearDown restores the default locale, because time
 * summaries and the temperature default depend on them.
 */
package ch.garmevio.battery.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BatteryIntents.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.alert.AlertLevelPreference;
import ch.garmevio.battery.core.R;

/**
 * The settings screen as the home screen opens it, its rows storing what the user picks, and the
 * rules of the stored settings' getters.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Default locale captured before each test so tearDown can restore it after tests that call
     * Locale.setDefault.
     */
    private Locale locale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // Forces 24-hour time formatting so silence-time summaries read "23:00" and "22:00"
        // whatever the host machine's setting is.
        android.provider.Settings.System.putString(app.getContentResolver(),
            android.provider.Settings.System.TIME_12_24, "24");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Controller of the activity last built by open(); reopen() needs it to drive pause, stop and
     * destroy in that order before building a new one.
     */
    private ActivityController<Settings> controller;

    private Settings open() {
        // setup() runs create, start and resume; idling afterwards lets posted work such as
        // summary updates run before the caller reads rows.
        controller = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private Settings reopen() {
        // A full teardown before rebuilding means the new activity reads everything from stored
        // preferences, so assertions after reopen() prove persistence rather than in-memory state.
        controller.pause().stop().destroy();
        return open();
    }

    private static void click(Settings settings, String key) {
        // Clicking through the preference screen takes the same path as a user tap, which opens a
        // dialog or toggles a check box; idling then lets the listeners run.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    private static String summary(Settings settings, String key) {
        CharSequence summary = settings.findPreference(key).getSummary();
        // Rows without a summary give null, which is passed through; otherwise the text is turned
        // into a String so assertEquals compares text rather than CharSequence types.
        return summary == null ? null : summary.toString();
    }

    @Test
    public void homeSettingsButtonOpensTheSettingsScreen() throws Exception {
        // A sticky battery broadcast is already present when the home screen starts, so its setup
        // has battery state to read.
        app.sendStickyBroadcast(usb(57));
        ShadowLooper.idleMainLooper();
        // The home activity class comes from the package's launcher intent rather than being named
        // directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
            .setup().get();
        ShadowLooper.idleMainLooper();

        home.findViewById(R.id.header_button_settings).performClick();
        // The button is checked only through the intent it starts; the settings activity is then
        // built from that same intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
        for (String key : Arrays.asList("KEY_CHARGE_ALERTS", "KEY_SELECT_ALERTS_LEVELS",
            "KEY_ALERT_VOLUME", "KEY_ALERT_NIGHT_SILENCE", "KEY_OPEN_AUTOMATICALLY",
            "KEY_CLOSE_WHEN_UNPLUGGING", "KEY_TEMPERATURE_UNIT", "KEY_CALIBRATE",
            "KEY_BATTERY_COLOR", "KEY_SET_LIVE_WALLPAPER", "KEY_NOTIFICATIONS")) {
            // Each listed top-level row must exist on the screen; the key is the failure message.
            assertNotNull(key, settings.findPreference(key));
        }
        // This build is the pro edition, so the "get pro" row is gone.
        assertEquals(null, settings.findPreference("KEY_GET_PRO"));
        // Level rows 100..5 plus the two header rows.
        assertEquals(22, ((PreferenceGroup) settings.findPreference("KEY_SELECT_ALERTS_LEVELS"))
            .getPreferenceCount());
    }

    @Test
    public void colourSchemeRowShowsTheCurrentScheme() {
        // The scheme name is static state, so the finally block resets it and later tests see the
        // default again.
        SettingsCustomSchemes.setCurrentSchemeName("Winter");
        try {
            assertTrue(summary(open(), "KEY_BATTERY_COLOR").startsWith("Winter"));
        } finally {
            SettingsCustomSchemes.CurrentSchemeHolder.resetAndNotify();
        }
    }

    @Test
    public void chargeAlertAt80IsStoredAndShownInTheLevelsSummary() {
        Settings settings = open();
        // With empty preferences no level is selected yet.
        assertEquals("No alert levels chosen", summary(settings, "KEY_SELECT_ALERTS_LEVELS"));

        PreferenceGroup levels = (PreferenceGroup) settings.findPreference("KEY_SELECT_ALERTS_LEVELS");
        // Rows: the info row, the all-levels row, then one row per level from 100 down to 5.
        AlertLevelPreference row80 = (AlertLevelPreference) levels.getPreference(2 + (100 - 80) / 5);
        // The levels screen shows the all-levels row above the level rows.
        levels.getPreference(1).getView(null, new FrameLayout(settings));
        // The level row sits at index 2 + (100 - 80) / 5 = 6: the two header rows take 0 and 1,
        // levels 100, 95, 90 and 85 take 2 to 5, and 80 is next. Clicking its vibrate control is
        // what turns the charge alert on for 80.
        View row = row80.getView(null, new FrameLayout(settings));
        row.findViewById(R.id.alerts_vibrate).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(Settings.isChargeAlertEnabled(settings, 80));
        assertEquals(Arrays.asList(80), Settings.getChargeAlertLevels(settings));
        // A charge level is shown with an upward arrow; after reopen() the same text must be
        // rebuilt from storage alone.
        assertEquals("80\u2191", summary(settings, "KEY_SELECT_ALERTS_LEVELS"));

        settings = reopen();
        assertEquals("80\u2191", summary(settings, "KEY_SELECT_ALERTS_LEVELS"));
    }

    @Test
    public void nightSilenceTimesArePickedStoredAndShown() {
        Settings settings = open();
        // Default start of the night silence before any choice.
        assertEquals("23:00", summary(settings, "KEY_ALERT_SILENCE_TIME_FROM"));

        click(settings, "KEY_ALERT_SILENCE_TIME_FROM");
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button acts like choosing 22:00 and confirming, and
        // the dialog's listener stores the value.
        from.updateTime(22, 0);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Stored as milliseconds since midnight: 22 * 3,600,000 = 79,200,000.
        assertEquals(22 * DateUtils.HOUR_IN_MILLIS,
            Settings.getSilenceTime(settings, Settings.SilenceBound.FROM));
        assertEquals("22:00", summary(settings, "KEY_ALERT_SILENCE_TIME_FROM"));
        // The parent row combines both bounds, so changing FROM also refreshes it, while TO keeps
        // its default of 7:00.
        assertEquals("From 22:00 to 7:00", summary(settings, "KEY_ALERT_NIGHT_SILENCE"));

        settings = reopen();
        assertEquals("22:00", summary(settings, "KEY_ALERT_SILENCE_TIME_FROM"));
        assertEquals("7:00", summary(settings, "KEY_ALERT_SILENCE_TIME_TO"));
    }

    @Test
    public void fahrenheitIsStoredAndShown() {
        // The German locale defaults to Celsius, which makes the later switch to Fahrenheit
        // visible.
        Locale.setDefault(Locale.GERMANY);
        Settings settings = open();
        assertEquals("Celsius (°C)", summary(settings, "KEY_TEMPERATURE_UNIT"));

        click(settings, "KEY_TEMPERATURE_UNIT");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the list is Fahrenheit, which getTemperatureUnit then returns as 1.
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        assertEquals(1, Settings.getTemperatureUnit(settings));
        assertEquals("Fahrenheit (°F)", summary(settings, "KEY_TEMPERATURE_UNIT"));

        settings = reopen();
        assertEquals("Fahrenheit (°F)", summary(settings, "KEY_TEMPERATURE_UNIT"));
    }

    @Test
    public void autoOpenSwitchedOffIsStoredAndShown() {
        Settings settings = open();
        // Out of the box at least one open-on-connect option is on, so the "Never" text is absent.
        assertFalse(summary(settings, "KEY_OPEN_AUTOMATICALLY").contains("Open when charging: Never"));

        // With these two rows cleared, isAnyOpenWhenConnecting reports false and the parent
        // summary falls back to the "Never" text.
        click(settings, "KEY_OPEN_WHEN_CONNECTING_AC");
        click(settings, "KEY_OPEN_WHEN_CONNECTING_WIRELESS");

        assertFalse(Settings.isAnyOpenWhenConnecting(settings));
        assertTrue(summary(settings, "KEY_OPEN_AUTOMATICALLY").contains("Open when charging: Never"));

        settings = reopen();
        // The check box state itself is read back from storage after the rebuild.
        assertFalse(((CheckBoxPreference) settings.findPreference("KEY_OPEN_WHEN_CONNECTING_AC")).isChecked());
        assertTrue(summary(settings, "KEY_OPEN_AUTOMATICALLY").contains("Open when charging: Never"));
    }

    @Test
    public void closeWhenUnpluggingChoiceIsStoredAndShown() {
        Settings settings = open();
        assertEquals("Never close", summary(settings, "KEY_CLOSE_WHEN_UNPLUGGING"));

        click(settings, "KEY_CLOSE_WHEN_UNPLUGGING");
        // Item 1 of the list maps to the onlyIfOpened string value.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        // The stored value is the string resource itself, not an index, so the comparison goes
        // through getString.
        assertEquals(app.getString(R.string.onlyIfOpened), Settings.getCloseWhenUnpluggingSetting(settings));
        assertEquals("Close only if it opened automatically", summary(settings, "KEY_CLOSE_WHEN_UNPLUGGING"));
    }

    @Test
    public void volumeRowStoresTheSeekBarPosition() {
        Settings settings = open();
        Preference volume = settings.findPreference("KEY_ALERT_VOLUME");
        // getView with no convert view inflates the row so its SeekBar can be reached; it starts
        // at 100.
        View row = volume.getView(null, new FrameLayout(settings));
        SeekBar seekBar = row.findViewById(R.id.seekbar);
        assertEquals(100, seekBar.getProgress());

        // Moving the bar stores the value at once, with no dialog to confirm.
        seekBar.setProgress(40);

        assertEquals(40, Settings.getAlertVolume(settings));
        settings = reopen();
        row = settings.findPreference("KEY_ALERT_VOLUME").getView(null, new FrameLayout(settings));
        assertEquals(40, ((SeekBar) row.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void respectingSilentModeLocksDoNotDisturbOn() {
        Settings settings = open();
        CheckBoxPreference dnd = (CheckBoxPreference) settings.findPreference("KEY_ALERT_RESPECT_DND_MODE");
        assertTrue(Settings.isRespectSilentMode(settings));
        assertTrue(dnd.isChecked());
        // While silent mode is respected, the do-not-disturb row is checked and disabled, so the
        // user cannot clear it.
        assertFalse(dnd.isEnabled());
    }

    @Test
    public void temperatureUnitFollowsTheCountryUntilChosen() {
        Locale.setDefault(Locale.US);
        // With no stored choice the unit follows the locale: the US gives 1 and Germany gives 0.
        // Once setTemperatureUnit stores a value, that value wins over the locale.
        assertEquals(1, Settings.getTemperatureUnit(app));
        Locale.setDefault(Locale.GERMANY);
        assertEquals(0, Settings.getTemperatureUnit(app));
        Settings.setTemperatureUnit(app, 1);
        assertEquals(1, Settings.getTemperatureUnit(app));
    }

    @Test
    public void volumeAbove100IsStoredAs100() {
        Settings.setAlertVolume(app, 150);
        // Input above the maximum is capped, so 150 is read back as 100.
        assertEquals(100, Settings.getAlertVolume(app));
    }

    @Test
    public void legacyBooleanCloseWhenUnpluggingBecomesTheListValue() {
        // The key is stored here as a boolean. The getter turns true into the onlyIfOpened string
        // and rewrites the key as a string, which the second assertion reads back.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("KEY_CLOSE_WHEN_UNPLUGGING", true).commit();

        assertEquals(app.getString(R.string.onlyIfOpened), Settings.getCloseWhenUnpluggingSetting(app));
        assertEquals(app.getString(R.string.onlyIfOpened), PreferenceManager
            .getDefaultSharedPreferences(app).getString("KEY_CLOSE_WHEN_UNPLUGGING", null));
    }

    @Test
    public void chargeLevelsAscendDischargeLevelsDescend() {
        // Trace: charge levels 90, 20 and 80 are turned on, then 20 is turned off, leaving 80 and
        // 90 returned in ascending order. Discharge levels 15 and 50 come back descending as 50,
        // 15.
        Settings.setChargeAlerts(app, true, 90, 20, 80);
        Settings.setDischargeAlerts(app, true, 15, 50);
        Settings.setChargeAlerts(app, false, 20);

        assertEquals(Arrays.asList(80, 90), Settings.getChargeAlertLevels(app));
        assertEquals(Arrays.asList(50, 15), Settings.getDischargeAlertLevels(app));
        assertTrue(Settings.isAlertEnabled(app));
    }

    @Test
    public void oldNotificationFlagSplitsIntoBothNewFlagsOnce() {
        // The old single flag set to true turns on both new flags, and the old key is removed so
        // the split happens only once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("KEY_NOTIFICATIONS_ON", true).commit();

        assertTrue(Settings.isNotificationMoreOn(app));
        assertTrue(Settings.isNotificationIconOn(app));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("KEY_NOTIFICATIONS_ON"));
    }
}
