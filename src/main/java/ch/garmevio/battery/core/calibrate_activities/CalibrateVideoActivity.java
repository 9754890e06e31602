/*
 * Sets up the video calibration step as touch-driven and not automatic. It builds a full-size
 * VideoView inside a FrameLayout, hands that view to the VideoCalibration singleton and plays a
 * bundled clip on a loop. Playback is started from setMode, and calibration ticks change nothing
 * on screen.
 */
package ch.garmevio.battery.core.calibrate_activities;

import calibration.BaseCalibrateActivity;

import calibration2.CalibrationTracker;
import calibration2.VideoCalibration;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import ch.garmevio.battery.core.R;

public class CalibrateVideoActivity extends BaseCalibrateActivity {
    private FrameLayout container;
    /**
     * Assigned only in createContentView, and setMode calls start on it, so the content view must
     * be built before any mode change.
     */
    private VideoView videoView;

    @Override
    protected void onCalibrationTick() {
        // Nothing to update on each tick
    }

    @Override
    protected boolean isAutomatic() {
        return false;
    }

    @Override
    protected boolean isTouchMode() {
        return true;
    }

    @Override
    protected CalibrationTracker getController() {
        return VideoCalibration.getInstance();
    }

    @Override
    protected String getStepName() {
        return getString(R.string.step53);
    }

    @Override
    protected View createContentView() {
        container = new FrameLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        videoView = new VideoView(this);
        // The view is handed to the VideoCalibration controller before its source is set, so the
        // controller holds the same instance that plays the clip.
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ((VideoCalibration) getController()).setVideoView(videoView);
        // Points at the raw resource named calibrate_video inside this app's own package.
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "calibrate_video");
        videoView.setVideoURI(path);
        // Looping keeps the clip playing for as long as the step runs, instead of stopping when
        // the clip ends.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        container.addView(videoView);

        return container;
    }

    @Override
    protected void setMode(int mode) {
        // The base class handles the mode first, and playback is then started or restarted on
        // every mode change.
        super.setMode(mode);
        videoView.start();
    }
}
