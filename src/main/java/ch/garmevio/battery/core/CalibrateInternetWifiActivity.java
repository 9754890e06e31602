/*
 * Internet calibration over Wi-Fi: supplies the title, the CalibrateInternetWifi object from
 * getInstance(this), and Tools.isWifiConnectionActive() as the check before each page load.
 */
package ch.garmevio.battery.core;

import ch.garmevio.battery.core.calibrate.CalibrateBase;
import ch.garmevio.battery.core.calibrate.CalibrateInternetWifi;
import ch.garmevio.common.tools.Tools;

public class CalibrateInternetWifiActivity extends CalibrateInternetActivity {

    @Override
    protected String getCalibrationTitle() {
        return getString(R.string.calibration_internet_wifi);
    }

    @Override
    protected CalibrateBase getCalibrate() {
        return CalibrateInternetWifi.getInstance(this);
    }

    @Override
    protected boolean isNetworkConnetionActive() {
        return Tools.isWifiConnectionActive();
    }
}
