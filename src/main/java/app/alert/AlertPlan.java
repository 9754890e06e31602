/*
 * Holds which alert channels to use for one battery alert, built either from the user's settings
 * or from two fixed presets; BatteryAlertPlayer reads these flags to choose toasts, sound, speech
 * and vibration.
 */
package app.alert;

import android.content.Context;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import app.alert.TtsEngineLookup.TtsEngine;

public class AlertPlan {
    public boolean soundEnabled;
    public boolean speechEnabled;
    public TtsEngine speechOptions;
    public boolean vibrateEnabled;
    public boolean silent;

    public static AlertPlan fromSettings(Context context, int batteryLevel) {
        // Sound, speech and vibration are allowed outside a call, or during a call once the level
        // is 10 or below; for example level 8 in a call still alerts, level 50 does not.
        boolean allow = batteryLevel <= 10 || !Tools.isInCall(context);

        AlertPlan plan = new AlertPlan();
        plan.soundEnabled = allow && Settings.isAlertBySound(context);
        plan.speechEnabled = allow && Settings.isAlertByVoice(context);
        plan.speechOptions = Settings.getAlertVoiceTtsEngine(context);
        plan.vibrateEnabled = allow && Settings.isAlertByVibration(context);
        // A plan without speech is marked silent, which makes the player show a text toast.
        plan.silent = !plan.speechEnabled;
        return plan;
    }

    public static AlertPlan defaultPlan() {
        AlertPlan plan = new AlertPlan();
        plan.soundEnabled = true;
        plan.speechEnabled = false;
        plan.speechOptions = null;
        plan.vibrateEnabled = false;
        plan.silent = false;
        return plan;
    }

    public static AlertPlan speechPlan(TtsEngine options) {
        AlertPlan plan = new AlertPlan();
        plan.soundEnabled = false;
        plan.speechEnabled = true;
        plan.speechOptions = options;
        plan.vibrateEnabled = false;
        plan.silent = false;
        return plan;
    }
}
