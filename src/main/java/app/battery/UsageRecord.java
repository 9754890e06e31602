/*
 * Holds one battery sample as public mutable fields and converts it to and from text. Export
 * builds twelve fields in toFields: the time is shown in the default time zone and the coded
 * columns are rendered through ValueFormat. toCsv and toString only differ in the separator.
 * parseTimeStamp reads the exported time back for import.
 */
package app.battery;

import ch.garmevio.common.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class UsageRecord {

    public long timeStamp; //in milliseconds
    /**
     * Level as a fraction from 0 to 1; the export writes it as a whole percent.
     */
    public float chargeValue;
    public float voltage; //V
    public int electricCurrent;
    public float temperature;
    public int electricCharge;
    public int plugged;
    public int status;
    public boolean screenOn;
    public boolean wifiOn;
    public boolean mobileOn;
    public boolean bluetoothOn;
    /**
     * The twelve-argument constructor does not set this, so it stays false unless it is assigned
     * or copied.
     */
    public boolean gpsOn;

    public UsageRecord(long timeStamp, float chargingValue, float voltage, int electricCurrent, float temperature, int electricCharge, int plugged, int status, boolean screenOn, boolean wifiOn, boolean mobileOn, boolean bluetoothOn) {
        this.timeStamp = timeStamp;
        this.chargeValue = chargingValue;
        this.voltage = voltage;
        this.electricCurrent = electricCurrent;
        this.temperature = temperature;
        this.electricCharge = electricCharge;
        this.plugged = plugged;
        this.status = status;
        this.screenOn = screenOn;
        this.wifiOn = wifiOn;
        this.mobileOn = mobileOn;
        this.bluetoothOn = bluetoothOn;
    }

    public UsageRecord (UsageRecord record) {
        this.timeStamp = record.timeStamp;
        this.chargeValue = record.chargeValue;
        this.voltage = record.voltage;
        this.electricCurrent = record.electricCurrent;
        this.temperature = record.temperature;
        this.electricCharge = record.electricCharge;
        this.plugged = record.plugged;
        this.status = record.status;
        this.screenOn = record.screenOn;
        this.wifiOn = record.wifiOn;
        this.mobileOn = record.mobileOn;
        this.bluetoothOn = record.bluetoothOn;
        this.gpsOn = record.gpsOn;
    }

    /**
     * Sets only the time and plugged state; every other field keeps its Java default.
     */
    public UsageRecord(long timeStamp, int plugged) {
        this.timeStamp = timeStamp;
        this.plugged = plugged;
    }

    public static long parseTimeStamp(String field) {
        long tsLong = 0;
        try {
            // Uses the default time zone, and month or day without zero padding still parse,
            // matching what toFields writes. Text that cannot be parsed leaves 0.
            tsLong = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(field).getTime();
        } catch (ParseException e) {
            e.getMessage();
        }
        return tsLong;
    }

    public static String csvHeader() {
        return Tools.joinWithSeparator(ValueFormat.csvHeaders(), ",");
    }

    private String[] toFields() {
        String[] fields = new String[12];

        Calendar calendar =new GregorianCalendar();
        calendar.setTimeInMillis(timeStamp);
        // Calendar months start at 0, hence the +1. Month and day are not padded, while the time
        // parts below are padded to two digits.
        String date = "" + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH)+1) + "/"
                + calendar.get(Calendar.DAY_OF_MONTH);
        String time = String.format(Locale.US,"%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format(Locale.US,"%02d", calendar.get(Calendar.MINUTE)) + ":" +
                String.format(Locale.US,"%02d", calendar.get(Calendar.SECOND));
        fields[0] = date + " " + time;
        // Truncated, not rounded, so 0.857 is written as 85.
        fields[1] = (int) (chargeValue * 100) + "";
        fields[2] = voltage + "";
        fields[3] = electricCurrent + "";
        // Written in the unit chosen in settings, so the number may be Fahrenheit.
        fields[4] = ValueFormat.temperatureToString(temperature);
        fields[5] = electricCharge + "";
        fields[6] = ValueFormat.pluggedToString(plugged);
        fields[7] = ValueFormat.statusToString(status);
        fields[8] = ValueFormat.screenToString(screenOn);
        fields[9] = ValueFormat.wifiToString(wifiOn);
        fields[10] = ValueFormat.mobileToString(mobileOn);
        fields[11] = ValueFormat.bluetoothToString(bluetoothOn);
        return fields;
    }

    public String toCsv() {
        return Tools.joinWithSeparator(toFields(), ",");
    }

    @Override
    public String toString() {
        return Tools.joinWithSeparator(toFields(), " - ");
    }

}
