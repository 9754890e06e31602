/*
 * Maps each CalibrationType to its planned length and target drop fraction, and classifies raw
 * test ids. hasReachedLevel compares in rounded whole percents, so a 0.296 drop counts as reaching
 * the 0.3 single-test target.
 */
package calibration2;

public abstract class CalibrationTypeUtils {

    public static long getDuration(CalibrationConstants.CalibrationType type) {
        switch (type) {
            case CALIBRATION_SINGLE_TEST:
                return CalibrationConstants.MIN_TEST_MILLIS;

            case CALIBRATION_SINGLE_TEST_EXTREME:
                return CalibrationConstants.MAX_TEST_MILLIS;

            // The three-test type is three 30-minute slots, 90 minutes in all.
            case CALIBRATION_THREE_TESTS:
                return CalibrationConstants.MIN_TEST_MILLIS * 3;

            default:
                return 0;
        }
    }

    /**
     * Fractions of battery, not percents: 0.3 means 30 points.
     */
    public static float getTargetLevel(CalibrationConstants.CalibrationType type) {
        switch (type) {
            case CALIBRATION_SINGLE_TEST:
                return 0.3F;

            case CALIBRATION_SINGLE_TEST_EXTREME:
                return 0.7F;

            case CALIBRATION_THREE_TESTS:
                return 0.5F;

            default:
                return 0F;
        }
    }

    public static boolean hasReachedLevel(float levelDrop, CalibrationConstants.CalibrationType type) {
        return Math.round(levelDrop * 100) >= Math.round(getTargetLevel(type) * 100);
    }

    public static boolean isMusicOrVideoId(int testId) {
        return testId == 1 || testId == 4;
    }

    public static boolean isExtremeId(int testId) {
        return testId == 5;
    }
}
