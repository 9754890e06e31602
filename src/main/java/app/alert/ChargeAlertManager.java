/*
 * Compares each new battery percentage with the last one seen and plays at most one alert when the
 * level crosses a configured charge or discharge threshold. The last value lives in the enum
 * singleton and is also saved to shared preferences, so it survives a process restart. A stored 0
 * means there was no earlier reading and suppresses alerts. Quiet-hours and headphone settings may
 * block an alert, in which case only a log entry is written.
 */
package app.alert;

import battery.BatteryEvent;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import base.AppContext;
import app.metrics.ActivityLog;

import ch.garmevio.battery.core.settings.Settings;

import java.util.Calendar;
import java.util.List;

/**
 * Triggers the configured alert when the battery level crosses a charge or discharge alert level.
 */

public enum ChargeAlertManager
{
  INSTANCE;

  /**
   * Percent from the previous battery event; it stays 0 until the first event is handled.
   */
  private int previousChargeValue;

  ChargeAlertManager()
  {
    SharedPreferences sp = AppContext.getInstance().getSharedPreferences("ChargeAlertsSharedPreferences", Context.MODE_PRIVATE);
    previousChargeValue = sp.getInt("PrevChargeValueInt", 0);
  }

  /**
   * Each check applies only when its setting is enabled, so with both settings off the alert is
   * always allowed.
   */
  private boolean isAlertAllowed(Context c) {
    boolean nightSilenceBlockOk = true;
    boolean headphonesSilenceBlockOk = true;

    if (Settings.isAlertNightSilence(c))
      nightSilenceBlockOk = !isWithinQuietHours(c);

    if (Settings.isAlertHeadphonesSilence(c))
      headphonesSilenceBlockOk = !isAudioRouteActive(c);

    return nightSilenceBlockOk && headphonesSilenceBlockOk;
  }

  private void alertOnRise(Context context, int chargeValue)
  {
    List<Integer> levels = Settings.getChargeAlertLevels(context);
    // Walks the list from its end and alerts for the first level crossed, then returns, so a jump
    // over several levels yields one alert. Example: levels [20, 50, 80], previous 45, new 82;
    // index 2 matches 80 first, and 50 is skipped.
    for(int i = levels.size()-1; i >= 0; i--)
      if ((chargeValue >= levels.get(i)) && (previousChargeValue < levels.get(i) && 0 != previousChargeValue))
      {
        if(isAlertAllowed(context)) {
          new BatteryAlertPlayer(context, levels.get(i)).applyCurrentAlert();
        } else {
          ActivityLog.INSTANCE.logAudioAlert(levels.get(i), true, "BLOCK", 0.0F);
        }
        return;
      }
  }

  private void alertOnFall(Context context, int chargeValue)
  {
    List<Integer> levels = Settings.getDischargeAlertLevels(context);
    // The same walk for falling levels. A level counts as crossed when the previous value was
    // above it and the new value is at or below it.
    for(int i = levels.size()-1; i >= 0; i--)
      if ((chargeValue <= levels.get(i)) && (previousChargeValue > levels.get(i) && 0 != previousChargeValue))
      {
        if(isAlertAllowed(context)) {
          new BatteryAlertPlayer(context, levels.get(i)).applyCurrentAlert();
        } else {
          ActivityLog.INSTANCE.logAudioAlert(levels.get(i), false, "BLOCK", 0.0F);
        }
        return;
      }
  }

  private boolean isAudioRouteActive(Context context)
  {
    try {
      AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (am != null) {
        return (am.isBluetoothA2dpOn() || am.isWiredHeadsetOn());
      }
    } catch (Exception e) {
      // ignore
    }
    return false;
  }

  private boolean isWithinQuietHours(Context c)
  {
    // The current time and the silence bounds are compared as milliseconds since midnight; seconds
    // are counted but milliseconds are not.
    long ONE_HOUR_MS = 60 * 60 * 1000;
    long ONE_MINUTE_MS = 60 * 1000;
    long ONE_SECOND_MS = 1000;

    Calendar rightNow = Calendar.getInstance();
    long now = ONE_HOUR_MS * rightNow.get(Calendar.HOUR_OF_DAY);
    now += ONE_MINUTE_MS * rightNow.get(Calendar.MINUTE);
    now += ONE_SECOND_MS * rightNow.get(Calendar.SECOND);

    long from = Settings.getSilenceTime(c, Settings.SilenceBound.FROM);
    long to = Settings.getSilenceTime(c, Settings.SilenceBound.TO);

    // When from is later than to, the window wraps midnight. With 22:00 (79,200,000) to 07:00
    // (25,200,000), a time of 23:00 gives 82,800,000 > from, so it is quiet. Both bounds are
    // exclusive.
    if (from < to) {
      return now > from && now < to;
    } else {
      return now > from || now < to;
    }
  }

  private void handleLevelChange(Context c, BatteryEvent event)
  {
    int levelValue = event.getPercent();

    // Rising alerts need a plugged-in power source, while falling alerts fire whether plugged in
    // or not. An unchanged level triggers neither.
    if (levelValue > previousChargeValue && event.getPlugged() != 0)
      alertOnRise(c, levelValue);
    if (levelValue < previousChargeValue)
      alertOnFall(c, levelValue);

    // The new value is stored only after the checks, so they compare against the prior reading.
    previousChargeValue = levelValue;

    SharedPreferences sp = AppContext.getInstance().getSharedPreferences("ChargeAlertsSharedPreferences", Context.MODE_PRIVATE);
    sp.edit().putInt("PrevChargeValueInt", previousChargeValue).apply();
  }

  public void onBatteryChanged( Context c, BatteryEvent event)
  {
    handleLevelChange(c, event);
  }

}
