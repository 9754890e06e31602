/*
 * Delivers one battery-level alert by toast, sound on the notification stream, spoken text and
 * vibration, choosing the channels from the alert settings and the current ringer mode. execute()
 * reads the three alert switches and then branches on the ringer mode: silent and vibrate modes
 * show a toast, plus a notice that sound was suppressed, while normal mode plays the sound and
 * either starts speech or shows the toast. Speech is asynchronous: executeVoice creates a
 * TextToSpeech engine, and its init listener either speaks the localized text or plays a bundled
 * recording for the level, then shuts the engine down. mLevel, set in the constructor, is the
 * level that every channel announces.
 */
package ch.garmevio.battery.core.widgets;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class ChargeAlertsExecutor {
	
	/**
	 * Language selectors for speakTTS; in this class only SPEAK_LOCAL is ever passed.
	 */
	private static final int SPEAK_LOCAL = 1;
	private static final int SPEAK_ENGLISH = 2;

	private Context mContext;
	private int mLevel;

	private TextToSpeech mTts;

	/**
	 * Filled by executeVoice before the engine is created and sent with each speak call; the
	 * stream key routes speech to the notification stream, and the utterance id is what lets the
	 * completion listener in speakTTS fire.
	 */
	private HashMap<String, String> mTtsParams = new HashMap<String, String>();
	/**
	 * Runs once the engine finishes initialising, which can be after execute() has returned, so it
	 * reads mTts and mLevel from the fields.
	 */
	private TextToSpeech.OnInitListener mOnInitListener = new TextToSpeech.OnInitListener() {
		// Speak
		@Override
		public void onInit(int status) {
			if ( status == TextToSpeech.SUCCESS ) {
				boolean isDefaultTTS_Google
					= "com.google.android.tts".equals( mTts.getDefaultEngine() );
				int languageAvailable
					= mTts.isLanguageAvailable( Locale.getDefault() );
				// For the "ru" language on the default engine named above, support is treated as
				// absent, so the recorded sample plays even if the engine reports the language as
				// available.
				if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage())
					&& isDefaultTTS_Google) {
					languageAvailable = TextToSpeech.LANG_NOT_SUPPORTED;
				}
				// Any of the three available results (language, country or variant) lets the
				// engine speak; missing data or no support falls to the recorded sample.
				switch ( languageAvailable ) {
				case TextToSpeech.LANG_AVAILABLE:
				case TextToSpeech.LANG_COUNTRY_AVAILABLE:
				case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
					mTts.setLanguage( Locale.getDefault() );
					speakTTS( mLevel, SPEAK_LOCAL );
					break;
				default:
					// Local language is not supported by TTS, play a prerecorded sample
					speakOwnSample( mLevel );
					// The engine is not used on this path, so it is shut down here; on the
					// speaking path shutdown happens in speakTTS, after the utterance or on error.
					mTts.shutdown();
					break;
				}
			} else {
				// Unable to initialize TTS, play a prerecorded sample
				speakOwnSample( mLevel );
				mTts.shutdown();
			}
		}
	};
	
	public ChargeAlertsExecutor(Context context, int level) {
		mContext = context;
		mLevel = level;
	}
	
	public void execute() {
		boolean sound = Settings.getAlertBySound(mContext);
		boolean voice = Settings.getAlertByVoice(mContext);
		boolean vibration = Settings.getAlertByVibration(mContext);
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// There is no default branch, so any other ringer mode value gives no alert at all.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			executeToast();
			if (sound || voice) {
				Tools.messageToastLong(mContext.getString(R.string.alert_sound_suppressed));
			}
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			executeToast();
			if (sound || voice) {
				Tools.messageToastLong(mContext.getString(R.string.alert_sound_suppressed));
			}
			if (vibration)
				executeVibration();
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if (sound)
				executeSound();
			// In normal mode the toast appears only when voice is off, because the spoken text
			// carries the same message.
			if (voice)
				executeVoice();
			else
				executeToast();
			if (vibration)
				executeVibration();
			break;
		}
	}

	/**
	 * Plays only the sound channel and skips voice, vibration and toast; outside normal ringer
	 * mode it shows the suppressed-sound notice instead, and when sound alerts are off it does
	 * nothing.
	 */
	public void executeSoundOnly() {
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		if (Settings.getAlertBySound(mContext)) {
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				executeSound();
			else {
				Tools.messageToastLong(mContext.getString(R.string.alert_sound_suppressed));
			}
		}
	}
	
	private void executeToast() {
		// The "#1" placeholder in the resource text is replaced by the level, so a level of 80
		// puts 80 in its place.
		String text = mContext.getString(R.string.voice_text_default).replace("#1", "" + mLevel);
		Tools.messageToastLong(text);
	}
	
	private void executeVibration() {
		Vibrator v = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 1000 ms.
		if (v!=null) v.vibrate(1000);
	}

	private void executeSound() {
		MediaPlayer mp = new MediaPlayer();
		if (mp!=null) {
			try {
				// A null custom sound setting falls back to the URI of the bundled beep raw
				// resource.
				String sound_uri = Settings.getAlertCustomSoundUri(mContext);
				if (sound_uri == null)
					sound_uri = "android.resource://" + mContext.getPackageName() + "/" + R.raw.beep;
				// The seek listener stops the player, and the completion listener releases it when
				// playback ends; an IOException from setDataSource or prepare releases it at once
				// instead.
				mp.setOnSeekCompleteListener( new MediaPlayer.OnSeekCompleteListener(){ //Stop media player
					@Override
					public void onSeekComplete(MediaPlayer mediaPlayer) {
						mediaPlayer.stop();
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //Release media player
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mediaPlayer.release();
					}
				});
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.setDataSource(mContext, Uri.parse(sound_uri));
			    // prepare() is synchronous and blocks the calling thread until the media is ready.
			    mp.prepare();
				mp.start();
			} catch (IOException e) {
				mp.release();
			}
		}
	}

	private void executeVoice() {
		mTtsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM
				, String.valueOf(AudioManager.STREAM_NOTIFICATION));
		mTtsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "charge_alert");
		// Construction starts initialisation in the background, and mOnInitListener does the
		// speaking; each call creates a new engine and replaces the field.
		mTts = new TextToSpeech( mContext, mOnInitListener );
	}
	
	private void speakTTS(int reached_value, int speak_language) {
		String message = null;
		// Picks the text by level and language: 100 gives the full-charge text and any other level
		// the default text with the number filled in, e.g. 100 with SPEAK_LOCAL gives
		// voice_text_full.
		if (reached_value != 100 && speak_language == SPEAK_LOCAL)
			message = mContext.getString(R.string.voice_text_default).replace("#1", "" + reached_value);
		else
		if (reached_value == 100 && speak_language == SPEAK_LOCAL)
			message = mContext.getString(R.string.voice_text_full);
		else
		if (reached_value != 100 && speak_language == SPEAK_ENGLISH)
			message = "Battery level is #1%".replace("#1", "" + reached_value);
		else
		if (reached_value == 100 && speak_language == SPEAK_ENGLISH)
			message = "The battery is fully charged";
		// Shuts the engine down after it finishes speaking; this callback depends on the utterance
		// id set in mTtsParams.
		mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				mTts.shutdown();
			}
		});
		// QUEUE_FLUSH drops any pending utterances; when speak reports ERROR no completion
		// callback will come, so the engine is shut down here.
		if (mTts.speak( message, TextToSpeech.QUEUE_FLUSH, mTtsParams ) == TextToSpeech.ERROR)
			mTts.shutdown();
	}
	
	private void speakOwnSample(int reached_value) {
		// Looks up a raw resource named charge_level_ plus the level, e.g. charge_level_20 for 20;
		// getIdentifier returns 0 when no such resource exists, and then nothing plays.
		int sound_id = mContext.getResources().getIdentifier("charge_level_" + reached_value
			, "raw", mContext.getPackageName());
		if (sound_id!=0) {
			MediaPlayer mp = new MediaPlayer();
			if (mp!=null) {
				try {
					mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					mp.setDataSource(mContext, Uri.parse(
						"android.resource://" + mContext.getPackageName() + "/" + sound_id));
				    mp.prepare();
					// Releases the player once the recording has finished playing.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
						}
					});
					mp.start();
				} catch (IOException e) {
					mp.release();
				}
			}
		}
	}

}
