/*
 * Turns the device's ringer mode and Do Not Disturb state, together with the app's respect
 * settings, into an AlertMode that says whether to play sound, vibrate, mute and notify.
 * RingerMode.currentRingerMode and DndRespect.currentDndRespect read the current state.
 * resolveAlertMode then maps that pair to one of the AlertMode factory presets.
 */
package app.alert;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Resolves the current system ringer mode and DND state into a distinct set of
 * alert actions (sound, vibrate, notify, or silent).
 */
public abstract class RingerPolicy
{
  public enum RingerMode
  {
    SILENT,
    SILENT_AND_DND,
    VIBRATE,
    VIBRATE_AND_DND,
    NORMAL,
    NORMAL_AND_DND;

    public static RingerMode currentRingerMode(Context c)
    {
      AudioManager audioManager =
          (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
      // Without an AudioManager the ringer is treated as normal. An unrecognised mode value also
      // ends as NORMAL, which drops the DND flag.
      int mode = audioManager != null ? audioManager.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
      boolean dndEnabled = isDoNotDisturbOn(c);

      switch (mode)
      {
        case AudioManager.RINGER_MODE_SILENT ->
        {
          return dndEnabled ? SILENT_AND_DND : SILENT;
        }
        case AudioManager.RINGER_MODE_VIBRATE ->
        {
          return dndEnabled ? VIBRATE_AND_DND : VIBRATE;
        }
        case AudioManager.RINGER_MODE_NORMAL ->
        {
          return dndEnabled ? NORMAL_AND_DND : NORMAL;
        }
      }
      return NORMAL;
    }

  }

  public enum DndRespect
  {
    NO_RESPECT,
    RESPECT_DND_ONLY,
    RESPECT_BOTH;

    public static DndRespect currentDndRespect(Context c)
    {
      DndRespect dndRespect;
      // Respecting silent mode takes precedence and implies respecting DND too, so the DND setting
      // is read only when silent-mode respect is off.
      if (ch.garmevio.battery.core.settings.Settings.isRespectSilentMode(c))
      {
        dndRespect = RESPECT_BOTH;
      } else if (ch.garmevio.battery.core.settings.Settings.isRespectDndMode(c))
      {
        dndRespect = RESPECT_DND_ONLY;
      } else
      {
        dndRespect = NO_RESPECT;
      }
      return dndRespect;
    }

  }

  // Flags describing how an alert is delivered.
  public static class AlertMode
  {
    /**
     * All flags default to false, so a plain new AlertMode has the same flags as silent().
     */
    public boolean playSound = false;
    public boolean muted = false;
    public boolean vibrates = false;
    public boolean showNotification = false;

    public static AlertMode vibrateOnly()
    {
      AlertMode vibrateOnly = new AlertMode();
      vibrateOnly.playSound = false;
      vibrateOnly.muted = false;
      vibrateOnly.vibrates = true;
      vibrateOnly.showNotification = true;
      return vibrateOnly;
    }

    public static AlertMode mutedWithNotify()
    {
      AlertMode silentWithNotify = new AlertMode();
      silentWithNotify.playSound = false;
      silentWithNotify.muted = true;
      silentWithNotify.vibrates = false;
      silentWithNotify.showNotification = true;

      return silentWithNotify;
    }

    public static AlertMode soundWithNotify()
    {
      AlertMode soundWithNotify = new AlertMode();
      soundWithNotify.playSound = true;
      soundWithNotify.muted = false;
      soundWithNotify.vibrates = false;
      soundWithNotify.showNotification = true;
      return soundWithNotify;
    }

    public static AlertMode silent()
    {
      AlertMode silentWithNotify = new AlertMode();
      silentWithNotify.playSound = false;
      silentWithNotify.muted = false;
      silentWithNotify.vibrates = false;
      silentWithNotify.showNotification = false;
      return silentWithNotify;
    }

    public static AlertMode notifyOnly() {
      AlertMode m = new AlertMode();
      m.playSound = false;
      m.muted = false;
      m.vibrates = false;
      m.showNotification = true;
      return m;
    }

    /**
     * Counts as active when sound, mute or vibration is set. A notification alone does not count,
     * so notifyOnly() and silent() are both inactive.
     */
    public boolean isActive() {
      return playSound || muted || vibrates;
    }

  }

  /*
   * Is Do Not Disturb (zen mode) on?
   */
  static boolean isDoNotDisturbOn(Context c)
  {
    return readZenMode(c);
  }

  public static AlertMode resolveAlertMode(RingerMode mode, DndRespect dndRespect)
  {
    // Missing inputs fall back to the fullest alert: sound with a notification.
    if (mode == null || dndRespect == null) {
      return AlertMode.soundWithNotify();
    }

    switch ((mode))
    {
      case SILENT:
      {
        // Every inner switch returns for all three DndRespect values, so control never falls
        // through into the next outer case.
        switch (dndRespect)
        {
          case NO_RESPECT, RESPECT_DND_ONLY:
            return AlertMode.mutedWithNotify();
          case RESPECT_BOTH:
            return AlertMode.silent();
        }
      }
      // Any ringer mode combined with DND gives vibration plus a notification when DND is not
      // respected, and a fully silent alert when it is.
      case SILENT_AND_DND:
      {
        switch (dndRespect)
        {
          case NO_RESPECT:
            return AlertMode.vibrateOnly();
          case RESPECT_DND_ONLY, RESPECT_BOTH:
            return AlertMode.silent();
        }
      }
      case VIBRATE:
      {
        // In plain vibrate mode only RESPECT_BOTH changes the result, to a notification without
        // sound or vibration. For example, VIBRATE with NO_RESPECT yields mutedWithNotify.
        switch (dndRespect)
        {
          case NO_RESPECT, RESPECT_DND_ONLY:
            return AlertMode.mutedWithNotify();
          case RESPECT_BOTH:
            return AlertMode.notifyOnly();
        }
      }
      case VIBRATE_AND_DND:
      {
        switch (dndRespect)
        {
          case NO_RESPECT:
            return AlertMode.vibrateOnly();
          case RESPECT_DND_ONLY, RESPECT_BOTH:
            return AlertMode.silent();
        }
      }
      case NORMAL_AND_DND:
      {
        switch (dndRespect)
        {
          case NO_RESPECT:
            return AlertMode.vibrateOnly();
          case RESPECT_DND_ONLY, RESPECT_BOTH:
            return AlertMode.silent();
        }
      }
      case NORMAL:
        return AlertMode.soundWithNotify();
    }
    return AlertMode.soundWithNotify();
  }


  private static boolean readZenMode(Context context) {
    try {
      // A zen_mode value of 0 means off and any other value means some DND mode is on; a missing
      // setting counts as off.
      return Settings.Global.getInt(context.getContentResolver(), "zen_mode") != 0;
    } catch (Settings.SettingNotFoundException e) {

      return false;
    }
  }


}
