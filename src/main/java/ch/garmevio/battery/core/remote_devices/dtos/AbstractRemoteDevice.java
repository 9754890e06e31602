/*
 * Holds another device's battery state, read from and written to JSON by Gson, and derives display
 * values from it: a freshness rating, a localized "ago" text, a percent label, a battery icon
 * resource and a display name. Both the freshness rating and the "ago" text read recordUpdateAge
 * as milliseconds. Localized strings come from BatteryApp.getAppContext(), with the "#1"
 * placeholder replaced by a number or a nested text. Equality and hashing cover every field except
 * deviceManufacturer.
 */
package ch.garmevio.battery.core.remote_devices.dtos;

import android.content.Context;

import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.battery.pro.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public abstract class AbstractRemoteDevice {

    @SerializedName("uuid")
    @Expose
    private String uuid;

    /**
     * Treated as a fraction of full charge by the percent and icon methods, so 0.72 shows as 72%.
     */
    @SerializedName("chargeValue")
    @Expose
    private float chargeValue;

    /**
     * Compared against 0 in isCharging.
     */
    @SerializedName("pluggedStatus")
    @Expose
    private int pluggedStatus;

    /**
     * Compared against 2 and 5 in isCharging and against 2 in getBatteryIconRes.
     */
    @SerializedName("chargeStatus")
    @Expose
    private int chargeStatus;

    @SerializedName("currentConsumptionEstimationTime")
    @Expose
    private long currentConsumptionEstimationTime;

    @SerializedName("standBy")
    @Expose
    private long standBy;

    // Age of the record in milliseconds
    @SerializedName("recordUpdateAge")
    @Expose
    private long recordUpdateAge;

    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;

    @SerializedName("deviceManufacturer")
    @Expose
    private String deviceManufacturer;

    public AbstractRemoteDevice() {
    }


    public String getUuid() {
        // Falls back to a fixed UUID string when none was set, so callers never receive null,
        // while equals and hashCode still compare the raw field.
        return uuid == null ? "58ca873a-34ef-404c-a180-04964051f7dc" : uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }


    /**
     * The getters box primitive fields, so they never return null and default to zero before any
     * value is set.
     */
    public Float getChargeValue() {
        return chargeValue;
    }

    public void setChargeValue(final float chargeValue) {
        this.chargeValue = chargeValue;
    }


    public Integer getPluggedStatus() {
        return pluggedStatus;
    }

    public void setPluggedStatus(final int pluggedStatus) {
        this.pluggedStatus = pluggedStatus;
    }


    public Integer getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(final int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }


    public Long getCurrentConsumptionEstimationTime() {
        return currentConsumptionEstimationTime;
    }

    public void setCurrentConsumptionEstimationTime(final long currentConsumptionEstimationTime) {
        this.currentConsumptionEstimationTime = currentConsumptionEstimationTime;
    }

    public Long getStandBy() {
        return standBy;
    }

    public void setStandBy(final long standBy) {
        this.standBy = standBy;
    }

    public Long getRecordUpdateAge() {
        return recordUpdateAge;
    }

    public void setRecordUpdateAge(final long recordUpdateAge) {
        this.recordUpdateAge = recordUpdateAge;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(final String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AbstractRemoteDevice that = (AbstractRemoteDevice) o;

        // Checks all fields but deviceManufacturer, so two records that differ only in
        // manufacturer are equal; the getClass check above makes instances of different subclasses
        // unequal.
        if (recordUpdateAge != that.recordUpdateAge) {
            return false;
        }
        if (Float.compare(that.chargeValue, chargeValue) != 0) {
            return false;
        }
        if (pluggedStatus != that.pluggedStatus) {
            return false;
        }
        if (chargeStatus != that.chargeStatus) {
            return false;
        }
        if (currentConsumptionEstimationTime != that.currentConsumptionEstimationTime) {
            return false;
        }
        if (standBy != that.standBy) {
            return false;
        }
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) {
            return false;
        }
        return deviceModel != null ? deviceModel.equals(that.deviceModel) : that.deviceModel == null;

    }

    @Override
    public int hashCode() {
        // Combines the same field set as equals with the usual 31 multiplier, folding each long's
        // high and low 32 bits together.
        int result = (int) (recordUpdateAge ^ (recordUpdateAge >>> 32));
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (chargeValue != 0.0f ? Float.floatToIntBits(chargeValue) : 0);
        result = 31 * result + pluggedStatus;
        result = 31 * result + chargeStatus;
        result = 31 * result + (int) (currentConsumptionEstimationTime ^ (currentConsumptionEstimationTime >>> 32));
        result = 31 * result + (int) (standBy ^ (standBy >>> 32));
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        return result;
    }

    public DataRecency getDataRecency() {
        final long lastUpdateAgeInMillis = getRecordUpdateAge();

        // toMinutes truncates, so 19 min 59 s counts as 19 and is GOOD, 120 min 59 s counts as 120
        // and is OUTDATED, and 121 min is VERY_BAD.
        final long minutesAge = TimeUnit.MILLISECONDS.toMinutes(lastUpdateAgeInMillis);

        if (minutesAge < 20) {
            return DataRecency.GOOD;
        } else if (minutesAge <= 2 * 60) {
            return DataRecency.OUTDATED;
        } else {
            return DataRecency.VERY_BAD;
        }
    }

    public String getLastUpdateAgo() {
        final long lastUpdateAgeInMillis = getRecordUpdateAge();

        final Context context = BatteryApp.getAppContext();

        final long daysAge = TimeUnit.MILLISECONDS.toDays(lastUpdateAgeInMillis);
        final long hoursAge = TimeUnit.MILLISECONDS.toHours(lastUpdateAgeInMillis);
        final long minutesAge = TimeUnit.MILLISECONDS.toMinutes(lastUpdateAgeInMillis);

        // Picks the largest nonzero unit, so 90 minutes gives hoursAge 1 and the hours text with
        // "1", while anything under a minute gives the moment-ago text.
        if (daysAge > 0) {
            return context.getString(R.string.msg_days_short_ago).replace("#1", String.valueOf(daysAge));
        } else if (hoursAge > 0) {
            return context.getString(R.string.msg_hours_short_ago).replace("#1", String.valueOf(hoursAge));
        } else if (minutesAge > 0) {
            return context.getString(R.string.msg_min_short_ago).replace("#1", String.valueOf(minutesAge));
        } else {
            return context.getString(R.string.msg_last_update_moment_ago);
        }

    }

    public String getLastUpdateText() {
        // Nests the getLastUpdateAgo result into the "#1" slot of the last-update template.
        return BatteryApp.getAppContext()
                .getString(R.string.msg_last_update_time)
                .replace("#1", getLastUpdateAgo());
    }

    // 2 = charging, 5 = full
    public boolean isCharging() {
        return getChargeStatus() == 2 || getChargeStatus() == 5 && getPluggedStatus() != 0;
    }

    public String getChargePercentText() {
        // The cast truncates rather than rounds, so 0.456 becomes 45%.
        return ((int) (getChargeValue() * 100)) + "%";
    }


    public int getBatteryIconRes() {

        int iconRes;

        final float percent = getChargeValue() * 100;

        // Exactly 14 and exactly 80 percent both fall to the half icon.
        if (percent < 14) {
            iconRes = R.drawable.remote_device_item_battery_low;
        } else if (percent > 80) {
            iconRes = R.drawable.remote_device_item_battery_full;
        } else {
            iconRes = R.drawable.remote_device_item_battery_half;
        }

        // Status 2 overrides the level-based choice, so a charging device always shows the
        // charging icon whatever its level.
        if (2 == getChargeStatus()) {
            iconRes = R.drawable.remote_device_item_battery_charging;
        }

        return iconRes;

    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDisplayName() {
        // String.format prints a null manufacturer or model as the text null.
        return String.format("%s %s", getDeviceManufacturer(), getDeviceModel());
    }

    public enum DataRecency {
        GOOD, OUTDATED, VERY_BAD
    }

}
