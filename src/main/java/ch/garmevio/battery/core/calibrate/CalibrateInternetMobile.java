/*
 * Provides the single mobile internet calibration test, reported as test type 4.
 */
package ch.garmevio.battery.core.calibrate;

import android.content.Context;

public class CalibrateInternetMobile extends CalibrateInternet
{
    private static CalibrateInternetMobile mInstance;

    /**
     * Double-checked creation keeps only the context from the first call; later calls get that
     * same instance and their argument is ignored.
     */
    public static CalibrateInternetMobile getInstance(Context context)
    {
        if (mInstance == null)
            synchronized (CalibrateInternetMobile.class)
            {
                if (mInstance == null)
                    mInstance = new CalibrateInternetMobile(context);
            }

        return mInstance;
    }

    private CalibrateInternetMobile(Context context)
    {
        super(context);
    }

    @Override
    public int getTestType()
    {
        return 4;
    }

}
