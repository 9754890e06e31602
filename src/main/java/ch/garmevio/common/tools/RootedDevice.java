package ch.garmevio.common.tools;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted, for problem reports.
 */
public class RootedDevice {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        // Test-keys builds are signed with public keys, as custom ROMs are.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
