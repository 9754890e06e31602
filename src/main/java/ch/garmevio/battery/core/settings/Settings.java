/*
 * Stores and reads the app's battery settings in the default shared preferences through static
 * getters and setters, and shows the same values as an editable preference screen. Other code
 * calls the static methods with any Context. The activity registers itself as a shared-preference
 * listener in onCreate and, as keys change, recomputes summaries, enabled states and the link
 * between the respect-silent and respect-DND checkboxes. Alert level changes are announced with a
 * local broadcast, which this screen receives only between onResume and onPause. Dialogs for
 * silence times, the TTS voice and notification-policy access save their results through the same
 * static setters, and those writes feed back into the listener.
 */
package ch.garmevio.battery.core.settings;

import app.alert.AlertLevelPreference;
import app.alert.BatteryAlertPlayer;
import app.alert.ChargeInfoPreference;
import app.alert.ChargeLevelPreference;
import app.alert.TtsEngineLookup;
import app.alert.TtsEngineLookup.TtsEngine;

import app.info2.AlertUnitFactory;
import app.info2.BaseUnit;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import app.batterystats.BatteryStats;
import app.battery.ui.TemperatureUtils;
import app.model.BatteryWidgetProvider;
import app.widget.WidgetHelper;

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.calibrate_activities.CalibrationCenter;
import ch.garmevio.battery.core.color_schemes_preference.BatterySchemePreferenceActivity;
import ch.garmevio.battery.core.wallpaper.BatteryWallpaperService;
import ch.garmevio.common.components.CheckBoxPreferenceLongText;
import ch.garmevio.common.tools.Tools;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import notifications.NotificationChannelHelper;
import app.store.AppUtils;
import app.ui.ScreenEdgeHelper;
import base.AppContext;
import app.preference.SeekBarPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.activity.BasePreferenceActivity;

/**
 * Preference activity that also acts as the static settings store. onPreferenceClick handles the
 * entries wired in onCreate, while the TTS engine entry has its own click listener.
 */
public class Settings extends BasePreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    /**
     * Boolean intent extra. When it is true, onCreate simulates a tap on the open-automatically
     * entry, so the screen opens straight into that entry.
     */
    private static final String INTENT_EXTRA_BOOLEAN_GOTO_KEY_OPEN_AUTOMATICALLY = "INTENT_EXTRA_BOOLEAN_GOTO_KEY_OPEN_AUTOMATICALLY";

    private static final String KEY_NOTIFICATIONS_ON = "KEY_NOTIFICATIONS_ON";
    private static final String KEY_NOTIFICATION_ICON_ON = "KEY_NOTIFICATION_ICON_ON";
    private static final String KEY_NOTIFICATION_ICON_VARIANT = "KEY_NOTIFICATION_ICON_VARIANT";
    private static final String KEY_NOTIFICATION_ICON_DESIGN = "KEY_NOTIFICATION_ICON_DESIGN";
    private static final String KEY_NOTIFICATION_MORE_ON = "KEY_NOTIFICATION_MORE_ON";
    private static final String KEY_NOTIFICATION_UNIT_COUNT = "KEY_NOTIFICATION_UNIT_COUNT";
    /**
     * Templates for per-slot notification unit keys. The '#' is replaced by the slot index, so the
     * type of slot 2 is stored under KEY_NOTIFICATION_UNIT_TYPE_2, and likewise for code and uuid.
     */
    private static final String KEY_NOTIFICATION_UNIT_TYPE_ = "KEY_NOTIFICATION_UNIT_TYPE_#";
    private static final String KEY_NOTIFICATION_UNIT_CODE_ = "KEY_NOTIFICATION_UNIT_CODE_#";
    private static final String KEY_NOTIFICATION_UNIT_UUID_ = "KEY_NOTIFICATION_UNIT_UUID_#";

    private static final String KEY_OPEN_WHEN_CONNECTING_AC = "KEY_OPEN_WHEN_CONNECTING_AC";
    private static final String KEY_OPEN_WHEN_CONNECTING_USB = "KEY_OPEN_WHEN_CONNECTING_USB";
    private static final String KEY_OPEN_WHEN_CONNECTING_WIRELESS = "KEY_OPEN_WHEN_CONNECTING_WIRELESS";
    private static final String KEY_CLOSE_WHEN_UNPLUGGING = "KEY_CLOSE_WHEN_UNPLUGGING";
    private static final String KEY_EDIT_HOME_SHORTCUTS = "KEY_EDIT_HOME_SHORTCUTS";
    private static final String KEY_BATTERY_COLOR = "KEY_BATTERY_COLOR";
    private static final String KEY_TEMPERATURE_UNIT = "KEY_TEMPERATURE_UNIT";
    private static final String KEY_REMOTE_DEVICES = "KEY_REMOTE_DEVICES";
    private static final String KEY_CALIBRATE = "KEY_CALIBRATE";

    private static final String KEY_ALERT_BY_SOUND = "KEY_ALERT_BY_SOUND";
    private static final String KEY_ALERT_BY_VOICE = "KEY_ALERT_BY_VOICE";
    private static final String KEY_ALERT_BY_VIBRATION = "KEY_ALERT_BY_VIBRATION";

    private static final String KEY_ALERT_RESPECT_SILENT_MODE = "KEY_ALERT_RESPECT_SILENT_MODE";
    private static final String KEY_ALERT_RESPECT_DND_MODE = "KEY_ALERT_RESPECT_DND_MODE";

    private static final String KEY_ALERT_SOUND_TYPE = "KEY_ALERT_SOUND_TYPE";
    private static final String KEY_ALERT_VOLUME = "KEY_ALERT_VOLUME";
    private static final String KEY_ALERT_SELECT_SOUND = "KEY_ALERT_SELECT_SOUND";
    private static final String KEY_ALERT_DEFAULT_SOUND = "KEY_ALERT_DEFAULT_SOUND";
    private static final String KEY_ALERT_SELECT_SOUND_RINGTONE = "KEY_ALERT_SELECT_SOUND_RINGTONE";
    private static final String KEY_ALERT_SELECT_SOUND_NOTIFICATION = "KEY_ALERT_SELECT_SOUND_NOTIFICATION";
    private static final String KEY_ALERT_SELECT_SOUND_ALARM = "KEY_ALERT_SELECT_SOUND_ALARM";
    private static final String KEY_ALERT_SELECT_TTS_ENGINE = "KEY_ALERT_SELECT_TTS_ENGINE";
    private static final String KEY_ALERT_VOICE_TTS_ENGINE = "KEY_ALERT_VOICE_TTS_ENGINE";
    private static final String KEY_ALERT_VOICE_TEXT = "KEY_ALERT_VOICE_TEXT";
    private static final String KEY_SET_LIVE_WALLPAPER = "KEY_SET_LIVE_WALLPAPER";
    private static final String KEY_LISTEN_SOUND_SAMPLE = "KEY_LISTEN_SOUND_SAMPLE";
    private static final String KEY_LISTEN_SAMPLE = "KEY_LISTEN_SAMPLE";

    private static final String KEY_SELECT_ALERTS_LEVELS = "KEY_SELECT_ALERTS_LEVELS";

    private static final String KEY_ALERT_NIGHT_SILENCE = "KEY_ALERT_NIGHT_SILENCE";
    private static final String KEY_ALERT_SILENCE_TIME_FROM = "KEY_ALERT_SILENCE_TIME_FROM";
    private static final String KEY_ALERT_SILENCE_TIME_TO = "KEY_ALERT_SILENCE_TIME_TO";
    private static final String KEY_ALERT_HEADPHONES_SILENCE = "KEY_ALERT_HEADPHONES_SILENCE";

    private static final String KEY_ALERT_ADDITIONAL_SETTINGS = "KEY_ALERT_ADDITIONAL_SETTINGS";
    private static final String KEY_OPEN_AUTOMATICALLY = "KEY_OPEN_AUTOMATICALLY";

    private static final String KEY_CHARGE_ALERTS = "KEY_CHARGE_ALERTS";
    /**
     * Prefixes that take a level as suffix. For example, KEY_CHARGE_ALERT_80 holds whether the
     * charge alert at level 80 is on. The list readers scan only the multiples of 5 from 5 to 100.
     */
    private static final String KEY_CHARGE_ALERT_ = "KEY_CHARGE_ALERT_";
    private static final String KEY_DISCHARGE_ALERT_ = "KEY_DISCHARGE_ALERT_";

    private static final String KEY_COMMUNITY_LAST_SERVER_RESPONSE = "KEY_COMMUNITY_LAST_SERVER_RESPONSE";
    private static final String KEY_COMMUNITY_DATA_MUSIC = "KEY_COMMUNITY_DATA_MUSIC";
    private static final String KEY_COMMUNITY_DATA_VIDEO = "KEY_COMMUNITY_DATA_VIDEO";
    private static final String KEY_COMMUNITY_DATA_INTERNET_WIFI = "KEY_COMMUNITY_DATA_INTERNET_WIFI";
    private static final String KEY_COMMUNITY_DATA_INTERNET_MOBILE = "KEY_COMMUNITY_DATA_INTERNET_MOBILE";

    private static final String KEY_COMMUNITY_DATA_MUSIC_USERS = "KEY_COMMUNITY_DATA_MUSIC_USERS";
    private static final String KEY_COMMUNITY_DATA_VIDEO_USERS = "KEY_COMMUNITY_DATA_VIDEO_USERS";
    private static final String KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS = "KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS";
    private static final String KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS = "KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS";

    private static final String KEY_GET_PRO = "KEY_GET_PRO";

    private static final String KEY_UUID = "KEY_UUID";

    /**
     * The bound the open time picker is editing. showTimePicker sets it before the dialog shows,
     * and silenceTimeSetListener reads it back through getSelectedSilenceBound when a time is
     * picked.
     */
    private SilenceBound selectedSilenceBound;
    /**
     * Registered in onResume and unregistered in onPause. The level summaries are therefore
     * refreshed, and notification channels ensured, only while this screen is in the foreground.
     */
    private final BroadcastReceiver chargeLevelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Settings.refreshPreferenceSummaryOf(Settings.this, KEY_SELECT_ALERTS_LEVELS);
            Settings.refreshPreferenceSummaryOf(Settings.this, KEY_CHARGE_ALERTS);
            NotificationChannelHelper.ensureChannels(Settings.this);
        }
    };
    private TimePickerDialog.OnTimeSetListener silenceTimeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Stores the picked time as milliseconds since midnight. For example, 22:30 gives 22 *
            // 3600000 + 30 * 60000 = 81000000, and showTimePicker splits this back into hour and
            // minute.
            long ms = hourOfDay * DateUtils.HOUR_IN_MILLIS + minute * DateUtils.MINUTE_IN_MILLIS;
            Settings.setSilenceTime(Settings.this.getApplicationContext(),
                getSelectedSilenceBound(Settings.this), ms);
        }
    };
    /**
     * Every progress change is written straight to preferences, so the volume is saved while the
     * slider is dragged. Start and stop events need no work.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            setAlertVolume(seekBar.getContext(), progress);
        }
    };
    /**
     * Index into the engine list of the open voice picker. It starts at the saved engine's index,
     * each tap updates it, and onVoiceConfirmed reads it.
     */
    private int selectedVoiceIndex = 0;

    /**
     * When no design was chosen, the current widget style from WidgetHelper is returned.
     */
    public static int getNotificationIconDesign(final Context context)
    {
        return getPreferences(context).getInt(KEY_NOTIFICATION_ICON_DESIGN,
            WidgetHelper.getStyle());
    }

    public static boolean isNotificationIconOn(final Context context)
    {
        // A stored legacy single switch, with neither new flag present, marks settings from before
        // the icon and more flags were separated. Its value is copied to both new keys and
        // returned. isNotificationMoreOn runs the same check, so whichever getter runs first does
        // the migration.
        if (getPreferences(context).contains(KEY_NOTIFICATIONS_ON)
            && !getPreferences(context).contains(KEY_NOTIFICATION_ICON_ON)
            && !getPreferences(context).contains(KEY_NOTIFICATION_MORE_ON))
        {
            final boolean isNotificationOn =
                getPreferences(context).getBoolean(KEY_NOTIFICATIONS_ON, false);
            migrateLegacyNotificationFlags(context, isNotificationOn);
            return isNotificationOn;
        }

        // Reached after migration or when there is no legacy-only state. An unset flag defaults to
        // WidgetHelper.isSupported().
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_ICON_ON,
            WidgetHelper.isSupported());
    }

    /**
     * Replaces the legacy key with the two new flags in one editor. apply() updates the in-memory
     * values at once, so the next contains() check no longer sees the legacy-only state and the
     * migration does not repeat.
     */
    private static void migrateLegacyNotificationFlags(final Context context,
        final boolean isNotificationOn)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.remove(KEY_NOTIFICATIONS_ON);
        prefs.putBoolean(KEY_NOTIFICATION_ICON_ON, isNotificationOn);
        prefs.putBoolean(KEY_NOTIFICATION_MORE_ON, isNotificationOn);
        prefs.apply();
    }

    /**
     * When unset, the density from WidgetHelper serves as the icon variant.
     */
    public static int getNotificationIconVariant(final Context context)
    {
        return getPreferences(context).getInt(KEY_NOTIFICATION_ICON_VARIANT,
            WidgetHelper.getDensity());
    }

    public static boolean isNotificationMoreOn(final Context context)
    {
        if (getPreferences(context).contains(KEY_NOTIFICATIONS_ON)
            && !getPreferences(context).contains(KEY_NOTIFICATION_ICON_ON)
            && !getPreferences(context).contains(KEY_NOTIFICATION_MORE_ON))
        {
            final boolean isNotificationOn =
                getPreferences(context).getBoolean(KEY_NOTIFICATIONS_ON, false);
            migrateLegacyNotificationFlags(context, isNotificationOn);
            return isNotificationOn;
        }

        // The default differs from the icon flag: an unset more flag takes
        // WidgetHelper.isEnabled().
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_MORE_ON,
            WidgetHelper.isEnabled());
    }

    /**
     * Rebuilds the unit list that setNotificationUnits saved, slot by slot. Slots whose type is
     * unknown or whose identifier is missing are dropped.
     */
    static public List getNotificationUnits(Context context)
    {
        final String PH = "#";

        // The type key of slot 0 is the marker that units were saved. Without it the default
        // widget list is returned and nothing is read from the slots.
        if (!getPreferences(context).contains(KEY_NOTIFICATION_UNIT_TYPE_.replace(PH, "0")))
            return WidgetHelper.createWidgets();

        // Number of slots to scan. It falls back to 5 when the count key is absent even though
        // slot 0 exists.
        final int count =
            getPreferences(context).getInt(KEY_NOTIFICATION_UNIT_COUNT, 5);
        List units = new ArrayList(4);
        for (int i = 0; i < count; i++)
        {
            // A missing type reads as -100. That value matches no branch below, so the slot is
            // skipped.
            final int unitType =
                getPreferences(context)
                    .getInt(KEY_NOTIFICATION_UNIT_TYPE_.replace(PH, "" + i), -100);

            // Types 2 and 3 are identified by a code. A code of 0 or below, including the
            // missing-key default, drops the slot.
            if (unitType == 2 || unitType == 3)
            {
                final int unitCode =
                    getPreferences(context).getInt(KEY_NOTIFICATION_UNIT_CODE_.replace(PH, "" + i),
                        0);
                if (unitCode > 0)
                {
                    units.add(AlertUnitFactory.create(context, null, unitType, unitCode, null));
                }
            }
            else if (unitType == 7)
            {
                // Type 7 is identified by a stored uuid instead of a code. A missing uuid reads as
                // null and drops the slot.
                final String unitUuid =
                    getPreferences(context).getString(KEY_NOTIFICATION_UNIT_UUID_.replace(PH, "" + i),
                        null);
                if (unitUuid != null)
                {
                    units.add(AlertUnitFactory.create(context, null, unitType, 0, unitUuid));
                }
            }
        }

        // ensure the max of 4 widgets
        while (units.size() > 4)
            units.remove(4);

        return units;
    }

    /**
     * Defaults: opening on AC and on wireless charging is on, and on USB it is off.
     * isAnyOpenWhenConnecting and buildConnectionSummary combine these three flags.
     */
    public static boolean isOpenWhenConnectingAc(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_OPEN_WHEN_CONNECTING_AC, true);
    }

    public static boolean isOpenWhenConnectingUsb(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_OPEN_WHEN_CONNECTING_USB, false);
    }

    public static boolean isOpenWhenConnectingWireless(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_OPEN_WHEN_CONNECTING_WIRELESS, true);
    }

    /**
     * The value is read as a string. A ClassCastException means the key still holds a boolean.
     * resetCloseWhenUnplugging then converts it to the matching string, stores it and returns it.
     */
    public static String getCloseWhenUnpluggingSetting(Context context)
    {
        try
        {
            return getPreferences(context).getString(KEY_CLOSE_WHEN_UNPLUGGING,
                context.getString(2131886251));
        }
        catch (ClassCastException e)
        {
            return resetCloseWhenUnplugging(context);
        }
    }

    public static int getTemperatureUnit(final Context context)
    {
        // -1 marks that no unit was chosen, and TemperatureUtils then supplies the unit. Any
        // stored value, including 0, is returned unchanged.
        final int unit = getPreferences(context).getInt(KEY_TEMPERATURE_UNIT, -1);
        if (unit == -1)
        {
            return TemperatureUtils.getTemperatureUnit();
        }

        return unit;
    }

    /**
     * The first call creates a random UUID and stores it, so later calls return the same string.
     */
    public static String getOrCreateUuid(final Context context)
    {
        String uuid = getPreferences(context).getString(KEY_UUID, null);
        if (uuid == null)
        {
            uuid = UUID.randomUUID().toString();
            setUuid(context, uuid);
        }
        return uuid;
    }

    public static int getAlertSoundType(final Context context)
    {
        return getPreferences(context).getInt(KEY_ALERT_SOUND_TYPE, 0);
    }

    /**
     * Maps the sound type to its own stored sound: 1 reads the ringtone key, 2 the notification
     * key and 4 the alarm key. Type 0, which is the default, and any other value return null.
     */
    public static String getSelectedAlertSound(final Context context)
    {
        final int soundType = getAlertSoundType(context);
        if (soundType == 1)
            return getPreferences(context).getString(KEY_ALERT_SELECT_SOUND_RINGTONE, null);
        if (soundType == 2)
            return getPreferences(context).getString(KEY_ALERT_SELECT_SOUND_NOTIFICATION, null);
        if (soundType == 4)
            return getPreferences(context).getString(KEY_ALERT_SELECT_SOUND_ALARM, null);
        return null;
    }

    public static void setAlertSoundType(Context context, int soundType)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putInt(KEY_ALERT_SOUND_TYPE, soundType);
        prefs.apply();
    }

    /**
     * When nothing was saved, "default" is returned. It is one of the three style values offered
     * by the voice text list in onCreate.
     */
    public static String getAlertVoiceText(final Context context)
    {
        return getPreferences(context).getString(KEY_ALERT_VOICE_TEXT, "default");
    }

    public static TtsEngine getAlertVoiceTtsEngine(final Context context)
    {
        // When no engine was saved, a null package name is passed on. How that is resolved is up
        // to TtsEngineLookup.findEngine.
        String packageName = getPreferences(context).getString(KEY_ALERT_VOICE_TTS_ENGINE, null);
        return TtsEngineLookup.INSTANCE.findEngine(context, packageName);
    }

    public static void setAlertVoiceTtsEngine(final Context context, TtsEngine engine)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        // A null engine stores null. Per the SharedPreferences contract, putString with null
        // removes the key, so the getter then passes null to the lookup again.
        prefs.putString(KEY_ALERT_VOICE_TTS_ENGINE, engine != null ? engine.packageName : null);
        prefs.apply();
    }

    static public void setAlertVoiceText(Context context, String text)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putString(KEY_ALERT_VOICE_TEXT, text);
        prefs.apply();
    }

    public static int getAlertVolume(final Context context)
    {
        // The volume defaults to the maximum of 100 until the user moves the slider.
        return getPreferences(context).getInt(KEY_ALERT_VOLUME, getMaxAlertVolume());
    }

    public static void setAlertVolume(Context context, int volume)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        // The value is capped at getMaxAlertVolume, so 130 is saved as 100. Values below 0 are
        // stored as given.
        prefs.putInt(KEY_ALERT_VOLUME, Math.min(volume, getMaxAlertVolume()));
        prefs.apply();
    }

    /**
     * Upper end of the volume slider and of the stored volume. initVolumePreference uses it as the
     * slider maximum.
     */
    public static int getMaxAlertVolume()
    {
        return 100;
    }

    /**
     * Returns milliseconds since midnight. The defaults are 23:00 for FROM (82800000) and 07:00
     * for TO (25200000), so the default window spans midnight.
     */
    public static long getSilenceTime(final Context context, final SilenceBound bound)
    {
        switch (bound)
        {
        case FROM:
            return getPreferences(context).getLong(KEY_ALERT_SILENCE_TIME_FROM,
                23 * DateUtils.HOUR_IN_MILLIS);
        case TO:
            return getPreferences(context).getLong(KEY_ALERT_SILENCE_TIME_TO,
                7 * DateUtils.HOUR_IN_MILLIS);
        default:
            // Not reached for FROM or TO. A null bound already fails in the switch itself with a
            // NullPointerException.
            throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Unlike the getter, an unmatched bound stores nothing, and the empty edit is still applied.
     */
    public static void setSilenceTime(final Context context, final SilenceBound bound, long ms)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        switch (bound)
        {
        case FROM:
            prefs.putLong(KEY_ALERT_SILENCE_TIME_FROM, ms);
            break;
        case TO:
            prefs.putLong(KEY_ALERT_SILENCE_TIME_TO, ms);
            break;
        default:
            break;
        }
        prefs.apply();
    }

    /**
     * Sound, voice and vibration alerts all default to on. isAlertEnabled and
     * updateAlertEnabledStates read these flags.
     */
    public static boolean isAlertBySound(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_BY_SOUND, true);
    }

    public static boolean isAlertByVoice(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_BY_VOICE, true);
    }

    public static boolean isAlertByVibration(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_BY_VIBRATION, true);
    }

    /**
     * True only when at least one charge or discharge level is on and at least one of sound, voice
     * or vibration is enabled.
     */
    public static boolean isAlertEnabled(final Context context)
    {
        return hasChargeOrDischargeAlerts(context)
            && (isAlertBySound(context) || isAlertByVoice(context) || isAlertByVibration(context));
    }

    public static boolean hasChargeOrDischargeAlerts(Context context)
    {
        List chargeList = Settings.getChargeAlertLevels(context);
        List dischargeList = Settings.getDischargeAlertLevels(context);
        // && binds tighter than ||, so this reads as (the charge list is non-empty) or (the
        // discharge list is non-empty).
        return chargeList != null && chargeList.size() > 0 || dischargeList != null
            && dischargeList.size() > 0;
    }

    /**
     * The respect-silent, respect-DND, headphones and night-silence flags all default to true.
     */
    public static boolean isRespectSilentMode(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_RESPECT_SILENT_MODE, true);
    }

    public static boolean isRespectDndMode(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_RESPECT_DND_MODE, true);
    }

    public static boolean isAlertHeadphonesSilence(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_HEADPHONES_SILENCE, true);
    }

    public static boolean isAlertNightSilence(final Context context)
    {
        return getPreferences(context).getBoolean(KEY_ALERT_NIGHT_SILENCE, true);
    }

    /**
     * Reads one level's flag directly. A level that was never set reads as off.
     */
    public static boolean isChargeAlertEnabled(final Context context, final int level)
    {
        return getPreferences(context).getBoolean(KEY_CHARGE_ALERT_ + level, false);
    }

    public static boolean isDischargeAlertEnabled(final Context context, final int level)
    {
        return getPreferences(context).getBoolean(KEY_DISCHARGE_ALERT_ + level, false);
    }

    /**
     * 0 means no server response has been stored yet.
     */
    public static long getCommunityLastServerResponse(final Context context)
    {
        return getPreferences(context).getLong(KEY_COMMUNITY_LAST_SERVER_RESPONSE, 0);
    }

    /**
     * Every field falls back to 0 until setCommunityData has run. The long and int types here
     * match the ones written there, which getLong and getInt require.
     */
    public static BatteryStats getCommunityData(final Context context)
    {
        BatteryStats data = new BatteryStats();
        data.music = getPreferences(context).getLong(KEY_COMMUNITY_DATA_MUSIC, 0);
        data.video = getPreferences(context).getLong(KEY_COMMUNITY_DATA_VIDEO, 0);
        data.internetWifi = getPreferences(context).getLong(KEY_COMMUNITY_DATA_INTERNET_WIFI, 0);
        data.internetMobile = getPreferences(context).getLong(KEY_COMMUNITY_DATA_INTERNET_MOBILE, 0);
        data.musicUsers = getPreferences(context).getInt(KEY_COMMUNITY_DATA_MUSIC_USERS, 0);
        data.videoUsers = getPreferences(context).getInt(KEY_COMMUNITY_DATA_VIDEO_USERS, 0);
        data.internetWifiUsers = getPreferences(context).getInt(KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS, 0);
        data.internetMobileUsers = getPreferences(context).getInt(KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS, 0);

        return data;
    }

    public static List getChargeAlertLevels(final Context context)
    {
        final List list = new ArrayList();
        // Scans 5, 10, …, 100 in rising order, so the result is ascending; with 20 and 80 on it is
        // [20, 80].
        for (int i = 5; i <= 100; i += 5)
        {
            if (getPreferences(context).getBoolean(KEY_CHARGE_ALERT_ + i, false))
                list.add(i);
        }
        return list;
    }

    public static List getDischargeAlertLevels(final Context context)
    {
        final List list = new ArrayList();
        // Scans from 100 down to 5, so the result is descending; with 15 and 50 on it is [50, 15].
        for (int i = 100; i >= 5; i -= 5)
        {
            if (getPreferences(context).getBoolean(KEY_DISCHARGE_ALERT_ + i, false))
                list.add(i);
        }
        return list;
    }

    /**
     * getWallpaperInfo returns null while a static wallpaper is set. The resulting
     * NullPointerException, like any other failure, is caught and read as not active.
     */
    public static boolean isLiveWallpaperActive(final Context context)
    {
        try
        {
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            final WallpaperInfo info = wallpaperManager.getWallpaperInfo();
            return context.getPackageName().equals(info.getPackageName());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Every accessor uses the app's default shared preferences. That is the same store the
     * preference screen edits and the activity listens on.
     */
    private static SharedPreferences getPreferences(final Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Static bridges that let the anonymous listener objects reach this class's private refresh
     * method and field.
     */
    static void refreshPreferenceSummaryOf(Settings preferenceActivity, String key)
    {
        preferenceActivity.refreshPreferenceSummary(key);
    }

    static SilenceBound getSelectedSilenceBound(Settings view)
    {
        return view.selectedSilenceBound;
    }

    /**
     * Sent only within this process. Here it is received by chargeLevelReceiver while the screen
     * is resumed.
     */
    private static void broadcastChargeLevelChanged(Context context)
    {
        Intent intent = new Intent("charge_level_changed_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets every given level to the same state in one edit, skipping null entries. commit() writes
     * synchronously before the broadcast, so receivers that read the levels see the new values.
     */
    public static void setChargeAlerts(Context context, boolean isEnabled, Integer... levels)
    {
        SharedPreferences.Editor prefs = Settings.getPreferences(context).edit();
        for (Integer level : levels)
        {
            if (level != null)
                prefs.putBoolean(KEY_CHARGE_ALERT_ + level, isEnabled);
        }
        prefs.commit();
        broadcastChargeLevelChanged(context);
    }

    /**
     * Mirrors setChargeAlerts for the discharge keys and sends the same broadcast.
     */
    public static void setDischargeAlerts(Context context, boolean isEnabled, Integer... levels)
    {
        SharedPreferences.Editor prefs = Settings.getPreferences(context).edit();
        for (Integer level : levels)
        {
            if (level != null)
                prefs.putBoolean(KEY_DISCHARGE_ALERT_ + level, isEnabled);
        }
        prefs.commit();
        broadcastChargeLevelChanged(context);
    }

    /**
     * commit() finishes before the widget update is forced, so the widget redraws with the new
     * unit.
     */
    public static void setTemperatureUnit(final Context context, int unit)
    {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putInt(KEY_TEMPERATURE_UNIT, unit);
        prefs.commit();
        BatteryWidgetProvider.sendForceUpdate(context);
    }

    /**
     * Writes each field under the key getCommunityData reads it from, with matching long and int
     * types.
     */
    public static void setCommunityData(final Context context, final BatteryStats data)
    {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putLong(KEY_COMMUNITY_DATA_MUSIC, data.music);
        prefs.putLong(KEY_COMMUNITY_DATA_VIDEO, data.video);
        prefs.putLong(KEY_COMMUNITY_DATA_INTERNET_WIFI, data.internetWifi);
        prefs.putLong(KEY_COMMUNITY_DATA_INTERNET_MOBILE, data.internetMobile);
        prefs.putInt(KEY_COMMUNITY_DATA_MUSIC_USERS, data.musicUsers);
        prefs.putInt(KEY_COMMUNITY_DATA_VIDEO_USERS, data.videoUsers);
        prefs.putInt(KEY_COMMUNITY_DATA_INTERNET_WIFI_USERS, data.internetWifiUsers);
        prefs.putInt(KEY_COMMUNITY_DATA_INTERNET_MOBILE_USERS, data.internetMobileUsers);
        prefs.apply();
    }

    public static void setCommunityLastServerResponse(final Context context, long value)
    {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putLong(KEY_COMMUNITY_LAST_SERVER_RESPONSE, value);
        prefs.commit();
    }

    public static void setNotificationIconOn(final Context context, final boolean isOn)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putBoolean(KEY_NOTIFICATION_ICON_ON, isOn);
        prefs.apply();
    }

    public static void setNotificationIconVariant(final Context context, int value)
    {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putInt(KEY_NOTIFICATION_ICON_VARIANT, value);
        prefs.commit();
    }

    public static void setNotificationIconDesign(final Context context, int type)
    {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putInt(KEY_NOTIFICATION_ICON_DESIGN, type);
        prefs.commit();
    }

    public static void setNotificationMoreOn(final Context context, final boolean isOn)
    {
        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putBoolean(KEY_NOTIFICATION_MORE_ON, isOn);
        prefs.apply();
    }

    /**
     * Writes type, code and uuid for every slot, whatever the type, plus the count. Slot 0's type
     * key then exists, which is what getNotificationUnits checks before reading. Slots beyond the
     * new count keep their old values, but the count bounds the read loop.
     */
    public static void setNotificationUnits(final Context context, List units)
    {
        final String PH = "#";

        final SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putInt(KEY_NOTIFICATION_UNIT_COUNT, units.size());
        for (int i = 0; i < units.size(); i++)
        {
            prefs.putInt(KEY_NOTIFICATION_UNIT_TYPE_.replace(PH, "" + i),
                ((BaseUnit) units.get(i)).getType());

            prefs.putInt(KEY_NOTIFICATION_UNIT_CODE_.replace(PH, "" + i),
                ((BaseUnit) units.get(i)).getCode());

            prefs.putString(KEY_NOTIFICATION_UNIT_UUID_.replace(PH, "" + i),
                ((BaseUnit) units.get(i)).getUuid());
        }
        prefs.apply();
    }

    /**
     * Called only by getOrCreateUuid, the first time no uuid exists.
     */
    private static void setUuid(Context context, String uuid)
    {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putString(KEY_UUID, uuid);
        prefs.apply();
    }

    // instance methods / methods called by the framework

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The screen has to be inflated before any findPreference call below.
        addPreferencesFromResource(2132082690);
        // Registered here and removed in onDestroy, so changes are heard for the activity's whole
        // life, including while it is paused.
        getPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);

        // The level entries are added before the summaries are computed, because
        // KEY_SELECT_ALERTS_LEVELS is the screen that holds them.
        addLevelPreferences();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // On Android 10 and later, ScreenEdgeHelper is applied to the preference screen.
            ScreenEdgeHelper.apply(this, getPreferenceScreen());
        }

        // Initial summaries. onResume refreshes most of these again each time the screen returns.
        refreshAllAlertSummaries();
        refreshConnectionSummaries();

        // event listeners

        findPreference(KEY_EDIT_HOME_SHORTCUTS).setOnPreferenceClickListener(this);
        // Each of these keys is routed through onPreferenceClick. The TTS engine entry uses
        // voiceClickListener instead.
        findPreference(KEY_BATTERY_COLOR).setOnPreferenceClickListener(this);
        findPreference(KEY_LISTEN_SAMPLE).setOnPreferenceClickListener(this);
        findPreference(KEY_CALIBRATE).setOnPreferenceClickListener(this);
        findPreference(KEY_GET_PRO).setOnPreferenceClickListener(this);
        findPreference(KEY_SET_LIVE_WALLPAPER).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_SILENCE_TIME_FROM).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_SILENCE_TIME_TO).setOnPreferenceClickListener(this);
        findPreference(KEY_LISTEN_SOUND_SAMPLE).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_DEFAULT_SOUND).setOnPreferenceClickListener(this);
        findPreference(KEY_ALERT_SELECT_TTS_ENGINE).setOnPreferenceClickListener(voiceClickListener);

        // Pro users and holders of a valid license do not see the purchase entry.
        // onPreferenceClick therefore only sees KEY_GET_PRO for other users.
        if (AppContext.getInstance().isPro() || AppContext.getInstance().getLicense().isValid())
        {
            getPreferenceScreen().removePreference(findPreference(KEY_GET_PRO));
        }

        // Sets up the volume slider from the stored value and attaches the change listener.
        initVolumePreference();

        // shall we programmatically navigate to a preference?

        if (getIntent().getBooleanExtra(
            INTENT_EXTRA_BOOLEAN_GOTO_KEY_OPEN_AUTOMATICALLY, false))
        {
            // Opens the entry as if it had been tapped, using its order as the list position. If
            // the entry is not found, nothing happens.
            Preference preference = findPreference(KEY_OPEN_AUTOMATICALLY);
            if (preference != null)
            {
                final int position = preference.getOrder();
                getPreferenceScreen().onItemClick(null, null, position, 0);
            }
        }

        final ListPreference voicePreference =
            (ListPreference) findPreference(KEY_ALERT_VOICE_TEXT);
        if (voicePreference != null)
        {
            // The labels are sample phrases formatted with 50 for each of the three text styles.
            // The values are the style names that setAlertVoiceText stores.
            voicePreference.setEntries(new String[] {
                BatteryAlertPlayer.formatBatteryLevel(this, "default", 50),
                BatteryAlertPlayer.formatBatteryLevel(this, "percents", 50),
                BatteryAlertPlayer.formatBatteryLevel(this, "number", 50) });
            voicePreference.setEntryValues(new String[] { "default", "percents", "number" });
            voicePreference.setDefaultValue("default");
            // The listener saves the value itself and returns true, so the preference also keeps
            // it.
            voicePreference.setOnPreferenceChangeListener((preference, newValue) -> onVoiceTextChanged(
                preference, newValue));
        }

        // Syncs the DND checkbox with the silent-mode flag once the screen exists.
        updateDndCheckboxState();
    }

    @Override
    protected void onDestroy()
    {
        // Paired with the registration in onCreate.
        getPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume. Broadcasts sent while the screen is paused are
        // not received here; onResume refreshes the affected summaries instead.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chargeLevelReceiver);
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Keys without a case are ignored. True is returned in every case, so every click counts
        // as handled.
        final String key = preference.getKey();

        switch (key)
        {
        case KEY_LISTEN_SOUND_SAMPLE:
            // Plays a sample of the default alert.
            BatteryAlertPlayer alertPlayer = new BatteryAlertPlayer(this, 0);
            alertPlayer.applyDefaultAlert();
            break;
        case KEY_ALERT_DEFAULT_SOUND:
            // Choosing the default sound only sets the type to 0. getSelectedAlertSound then
            // returns null, and the listener refreshes the sound summaries.
            setAlertSoundType(this, 0);
            break;
        case KEY_LISTEN_SAMPLE:
            // Plays the currently configured alert, created with 50 just like the voice summaries.
            alertPlayer = new BatteryAlertPlayer(this, 50);
            alertPlayer.applyCurrentAlert();
            break;
        case KEY_GET_PRO:
            AppUtils.openStore(this, AppUtils.getStoreUrl(3, 2));
            break;
        case KEY_ALERT_SILENCE_TIME_FROM:
            // The picker records the bound, so the time listener knows which key to write.
            showTimePicker(SilenceBound.FROM);
            break;
        case KEY_ALERT_SILENCE_TIME_TO:
            showTimePicker(SilenceBound.TO);
            break;
        case KEY_CALIBRATE:
            startActivity(new Intent(this, CalibrationCenter.class));
            break;
        case KEY_EDIT_HOME_SHORTCUTS:
            BaseHome.startCustomizationMode(Settings.this, true);
            break;
        case KEY_BATTERY_COLOR:
            startActivity(new Intent(this, BatterySchemePreferenceActivity.class));
            break;
        case KEY_SET_LIVE_WALLPAPER:
            // Asks the system live-wallpaper chooser to preselect this app's wallpaper service. If
            // startActivity throws, for example when no activity handles the action, a message is
            // shown instead.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(
                this, BatteryWallpaperService.class));
            try
            {
                startActivity(intent);
            }
            catch (Exception e)
            {
                Tools.showMessage(this,
                    "Error in startActivity(): WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER");
            }
            break;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume because onPause removes it. Summaries are refreshed because
        // values may have changed in the screens and dialogs opened from here.
        LocalBroadcastManager.getInstance(this).registerReceiver(chargeLevelReceiver,
            new IntentFilter("charge_level_changed_broadcast"));
        refreshPreferenceSummary(KEY_CHARGE_ALERTS);
        refreshPreferenceSummary(KEY_ALERT_ADDITIONAL_SETTINGS);
        refreshPreferenceSummary(KEY_ALERT_NIGHT_SILENCE);
        refreshPreferenceSummary(KEY_ALERT_SILENCE_TIME_FROM);
        refreshPreferenceSummary(KEY_ALERT_SILENCE_TIME_TO);
        refreshPreferenceSummary(KEY_SET_LIVE_WALLPAPER);
        refreshPreferenceSummary(KEY_CALIBRATE);
        refreshPreferenceSummary(KEY_REMOTE_DEVICES);
        refreshPreferenceSummary(KEY_OPEN_AUTOMATICALLY);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND_RINGTONE);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND_NOTIFICATION);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND_ALARM);
        refreshPreferenceSummary(KEY_ALERT_SELECT_TTS_ENGINE);
        refreshPreferenceSummary(KEY_ALERT_VOICE_TEXT);
        // Re-applies the enabled state of the sound, engine and volume entries.
        updateAlertEnabledStates();

        // Without notification-policy access, both respect checkboxes are forced back on.
        if (!hasDoNotDisturbAccess())
            setDndAndSilentChecked();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        if (key.equals(KEY_NOTIFICATION_ICON_ON)
            || key.equals(KEY_NOTIFICATION_MORE_ON))
        {
        }

        // Each block below reacts to its own keys, and one key can trigger several blocks. For
        // example, the respect-silent key refreshes summaries, syncs the DND checkbox and may ask
        // for access.
        if (key.equals(KEY_ALERT_BY_SOUND) || key.equals(KEY_ALERT_BY_VOICE)
            || key.equals(KEY_ALERT_BY_VIBRATION))
        {
            updateAlertEnabledStates();
        }

        if (key.equals(KEY_ALERT_NIGHT_SILENCE) || key.equals(KEY_ALERT_SILENCE_TIME_FROM)
            || key.equals(KEY_ALERT_SILENCE_TIME_TO)
            || key.equals(KEY_ALERT_HEADPHONES_SILENCE)
            || key.equals(KEY_ALERT_RESPECT_SILENT_MODE)
            || key.equals(KEY_ALERT_RESPECT_DND_MODE))
            refreshAlertSummaries();

        // Any change to the open or close options redraws both connection summaries.
        if (key.equals(KEY_OPEN_WHEN_CONNECTING_AC) || key.equals(KEY_OPEN_WHEN_CONNECTING_USB)
            || key.equals(KEY_OPEN_WHEN_CONNECTING_WIRELESS)
            || key.equals(KEY_CLOSE_WHEN_UNPLUGGING))
            refreshConnectionSummaries();

        if (key.equals(KEY_ALERT_SOUND_TYPE))
            refreshSoundSummaries();

        if (key.equals(KEY_ALERT_RESPECT_SILENT_MODE))
            updateDndCheckboxState();

        // Check DND permission when relevant preferences change
        if (key.equals(KEY_ALERT_RESPECT_SILENT_MODE) || key.equals(KEY_ALERT_RESPECT_DND_MODE))
        {
            // Turning off either respect flag needs notification-policy access. Without that
            // access the user is asked; declining turns both flags back on.
            if ((!isRespectDndMode(this) || !isRespectSilentMode(this)) && !hasDoNotDisturbAccess())
            {
                showDndPermissionDialog();
            }
        }

    }

    /**
     * With AC and wireless on, the result is "AC + Wireless (" followed by the close setting and
     * ")". With none on, the list part is empty and the result begins with " (".
     */
    public static String buildConnectionSummary(final Context context)
    {
        final List list = new ArrayList();
        if (isOpenWhenConnectingAc(context))
            list.add("AC");
        if (isOpenWhenConnectingUsb(context))
            list.add("USB");
        if (isOpenWhenConnectingWireless(context))
            list.add("Wireless");
        return TextUtils.join(" + ", list) + " (" + getCloseWhenUnpluggingSetting(context) + ")";
    }

    /**
     * Called from onCreate and for each connection-related key change.
     */
    private void refreshConnectionSummaries()
    {
        refreshPreferenceSummary(KEY_OPEN_AUTOMATICALLY);
        refreshPreferenceSummary(KEY_CLOSE_WHEN_UNPLUGGING);
    }

    /**
     * Recomputes one entry's summary by key, then notifies the adapters of the whole screen tree
     * so nested screens redraw. An unknown key only triggers the notification.
     */
    private void refreshPreferenceSummary(String key)
    {
        switch (key)
        {
        case KEY_SET_LIVE_WALLPAPER:
            final Preference wallpaperPreference = findPreference(key);
            if (wallpaperPreference != null)
            {
                // The label depends on whether this app's live wallpaper is currently set.
                wallpaperPreference
                    .setSummary(getString(isLiveWallpaperActive(Settings.this)
                        ? 2131886805
                        : 2131886804));
            }
            break;
        case KEY_SELECT_ALERTS_LEVELS:
            CharSequence summary =
                SettingsSummaries.buildListSummary(Settings.this, true, true);
            findPreference(key).setSummary(summary);
            break;
        case KEY_ALERT_SELECT_TTS_ENGINE:
            TtsEngine engine = Settings.getAlertVoiceTtsEngine(Settings.this);
            if (engine != null)
            {
                findPreference(key).setSummary(engine.label);
            }
            else
            {
                // Shown when no engine is saved or the lookup finds none.
                findPreference(key).setSummary(2131886793);
            }
            break;
        case KEY_OPEN_AUTOMATICALLY:
            summary = SettingsSummaries.buildInfoHtml(Settings.this);
            findPreference(key).setSummary(summary);
            break;
        case KEY_ALERT_ADDITIONAL_SETTINGS:
            summary = SettingsSummaries.buildSettingsSummary(Settings.this);
            findPreference(key).setSummary(summary);
            break;
        case KEY_CLOSE_WHEN_UNPLUGGING:
            summary = SettingsSummaries.getSelectedLabel(Settings.this);
            findPreference(key).setSummary(summary);
            break;
        case KEY_CALIBRATE:
            summary = SettingsSummaries.buildChargerSummary(Settings.this);
            findPreference(key).setSummary(summary);
            break;
        case KEY_ALERT_NIGHT_SILENCE:
            summary = SettingsSummaries.buildScheduleSummary(Settings.this);
            findPreference(key).setSummary(summary);
            break;
        case KEY_ALERT_SILENCE_TIME_FROM:
            findPreference(key).setSummary(
                SettingsSummaries.formatTime(getSilenceTime(Settings.this, SilenceBound.FROM)));
            break;
        case KEY_ALERT_SILENCE_TIME_TO:
            findPreference(key).setSummary(
                SettingsSummaries.formatTime(getSilenceTime(Settings.this, SilenceBound.TO)));
            break;
        case KEY_ALERT_SELECT_SOUND:
            summary = SettingsSummaries.buildSoundSummary(Settings.this);
            findPreference(key).setSummary(summary);
            break;
        case KEY_ALERT_VOICE_TEXT:
            String text = Settings.getAlertVoiceText(Settings.this);
            String formatted = BatteryAlertPlayer.formatBatteryLevel(Settings.this, text, 50);
            // ListPreference passes its summary through String.format, so a literal percent sign
            // is doubled to survive. For example, "50%" becomes "50%%".
            findPreference(key).setSummary(formatted.replace("%", "%%"));
            break;
        case KEY_ALERT_DEFAULT_SOUND:
            // Each sound entry gets the label and icon for its own mode (0 default, 1 ringtone, 2
            // notification, 4 alarm), the same codes used by getSelectedAlertSound.
            summary = SettingsSummaries.getRingtoneLabel(Settings.this, 0);
            final int resIcon = SettingsSummaries.getIconForMode(Settings.this, 0);
            findPreference(key).setSummary(summary);
            findPreference(key).setIcon(resIcon);
            break;
        case KEY_ALERT_SELECT_SOUND_RINGTONE:
            summary = SettingsSummaries.getRingtoneLabel(Settings.this, 1);
            final int resIcon1 = SettingsSummaries.getIconForMode(Settings.this, 1);
            findPreference(key).setSummary(summary);
            findPreference(key).setIcon(resIcon1);
            break;
        case KEY_ALERT_SELECT_SOUND_NOTIFICATION:
            summary = SettingsSummaries.getRingtoneLabel(Settings.this, 2);
            final int resIcon2 = SettingsSummaries.getIconForMode(Settings.this, 2);
            findPreference(key).setSummary(summary);
            findPreference(key).setIcon(resIcon2);
            break;
        case KEY_ALERT_SELECT_SOUND_ALARM:
            summary = SettingsSummaries.getRingtoneLabel(Settings.this, 4);
            final int resIcon3 = SettingsSummaries.getIconForMode(Settings.this, 4);
            findPreference(key).setSummary(summary);
            findPreference(key).setIcon(resIcon3);
            break;
        case KEY_CHARGE_ALERTS:
            final CharSequence levels = SettingsSummaries.buildListSummary(Settings.this, true, false);
            final CharSequence status = SettingsSummaries.buildStatusSummary(Settings.this);
            final CharSequence settings = SettingsSummaries.buildSettingsSummary(Settings.this);
            // With any alert on, the summary shows the levels, then the status, then the
            // additional settings on their own line when they are non-null. With none on, only the
            // levels line shows.
            if (hasChargeOrDischargeAlerts(Settings.this))
            {
                CharSequence settingsLine =
                    settings != null ? TextUtils.concat("\n", settings) : "";
                findPreference(key).setSummary(
                    TextUtils.concat(levels, "\n", status, settingsLine));
            }
            else
            {
                findPreference(key).setSummary(levels);
            }
            break;
        }

        notifyAdaptersChanged(getPreferenceScreen());
    }

    /**
     * Walks the group tree recursively. Each nested PreferenceScreen has its own root adapter,
     * which must be told separately to redraw.
     */
    private void notifyAdaptersChanged(PreferenceGroup group)
    {
        if (group instanceof PreferenceScreen)
            ((BaseAdapter) ((PreferenceScreen) group).getRootAdapter()).notifyDataSetChanged();

        for (int i = 0; i < group.getPreferenceCount(); i++)
        {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup)
                notifyAdaptersChanged((PreferenceGroup) p);
        }
    }

    /**
     * Converts an older boolean into one of two string labels. true selects the first label; false
     * or a missing key selects the second. The label is stored as a string, so
     * getCloseWhenUnpluggingSetting can read it afterwards.
     */
    public static String resetCloseWhenUnplugging(Context context)
    {
        try
        {
            // If the key already holds a string, getBoolean throws, and null is returned without
            // writing anything.
            boolean isOpenAutomatically =
                getPreferences(context).getBoolean(KEY_CLOSE_WHEN_UNPLUGGING, false);
            SharedPreferences.Editor prefs = getPreferences(context).edit();
            prefs.remove(KEY_CLOSE_WHEN_UNPLUGGING);
            String result = context.getString(isOpenAutomatically ? 2131886250 : 2131886251);
            prefs.putString(KEY_CLOSE_WHEN_UNPLUGGING, result);
            prefs.commit();
            return result;
        }
        catch (ClassCastException e)
        {
            return null;
        }
    }

    /**
     * Full refresh used at creation and after a voice is confirmed. It includes the level list,
     * sound entries and TTS engine.
     */
    private void refreshAllAlertSummaries()
    {
        refreshPreferenceSummary(KEY_SELECT_ALERTS_LEVELS);
        refreshPreferenceSummary(KEY_ALERT_ADDITIONAL_SETTINGS);
        refreshPreferenceSummary(KEY_CHARGE_ALERTS);
        refreshPreferenceSummary(KEY_ALERT_NIGHT_SILENCE);
        refreshSoundSummaries();
        refreshPreferenceSummary(KEY_ALERT_SELECT_TTS_ENGINE);
    }

    /**
     * Smaller set for the silence and respect keys: the schedule, both times and the two summaries
     * that include those settings.
     */
    private void refreshAlertSummaries()
    {
        refreshPreferenceSummary(KEY_ALERT_NIGHT_SILENCE);
        refreshPreferenceSummary(KEY_ALERT_SILENCE_TIME_FROM);
        refreshPreferenceSummary(KEY_ALERT_SILENCE_TIME_TO);
        refreshPreferenceSummary(KEY_ALERT_ADDITIONAL_SETTINGS);
        refreshPreferenceSummary(KEY_CHARGE_ALERTS);
    }

    /**
     * Fills the levels screen with an info entry, a level entry and 20 level toggles, from 100
     * down to 5 in steps of 5.
     */
    private void addLevelPreferences()
    {
        PreferenceScreen prefs = (PreferenceScreen) findPreference(KEY_SELECT_ALERTS_LEVELS);
        prefs.addPreference(new ChargeInfoPreference(this));
        prefs.addPreference(new ChargeLevelPreference(this));
        for (int level = 100; level >= 5; level -= 5)
            prefs.addPreference(new AlertLevelPreference(this, level));
    }

    /**
     * Refreshes the overall sound summary and the label and icon of each of the four sound modes.
     */
    private void refreshSoundSummaries()
    {
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND);
        refreshPreferenceSummary(KEY_ALERT_DEFAULT_SOUND);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND_RINGTONE);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND_NOTIFICATION);
        refreshPreferenceSummary(KEY_ALERT_SELECT_SOUND_ALARM);
    }

    /**
     * Choosing a sound needs sound alerts, choosing an engine needs voice alerts, and the volume
     * needs either one.
     */
    private void updateAlertEnabledStates()
    {
        findPreference(KEY_ALERT_SELECT_SOUND).setEnabled(isAlertBySound(this));
        findPreference(KEY_ALERT_SELECT_TTS_ENGINE).setEnabled(isAlertByVoice(this));
        findPreference(KEY_ALERT_VOLUME).setEnabled(isAlertBySound(this) || isAlertByVoice(this));
    }

    private void initVolumePreference()
    {
        // The slider runs from 0 to 100, starts at the saved volume, and saves each move through
        // volumeSeekBarListener.
        final SeekBarPreference volumePreference =
            (SeekBarPreference) findPreference(KEY_ALERT_VOLUME);
        volumePreference.setMax(Settings.getMaxAlertVolume());
        volumePreference.setProgress(Settings.getAlertVolume(this));
        volumePreference.setOnSeekBarChangeListener(volumeSeekBarListener);
    }

    /**
     * The positive button opens the system access screen. The negative button keeps both respect
     * flags on.
     */
    private void showDndPermissionDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(
            getString(2131886128, AppContext.getInstance().getAppName()));
        dialogBuilder.setPositiveButton(2131886127,
            (dialog, id) -> openDndAccessSettings(dialog, id));
        dialogBuilder.setNegativeButton(2131886210,
            (dialog, id) -> onDndPermissionDenied(dialog, id));
        dialogBuilder.create().show();
    }

    /**
     * Uses the application-wide context, so it can run statically. A missing manager counts as no
     * access.
     */
    static public boolean hasDoNotDisturbAccess()
    {
        NotificationManager notificationManager = (NotificationManager)
                AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * Respecting silent mode implies respecting DND, so the DND box is checked and locked. When
     * silent mode is not respected, the box is only unlocked and keeps its current state.
     */
    private void updateDndCheckboxState()
    {
        final CheckBoxPreferenceLongText respectDndPreference =
            (CheckBoxPreferenceLongText) findPreference(KEY_ALERT_RESPECT_DND_MODE);
        if (respectDndPreference != null)
        {
            if (isRespectSilentMode(this))
            {
                respectDndPreference.setChecked(true);
                respectDndPreference.setEnabled(false);
            }
            else
            {
                respectDndPreference.setEnabled(true);
            }
        }
    }

    /**
     * True when any of the three connection types is set to open the app.
     */
    public static boolean isAnyOpenWhenConnecting(final Context context)
    {
        return isOpenWhenConnectingAc(context) || isOpenWhenConnectingUsb(context)
            || isOpenWhenConnectingWireless(context);
    }

    /**
     * Click listener for the TTS engine entry; it opens the voice picker dialog.
     */
    private final Preference.OnPreferenceClickListener voiceClickListener = preference -> showVoicePicker(preference);

    /**
     * Lists the installed engines as single-choice items, preselects the saved engine by package
     * name, and returns true so the click counts as handled.
     */
    private boolean showVoicePicker(Preference preference)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a voice");

        int defaultIndex = 0;
        TtsEngine ttsEngine = Settings.getAlertVoiceTtsEngine(this);
        List listItems = new ArrayList();
        List<TtsEngine> engines =
            TtsEngineLookup.INSTANCE.listEngines(this);
        for (int i = 0; i < engines.size(); i++)
        {
            TtsEngine engine = engines.get(i);
            if (engine != null)
            {
                if (ttsEngine != null && ttsEngine.packageName.equals(engine.packageName))
                {
                    defaultIndex = i;
                }
                listItems.add(engine.label);
            }
        }

        // Reset for each dialog, so confirming without a tap keeps the preselected engine.
        selectedVoiceIndex = defaultIndex;
        builder.setSingleChoiceItems((String[]) listItems.toArray(new String[0]), defaultIndex, (dialog, index) -> onVoiceItemSelected(
                engines, dialog, index));
        builder.setPositiveButton(2131886584,
            (dialog, whichButton) -> onVoiceConfirmed(engines, dialog, whichButton));
        // Cancel closes without saving. Samples spoken while browsing do not change the setting.
        builder.setNegativeButton(2131886232, null);
        builder.create().show();

        return true;
    }

    /**
     * Each tap remembers the index and previews that engine by speaking a sample.
     */
    private void onVoiceItemSelected(List<TtsEngine> names, DialogInterface dialogInterface, int itemPosition)
    {
        selectedVoiceIndex = itemPosition;
        speakVoiceSample(names.get(itemPosition));
    }

    private void speakVoiceSample(TtsEngine engine)
    {
        new BatteryAlertPlayer(this, 50).applySpeechAlert(engine);
    }

    private void onVoiceConfirmed(List<TtsEngine> names, DialogInterface dialogInterface, int dialogButton)
    {
        // Saves the last tapped or preselected engine, then refreshes the summaries, which include
        // the engine's label.
        TtsEngine engine = names.get(selectedVoiceIndex);
        setAlertVoiceTtsEngine(this, engine);
        refreshAllAlertSummaries();
    }

    /**
     * Values that are not strings are ignored. Returning true also lets the preference store the
     * new value itself.
     */
    private boolean onVoiceTextChanged(Preference sender, Object newValue)
    {
        String text = newValue instanceof String ? (String) newValue : null;
        if (text != null)
        {
            setAlertVoiceText(this, text);
            refreshPreferenceSummary(KEY_ALERT_VOICE_TEXT);
        }
        return true;
    }

    /**
     * Declining access keeps alerts quiet in silent and DND mode by turning both respect flags
     * back on.
     */
    private void onDndPermissionDenied(DialogInterface dialogInterface, int button)
    {
        showSettingsSavedMessage();
        setDndAndSilentChecked();
    }

    private void openDndAccessSettings(DialogInterface dialogInterface, int button)
    {
        // The user returns through onActivityResult under REQUEST_DND_ACCESS.
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        startActivityForResult(intent, REQUEST_DND_ACCESS);
    }

    /**
     * Request code that identifies the return from the access settings screen.
     */
    private static final int REQUEST_DND_ACCESS = 2024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The outcome is judged by querying access again; resultCode is not used.
        if (requestCode == REQUEST_DND_ACCESS)
        {
            if (hasDoNotDisturbAccess())
            {
                showPermissionGrantedMessage();
            }
            else
            {
                // Permission still not granted
                showSettingsSavedMessage();
                setDndAndSilentChecked();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPermissionGrantedMessage()
    {
        // Joins two message strings with a blank line between them.
        String message = getString(2131886129)
                + "\n\n" + getString(2131886134);
        Tools.showMessage(this, message);
    }

    private void showSettingsSavedMessage()
    {
        Tools.showMessage(this, getString(2131886130));
    }

    private void showTimePicker(SilenceBound selectedSilenceBound)
    {
        long silenceTime = getSilenceTime(this, selectedSilenceBound);
        // Splits the stored time into hour and minute. 82800000 gives 23 and 0; 27000000 gives 7
        // and 30.
        int hours = (int) (silenceTime / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int) ((silenceTime % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
        // Stored before the dialog shows, so the time listener writes to this bound.
        this.selectedSilenceBound = selectedSilenceBound;
        TimePickerDialog dialog =
            new TimePickerDialog(this, silenceTimeSetListener, hours, minutes, Tools.is24HourFormat());
        dialog.show();
    }

    /**
     * Checking the boxes writes true to both keys, which fires onSharedPreferenceChanged again.
     * Since both flags are then on, no access dialog follows.
     */
    private void setDndAndSilentChecked()
    {
        final CheckBoxPreferenceLongText respectDndPreference = (CheckBoxPreferenceLongText) findPreference(KEY_ALERT_RESPECT_DND_MODE);
        final CheckBoxPreferenceLongText respectSilentPreference = (CheckBoxPreferenceLongText) findPreference(KEY_ALERT_RESPECT_SILENT_MODE);
        if (respectDndPreference != null)
            respectDndPreference.setChecked(true);
        if (respectSilentPreference != null)
            respectSilentPreference.setChecked(true);
    }

    /**
     * Selects the start or the end of the silence window in getSilenceTime, setSilenceTime and the
     * time picker.
     */
    public enum SilenceBound
    {
        FROM, TO
    }
}
