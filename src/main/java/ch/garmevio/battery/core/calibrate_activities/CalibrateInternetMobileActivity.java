/*
 * Sets up the shared web calibration screen for the mobile-data step, with the
 * WebSearchCalibration singleton as its controller and the step46 string as its name.
 */
package ch.garmevio.battery.core.calibrate_activities;

import calibration.WebCalibrateActivity;

import calibration2.CalibrationTracker;
import calibration2.WebSearchCalibration;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

public class CalibrateInternetMobileActivity extends WebCalibrateActivity {
    @Override
    protected boolean shouldReload() {
        // A reload is requested only while Tools reports a mobile connection.
        return Tools.isMobileConnected();
    }

    @Override
    protected CalibrationTracker getController() {
        return WebSearchCalibration.getInstance();
    }

    @Override
    protected String getStepName() {
        return getString(R.string.step46);
    }
}
