/*
 * Sets up the music calibration step as automatic and not touch-driven. The MusicCalibration
 * singleton is the controller, and each calibration tick copies its progress onto a PositionView
 * that fills the screen.
 */
package ch.garmevio.battery.core.calibrate_activities;

import calibration.BaseCalibrateActivity;

import calibration2.CalibrationTracker;
import calibration2.MusicCalibration;

import app.overlay.PositionView;

import android.view.View;
import android.widget.LinearLayout;

import ch.garmevio.battery.core.R;

public class CalibrateMusicActivity extends BaseCalibrateActivity {
    /**
     * Assigned only in createContentView, and onCalibrationTick writes to it, so the content view
     * must be built before the first tick.
     */
    private PositionView slider;

    @Override
    protected void onCalibrationTick() {
        float progress = MusicCalibration.getInstance().getProgress();
        slider.setPosition(progress);
    }

    @Override
    protected boolean isAutomatic() {
        return true;
    }

    @Override
    protected boolean isTouchMode() {
        return false;
    }

    @Override
    protected CalibrationTracker getController() {
        return MusicCalibration.getInstance();
    }

    @Override
    protected String getStepName() {
        return getString(R.string.step30);
    }

    @Override
    protected View createContentView() {
        // Fills its parent in both directions and is returned as the step's content view.
        slider = new PositionView(this);
        slider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return slider;
    }
}
