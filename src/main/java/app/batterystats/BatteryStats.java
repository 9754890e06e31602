package app.batterystats;

/**
 * Community figures for this device model from the statistics server: the average time a full
 * battery lasts in each test (ms) and how many users sent results for it. 0 means no data.
 */
public class BatteryStats {
    public long music = 0;
    public long video = 0;
    public long internetWifi = 0;
    public long internetMobile = 0;
    public int musicUsers = 0;
    public int videoUsers = 0;
    public int internetWifiUsers = 0;
    public int internetMobileUsers = 0;

    /**
     * A zero for music, video or Wi-Fi counts as missing; mobile internet is not checked.
     */
    public boolean isIncomplete() {
        return music == 0 || video == 0 || internetWifi == 0;
    }
}
