/*
 * Reads the file SharingManager writes its state to, from the app's private storage, and returns
 * its text, or null when it is missing or cannot be read.
 */
package app.sharing;

import java.io.InputStream;

import base.AppContext;

abstract class DeviceFileReader {

    public static String loadDevicesJson() {
        String result = readFile();
        if (result != null) {
            return result;
        }
        return null;
    }

    private static String readFile() {
        try (InputStream is = AppContext.getContext().openFileInput("remote_devices.json.txt")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return new String(buffer);
        } catch (Exception e) {
            return null;
        }
    }
}
