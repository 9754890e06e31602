package calibration2;

import java.util.concurrent.TimeUnit;

/**
 * Time limits shared by CalibrationEstimator and CalibrationTypeUtils.
 */
public abstract class CalibrationConstants {

    /** Minimum 30 minutes per test */
    public static final long MIN_TEST_MILLIS = TimeUnit.MINUTES.toMillis(30);
    /** 4 hours for the extreme test */
    public static final long MAX_TEST_MILLIS = TimeUnit.HOURS.toMillis(4);

    /**
     * CalibrationTypeUtils.getDuration gives 30 minutes, 4 hours and 90 minutes for these types.
     */
    public enum CalibrationType {
        /** 30 minute complete test */
        CALIBRATION_SINGLE_TEST,
        /** 4 hour complete test or until drain 50% */
        CALIBRATION_SINGLE_TEST_EXTREME,
        /** 3 consecutive 30 minute complete tests */
        CALIBRATION_THREE_TESTS,
    }

}
