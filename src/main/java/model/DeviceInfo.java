package model;

import android.content.Context;
import android.text.format.DateUtils;

import ch.garmevio.battery.core.R;

import java.util.concurrent.TimeUnit;

/**
 * Last battery status that a shared device reported through the sharing server.
 */
public class DeviceInfo {
    /**
     * A status older than this is shown as stale.
     */
    private static final long UP_TO_DATE_MILLIS = TimeUnit.MINUTES.toMillis(30);

    public String guid;
    /** Charge level from 0.0 to 1.0. */
    public float level;
    /** 0 unplugged, 1 charging, 2 full (BatteryEvent.getStatus). */
    public int status;
    /** When the device reported this status, in epoch milliseconds; 0 when it never did. */
    public long time;

    /**
     * A device that has no status yet.
     */
    public static DeviceInfo fromGuid(String guid) {
        DeviceInfo device = new DeviceInfo();
        device.guid = guid;
        return device;
    }

    public boolean isUnavailable() {
        return time == 0;
    }

    public boolean isUpToDate() {
        return System.currentTimeMillis() - time < UP_TO_DATE_MILLIS;
    }

    /**
     * For example "57 % · charging · 5 minutes ago".
     */
    public String getStatusText(Context context) {
        int statusRes = status == 2 ? R.string.share_status_full
                : status == 1 ? R.string.share_status_charging : R.string.share_status_discharging;
        return context.getString(R.string.share_device_status, Math.round(level * 100f),
                context.getString(statusRes), DateUtils.getRelativeTimeSpanString(time));
    }
}
