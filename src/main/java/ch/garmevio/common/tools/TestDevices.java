package ch.garmevio.common.tools;

import android.os.Build;

/**
 * Whether the app runs on a test device, where ad requests are marked as test requests.
 */
public final class TestDevices {

    private TestDevices() {
    }

    /**
     * Emulators count as test devices.
     */
    public static boolean isTestDevice() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }
}
