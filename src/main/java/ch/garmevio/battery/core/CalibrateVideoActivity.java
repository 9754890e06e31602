/*
 * Builds the video calibration screen for the base calibrate activity: the screen stays on, full
 * screen is allowed, and the calibration is the object from CalibrateVideo.getInstance. The view
 * is a frame holding a VideoView, which is handed to that calibration object and plays the app's
 * raw calibrate_video resource in a loop. Playback starts in setScreenMode, which relies on
 * createCalibrateView having assigned the VideoView first.
 */
package ch.garmevio.battery.core;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import ch.garmevio.battery.core.calibrate.CalibrateBase;
import ch.garmevio.battery.core.calibrate.CalibrateVideo;

public class CalibrateVideoActivity extends BaseCalibrateActivity {

    private FrameLayout mFrameLayout;
	private VideoView mVideoView;
	
	@Override
	protected String getCalibrationTitle() {
		return getString(R.string.calibration_video);
	}

	@Override
	protected boolean allowScreenOff() {
		return false;
	}

	@Override
	protected boolean allowFullScreen() {
		return true;
	}
	
	@Override
	protected CalibrateBase getCalibrate() {
		return CalibrateVideo.getInstance(this);
	}
	
	@Override
	protected View createCalibrateView() {
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        mVideoView = new VideoView(this);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        
        // The cast holds because getCalibrate returns the instance from
        // CalibrateVideo.getInstance.
        CalibrateVideo calibrate = (CalibrateVideo) getCalibrate();
        calibrate.setVideoView(mVideoView);
        
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/calibrate_video");
        mVideoView.setVideoURI(uri);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the player is prepared, so the video keeps replaying.
                mp.setLooping(true);
            }
        });
        mFrameLayout.addView(mVideoView);
        
		return mFrameLayout;
	}

	@Override
	protected void updateView() {
	}

	@Override
	protected void setScreenMode(int mode) {
		super.setScreenMode(mode);
		// Playback starts only after the base class has applied the mode.
		mVideoView.start();
	}

}
