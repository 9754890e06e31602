/*
 * Builds a synthetic battery history around a given moment by walking the charge level in steps of
 * one hundredth, charging and discharging in turn toward the targets in CHARGE_CYCLE. Each step
 * takes a random rate from the array for the current mode and turns it into elapsed time. Charging
 * rates are much higher, so records lie closer together while charging. The records are wrapped in
 * a PartialBatteryUsageData whose visible and absolute bounds are both the covered window.
 */
package ch.garmevio.battery.core.usage;

import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates fake statistics data for Usage Screen.
 */
public class FakeStatisticsForGraph {


    private static final long HOUR = 60 * 60 * 1000L;

    // Speeds are the change of charge (fraction of full charge) per hour
    private static final float[] DISCHARGE_SPEED_SLOW = new float[]{
            -0.01F, -0.02F
    };
    private static final float[] DISCHARGE_SPEED_QUICK = new float[]{
            -0.03F, -0.04F, -0.05F, -0.05F
    };
    private static final float[] CHARGE_SPEED_USB = new float[]{
            0.15F, 0.2F, 0.25F, 0.3F
    };
    private static final float[] CHARGE_SPEED_AC = new float[]{
            0.25F, 0.3F
    };
    /**
     * Charge levels visited in turn as targets; after the last entry the walk wraps back to the
     * first.
     */
    private static final float[] CHARGE_CYCLE = new float[]{
            0.20F, 0.75F, 0.10F, 0.90F, 0.55F, 0.80F, 0.30F, 0.95F
    };


    /**
     * Unseeded and shared by every call, so each generated history differs.
     */
    private static Random random = new Random();

    /**
     * Generates fake statistics
     */
    public static PartialBatteryUsageData generateFakeData(final long around) {
        // 720,000,000 ms, that is 200 hours, on each side of around.
        final int toCoverPerSide =  12 * 60 * 1000000;

        final long time_start = around - toCoverPerSide;
        final long time_end = around + toCoverPerSide;

        int chargeTargetPos = 0;
        float charge = CHARGE_CYCLE[chargeTargetPos];
        float charge_to = CHARGE_CYCLE[chargeTargetPos + 1];

        long time = time_start;
        int operation = CHARGE_USB;
        float speed = 0.0F;

        List<BatteryUsageRecord> list = new ArrayList<BatteryUsageRecord>(1000);
        // The bound is checked before each step, so the last record can lie past time_end.
        while (time < time_end) {

            float charge_delta = 0.0F;
            int plugged = 0;

            //Let's sometimes switch between discharge speeds
            if ((operation == DISCHARGE_SLOW || operation == DISCHARGE_QUICK)
                    && random.nextInt(10) == 0) {
                // nextInt(2) yields 0 or 1, which are exactly the two discharge codes, so this
                // only swaps slow and quick discharge.
                operation = random.nextInt(2);
            }

            switch (operation) {
                case DISCHARGE_SLOW:
                    speed = DISCHARGE_SPEED_SLOW[random.nextInt(DISCHARGE_SPEED_SLOW.length)];
                    charge_delta = -0.01F;
                    plugged = 0;
                    break;

                case DISCHARGE_QUICK:
                    speed = DISCHARGE_SPEED_QUICK[random.nextInt(DISCHARGE_SPEED_QUICK.length)];
                    charge_delta = -0.01F;
                    plugged = 0;
                    break;

                case CHARGE_USB:
                    speed = CHARGE_SPEED_USB[random.nextInt(CHARGE_SPEED_USB.length)];
                    charge_delta = 0.01F;
                    plugged = BatteryManager.BATTERY_PLUGGED_USB;
                    break;

                case CHARGE_AC:
                    speed = CHARGE_SPEED_AC[random.nextInt(CHARGE_SPEED_AC.length)];
                    charge_delta = 0.01F;
                    plugged = BatteryManager.BATTERY_PLUGGED_AC;
                    break;


            }

            charge += charge_delta;
            // Elapsed time is step over rate in hours: slow discharge at -0.02 gives -0.01 / -0.02
            // * 3600000 = 1,800,000 ms, and AC charging at 0.25 gives 144,000 ms; the signs always
            // match, so time only moves forward.
            time += (long) (charge_delta / speed * 3600000F);
            // Voltage and temperature follow charge linearly; for example, charge 0.5 gives 3.5
            // and 30.
            float voltage = 3F + charge;
            float temperature = 25F + charge * 10;

            int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

            list.add(new BatteryUsageRecord(time, charge, voltage, temperature, plugged, status, false));

            // A target counts as reached once the charge meets or passes it in the current
            // direction.
            if (charge_delta > 0.0F && charge >= charge_to || charge_delta < 0.0F && charge <= charge_to) {
                chargeTargetPos++;
                if (chargeTargetPos >= CHARGE_CYCLE.length)
                    chargeTargetPos = 0;

                charge_to = CHARGE_CYCLE[chargeTargetPos];
                // Whether the new target lies below or above the current charge decides the
                // direction of the next run.
                if (charge_to < charge)
                    operation = random.nextInt(2); //Select any discharge speed
                else
                    operation = 2 + random.nextInt(2); //Select any charge speed
            }
        }

        return new PartialBatteryUsageData(time_start, time_end, time_start, time_end, list);
    }

    /**
     * Modes are drawn as random.nextInt(2) and 2 + random.nextInt(2), so discharge codes must stay
     * 0 and 1 and charge codes 2 and 3.
     */
    private static final int DISCHARGE_SLOW = 0;
    private static final int DISCHARGE_QUICK = 1;
    private static final int CHARGE_USB = 2;
    private static final int CHARGE_AC = 3;
}
