/*
 * Supplies a music calibration screen to the base calibrate activity: the screen may turn off,
 * full screen is not used, and the calibration is the object from CalibrateMusic.getInstance. Its
 * view is a WaveFormView filling its parent, and updateView copies that calibration's current
 * audio position into it.
 */
package ch.garmevio.battery.core;

import android.view.View;
import android.widget.LinearLayout;

import ch.garmevio.battery.core.calibrate.CalibrateBase;
import ch.garmevio.battery.core.calibrate.CalibrateMusic;
import ch.garmevio.battery.core.components.WaveFormView;

public class CalibrateMusicActivity extends BaseCalibrateActivity {

	private WaveFormView mWaveFormView;
	
	@Override
	protected String getCalibrationTitle() {
		return getString(R.string.calibration_music);
	}

	@Override
	protected boolean allowScreenOff() {
		return true;
	}

	@Override
	protected boolean allowFullScreen() {
		return false;
	}

	@Override
	protected CalibrateBase getCalibrate() {
		return CalibrateMusic.getInstance(this);
	}
	
	@Override
	protected View createCalibrateView() {
		mWaveFormView = new WaveFormView(this);
		mWaveFormView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return mWaveFormView;
	}

	@Override
	protected void updateView() {
		// mWaveFormView is assigned only in createCalibrateView, so that method must run before
		// any update.
		float audio_position = CalibrateMusic.getInstance(this).getAudioPosition();
		mWaveFormView.setPosition(audio_position);
	}
	
}
