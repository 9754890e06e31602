package stats;

import android.content.Context;

import ch.garmevio.battery.core.R;

/**
 * One finished calibration test: what ran, how long it ran and how much of the battery it used.
 * id stays 0 until StatsRecordStore stores the record.
 */
public class StatsRecord {

    public static final int MUSIC = 1;
    public static final int VIDEO = 2;
    public static final int INTERNET_WIFI = 3;
    public static final int INTERNET_MOBILE = 4;

    public long id;
    /** The tracker index: 1 music, 2 video, 3 Wi-Fi internet, 4 mobile internet. */
    public int type;
    public long duration;
    /** Fraction of a full battery used during duration, e.g. 0.12. */
    public float levelDrop;
    public long time;
    public boolean uploaded;
    /** 1 when the test was measured while charging; such results count for no estimate. */
    public int fake;
    public String deviceId;
    /** Set once the user has been told about the record on the home screen. */
    public boolean seen;

    public StatsRecord() {
    }

    public StatsRecord(int type, long duration, float levelDrop, long time, boolean uploaded, int fake, String deviceId) {
        this.type = type;
        this.duration = duration;
        this.levelDrop = levelDrop;
        this.time = time;
        this.uploaded = uploaded;
        this.fake = fake;
        this.deviceId = deviceId;
    }

    public String getTitle(Context context) {
        switch (type) {
            case MUSIC:
                return context.getString(R.string.calibration_music);
            case VIDEO:
                return context.getString(R.string.calibration_video);
            case INTERNET_WIFI:
                return context.getString(R.string.calibration_internet_wifi);
            case INTERNET_MOBILE:
                return context.getString(R.string.calibration_internet_mobile);
            default:
                return "-";
        }
    }

    public int getIconRes() {
        switch (type) {
            case MUSIC:
                return R.drawable.mode_music;
            case VIDEO:
                return R.drawable.mode_video;
            case INTERNET_WIFI:
                return R.drawable.mode_internet_wifi;
            case INTERNET_MOBILE:
                return R.drawable.mode_internet_mobile;
            default:
                return 0;
        }
    }

    /**
     * Time a full battery lasts at the measured rate: 30 min for a 0.12 drop gives 250 min. 0 when
     * nothing was used.
     */
    public long getFullBatteryDischargeTime() {
        return levelDrop != 0 ? (long) (duration / levelDrop) : 0;
    }
}
