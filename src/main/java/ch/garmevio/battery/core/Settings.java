/*
 * Builds the app's preferences screen and also serves as the static accessor for settings that
 * other code reads and writes in the default SharedPreferences. The activity inflates the XML
 * hierarchy, adds twenty charge-level rows at runtime, hides options the device cannot support,
 * and refreshes summaries through showSummary when onSharedPreferenceChanged sees a relevant key.
 * The static getters and setters work without the activity. The alert-level setters also reach the
 * visible screen through the static mInstance, which is non-null only between onResume and
 * onPause. A content observer keeps the alert-volume slider matched to the notification stream
 * volume.
 */
package ch.garmevio.battery.core;

import android.app.TimePickerDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;

import ch.garmevio.battery.core.components.ChargeAlertLevelPreference;
import ch.garmevio.battery.core.components.ChargeLevelAlertsPreferencesAllLevels;
import ch.garmevio.battery.core.components.NotificationsDialogPreference;
import ch.garmevio.battery.core.server.CommunityData;
import ch.garmevio.battery.core.tools.TemperatureUnits;
import ch.garmevio.battery.core.wallpaper.BatteryWallpaperService;
import ch.garmevio.battery.core.widgets.ChargeAlertsExecutor;
import ch.garmevio.battery.core.widgets.ServiceController;
import ch.garmevio.battery.core.widgets.UpdateNotificationServiceController;
import ch.garmevio.battery.core.widgets.WidgetProviderBase;
import ch.garmevio.common.activities.SMTBasePreferenceActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.components.SeekBarPreference;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class Settings extends SMTBasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Static handle to the resumed screen. It lets the static alert-level setters refresh
     * summaries, and it is null whenever no instance is in the foreground, so callers must
     * null-check it.
     */
    private static Settings mInstance;
    /**
     * Created in alertVolumeSeekBar_Configure and unregistered in onDestroy. The null check there
     * covers a destroy that happens before it was registered.
     */
    private SettingsContentObserver mSettingsContentObserver;

    /**
     * Reused across volume changes so that a new ringer-mode message replaces the text of the
     * current toast instead of queuing another one.
     */
    private Toast mRingerModeToast;

    // preference keys
    private static final String KEY_GET_PRO = "KEY_GET_PRO";

    /**
     * The PreferenceScreen that createChargeAlertLevels fills with the header, the all-levels row
     * and the per-level rows.
     */
    private static final String KEY_SELECT_ALERTS_LEVELS = "KEY_SELECT_ALERTS_LEVELS";
    private static final String KEY_CHARGE_ALERTS = "KEY_CHARGE_ALERTS";

    private static final String KEY_LISTEN_SAMPLE = "KEY_LISTEN_SAMPLE";
    private static final String KEY_ALERT_SOUND_SETTINGS = "KEY_ALERT_SOUND_SETTINGS";
    private static final String KEY_ALERT_BY_SOUND = "KEY_ALERT_BY_SOUND";
    private static final String KEY_ALERT_BY_VOICE = "KEY_ALERT_BY_VOICE";
    private static final String KEY_ALERT_BY_VIBRATION = "KEY_ALERT_BY_VIBRATION";
    private static final String KEY_ALERT_VOLUME = "KEY_ALERT_VOLUME";
    public static final String KEY_ALERT_SOUND_TYPE = "KEY_ALERT_SOUND_TYPE";
    private static final String KEY_LISTEN_SOUND_SAMPLE = "KEY_LISTEN_SOUND_SAMPLE";
    private static final String KEY_ALERT_SELECT_SOUND = "KEY_ALERT_SELECT_SOUND";
    private static final String KEY_ALERT_DEFAULT_SOUND = "KEY_ALERT_DEFAULT_SOUND";
    public static final String KEY_ALERT_SELECT_SOUND_RINGTONE = "KEY_ALERT_SELECT_SOUND_RINGTONE";
    public static final String KEY_ALERT_SELECT_SOUND_NOTIFICATION = "KEY_ALERT_SELECT_SOUND_NOTIFICATION";
    public static final String KEY_ALERT_SELECT_SOUND_ALARM = "KEY_ALERT_SELECT_SOUND_ALARM";

    private static final String KEY_ALERT_ADDITIONAL_SETTINGS = "KEY_ALERT_ADDITIONAL_SETTINGS";
    private static final String KEY_ALERT_NIGHT_SILENCE = "KEY_ALERT_NIGHT_SILENCE";
    private static final String KEY_ALERT_SILENCE_TIME_FROM = "KEY_ALERT_SILENCE_TIME_FROM";
    private static final String KEY_ALERT_SILENCE_TIME_TO = "KEY_ALERT_SILENCE_TIME_TO";
    private static final String KEY_ALERT_HEADPHONES_SILENCE = "KEY_ALERT_HEADPHONES_SILENCE";

    private static final String KEY_CALIBRATE = "KEY_CALIBRATE";
    private static final String KEY_SET_LIVE_WALLPAPER = "KEY_SET_LIVE_WALLPAPER";
    private static final String KEY_TEMPERATURE_UNIT = "KEY_TEMPERATURE_UNIT";
    private static final String KEY_OPEN_AUTOMATICALLY = "KEY_OPEN_AUTOMATICALLY";
    private static final String KEY_CLOSE_WHEN_UNPLUGGING = "KEY_CLOSE_WHEN_UNPLUGGING";
    private static final String KEY_OPEN_WHEN_CONNECTING_WIRELESS = "KEY_OPEN_WHEN_CONNECTING_WIRELESS";
    private static final String KEY_OPEN_WHEN_CONNECTING_AC = "KEY_OPEN_WHEN_CONNECTING_AC";
    private static final String KEY_OPEN_WHEN_CONNECTING_USB = "KEY_OPEN_WHEN_CONNECTING_USB";


    /**
     * Prefix for per-level boolean keys, joined with the percentage, e.g. level 35 gives
     * "KEY_CHARGE_ALERT_35". Only multiples of 5 from 5 to 100 are ever read by the list getters.
     */
    private static final String KEY_CHARGE_ALERT_ = "KEY_CHARGE_ALERT_";
    /**
     * Same scheme as the charge prefix, e.g. level 20 gives "KEY_DISCHARGE_ALERT_20".
     */
    private static final String KEY_DISCHARGE_ALERT_ = "KEY_DISCHARGE_ALERT_";

    private static final String KEY_BATTERY_CUSTOM_COLOR = "KEY_BATTERY_CUSTOM_COLOR";
    private static final String KEY_BATTERY_CUSTOM_COLOR_VALUE = "KEY_BATTERY_CUSTOM_COLOR_VALUE";
    /**
     * The X and Y keys are written together and read only as a pair, so a position exists only
     * when both are stored.
     */
    private static final String KEY_COLOR_PICKER_X = "KEY_COLOR_PICKER_X";
    private static final String KEY_COLOR_PICKER_Y = "KEY_COLOR_PICKER_Y";

    /**
     * Holds the identifier generated lazily by getUUID.
     */
    private static final String KEY_UUID = "KEY_UUID";


    private static final String KEY_NOTIFICATION_ICON_ON = "KEY_NOTIFICATION_ICON_ON";
    private static final String KEY_NOTIFICATION_MORE_ON = "KEY_NOTIFICATION_MORE_ON";
    private static final String KEY_NOTIFICATION_UNIT_TYPE_1 = "KEY_NOTIFICATION_UNIT_TYPE_1";
    private static final String KEY_NOTIFICATION_UNIT_TYPE_2 = "KEY_NOTIFICATION_UNIT_TYPE_2";
    private static final String KEY_NOTIFICATION_UNIT_CODE_1 = "KEY_NOTIFICATION_UNIT_CODE_1";
    private static final String KEY_NOTIFICATION_UNIT_CODE_2 = "KEY_NOTIFICATION_UNIT_CODE_2";

    private static final String KEY_COMMUNITY_DATA_MUSIC = "KEY_COMMUNITY_DATA_MUSIC";
    private static final String KEY_COMMUNITY_DATA_VIDEO = "KEY_COMMUNITY_DATA_VIDEO";
    private static final String KEY_COMMUNITY_DATA_INTERNET_WIFI = "KEY_COMMUNITY_DATA_INTERNET_WIFI";
    private static final String KEY_COMMUNITY_DATA_INTERNET_MOBILE = "KEY_COMMUNITY_DATA_INTERNET_MOBILE";
    private static final String KEY_COMMUNITY_DATA_MUSIC_USERS = "KEY_COMMUNITY_DATA_MUSIC_USERS";
    private static final String KEY_COMMUNITY_DATA_VIDEO_USERS = "KEY_COMMUNITY_DATA_VIDEO_USERS";
    private static final String KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS = "KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS";
    private static final String KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS = "KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS";
    private static final String KEY_COMMUNITY_LAST_SERVER_RESPONSE = "KEY_COMMUNITY_LAST_SERVER_RESPONSE";







    // -----------------------------------------------
    // legacy keys
    private static final String old_pref_name = "KEY_NOTIFICATIONS_ON";
    /**
     * Legacy key kept only as a constant.
     */
    private static final String KEY_CHARGE_ALERTS_LEVELS = "KEY_CHARGE_ALERTS_LEVELS";


    /**
     * Times are stored as milliseconds since midnight: MINUTE is 60,000 and HOUR is 3,600,000.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    /**
     * 23 * HOUR = 82,800,000 ms, i.e. 23:00. The matching end default of 7 * HOUR = 25,200,000 ms
     * is 07:00.
     */
    private static final long DEFAULT_SILENCE_TIME_FROM = 23 * HOUR;
    private static final long DEFAULT_SILENCE_TIME_TO = 7 * HOUR;


    // night silence from & to
    public enum SilenceTime {
        FROM,
        TO
    }

    /**
     * Records which end of the silence window the open time dialog edits. It is set in
     * showTimeSetDialog before the dialog is shown, because the shared listener cannot tell the
     * two dialogs apart.
     */
    private SilenceTime mWhichTimeIsEditing;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            // Converts the picked time back to milliseconds, e.g. 22:30 gives 22*3,600,000 +
            // 30*60,000 = 81,000,000. The write triggers onSharedPreferenceChanged, which
            // refreshes the silence summaries.
            setAlertSilenceTime(getApplicationContext(), mWhichTimeIsEditing, hour * HOUR + min * MINUTE);
        }
    };


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The XML hierarchy must be inflated before any findPreference call below, since each of
        // those expects its key to be present.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Set up a listener whenever a key changes
        SharedPreferences prefs = getPrefs(Settings.this.getBaseContext());
        // Registered for the activity's lifetime and removed in onDestroy. Writes made by the
        // static setters, or by the preference widgets, come back here as key callbacks.
        prefs.registerOnSharedPreferenceChangeListener(this);

        createChargeAlertLevels();
        alert_ShowAll_Summaries();
        connectingDisconectingChanged();

        // All these click keys share onPreferenceClick, which dispatches on the preference key.
        findPreference(KEY_LISTEN_SAMPLE).setOnPreferenceClickListener(this);
        findPreference(KEY_CALIBRATE).setOnPreferenceClickListener(this);
        findPreference(KEY_GET_PRO).setOnPreferenceClickListener(this);
        findPreference(KEY_SET_LIVE_WALLPAPER).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_SILENCE_TIME_FROM).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_SILENCE_TIME_TO).setOnPreferenceClickListener(this);
        findPreference(KEY_LISTEN_SOUND_SAMPLE).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_DEFAULT_SOUND).setOnPreferenceClickListener(this);


        // Live wallpapers: we show wallpaper option only if available for this device
        boolean wallperNotAvailable = true;
        // The live-wallpaper chooser action needs Jelly Bean. Below it the flag stays true and the
        // entry is removed further down, as it is when no activity resolves the intent.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            if (i.resolveActivity(getPackageManager()) != null) {
                wallperNotAvailable = false;
            }
        }


        // On old androids we have some features unavaliable, so we hide corresponding preferences

        // remove the "..when connected via wireless" feature
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Removes the wireless row from every child of the auto-open group, casting each child
            // to a group. Any exception in the walk is swallowed, so hiding the row is best effort
            // and never stops the screen from opening.
            try {
                Preference pref = findPreference(KEY_OPEN_WHEN_CONNECTING_WIRELESS);
                PreferenceGroup screen = (PreferenceGroup) findPreference(KEY_OPEN_AUTOMATICALLY);
                for (int i = 0; i < screen.getPreferenceCount(); i++) {
                    PreferenceGroup cat = (PreferenceGroup) screen.getPreference(i);
                    cat.removePreference(pref);
                }
            } catch (Exception e) {
            }
        }


        if (wallperNotAvailable) {
            // Removed from the root screen only. showSummary null-checks this preference because
            // it may be missing afterwards.
            getPreferenceScreen().removePreference(findPreference(KEY_SET_LIVE_WALLPAPER));
        }

        // The buy-pro entry is hidden for pro users, and also when the app store reports that it
        // should be hidden.
        if (GarmevioApp.isPro() || GarmevioApp.getAppContext().getAppStore().hideBuyPro()) {
            getPreferenceScreen().removePreference(findPreference(KEY_GET_PRO));
        }

        // Runs last, after the hierarchy is final, because it looks up the volume
        // SeekBarPreference and starts observing system settings.
        alertVolumeSeekBar_Configure();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Published before the summaries refresh so static setters called while the screen is
        // visible can update it.
        mInstance = this;

        final SharedPreferences prefs = getPrefs(Settings.this.getBaseContext());

        // Re-reads values that may have changed elsewhere while the screen was paused, such as the
        // wallpaper, the calibration or the chosen sounds.
        showSummary(prefs, KEY_CHARGE_ALERTS);
        showSummary(prefs, KEY_ALERT_SOUND_SETTINGS);
        showSummary(prefs, KEY_ALERT_ADDITIONAL_SETTINGS);
        showSummary(prefs, KEY_ALERT_NIGHT_SILENCE);
        showSummary(prefs, KEY_ALERT_SILENCE_TIME_FROM);
        showSummary(prefs, KEY_ALERT_SILENCE_TIME_TO);
        showSummary(prefs, KEY_SET_LIVE_WALLPAPER);
        showSummary(prefs, KEY_CALIBRATE);
        showSummary(prefs, KEY_OPEN_AUTOMATICALLY);
        showSummary(prefs, KEY_ALERT_SELECT_SOUND);
        showSummary(prefs, KEY_ALERT_SELECT_SOUND_RINGTONE);
        showSummary(prefs, KEY_ALERT_SELECT_SOUND_NOTIFICATION);
        showSummary(prefs, KEY_ALERT_SELECT_SOUND_ALARM);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so static setters stop touching a screen that is not in the foreground.
        mInstance = null;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations in onCreate and alertVolumeSeekBar_Configure, so neither the
        // preference listener nor the observer outlives the activity.
        getPrefs(Settings.this.getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (mSettingsContentObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        super.onDestroy();
    }


    @SuppressWarnings("deprecation")
    private void createChargeAlertLevels() {

        // The level rows are built in code rather than declared in XML, and are appended in the
        // order header, all-levels, then single levels.
        PreferenceScreen selectAlerts = (PreferenceScreen) findPreference(KEY_SELECT_ALERTS_LEVELS);

        // the header
        ChargeAlertLevelPreference header_pref = new ChargeAlertLevelPreference(this, -1);
        selectAlerts.addPreference(header_pref);

        // add all levels
        ChargeLevelAlertsPreferencesAllLevels allLevels = new ChargeLevelAlertsPreferencesAllLevels(this);
        selectAlerts.addPreference(allLevels);

        // add separate levels
        for (int i = 100; i >= 5; i = i - 5) {

            ChargeAlertLevelPreference pref = new ChargeAlertLevelPreference(this, i);
            selectAlerts.addPreference(pref);
        }
    }

    /**
     * Recomputes the summary text for one key from the stored values through
     * SettingsFormatSummaries, then redraws every nested screen. Keys without a case only get that
     * redraw.
     */
    private void showSummary(final SharedPreferences sharedPreferences, final String key) {

        switch (key) {
            case KEY_SELECT_ALERTS_LEVELS: {
                CharSequence selected_levels = SettingsFormatSummaries.getSelectedLevelsString(this, true, true);
                findPreference(key).setSummary(selected_levels);
                break;
            }
            case KEY_CHARGE_ALERTS: {
                CharSequence selected_levels = SettingsFormatSummaries.getSelectedLevelsString(this, false, false);
                CharSequence alert_sound_settings = SettingsFormatSummaries.getAlertSoundSettings(this);
                CharSequence alert_additional_settings = SettingsFormatSummaries.getAlertAdditionalSettings(this);

                // in case the user didn't set any levels, only the levels summary is shown
                if (!hasEnabledAlertLevels(this)) {
                    findPreference(key).setSummary(selected_levels);
                    break;
                }
                // Example: levels "20%", sound text "Sound, voice" and a null extra part give
                // "20%\nSound, voice". A non-null extra part adds one more line.
                String s = alert_additional_settings != null ? "\n" + alert_additional_settings : "";
                findPreference(key).setSummary(TextUtils.concat(selected_levels, "\n", alert_sound_settings, s));
                break;
            }
            case KEY_ALERT_SOUND_SETTINGS: {
                CharSequence alert_sound_settings = SettingsFormatSummaries.getAlertSoundSettings(this);
                findPreference(key).setSummary(alert_sound_settings);
                break;
            }
            case KEY_ALERT_ADDITIONAL_SETTINGS: {
                CharSequence alert_additional_settings = SettingsFormatSummaries.getAlertAdditionalSettings(this);
                findPreference(key).setSummary(alert_additional_settings);
                break;
            }
            case KEY_ALERT_NIGHT_SILENCE: {
                CharSequence str = SettingsFormatSummaries.getAlertNightSilence(this);
                findPreference(key).setSummary(str);
                break;
            }
            case KEY_ALERT_SILENCE_TIME_FROM: {
                Preference pref = findPreference(key);
                long time = Settings.getAlertSilenceTime(this, Settings.SilenceTime.FROM);
                pref.setSummary(SettingsFormatSummaries.formatTime(time));
                break;
            }
            case KEY_ALERT_SILENCE_TIME_TO: {
                Preference pref = findPreference(key);
                long time = Settings.getAlertSilenceTime(this, Settings.SilenceTime.TO);
                pref.setSummary(SettingsFormatSummaries.formatTime(time));
                break;
            }
            case KEY_SET_LIVE_WALLPAPER: {
                boolean wp_enabled = false;

                // getWallpaperInfo returns null when the current wallpaper is not a live one. The
                // resulting exception is caught, so the summary then falls back to the disabled
                // text.
                try {
                    String app_pkg = getPackageName();
                    String wp_pkg = WallpaperManager.getInstance(this).getWallpaperInfo().getPackageName();
                    if (app_pkg.equals(wp_pkg))
                        wp_enabled = true;
                } catch (Exception ex) {
                }

                Preference wp_pref = findPreference(key);
                // The row may already have been removed in onCreate when the device has no
                // live-wallpaper chooser.
                if (wp_pref != null)
                    wp_pref.setSummary(getString(wp_enabled ? R.string.wallpaper_summary_enabled : R.string.wallpaper_summary_disabled));
                break;
            }
            case KEY_CALIBRATE: {
                CharSequence calibration_summary = SettingsFormatSummaries.getCalibrationInfo(this);
                findPreference(key).setSummary(calibration_summary);
                break;
            }
            case KEY_OPEN_AUTOMATICALLY: {
                CharSequence str = SettingsFormatSummaries.getOpenAutomatically(this);
                findPreference(key).setSummary(str);
                break;
            }
            case KEY_CLOSE_WHEN_UNPLUGGING: {
                CharSequence str = SettingsFormatSummaries.getCloseWhenUnplugging(this);
                findPreference(key).setSummary(str);
                break;
            }
            case KEY_ALERT_SELECT_SOUND: {
                CharSequence str = SettingsFormatSummaries.getAlertSelectSound(this);
                findPreference(key).setSummary(str);
                break;
            }
            case KEY_ALERT_DEFAULT_SOUND: {
                // Index 0 matches the sound type that the default-sound row stores in
                // onPreferenceClick.
                CharSequence str = SettingsFormatSummaries.getRingtonePreference(this, 0);
                int icon = SettingsFormatSummaries.getRingtonePreferenceIcon(this, 0);
                findPreference(key).setSummary(str);
                findPreference(key).setIcon(icon);
                break;
            }
            case KEY_ALERT_SELECT_SOUND_RINGTONE: {
                // Indexes 1, 2 and 4 in these rows equal the RingtoneManager ringtone,
                // notification and alarm type constants used by getAlertCustomSoundUri.
                CharSequence str = SettingsFormatSummaries.getRingtonePreference(this, 1);
                int icon = SettingsFormatSummaries.getRingtonePreferenceIcon(this, 1);
                findPreference(key).setSummary(str);
                findPreference(key).setIcon(icon);
                break;
            }
            case KEY_ALERT_SELECT_SOUND_NOTIFICATION: {
                CharSequence str = SettingsFormatSummaries.getRingtonePreference(this, 2);
                int icon = SettingsFormatSummaries.getRingtonePreferenceIcon(this, 2);
                findPreference(key).setSummary(str);
                findPreference(key).setIcon(icon);
                break;
            }
            case KEY_ALERT_SELECT_SOUND_ALARM: {
                CharSequence str = SettingsFormatSummaries.getRingtonePreference(this, 4);
                int icon = SettingsFormatSummaries.getRingtonePreferenceIcon(this, 4);
                findPreference(key).setSummary(str);
                findPreference(key).setIcon(icon);
                break;
            }
        }
        // Called after every key, even keys the switch ignores, so the redraw cost is one walk of
        // the whole tree per summary.
        updateAll_PrefereneScreens(this.getPreferenceScreen());
    }

    @SuppressWarnings("deprecation")
    private void updateAll_PrefereneScreens(PreferenceGroup group) {

        if (group instanceof PreferenceScreen) {
            BaseAdapter adapter = (BaseAdapter) (((PreferenceScreen) group).getRootAdapter());
            adapter.notifyDataSetChanged();
        }

        for (int i = 0; i < group.getPreferenceCount(); i++) {

            Preference pref = group.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                updateAll_PrefereneScreens((PreferenceGroup) pref);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPrefs(Context context) {
        // Every accessor goes through this, so the activity and the static helpers share the same
        // default preference file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        // The first three conditions form one if/else-if chain, and the later checks are
        // independent. A key can therefore refresh several groups, for example a silence time key
        // that also changes the combined alerts summary.
        if (key.equals(KEY_NOTIFICATION_ICON_ON)) {

        } else if (key.equals(KEY_NOTIFICATION_MORE_ON)) {

        } else if (key.equals(KEY_ALERT_BY_SOUND) || key.equals(KEY_ALERT_BY_VOICE) || key.equals(KEY_ALERT_BY_VIBRATION)) {
            alertSoundSettingsChanged();
        }
        if (key.equals(KEY_ALERT_NIGHT_SILENCE) || key.equals(KEY_ALERT_SILENCE_TIME_FROM) || key.equals(KEY_ALERT_SILENCE_TIME_TO) || key.equals(KEY_ALERT_HEADPHONES_SILENCE)) {
            alertAdditionalSettingsChanged();
        }
        if (key.equals(KEY_OPEN_WHEN_CONNECTING_AC) || key.equals(KEY_OPEN_WHEN_CONNECTING_USB) || key.equals(KEY_OPEN_WHEN_CONNECTING_WIRELESS) || key.equals(KEY_CLOSE_WHEN_UNPLUGGING)) {
            connectingDisconectingChanged();
        }
        if (key.equals(KEY_ALERT_SOUND_TYPE)) {
            alertSoundChanged();
        }
    }

    private void alert_ShowAll_Summaries() {
        // Builds the initial alert summaries in onCreate. The sound-selection rows are refreshed
        // through alertSoundChanged at the end.
        showSummary(getPrefs(this), KEY_SELECT_ALERTS_LEVELS);
        showSummary(getPrefs(this), KEY_ALERT_SOUND_SETTINGS);
        showSummary(getPrefs(this), KEY_ALERT_ADDITIONAL_SETTINGS);
        showSummary(getPrefs(this), KEY_CHARGE_ALERTS);
        showSummary(getPrefs(this), KEY_ALERT_NIGHT_SILENCE);
        alertSoundChanged();
    }

    private void alertLevelsChanged() {
        showSummary(getPrefs(this), KEY_SELECT_ALERTS_LEVELS);
        showSummary(getPrefs(this), KEY_CHARGE_ALERTS);
        // Recomputes summaries and then has the service controller re-check the charge-alert
        // service. This path runs only through mInstance, i.e. while the screen is resumed.
        ServiceController.checkChargeAlertsService(this);
    }

    private void alertSoundSettingsChanged() {
        showSummary(getPrefs(this), KEY_ALERT_SOUND_SETTINGS);
        showSummary(getPrefs(this), KEY_CHARGE_ALERTS);
    }

    private void alertSoundChanged() {
        // The default row and the three sound-type rows are refreshed together because each one's
        // summary and icon depend on the one stored sound type.
        showSummary(getPrefs(this), KEY_ALERT_SELECT_SOUND);
        showSummary(getPrefs(this), KEY_ALERT_DEFAULT_SOUND);
        showSummary(getPrefs(this), KEY_ALERT_SELECT_SOUND_RINGTONE);
        showSummary(getPrefs(this), KEY_ALERT_SELECT_SOUND_NOTIFICATION);
        showSummary(getPrefs(this), KEY_ALERT_SELECT_SOUND_ALARM);
    }

    private void alertAdditionalSettingsChanged() {
        showSummary(getPrefs(this), KEY_ALERT_NIGHT_SILENCE);
        showSummary(getPrefs(this), KEY_ALERT_SILENCE_TIME_FROM);
        showSummary(getPrefs(this), KEY_ALERT_SILENCE_TIME_TO);
        showSummary(getPrefs(this), KEY_ALERT_ADDITIONAL_SETTINGS);
        // The combined alerts summary is refreshed here too because it includes the
        // additional-settings text.
        showSummary(getPrefs(this), KEY_CHARGE_ALERTS);
    }

    private void connectingDisconectingChanged() {
        showSummary(getPrefs(this), KEY_OPEN_AUTOMATICALLY);
        showSummary(getPrefs(this), KEY_CLOSE_WHEN_UNPLUGGING);
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true for every key, so each click counts as handled, including keys that hit the
        // default branch.
        switch (preference.getKey()) {
            case KEY_LISTEN_SAMPLE:
                new ChargeAlertsExecutor(this, 50).execute();
                break;
            case KEY_SET_LIVE_WALLPAPER: {
                Intent wallperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // Passes this app's wallpaper service as the component to preselect in the system
                // chooser.
                wallperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, BatteryWallpaperService.class));
                startActivity(wallperIntent);
                break;
            }
            case KEY_CALIBRATE: {
                Intent calibrationIntent = new Intent(this, CalibrationCenter.class);
                startActivity(calibrationIntent);
                break;
            }
            case KEY_GET_PRO: {
                String url = AppLinks.getAppLink(3, 2);
                AppLinks.openAppLink(this, url);
                break;
            }
            case KEY_ALERT_SILENCE_TIME_FROM: {
                showTimeSetDialog(SilenceTime.FROM);
                break;
            }
            case KEY_ALERT_SILENCE_TIME_TO: {
                showTimeSetDialog(SilenceTime.TO);
                break;
            }
            case KEY_ALERT_DEFAULT_SOUND:
                // Storing type 0 fires onSharedPreferenceChanged for the sound-type key, which
                // refreshes the sound rows and their icons.
                setAlertSoundType(this, 0);
                break;
            case KEY_LISTEN_SOUND_SAMPLE:
                new ChargeAlertsExecutor(this, 0).executeSoundOnly();
                break;
            default:
                break;
        }
        return true;
    }


    private void showTimeSetDialog(SilenceTime which) {
        // Splits the stored milliseconds into hour and minute, e.g. 8,100,000 ms gives hh = 2 and
        // mm = 15. The stored default of 82,800,000 ms gives 23:00.
        long time = getAlertSilenceTime(this, which);

        long hh = time / HOUR;
        long mm = (time % HOUR) / MINUTE;

        mWhichTimeIsEditing = which;
        // The dialog uses the device's 12 or 24 hour format. Its callback writes through
        // mTimeSetListener, which reads mWhichTimeIsEditing.
        TimePickerDialog dialog = new TimePickerDialog(this, mTimeSetListener, (int) hh, (int) mm, Tools.is24HourFormat());
        dialog.show();
    }




    public static boolean getBatteryCustomColor(Context context) {
        return getPrefs(context).getBoolean(KEY_BATTERY_CUSTOM_COLOR, false);
    }

    private static void setBatteryCustomColor(Context context, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_BATTERY_CUSTOM_COLOR, value);
        editor.apply();
    }

    public static int getBatteryCustomColorValue(Context context) {
        // Defaults to green when no custom color has been stored.
        return getPrefs(context).getInt(KEY_BATTERY_CUSTOM_COLOR_VALUE, Color.GREEN);
    }

    private static void setBatteryCustomColorValue(Context context, int color) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_BATTERY_CUSTOM_COLOR_VALUE, color);
        editor.apply();
    }

    public static PointF getColorPickerPos(Context context) {
        // Returns null unless both coordinates are stored. Each read fetches the preferences
        // again, which returns the same shared instance.
        return ((getPrefs(context).contains(KEY_COLOR_PICKER_X)) && (getPrefs(context).contains(KEY_COLOR_PICKER_Y)))
                ? new PointF(getPrefs(context).getFloat(KEY_COLOR_PICKER_X, 0.0f), getPrefs(context).getFloat(KEY_COLOR_PICKER_Y, 0.0f)) : null;
    }

    private static void setColorPickerPos(Context context, PointF pos) {
        // A null position leaves any earlier stored position untouched.
        if (pos != null) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_COLOR_PICKER_X, pos.x);
            editor.putFloat(KEY_COLOR_PICKER_Y, pos.y);
            editor.apply();
        }
    }

    /**
     * Writes the flag, the color and the position, then forces a widget redraw and a notification
     * refresh so the new color shows at once.
     */
    public static void setCustomColor_inComplex(Context context, boolean custom, int color, PointF color_picker_pos) {
        setBatteryCustomColor(context, custom);
        setBatteryCustomColorValue(context, color);
        setColorPickerPos(context, color_picker_pos);
        updateWidgetsForce(context);
        UpdateNotificationServiceController.updateIfStarted();
    }

    public static boolean getNotificationIconOn(Context context) {
        // upgrade from previous versions
        // -old pref: notifications_on -> new prefs: notification_icon_on, notification_more_on
        boolean z;
        // One-time migration: when only the legacy key exists, its value becomes both new flags
        // and the legacy key is dropped. Later calls then take the else branch, where the icon
        // defaults to on.
        if (getPrefs(context).contains(old_pref_name) && !getPrefs(context).contains(KEY_NOTIFICATION_ICON_ON)
                && !getPrefs(context).contains(KEY_NOTIFICATION_MORE_ON)) {
            z = getPrefs(context).getBoolean(old_pref_name, false);
            upgradeNotificationSettings(context, z);
        } else {
            z = getPrefs(context).getBoolean(KEY_NOTIFICATION_ICON_ON, true);
        }
        return z;
    }

    public static boolean getNotificationMoreOn(Context context) {
        boolean z;
        // Same migration check as getNotificationIconOn. Whichever getter runs first performs the
        // upgrade, and the more-info flag defaults to off.
        if (getPrefs(context).contains(old_pref_name) && !getPrefs(context).contains(KEY_NOTIFICATION_ICON_ON)
                && !getPrefs(context).contains(KEY_NOTIFICATION_MORE_ON)) {
            z = getPrefs(context).getBoolean(old_pref_name, false);
            upgradeNotificationSettings(context, z);
        } else {
            z = getPrefs(context).getBoolean(KEY_NOTIFICATION_MORE_ON, false);
        }
        return z;
    }

    @SuppressWarnings("deprecation")
    private static void upgradeNotificationSettings(Context context, boolean old_notifications_on) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The legacy key is removed in the same edit that writes both new keys, so the migration
        // condition stops matching once the edit is applied.
        editor.remove(old_pref_name);
        editor.putBoolean(KEY_NOTIFICATION_ICON_ON, old_notifications_on);
        editor.putBoolean(KEY_NOTIFICATION_MORE_ON, old_notifications_on);
        editor.apply();
    }

    public static void setNotificationIconOn(Context context, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NOTIFICATION_ICON_ON, value);
        editor.apply();
    }

    public static void setNotificationMoreOn(Context context, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NOTIFICATION_MORE_ON, value);
        editor.apply();
    }

    public static int getNotificationUnitType(Context context, int unit_number) {
        // Any unit number other than 1 maps to the second slot, e.g. 0 or 3 both read slot 2.
        if (unit_number == 1)
            return getPrefs(context).getInt(KEY_NOTIFICATION_UNIT_TYPE_1, 2);
        else
            return getPrefs(context).getInt(KEY_NOTIFICATION_UNIT_TYPE_2, 2);
    }

    public static void setNotificationUnitType(Context context, int unit_number, int unit_type) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the same slot mapping as the getter: only 1 selects the first key.
        if (unit_number == 1)
            editor.putInt(KEY_NOTIFICATION_UNIT_TYPE_1, unit_type);
        else
            editor.putInt(KEY_NOTIFICATION_UNIT_TYPE_2, unit_type);
        editor.apply();
    }

    public static int getNotificationUnitCode(Context context, int unit_number) {
        // When nothing is stored, the default comes from NotificationsDialogPreference for the
        // requested slot.
        if (unit_number == 1)
            return getPrefs(context).getInt(KEY_NOTIFICATION_UNIT_CODE_1, NotificationsDialogPreference.getDefaultNotificationUnit(1));
        else
            return getPrefs(context).getInt(KEY_NOTIFICATION_UNIT_CODE_2, NotificationsDialogPreference.getDefaultNotificationUnit(2));
    }

    public static void setNotificationUnitCode(Context context, int unit_number, int unit_code) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (unit_number == 1)
            editor.putInt(KEY_NOTIFICATION_UNIT_CODE_1, unit_code);
        else
            editor.putInt(KEY_NOTIFICATION_UNIT_CODE_2, unit_code);
        editor.apply();
    }

    public static String getUUID(Context context) {
        // Generated on first request and stored, so later calls return the same value as long as
        // the preference file is kept.
        String uuid = getPrefs(context).getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            setUUID(context, uuid);
        }
        return uuid;
    }

    private static void setUUID(Context context, String uuid) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_UUID, uuid);
        editor.apply();
    }

    public static CommunityData getCommunityData(Context context) {
        // Builds a new object from the stored counters. Missing values read as 0.
        CommunityData communityData = new CommunityData();
        communityData.music = getPrefs(context).getLong(KEY_COMMUNITY_DATA_MUSIC, 0);
        communityData.video = getPrefs(context).getLong(KEY_COMMUNITY_DATA_VIDEO, 0);
        communityData.internet_wifi = getPrefs(context).getLong(KEY_COMMUNITY_DATA_INTERNET_WIFI, 0);
        communityData.internet_mobile = getPrefs(context).getLong(KEY_COMMUNITY_DATA_INTERNET_MOBILE, 0);

        communityData.music_users = getPrefs(context).getInt(KEY_COMMUNITY_DATA_MUSIC_USERS, 0);
        communityData.video_users = getPrefs(context).getInt(KEY_COMMUNITY_DATA_VIDEO_USERS, 0);
        communityData.internet_wifi_users = getPrefs(context).getInt(KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS, 0);
        communityData.internet_mobile_users = getPrefs(context).getInt(KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS, 0);
        return communityData;
    }

    public static void setCommunityData(Context context, CommunityData communityData) {
        SharedPreferences prefs = getPrefs(context);
        // All eight counters go into one edit, so a reader sees either the full new set or the
        // previous one.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_COMMUNITY_DATA_MUSIC, communityData.music);
        editor.putLong(KEY_COMMUNITY_DATA_VIDEO, communityData.video);
        editor.putLong(KEY_COMMUNITY_DATA_INTERNET_WIFI, communityData.internet_wifi);
        editor.putLong(KEY_COMMUNITY_DATA_INTERNET_MOBILE, communityData.internet_mobile);
        editor.putInt(KEY_COMMUNITY_DATA_MUSIC_USERS, communityData.music_users);
        editor.putInt(KEY_COMMUNITY_DATA_VIDEO_USERS, communityData.video_users);
        editor.putInt(KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS, communityData.internet_wifi_users);
        editor.putInt(KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS, communityData.internet_mobile_users);
        editor.apply();
    }

    public static long getCommunityLastServerResponse(Context context) {
        // Returns 0 when no response time has been stored.
        return getPrefs(context).getLong(KEY_COMMUNITY_LAST_SERVER_RESPONSE, 0);
    }

    public static void setCommunityLastServerResponse(Context context, long time) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_COMMUNITY_LAST_SERVER_RESPONSE, time);
        editor.apply();
    }

    public static List<Integer> getChargeAlerts_SortedAsc(Context context) {
        List<Integer> list = new ArrayList<>();
        // Scanning upward from 5 gives an ascending list, e.g. enabled 80 and 20 yield [20, 80].
        // An empty list means no charge alert is set.
        for (int i = 5; i <= 100; i = i + 5) {

            if (getPrefs(context).getBoolean(KEY_CHARGE_ALERT_ + String.valueOf(i), false)) {
                list.add(i);
            }
        }
        return list;
    }

    public static List<Integer> getDischargeAlerts_SortedDesc(Context context) {
        List<Integer> list = new ArrayList<>();
        // Scanning downward gives a descending list, e.g. enabled 15 and 40 yield [40, 15].
        for (int i = 100; i >= 5; i = i - 5) {

            if (getPrefs(context).getBoolean(KEY_DISCHARGE_ALERT_ + String.valueOf(i), false)) {
                list.add(i);
            }
        }
        return list;
    }

    public static boolean hasEnabledAlertLevels(Context context) {
        List<Integer> list1 = getChargeAlerts_SortedAsc(context);
        List<Integer> list2 = getDischargeAlerts_SortedDesc(context);

        // True when at least one charge or one discharge level is enabled. showSummary uses this
        // to decide how much to show for the alerts entry.
        return (list1 != null && list1.size() > 0) || (list2 != null && list2.size() > 0);
    }

    public static boolean getAlertBySound(Context context) {
        return getPrefs(context).getBoolean(KEY_ALERT_BY_SOUND, true);
    }

    public static boolean getAlertByVoice(Context context) {
        return getPrefs(context).getBoolean(KEY_ALERT_BY_VOICE, true);
    }

    public static boolean getAlertByVibration(Context context) {
        return getPrefs(context).getBoolean(KEY_ALERT_BY_VIBRATION, true);
    }

    public static boolean getAlertNightSilence(Context context) {
        return getPrefs(context).getBoolean(KEY_ALERT_NIGHT_SILENCE, true);
    }

    /**
     * Returns milliseconds since midnight, falling back to 23:00 for the start and 07:00 for the
     * end.
     */
    public static long getAlertSilenceTime(Context context, SilenceTime which) {

        long l = 0;
        switch (which) {
            case FROM:
                l = getPrefs(context).getLong(KEY_ALERT_SILENCE_TIME_FROM, DEFAULT_SILENCE_TIME_FROM);
                break;
            case TO:
                l = getPrefs(context).getLong(KEY_ALERT_SILENCE_TIME_TO, DEFAULT_SILENCE_TIME_TO);
                break;
        }
        return l;
    }

    public static void setAlertSilenceTime(Context context, SilenceTime which, long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        switch (which) {
            case FROM:
                editor.putLong(KEY_ALERT_SILENCE_TIME_FROM, value);
                break;
            case TO:
                editor.putLong(KEY_ALERT_SILENCE_TIME_TO, value);
                break;
        }
        // The write reaches onSharedPreferenceChanged on a resumed screen, which refreshes the
        // silence summaries.
        editor.apply();
    }

    public static boolean getAlertHeadphonesSilence(Context context) {
        return getPrefs(context).getBoolean(KEY_ALERT_HEADPHONES_SILENCE, true);
    }

    public static int getTemperatureUnit(Context context) {
        // -1 marks a unit that has never been chosen. The country-based unit is then returned
        // without being stored, so it follows the locale until a unit is set.
        int unit = getPrefs(context).getInt(KEY_TEMPERATURE_UNIT, -1);
        if (unit == -1)
            unit = TemperatureUnits.getLocalCountryUnit();
        return unit;
    }

    public static void setTemperatureUnit(Context context, int unit) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TEMPERATURE_UNIT, unit);
        // Written with commit, which is synchronous, before the widgets and the notification are
        // refreshed to show the new unit.
        editor.commit();
        updateWidgetsForce(context); // so that the widget displays correct current temperature

        // update the notification
        UpdateNotificationServiceController.updateIfStarted();
    }

    private static void updateWidgetsForce(Context context) {
        WidgetProviderBase.updateWidgetsForce(context);
    }

    public static boolean isDischargeAlertSetAtLevel(Context context, int percentage) {
        return getPrefs(context).getBoolean(KEY_DISCHARGE_ALERT_ + String.valueOf(percentage), false);
    }

    public static boolean isChargeAlertSetAtLevel(Context context, int percentage) {
        return getPrefs(context).getBoolean(KEY_CHARGE_ALERT_ + String.valueOf(percentage), false);
    }

    /**
     * Applies one boolean to any number of levels in a single commit and skips null entries, e.g.
     * (ctx, true, 10, null, 20) enables 10 and 20. The screen is refreshed only while it is
     * resumed.
     */
    public static void setDischargeAlertSetAtLevels(Context context, boolean discharge, Integer... percentages) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        for (final Integer percentage : percentages) {
            if (percentage != null)
                editor.putBoolean(KEY_DISCHARGE_ALERT_ + String.valueOf(percentage), discharge);
        }
        editor.commit();
        if (mInstance != null)
            mInstance.alertLevelsChanged();
    }

    /**
     * Same batching as the discharge setter, but for the charge-level keys.
     */
    public static void setChargeAlertSetAtLevels(Context context, boolean charge, Integer... percentages) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        for (final Integer percentage : percentages) {
            if (percentage != null)
                editor.putBoolean(KEY_CHARGE_ALERT_ + String.valueOf(percentage), charge);
        }
        editor.commit();
        if (mInstance != null)
            mInstance.alertLevelsChanged();
    }

    public static boolean getOpenWhenConnectingAC(Context context) {
        return getPrefs(context).getBoolean(KEY_OPEN_WHEN_CONNECTING_AC, true);
    }

    public static boolean getOpenWhenConnectingUSB(Context context) {
        // Defaults differ by source: AC and wireless start enabled, USB starts disabled.
        return getPrefs(context).getBoolean(KEY_OPEN_WHEN_CONNECTING_USB, false);
    }

    public static boolean getOpenWhenConnectingWireless(Context context) {
        // Below Jelly Bean MR1 this always returns false, whatever is stored, matching the row
        // that onCreate removes on those versions.
        return (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) ? getPrefs(context).getBoolean(KEY_OPEN_WHEN_CONNECTING_WIRELESS, true) : false;
    }

    @SuppressWarnings("deprecation")
    public static void upgradeCloseWhenUnplugging_Boolean_to_ListPref(Context context) {
        // on older versions the value was Boolean. On new version it's ListPreference

        try {
            // A value already stored as a String makes getBoolean throw ClassCastException, which
            // ends the upgrade early. A missing key reads as false and is written as the "never"
            // value.
            boolean old = getPrefs(context).getBoolean(KEY_CLOSE_WHEN_UNPLUGGING, false);
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.remove(KEY_CLOSE_WHEN_UNPLUGGING);
            // The boolean maps to one of two string resource values that the list preference uses
            // as its entries.
            editor.putString(KEY_CLOSE_WHEN_UNPLUGGING, context.getString(old ? R.string.close_when_unplugging_values_if_was_launched_auto : R.string.close_when_unplugging_values_never));
            editor.commit();
        } catch (ClassCastException ex) {
            // already upgraded
        }
    }

    public static String getCloseWhenUnplugging(Context context) {
        // Falls back to the "never" value when nothing is stored.
        return getPrefs(context).getString(KEY_CLOSE_WHEN_UNPLUGGING, context.getString(R.string.close_when_unplugging_values_never));
    }

    public static int getAlertSoundType(Context context) {
        // 0 is the stored default and is also what the default-sound row writes.
        return getPrefs(context).getInt(KEY_ALERT_SOUND_TYPE, 0);
    }

    public static void setAlertSoundType(Context context, int type) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_ALERT_SOUND_TYPE, type);
        editor.apply();
    }

    public static String getAlertCustomSoundUri(Context context) {

        String s = null;
        // Only the three RingtoneManager types have a stored URI. Type 0, or any other value,
        // returns null.
        switch (Settings.getAlertSoundType(context)) {
            case RingtoneManager.TYPE_RINGTONE:
                s = getPrefs(context).getString(KEY_ALERT_SELECT_SOUND_RINGTONE, null);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                s = getPrefs(context).getString(KEY_ALERT_SELECT_SOUND_NOTIFICATION, null);
                break;
            case RingtoneManager.TYPE_ALARM:
                s = getPrefs(context).getString(KEY_ALERT_SELECT_SOUND_ALARM, null);
                break;
        }
        return s;
    }


    // ------------------------------------------------- ALERT VOLUME -------------------------------------------

    // permit changing volume from settings
    private SeekBar.OnSeekBarChangeListener mVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the system volume, so setValue calls from the observer do not
            // feed back into setStreamVolume.
            if (fromUser)
                alertVolumePrefChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    // sets the notification stream volume and tells the user if the ringer mode changed with it
    private void alertVolumePrefChanged(int value) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        int mode_old = am.getRingerMode();
        // FLAG_ALLOW_RINGER_MODES lets this volume change switch the ringer mode, for example when
        // the volume drops to zero. The modes read before and after detect that switch.
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, value, AudioManager.FLAG_ALLOW_RINGER_MODES);
        int mode = am.getRingerMode();
        if (mode != mode_old) {
            // The "#1" placeholder in the resource text is replaced with the name of the new mode.
            String str = getString(R.string.ringer_mode_changed).replace("#1", getRingerModeStr(mode));

            if (mRingerModeToast == null)
                mRingerModeToast = Toast.makeText(Settings.this, str, Toast.LENGTH_SHORT);
            else
                mRingerModeToast.setText(str);

            mRingerModeToast.setGravity(Gravity.CENTER, 0, 0);
            mRingerModeToast.show();
        }
    }

    private String getRingerModeStr(int mode) {
        // An unrecognised ringer mode gives an empty name.
        String str = "";
        switch (mode) {
            case AudioManager.RINGER_MODE_NORMAL:
                str = getString(R.string.ringer_mode_normal);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                str = getString(R.string.ringer_mode_vibrate);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                str = getString(R.string.ringer_mode_silent);
                break;
        }
        return str;
    }

    private void alertVolumeSeekBar_Configure() {
        SeekBarPreference sb = (SeekBarPreference) findPreference(KEY_ALERT_VOLUME);


        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The slider's range is the device's notification stream range, so its progress values can
        // go straight to setStreamVolume.
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);


        sb.setMaxValue(maxVolume);
        setAlert_SeekBarValue_By_RealVolume();

        // keep the seek bar in sync with volume changes made elsewhere
        Handler mHandler = new Handler();
        mSettingsContentObserver = new SettingsContentObserver(mHandler);
        // Watches all of Settings.System, descendants included. Any change there, such as a volume
        // change made elsewhere, re-reads the stream volume. The Handler is created on the thread
        // running onCreate, so onChange runs there.
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);

        // Attached after the initial value is set.
        sb.setOnChangeListener(mVolumeSeekBarChangeListener);
    }

    /**
     * Inner class holding the activity. It is registered and unregistered only by Settings itself.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Re-reads the real volume on every observed change, even changes to unrelated system
            // settings.
            setAlert_SeekBarValue_By_RealVolume();
        }
    }

    private void setAlert_SeekBarValue_By_RealVolume() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Reads the live notification stream volume rather than a stored preference, so the slider
        // always reflects the system state.
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);


        SeekBarPreference sb = (SeekBarPreference) findPreference(KEY_ALERT_VOLUME);
        sb.setValue(currentVolume);
    }
}
