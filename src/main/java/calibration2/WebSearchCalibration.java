/*
 * Shared tracker for the web-search test with id 5 and index 4, the id CalibrationQueue maps to
 * the mobile internet screen; activation does nothing and URLs come from SearchUrlBuilder.
 */
package calibration2;

public class WebSearchCalibration extends SearchUrlBuilder {
    private static WebSearchCalibration instance;

    private WebSearchCalibration() {}

    public static WebSearchCalibration getInstance() {
        if (instance == null) {
            synchronized (WebSearchCalibration.class) {
                if (instance == null) {
                    instance = new WebSearchCalibration();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivate() {}

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public int getIndex() {
        return 4;
    }
}
