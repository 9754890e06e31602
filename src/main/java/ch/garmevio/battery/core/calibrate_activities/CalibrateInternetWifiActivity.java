/*
 * Sets up the shared web calibration screen for the Wi-Fi step, with the WebSearchCalibrationLite
 * singleton as its controller and the step45 string as its name.
 */
package ch.garmevio.battery.core.calibrate_activities;

import calibration.WebCalibrateActivity;

import calibration2.CalibrationTracker;
import calibration2.WebSearchCalibrationLite;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

public class CalibrateInternetWifiActivity extends WebCalibrateActivity {
    @Override
    protected CalibrationTracker getController() {
        return WebSearchCalibrationLite.getInstance();
    }

    @Override
    protected String getStepName() {
        return getString(R.string.step45);
    }

    @Override
    protected boolean shouldReload() {
        // A reload is requested only while Tools reports a Wi-Fi connection.
        return Tools.isWifiConnected();
    }
}
