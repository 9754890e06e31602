/*
 * Static getters that return the device maker, the model and the SDK level from android.os.Build
 * unchanged.
 */
package ch.garmevio.common.tools;

import android.os.Build;

/**
 * Device and OS facts from android.os.Build.
 */
public class AndroidOsBuild {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getVersionSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
