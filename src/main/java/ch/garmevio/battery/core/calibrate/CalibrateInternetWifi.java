/*
 * Provides the single Wi-Fi internet calibration test, reported as test type 3.
 */
package ch.garmevio.battery.core.calibrate;

import android.content.Context;

public class CalibrateInternetWifi extends CalibrateInternet
{
    private static CalibrateInternetWifi mInstance;

    /**
     * The instance is built once from the first caller's context, and each later call returns it
     * whatever context it passes.
     */
    public static CalibrateInternetWifi getInstance(Context context)
    {
        if (mInstance == null)
            synchronized (CalibrateInternetWifi.class)
            {
                if (mInstance == null)
                    mInstance = new CalibrateInternetWifi(context);
            }

        return mInstance;
    }

    private CalibrateInternetWifi(Context context)
    {
        super(context);
    }

    @Override
    public int getTestType()
    {
        return 3;
    }

}
