/*
 * Holds the fixed rules for calibration runs: how much charge and time each calibration mode needs
 * before starting, which modes need Wi-Fi or mobile data, when a running test has done enough, and
 * an estimate of the time left. Charge values are fractions of a full battery, and times are
 * milliseconds.
 */
package ch.garmevio.battery.core.calibrate;

public class RunTestConditions
{
    public static final int CALIBRATION_SINGLE_TEST = 1;
    public static final int CALIBRATION_SINGLE_TEST_EXTREME = 2;
    public static final int CALIBRATION_THREE_TESTS = 3;

    /**
     * A drop of 0.2 of full charge ends the test early, once the obligated minimum below is also
     * met.
     */
    private static final float TARGET_CONSUMATION = 0.2f;
    private static final float SAFE_BUFFER = 0.2f;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    private static final long TARGET_DURATION = 1000 * 60 * 30;
    private static final float OBLIGATED_CONSUMATION = 0.03f;
    private static final float OBLIGATED_CONSUMATION_EXTREME = 0.5f;
    private static final long THREE_HOURS = 1000 * 60 * 60 * 3;
    private static final long WAIT_FOR_FIRST_MOVE = THREE_HOURS;
    private static final long THIRTY_MINUTES = 1000*60*30;
    private static final float EPS = 0.0001f;

    /**
     * Unknown modes require 0, so isTestPossible_PreStart accepts any non-negative level for them.
     */
    public static float getRequiredBattery_PreStart(int calibration_mode)
    {
        float result;
        switch (calibration_mode)
        {
            case CALIBRATION_SINGLE_TEST_EXTREME:
                result = 0.7f;
                break;
            case CALIBRATION_SINGLE_TEST:
                result = 0.4f;
                break;
            case CALIBRATION_THREE_TESTS:
                result = 0.6f;
                break;
            default:
                result = 0;

        }
        return result;
    }

    public static long getDuration_PreStart(int calibration_mode)
    {
        long result;
        switch (calibration_mode)
        {
            case CALIBRATION_SINGLE_TEST_EXTREME:
                result = 14400000L;
                break;
            case CALIBRATION_SINGLE_TEST:
                result = TARGET_DURATION;
                break;
            case CALIBRATION_THREE_TESTS:
                result = (TARGET_DURATION * 3);
                break;
            default:
                result = 0;

        }
        return result;
    }


    public static boolean isTestPossible_PreStart(float currentBatteryValue, int calibration_mode)
    {
        // Both sides are rounded to whole percent: a level of 0.404 gives 40 and passes the 0.4
        // requirement, while 0.394 gives 39 and fails.
        return Math.round(currentBatteryValue * 100) >= Math.round(getRequiredBattery_PreStart(calibration_mode) * 100);
    }

    public static boolean requiresWifiConnection(int mode)
    {
        boolean result;
        switch (mode)
        {
            // Only values 1 and 4 need Wi-Fi; every other value returns false.
            case 1:
            case 4:
                result = true;
                break;
            case 2:
                result = false;
                break;
            case 3:
                result = false;
                break;
            case 5:
                result = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static boolean requiresMobileConnection(int mode)
    {
        boolean result = false;
        switch (mode)
        {
            case 5:
                result = true;
                break;
        }
        return result;
    }

    public static boolean enoughDone(float battery_used, long duration, final boolean extreme)
    {
        float OBLIGATED;
        if (extreme)
            OBLIGATED = OBLIGATED_CONSUMATION_EXTREME;
        else
            OBLIGATED = OBLIGATED_CONSUMATION;

        // Example without extreme: 0.05 used after 20 minutes meets the 3 percent minimum but
        // reaches neither 20 percent nor 30 minutes, so the result is false; at 30 minutes it
        // turns true. In extreme mode the 50 percent minimum already exceeds 20 percent, so the
        // result depends on that minimum alone.
        boolean
                min_obligated_consumation_ok = Math.round(battery_used * 100) >= Math.round(OBLIGATED * 100),
                max_target_consumation_exceeded = Math.round(battery_used * 100) >= Math.round(TARGET_CONSUMATION * 100),
                max_target_duration_exceeded = duration >= TARGET_DURATION;
        return min_obligated_consumation_ok && (max_target_consumation_exceeded || max_target_duration_exceeded);

    }

    public static long getTimeLeft(float battery_used, long duration, boolean extreme)
    {
        float
                battery_max_progress = (float) battery_used / TARGET_CONSUMATION,
                duration_max_progress = (float) duration / (float) TARGET_DURATION,
                battery_min_progress = (float) battery_used / (extreme ? (float) OBLIGATED_CONSUMATION_EXTREME : (float) OBLIGATED_CONSUMATION);
        // Progress is the larger share of the charge and time targets, capped by progress toward
        // the obligated minimum. Example without extreme: 0.05 used after 900,000 ms gives 0.25
        // and 0.5, capped by 1.67, so done is 0.5.
        float done= Math.max(battery_max_progress,duration_max_progress);
        done=Math.min(done,battery_min_progress);

        if (done<EPS)   //  never zero
        {
            done=duration_max_progress;   // at least this has no dependencies
            if (done<EPS) done=EPS;    // ..and never zero
        }

        // Example: after one hour, done becomes 1/3, which gives two hours left.
        if (done>1+EPS)  // battery consumption ended too fast
        {
            done = duration / (float) THREE_HOURS;   // measure progress against 3 hours instead
        }

        // Assumes progress keeps its pace: duration_left is the ratio of remaining time to elapsed
        // time, so done 0.5 after 900,000 ms returns 900,000.
        float duration_left = ((float) (1 / done)) - 1;
        return (long) ((float) duration * duration_left);
    }
}
