/*
 * Holds one battery reading with public mutable fields and converts it to and from text. toArray
 * formats the reading as seven fields in the same order as CsvImportExport.getLabels, which
 * toCsvLine and toString join with different separators. dateStringToTimestamp parses the date
 * format that toArray writes, and valuesChanged decides which readings the manager stores.
 */
package ch.garmevio.battery.core.usage;

import android.util.Log;

import battery.BatteryEvent;
import ch.garmevio.common.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A single line of data, which represents one measured battery usage entry.
 */

public class BatteryUsageRecord {

    private static final String BATTERY_USAGE_RECORD_LOG_TAG = BatteryUsageRecord.class.getSimpleName();
    public long mTimeStamp;
    public float mChargeValue;
    public float mVoltage;
    public float mTemperature;
    public int mPlugged;
    public int mStatus;
    public boolean mScreenOn;


    public BatteryUsageRecord(long timeStamp, float chargeValue, float voltage, float temperature, int plugged, int status, boolean screenOn) {
        this.mTimeStamp = timeStamp;
        this.mChargeValue = chargeValue;
        this.mVoltage = voltage;
        this.mTemperature = temperature;
        this.mPlugged = plugged;
        this.mStatus = status;
        this.mScreenOn = screenOn;
    }


    public BatteryUsageRecord(BatteryUsageRecord other) {
        this.mTimeStamp = other.mTimeStamp;
        this.mChargeValue = other.mChargeValue;
        this.mVoltage = other.mVoltage;
        this.mTemperature = other.mTemperature;
        this.mPlugged = other.mPlugged;
        this.mStatus = other.mStatus;
        this.mScreenOn = other.mScreenOn;
    }


    /**
     * Timestamps are formatted in the device's default time zone, the same zone
     * dateStringToTimestamp parses in.
     */
    private String[] toArray() {
        Calendar dt = new GregorianCalendar();
        dt.setTimeInMillis(mTimeStamp);
        String y = "" + dt.get(Calendar.YEAR);
        String mo = "" + (dt.get(Calendar.MONTH) + 1);
        String d = "" + dt.get(Calendar.DAY_OF_MONTH);
        String h = String.format(Locale.US, "%02d", dt.get(Calendar.HOUR_OF_DAY));
        String mi = String.format(Locale.US, "%02d", dt.get(Calendar.MINUTE));
        String s = String.format(Locale.US, "%02d", dt.get(Calendar.SECOND));
        // Year, month and day are not zero-padded, e.g. "2021/3/7 08:05:09". SimpleDateFormat
        // still parses such dates, since the slashes separate the fields.
        String sdt = y + "/" + mo + "/" + d + " " + h + ":" + mi + ":" + s;
        return new String[]{sdt,
                "" + (int) (mChargeValue * 100),
                "" + mVoltage,
                "" + mTemperature,
                CsvImportExport.plugToStr(mPlugged),
                CsvImportExport.statusToStr(mStatus),
                CsvImportExport.screenToStr(mScreenOn)
        };
    }


    /**
     * Returns 0 when the text cannot be parsed, so a bad date is imported as timestamp 0 instead
     * of failing the import.
     */
    public static long dateStringToTimestamp(String date_string) {
        long date = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dateObj;
            dateObj = format.parse(date_string);
            date = dateObj.getTime();
        } catch (ParseException e) {
            Log.e(BATTERY_USAGE_RECORD_LOG_TAG, e.getMessage());
        }
        return date;
    }


    @Override
    public String toString() {
        return Tools.joinWithSeparator(this.toArray(), " - ");
    }


    public String toCsvLine() {
        return Tools.joinWithSeparator(this.toArray(), ",");
    }


    public static String getCsvLabels() {
        String[] labels = CsvImportExport.getLabels();
        return Tools.joinWithSeparator(labels, ",");
    }


    /**
     * Voltage, temperature, status and timestamp are ignored, so readings that differ only in
     * those count as unchanged. A null argument counts as changed.
     */
    public boolean valuesChanged(BatteryUsageRecord other) {
        return other == null ||
                BatteryEvent.hasLevelChanged(other.mChargeValue, this.mChargeValue) ||
                other.mPlugged != this.mPlugged ||
                other.mScreenOn != this.mScreenOn;
    }
}
