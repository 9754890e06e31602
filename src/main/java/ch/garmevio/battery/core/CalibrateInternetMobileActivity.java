/*
 * Internet calibration over the mobile network: supplies the title, the CalibrateInternetMobile
 * object from getInstance(this), and Tools.isMobileConnectionActive() as the check before each
 * page load.
 */
package ch.garmevio.battery.core;

import ch.garmevio.battery.core.calibrate.CalibrateBase;
import ch.garmevio.battery.core.calibrate.CalibrateInternetMobile;
import ch.garmevio.common.tools.Tools;

public class CalibrateInternetMobileActivity extends CalibrateInternetActivity {

    @Override
    protected String getCalibrationTitle() {
        return getString(R.string.calibration_internet_mobile);
    }

    @Override
    protected CalibrateBase getCalibrate() {
        return CalibrateInternetMobile.getInstance(this);
    }

    @Override
    protected boolean isNetworkConnetionActive() {
        return Tools.isMobileConnectionActive();
    }
}
