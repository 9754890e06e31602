/*
 * Music-playback calibration test: a single shared tracker that plays a looping bundled track
 * while the test runs. markRunning creates the MediaPlayer on first use, sets its volume through
 * onActivate and starts it; onPause pauses it and markStopped stops and releases it, so the next
 * markRunning builds a fresh player. Player errors are swallowed throughout.
 */
package calibration2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import base.AppContext;

public class MusicCalibration extends CalibrationTracker {
    private static MusicCalibration instance;

    private MediaPlayer player;

    private MusicCalibration() {}

    /**
     * Lazily creates the one shared instance, checking again inside the class lock so concurrent
     * first calls build only one.
     */
    public static MusicCalibration getInstance() {
        if (instance == null) {
            synchronized (MusicCalibration.class) {
                if (instance == null) {
                    instance = new MusicCalibration();
                }
            }
        }

        return instance;
    }

    @Override
    public void onActivate() {
        if (player != null) {
            AudioManager audioManager =
                    (AudioManager) AppContext.getContext().
                            getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.
                    getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.
                    getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // scale the player volume against the system music volume
            float raw = 1 - (float) (Math.log(maxVolume - volume) / Math.log(maxVolume));
            float vol;

            // Higher system volume gives a quieter player: with a maximum of 15, volume 0 gives
            // raw 0 and player volume 1.0, volume 10 gives raw about 0.41 and 0.246 squared to
            // about 0.06, and volume 14 or 15 gives raw of at least 1, so 0.01.
            if (raw >= 1.0F)
                vol = 0.10F;
            else if (raw <= 0.10F)
                vol = 1.00F;
            else vol = 0.10F / raw;
            vol = vol * vol;
            player.setVolume(vol, vol);
        }
    }

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public int getIndex() {
        return 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            try {
                player.pause();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void markRunning() {
        super.markRunning();
        if (player == null) {
            // raw music resource of the calibration test
            player = MediaPlayer.create(AppContext.getContext(), 2131820551);
            if (player != null) {
                player.setLooping(true);
                onActivate();
            }
        }
        if (player != null) {
            try {
                player.start();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void markStopped() {
        super.markStopped();
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignore) {
            }
            try {
                player.release();
            } catch (Exception ignore) {
            }
            try {
                player = null;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Fraction of the track played, 0 when there is no player or a call throws.
     */
    public float getProgress() {
        try {
            if (player != null)
                return (float) player.getCurrentPosition() / player.getDuration();
        } catch (Exception ignore) {
        }
        return 0;
    }
}
