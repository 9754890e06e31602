/*
 * Shared tracker for the second web-search test with id 4 and index 3, the id CalibrationQueue
 * maps to the Wi-Fi internet screen; activation does nothing and URLs come from SearchUrlBuilder.
 */
package calibration2;

public class WebSearchCalibrationLite extends SearchUrlBuilder {
    private static WebSearchCalibrationLite instance;

    private WebSearchCalibrationLite(){ }

    public static WebSearchCalibrationLite getInstance() {
        if (instance == null) {
            synchronized (WebSearchCalibrationLite.class) {
                if (instance == null) {
                    instance = new WebSearchCalibrationLite();
                }
            }
        }

        return instance;
    }

    @Override
    public void onActivate() {}

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public int getIndex() {
        return 3;
    }
}
