/*
 * Plays one battery-level alert through toasts, a sound file, text-to-speech or a bundled spoken
 * sample, and vibration, according to an AlertPlan and the current ringer and do-not-disturb
 * policy. Speech is asynchronous: a TextToSpeech engine is created, and its init listener either
 * posts a delayed message to speakHandler or falls back to soundHandler, which plays a
 * charge_level sample. Fields such as streamType, useLongDelay and tts carry state from the call
 * that starts speech into these callbacks, and ringerVolume is filled during playback for logging.
 */
package app.alert;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.alert.TtsEngineLookup.TtsEngine;
import app.metrics.ActivityLog;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import analytics.AnalyticsTracker;

import ch.garmevio.common.tools.ThreadUtils;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BatteryAlertPlayer {
    private Context context;
    private int batteryLevel;
    private TextToSpeech tts;
    private Bundle ttsParams = new Bundle();
    /**
     * Records which path the last speech initialisation took, with the engine name and setLanguage
     * result when available.
     */
    public static String lastStatus = "";
    private float volume;
    private boolean useLongDelay = true;
    /**
     * Stream type of the current speech request, stored by speak2 so init fallbacks play the
     * sample on the same stream.
     */
    private int streamType = 0;
    /**
     * Volume scale times the stream's current volume, set when a sound starts and passed to the
     * activity log.
     */
    private float ringerVolume;

    private final TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // Delay before speaking or before the fallback sample: 2000 ms, or 400 ms when a
            // package engine was chosen with sound disabled, since only that branch of speak2
            // changes useLongDelay.
            int delay = useLongDelay ? 2000 : 400;
            if (status == TextToSpeech.SUCCESS) {
                int langAvailable = tts.isLanguageAvailable(Locale.getDefault());
                String defaultEngine = tts.getDefaultEngine();
                if (defaultEngine == null)
                    defaultEngine = "null";
                // Only a supported language is spoken; otherwise, and when initialisation fails,
                // the engine is shut down and the bundled sample plays with the error flag set.
                if (langAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                        langAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE ||
                        langAvailable == TextToSpeech.LANG_AVAILABLE) {
                    try {
                        // The setLanguage result is kept only for lastStatus; any exception here
                        // falls back to the bundled sample.
                        int speak = tts.setLanguage(Locale.getDefault());
                        sendSpeechMessage(batteryLevel, delay);
                        lastStatus = "speakTTS," + defaultEngine + "," + speak;
                    } catch (Exception e) {
                        tts.shutdown();
                        scheduleSound(batteryLevel, true, streamType, delay);
                        lastStatus = "speakTTS_Exception," + defaultEngine;
                    }
                } else {
                    tts.shutdown();
                    scheduleSound(batteryLevel, true, streamType, delay);
                    lastStatus = "speakOwnSample_1";
                }
            } else {
                if (tts != null)
                    tts.shutdown();
                lastStatus = "speakOwnSample_2";
                scheduleSound(batteryLevel, true, streamType, delay);
            }
        }
    };

    private final UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            // Releases the engine once the utterance finishes, so each engine created by speak2 is
            // shut down after its one message.
            tts.shutdown();
        }

        @Override
        public void onError(String utteranceId) {

        }
    };

    /**
     * Bound to the looper of the thread that constructs the player; arg1 carries the battery
     * level.
     */
    private final Handler speakHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int level = msg.arg1;

            String message;
            // A full battery uses a fixed phrase; any other level is formatted with the user's
            // chosen template through formatBatteryLevel.
            if (level == 100) {
                message = context.getString(R.string.battery_full);
            } else {
                final String template = Settings.getAlertVoiceText(context);
                message = formatBatteryLevel(context, template, level);
            }
            tts.setOnUtteranceProgressListener(utteranceListener);
            // QUEUE_FLUSH drops anything the engine still had queued; ttsParams supplies the
            // stream type and volume set in speak2.
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, ttsParams, ThreadUtils.nextUtteranceId());
        }
    };

    private final Handler soundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int level = msg.arg1;
            // obj holds the Boolean put there by scheduleSound; a missing or non-Boolean value
            // counts as a user-chosen sample.
            boolean byError = (msg.obj instanceof Boolean) ? (boolean) msg.obj : false;
            playChargeSample(level, byError, msg.arg2);
        }
    };

    private void showInfoToast() {
        Tools.showLongToast(context.getString(R.string.info_text2));
    }

    public BatteryAlertPlayer(Context context, int batteryLevel) {
        this.context = context;
        this.batteryLevel = batteryLevel;
        this.volume = computeVolumeScale(context);
    }

    private void playNormalAlert(boolean soundEnabled, boolean speechEnabled, TtsEngine speechOptions) {
        int streamType = 5;
        if (soundEnabled)
            playDefaultSound(streamType);
        if (speechEnabled)
            speak2(speechOptions, soundEnabled, streamType);
    }

    private void playRingerAlert(boolean soundEnabled, boolean speechEnabled, TtsEngine speechOptions, int streamType) {
        // Without do-not-disturb access nothing plays in this path.
        if (Settings.hasDoNotDisturbAccess()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The ringer mode is saved, forced to normal, and restored 7 seconds later on the
                // main looper; the sound and speech are only started, not finished, before that
                // delay begins.
                int ringerMode = audioManager.getRingerMode();
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                ringerVolume = volume * audioManager.getStreamVolume(streamType);

                if (soundEnabled)
                    playDefaultSound(streamType);
                if (speechEnabled)
                    speak2(speechOptions, soundEnabled, streamType);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setRingerMode(ringerMode);
                    }
                }, TimeUnit.SECONDS.toMillis(7));
            }
        }
    }

    private void playDefaultSound(int streamType) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            String sound = Settings.getSelectedAlertSound(context);
            if (sound == null)
                sound = "android.resource://" + context.getPackageName() + "/" + R.raw.beep;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Below Android 13 a custom sound on external storage needs the read permission
                if (sound.matches(".*?external.*") && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The player must be released on this early return, as no completion listener
                    // has been set yet.
                    mediaPlayer.release();
                    return;
                }
            }

            // A seek completion stops playback and completion releases the player, so a started
            // player frees itself.
            mediaPlayer.setOnSeekCompleteListener(MediaPlayer::stop);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setVolume(this.volume, this.volume);
            mediaPlayer.setDataSource(context, Uri.parse(sound));
            mediaPlayer.prepare();
            mediaPlayer.start();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ringerVolume = volume * audioManager.getStreamVolume(streamType);
        } catch (IOException e) {
            mediaPlayer.release();
            ActivityLog.INSTANCE.logAudioAlert(batteryLevel, false, "EX", 0);
        }
    }

    private void showDefaultToast() {
        final String message = BatteryAlertPlayer.formatBatteryLevel(context, "default", batteryLevel);
        Tools.showLongToast(message);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(1000);
    }

    private void speak2(TtsEngine options, boolean soundEnabled, int streamType) {
        this.streamType = streamType;
        ttsParams.putInt("streamType", streamType);
        ttsParams.putFloat("volume", volume);
        // The default engine and package engines both go through initListener; the own choice
        // skips TTS and schedules the bundled sample with the error flag cleared, after 2000 ms if
        // a sound is also playing, else 400 ms.
        if (options.isDefault()) {
            tts = new TextToSpeech(context, initListener);
        } else if (options.isOwn()) {
            scheduleSound(batteryLevel, false, streamType, soundEnabled ? 2000 : 400);
        } else {
            // Stored for initListener, which runs later and picks 2000 or 400 ms from it.
            useLongDelay = soundEnabled;
            tts = new TextToSpeech(context, initListener, options.packageName);
        }
    }

    private void applyAlertPlan(AlertPlan plan) {
        RingerPolicy.RingerMode ringerMode = RingerPolicy.RingerMode.currentRingerMode(context);
        RingerPolicy.DndRespect dndState = RingerPolicy.DndRespect.currentDndRespect(context);
        RingerPolicy.AlertMode alertMode = RingerPolicy.resolveAlertMode(ringerMode, dndState);
        // Speech requested while the resolved alert mode is inactive counts as silenced; it adds
        // an info toast to the default toast.
        boolean silent = plan.speechEnabled && !alertMode.isActive();

        if (plan.silent || silent) {
            showDefaultToast();
            ActivityLog.INSTANCE.logAudioAlert(batteryLevel, false, "TOAST1", 0);
        }

        if (silent) {
            showInfoToast();
            ActivityLog.INSTANCE.logAudioAlert(batteryLevel, false, "TOAST2", 0);
        }

        // The mode flags are checked independently, so more than one playback path can run for one
        // alert, each logged with its own marker.
        if (alertMode.playSound) {
            playNormalAlert(plan.soundEnabled, plan.speechEnabled, plan.speechOptions);
            ActivityLog.INSTANCE.logAudioAlert(batteryLevel, false, "NORMAL", ringerVolume);
        }

        if (alertMode.muted) {
            playRingerAlert(plan.soundEnabled, plan.speechEnabled, plan.speechOptions, AudioManager.STREAM_NOTIFICATION);
            ActivityLog.INSTANCE.logAudioAlert(batteryLevel, false, "TRK", ringerVolume);
        }

        if (alertMode.vibrates) {
            playRingerAlert(plan.soundEnabled, plan.speechEnabled, plan.speechOptions, AudioManager.STREAM_NOTIFICATION);
            ActivityLog.INSTANCE.logAudioAlert(batteryLevel, false, "TRK", ringerVolume);
        }

        // Vibration needs both the plan's vibrate flag and a mode that shows notifications.
        if (alertMode.showNotification && plan.vibrateEnabled) {
            vibrate();
        }
    }

    public static String formatBatteryLevel(Context context, String templateName, int batteryLevel) {
        // A null template is treated as an empty name and reaches the default branch; for level
        // 42, number gives 42, percents gives 42%, and anything else puts 42 in place of #1 in
        // battery_text.
        templateName = (templateName != null) ? templateName : "";
        switch (templateName) {
            case "number":
                return "" + batteryLevel;
            case "percents":
                return batteryLevel + "%";
            default:
                return context.getString(R.string.battery_text).replace("#1", "" + batteryLevel);
        }
    }

    private float computeVolumeScale(Context context) {
        float maxVolume = Settings.getMaxAlertVolume();
        int currentVolume = Settings.getAlertVolume(context);
        // Scales logarithmically between the configured and maximum volume: with a maximum of 10
        // and a setting of 5, 1 - ln 5 / ln 10 gives about 0.30; a setting of 0 gives 0, and 9
        // gives 1, as does the maximum itself.
        return currentVolume == maxVolume ? 1 : 1 - (float) (Math.log(maxVolume - currentVolume) / Math.log(maxVolume));
    }

    /**
     * Posts a delayed message to soundHandler; arg1 is the level, obj the boxed error flag and
     * arg2 the stream type.
     */
    private void scheduleSound(int batteryLevel, boolean b, int streamType, long delayTime) {
        Message message = soundHandler.obtainMessage();
        message.arg1 = batteryLevel;
        message.obj = b;
        message.arg2 = streamType;
        soundHandler.sendMessageDelayed(message, delayTime);
    }

    private void playChargeSample(int chargeLevel, boolean isByError, int streamType) {
        // Looks up a raw resource named after the exact level, such as charge_level_85;
        // getIdentifier returns 0 when no such resource exists, which is logged as an absolute
        // failure.
        int id = context.getResources().getIdentifier("charge_level_" + chargeLevel, "raw", context.getPackageName());
        if (id != 0) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.setAudioStreamType(streamType);
                mediaPlayer.setVolume(this.volume, this.volume);
                mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + id));
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException ignore) {
                mediaPlayer.release();
            }
            if (isByError) {
                AnalyticsTracker.logEvent(context, "TextToSpeech.OwnSampleUsed.ByError", null);
            } else {
                AnalyticsTracker.logEvent(context, "TextToSpeech.OwnSampleUsed.ByUserSettings", null);
            }
        } else {
            AnalyticsTracker.logEvent(context, "TextToSpeech.AbsoluteFail", null);
        }
    }

    private void sendSpeechMessage(int batteryLevel, int delayTime) {
        Message message = speakHandler.obtainMessage();
        message.arg1 = batteryLevel;
        // The TTS usage event is logged when speech is scheduled, before it is spoken.
        speakHandler.sendMessageDelayed(message, delayTime);
        AnalyticsTracker.logEvent(context, "TextToSpeech.TTS_Used", null);
    }

    public void applyDefaultAlert() {
        applyAlertPlan(AlertPlan.defaultPlan());
    }

    /**
     * Speaks with the given engine choice and no sound or vibration, still subject to the ringer
     * and do-not-disturb policy.
     */
    public void applySpeechAlert(TtsEngine speechOptions) {
        applyAlertPlan(AlertPlan.speechPlan(speechOptions));
    }

    /**
     * Applies the plan built from the user's settings and the battery level given at construction.
     */
    public void applyCurrentAlert() {
        applyAlertPlan(AlertPlan.fromSettings(context, batteryLevel));
    }
}
