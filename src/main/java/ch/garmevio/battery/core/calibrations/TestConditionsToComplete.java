/*
 * Decides whether a calibration test is finished and estimates how much longer it will run.
 * isConditionMet compares the level in bl with a threshold from getThreshold (5% regular, 50%
 * extreme) and, for regular tests, with the elapsed time. estimate picks between a statistical
 * guess, built from the average discharge duration, and an extrapolation from the test's own
 * progress. While the test has seen at most two level changes, the longer of the two guesses is
 * returned with LOW quality; after that, only the extrapolation is used.
 */
package ch.garmevio.battery.core.calibrations;

import android.content.Context;

import ch.garmevio.battery.core.estimate.DischargeStatistics;

public class TestConditionsToComplete {
    

    /**
     * According to the selected Condition mode, test is completed or not, based on
     * battery level (0 to 1) and elapsed time (ms)
     */
    static boolean isConditionMet(float bl, long et, boolean extreme) {
        // Levels are rounded to whole percents before comparing. For example, bl=0.07 at 40
        // minutes is a regular test: 7 is below 10, but it is at least 5 and 40 minutes is past
        // MIN_DURATION, so the result is true. The same level at 20 minutes gives false.
        int bl100 = Math.round(bl * 100);
        boolean minBatteryLevelReached = (bl100 >= Math.round(getThreshold(extreme) * 100));
        // Regular test: 10% reached, or the minimal level reached after the minimal duration
        if( !extreme ) {
            boolean mid = (Math.round(bl * 100) >= Math.round(10.0f));
            boolean after30min = (et >= TestConditions.MIN_DURATION);
            return mid || (minBatteryLevelReached && after30min);
        }
        // Extreme test:
        // Just go until minimal battery level is reached
        return minBatteryLevelReached;
    }

    /**
     * Get threshold:
     * 5% for normal test
     * 50% for extreme test
     * @param extreme if true, threshold will be 50%, else 5%
     */
    private static float getThreshold(boolean extreme) {
        return extreme ? 0.5f : 0.05f;
    }

    /**
     * Result of estimate: elapsedTime and estimatedDuration are in milliseconds, and method is a
     * label naming which rule produced the number.
     */
    public static class TestDurationEstimation {
        public long elapsedTime;
        public long estimatedDuration;
        public EstimationQuality quality;
        public String method;

        TestDurationEstimation(long elapsedTime, long estimatedDuration, EstimationQuality quality, String method) {
            this.elapsedTime = elapsedTime;
            this.estimatedDuration = estimatedDuration;
            this.quality = quality;
            this.method = method;
        }

        public enum EstimationQuality {
            LOW, EXACT
        }
    }

    /**
     * Scales the average discharge duration by the level still missing to reach the threshold,
     * then subtracts the time since the last level change. If no change has happened yet (0), the
     * whole elapsed time is subtracted instead.
     */
    private static TestDurationEstimation estimateByStatistics(Context ctx, CalibrationTest cs) {
        long et = cs.getElapsedTime();
        long averageDischargingDuration = DischargeStatistics.getAverageDischargeDuration(ctx, cs.getStatisticsKey());
        long ceb = cs.getLastChangeTime();
        if( ceb == 0 )
            ceb = et;
        long ed = (long)(averageDischargingDuration
                    * (getThreshold(cs.isExtreme()) - cs.getDischargedLevel()));
        // Lower bound: the result is never less than the time still needed to reach MIN_DURATION.
        // Example: avg 36,000,000, threshold 0.05, discharged 0.02 gives 1,080,000; minus ceb
        // 600,000 gives 480,000; with et=600,000 the bound 1,200,000 wins.
        ed = Math.max(ed - ceb, TestConditions.MIN_DURATION - et);
        return new TestDurationEstimation(et, ed, TestDurationEstimation.EstimationQuality.LOW, "Statistical");
    }

    private static TestDurationEstimation estimateExact(CalibrationTest cs) {
        float threshold = getThreshold(cs.isExtreme());
        long et = cs.getElapsedTime();
        float decayPerSecond;
        // With fewer than two changes, a fixed progress value of 0.008 or 0.018 is assumed.
        // Otherwise the rate since the last change is projected onto the discharged level.
        switch(cs.getLevelChangeCount()) {
            case 0:
            case 1:
                decayPerSecond = (0.8f + (float)cs.getLevelChangeCount()) / 100;
                break;
            default:
                decayPerSecond = cs.getDischargeRate();
                decayPerSecond = cs.getDischargedLevel() + decayPerSecond * cs.getLastChangeTime();
        }
        float finalBatteryLevel;
        String method;
        if( !cs.isExtreme() ) {
            // Each ratio is the fraction of progress toward one goal: the 10% level, MIN_DURATION
            // and the threshold. Example: d=0.008 at et=900,000 gives 0.08, 0.5 and 0.16. The
            // minimum is 0.16 ("by Usage"), which is larger than 0.08, so the final value is 0.16.
            float mobyExceed = decayPerSecond / 0.1f;
            float mobyDuration = (float)et / TestConditions.MIN_DURATION;
            float mobyContent = decayPerSecond / threshold;
            float minLevel = Math.min(mobyDuration, mobyContent);
            method = (mobyDuration < mobyContent) ? "by Duration" : "by Usage";
            finalBatteryLevel = Math.max(minLevel, mobyExceed);
            if( mobyExceed > minLevel )
                method = "by Exceed";
        } else {
            finalBatteryLevel = decayPerSecond / threshold;
            method = "by Usage (is extreme)";
        }
        // Extrapolates the remaining time from the progress fraction. For the example,
        // 900,000/0.16 − 900,000 = 4,725,000 ms.
        long ed =  (long)(et / finalBatteryLevel - et );
        return new TestDurationEstimation(et, ed, TestDurationEstimation.EstimationQuality.EXACT, method);
    }

    public static TestDurationEstimation estimate(Context ctx, CalibrationTest cs) {
        if (cs.getLevelChangeCount() <= 2) {
            TestDurationEstimation statistical = estimateByStatistics(ctx, cs);
            TestDurationEstimation exact = estimateExact(cs);
            // During the early phase, the more pessimistic (longer) estimate is kept, and it is
            // always marked LOW.
            if (exact.estimatedDuration > statistical.estimatedDuration) {
                exact.quality = TestDurationEstimation.EstimationQuality.LOW;
                return exact;
            }
            return statistical;
        } else {
            return estimateExact(cs);
        }
    }
}
