/*
 * Generates a synthetic battery history by walking a simulated level up and down between target
 * levels. For each record it picks a random charge or discharge rate and derives voltage, current,
 * temperature, stored charge and radio flags from the level. Records are spaced either by a fixed
 * period or by the time a one-percent change takes at the chosen rate. The rate tables, the target
 * list and the Random are static and shared, so repeated calls give different outputs.
 */
package app.battery;

import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BatterySimulator {

    /**
     * Level change per hour as a fraction of full charge, so -0.002 means 0.2 percent lost per
     * hour.
     */
    private static final float[] slowDischargeSteps = new float[]{-0.001f, -0.002f, -0.003f, -0.004f, -0.005f, -0.006f,};

    /**
     * Same unit as the slow table, so -0.040 means 4 percent lost per hour.
     */
    private static final float[] fastDischargeSteps = new float[]{-0.010f, -0.020f, -0.030f, -0.040f,};

    /**
     * Charge gained per hour as a fraction of full charge; at 0.25 a one-percent step takes 0.01 /
     * 0.25 hours, which is 144000 ms.
     */
    private static final float[] chargeRates = new float[]{0.2f, 0.25f, 0.3f,};

    private static final float[] slowChargeRates = new float[]{0.1f, 0.15f,};

    /**
     * Target levels visited in order, wrapping back to the start; the walk begins at the first
     * entry and heads for the second.
     */
    private static final float[] levels = new float[]{0.20f, 0.75f, 0.10f, 0.90f, 0.55f, 0.80f, 0.30f, 0.95f,};

    private static Random random = new Random();

    /**
     * @param startTime (in ms)
     * @param endTime   (in ms)
     * @param step      if -1, then do battery-level-based simulating. use
     *                  positive period instead (in ms)
     * @return list of records
     */
    public static List simulateRecords(long startTime, long endTime, long step) {
        // Records come out in rising time order; the loop tests the time before adding a step, so
        // the last record can lie past endTime.
        List records = new ArrayList(1000);

        // change of battery level per record
        float offset = 0;

        long timeStamp = startTime;
        float lowPoint = levels[0];
        float highPoint = levels[1];
        float batteryLevel = lowPoint;
        int pos = 0;
        // Starts in slow charge because the starting level, 0.20, lies below the first target,
        // 0.75.
        int mode = 3; // 0=discharge 1=fast discharge 2=charge 3=slow charge
        // Equals step unless step is -1, in which case every case below overwrites it with the
        // time one percent takes.
        long actualStep = step;
        int plugged = 0;

        while (timeStamp < endTime) {
            // changeMode
            if ((mode == 0 || mode == 1) && random.nextInt(10) == 0) {
                // Each record in a discharge mode has a 1 in 10 chance of re-picking between slow
                // (0) and fast (1). Charge modes are left alone here.
                mode = random.nextInt(2);
            }

            switch (mode) {
                case 0:
                    int i0 = random.nextInt(slowDischargeSteps.length);
                    float dischargeStep = slowDischargeSteps[i0];
                    plugged = 0;
                    if (step == -1) {
                        offset = -0.01f;
                        // Level-based spacing: 0.01 / 0.002 hours is 5 hours, so a -0.002 rate
                        // gives 18000000 ms per record.
                        actualStep = (long) (offset / dischargeStep * 3600000f);

                    } else {
                        // Fixed spacing: the level moves by period times rate, so 600000 ms at
                        // -0.004 per hour gives about -0.000667.
                        offset = actualStep / 3600000f * dischargeStep;
                    }
                    break;
                case 1:
                    int i1 = random.nextInt(fastDischargeSteps.length);
                    float dischargeStep2 = fastDischargeSteps[i1];
                    plugged = 0;
                    if (step == -1) {
                        offset = -0.01f;
                        actualStep = (long) (offset / dischargeStep2 * 3600000f);

                    } else {
                        offset = actualStep / 3600000f * dischargeStep2;
                    }
                    break;
                case 2:
                    int i2 = random.nextInt(chargeRates.length);
                    float chargeRate = chargeRates[i2];
                    // AC for fast charging and USB for slow charging. The tracker-side code reads
                    // these same constants.
                    plugged = BatteryManager.BATTERY_PLUGGED_AC;
                    if (step == -1) {
                        offset = 0.01f;
                        actualStep = (long) (offset / chargeRate * 3600000f);

                    } else {
                        offset = actualStep / 3600000f * chargeRate;
                    }
                    break;
                case 3:
                    int i3 = random.nextInt(slowChargeRates.length);
                    float chargeRate2 = slowChargeRates[i3];
                    plugged = BatteryManager.BATTERY_PLUGGED_USB;
                    if (step == -1) {
                        offset = 0.01f;
                        actualStep = (long) (offset / chargeRate2 * 3600000f);

                    } else {
                        offset = actualStep / 3600000f * chargeRate2;
                    }
                    break;
            }

            // create and add record, and adjust things
            timeStamp += actualStep;
            batteryLevel += offset;

            // Derived linearly from the level; at 0.5 this gives 3.8 V, 40 degrees and a charge of
            // 2250000.
            float voltage = batteryLevel + 3.3f;
            int electricCurrent = (plugged != 0) ? 2000000 : -100000;
            float temperature = batteryLevel * 30 + 25;
            int electricCharge = Math.round(4500000 * batteryLevel);
            int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
            // The flags turn on in fixed level bands: wifi between 0.6 and 0.9, bluetooth between
            // 0.4 and 0.6, mobile above 0.8. The screen is on only during fast discharge.
            boolean isWifiOn = batteryLevel > 0.6f && batteryLevel < 0.9f;
            boolean isScreenOn = mode == 1;
            boolean isBluetoothOn = batteryLevel > 0.4f && batteryLevel < 0.6f;
            boolean isMobileOn = batteryLevel > 0.8f;
            records.add(new UsageRecord(timeStamp, batteryLevel, voltage, electricCurrent, temperature, electricCharge, plugged, status, isScreenOn, isWifiOn, isMobileOn, isBluetoothOn));


            // step to next offset
            if (offset > 0 && batteryLevel >= highPoint || offset < 0 && batteryLevel <= highPoint) {
                pos++;
                if (pos >= levels.length) {
                    pos = 0;
                }
                highPoint = levels[pos];
                // The direction follows the new target: below the current level picks one of the
                // two discharge modes, otherwise one of the two charge modes.
                mode = (highPoint < batteryLevel) ? random.nextInt(2) : random.nextInt(2) + 2;
            }
        }
        return records;
    }

}
