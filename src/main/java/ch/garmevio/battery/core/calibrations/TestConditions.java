/*
 * Holds the timing limits for calibration tests (30 minutes and 4 hours, both in milliseconds) and
 * the modes a test can run in.
 */
package ch.garmevio.battery.core.calibrations;

import java.util.concurrent.TimeUnit;

public class TestConditions {
    public static final long MIN_DURATION = TimeUnit.MINUTES.toMillis(30);
    public static final long LONG_DURATION = TimeUnit.HOURS.toMillis(4);

    public enum TestConditionMode {
        CALIBRATION_SINGLE_TEST,
        CALIBRATION_SINGLE_TEST_EXTREME,
        CALIBRATION_THREE_TESTS
    }
}
