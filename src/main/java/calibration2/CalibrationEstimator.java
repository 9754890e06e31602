/*
 * Predicts how much longer a running calibration test needs and decides when it is done, working
 * only from a CalibrationTracker's level drop, rounds and times. estimate picks between a usage
 * extrapolation and a statistical guess from stored discharge time, and both paths return a
 * CalibrationEstimate holding milliseconds elapsed and remaining.
 */
package calibration2;

import ch.garmevio.battery.core.estimate.EstimateTestable;
import android.content.Context;

public abstract class CalibrationEstimator {

    /**
     * Drops are compared as rounded whole percents. A normal test completes at a 10-point drop, or
     * at 5 points once 30 minutes have passed; e.g. a 0.06 drop after 31 minutes gives 6 >= 5 and
     * completes. An extreme test needs 50 points.
     */
    static boolean isCalibrationComplete(float levelDrop, long duration, boolean extreme) {
        // Call me calibrated if drained 10% of total battery
        boolean drainedExtreme = Math.round(levelDrop * 100) >= Math.round(CalibrationEstimator.getTargetLevel(extreme) * 100);
        if (!extreme) {
            boolean drained10pc = Math.round(levelDrop * 100) >= Math.round(10F);
            boolean drainedTarget = drainedExtreme && duration >= CalibrationConstants.MIN_TEST_MILLIS;
            return drained10pc || drainedTarget;
        } else {
            return drainedExtreme;
        }
    }

    private static float getTargetLevel(boolean extreme) {
        return extreme ? 0.5F : 0.05F;
    }

    public static CalibrationEstimate estimate(Context context, CalibrationTracker tracker) {
        // With at most two rounds both estimates are computed and the longer remaining time wins;
        // a usage result that wins is relabelled LOW like the statistical one.
        if (tracker.getRoundCount() <= 2) {
            // we don't have enough information to estimate completion by extrapolating
            // absolute level drain. Use historic statistics and estimate time by charge
            // capacity and historic usage values
            CalibrationEstimator.CalibrationEstimate b = estimateStatistically(context, tracker);
            CalibrationEstimator.CalibrationEstimate estimate = estimateByUsage(tracker);
            if (estimate.remaining > b.remaining) {
                b = estimate;
                estimate.method = CalibrationEstimator.CalibrationEstimate.EstimateMethod.LOW;
            }
            return b;
        }

        return estimateByUsage(tracker);
    }

    private static CalibrationEstimate estimateByUsage(CalibrationTracker tracker) {
        float minDrainLevel = tracker.isExtreme() ? 0.5F : 0.05F;
        long duration = tracker.getDuration();
        float expectedDrain;
        // Few rounds give a fixed guess of 0.008 or 0.018; later the observed drop is extended by
        // the per-millisecond rate over the time since the last new low round.
        if (tracker.getRoundCount() == 0 || tracker.getRoundCount() == 1) {
            expectedDrain = (tracker.getRoundCount() + 0.8f) / 100f;
        } else {
            expectedDrain = tracker.getLevelDrop() + tracker.getRate() * tracker.getTimeSinceMinRound();
        }
        String detail;
        float endTime;
        // Both ratios are the fraction of the test done: elapsed over 30 minutes, and expected
        // drain over the target. The test ends at the earlier one, but never earlier than the
        // 10-point drain fraction allows. E.g. 15 minutes with drain 0.03 gives 0.5, 0.6 and 0.3,
        // so 0.5, "by Duration".
        if (!tracker.isExtreme()) {
            // endTime = drain targeted Time or minimum of 30 minutes
            float cautiousEndLevel = expectedDrain / 0.1F; // time adjusted so that at least 10% battery is lead to completion
            float endTimeByMinimumDuration = (float) duration / CalibrationConstants.MIN_TEST_MILLIS;
            float endTimeByUsage = expectedDrain / minDrainLevel;
            float successfulExpectedEndTime = Math.min(endTimeByMinimumDuration, endTimeByUsage);

            if (endTimeByMinimumDuration < endTimeByUsage) {
                detail = "by Duration";
            } else {
                detail = "by Usage";
            }
            if (cautiousEndLevel > successfulExpectedEndTime) {
                detail = "by Exceed";
            }

            endTime = Math.max(successfulExpectedEndTime, cautiousEndLevel);
        } else {
            endTime = expectedDrain / minDrainLevel;
            detail = "by Usage (is extreme)";
        }
        // Scales elapsed time by the done fraction: 15 minutes at 0.5 gives 30 in total, so 15
        // remaining.
        long estimate = (long) (duration / endTime - duration);
        return new CalibrationEstimate(duration, estimate, CalibrationEstimate.EstimateMethod.EXACT, detail);
    }

    /**
     * Remaining time is the larger of what the stored full-battery time says the unspent drop will
     * take and what is left of 30 minutes. E.g. 600 minutes capacity, target 0.05, drop 0.01, 10
     * minutes run and no low round yet: 24 - 10 = 14 versus 20, so 20.
     */
    private static CalibrationEstimate estimateStatistically(Context context, CalibrationTracker tracker) {
        long duration = tracker.getDuration();
        // The time a full battery lasts in this test (tracker ids are the Estimate usage codes),
        // scaled by the level still to drain.
        long capacity = EstimateTestable.getDischargeTime(context, tracker.getId());
        long timeSinceMin = tracker.getTimeSinceMinRound();
        if(timeSinceMin == 0) {
            timeSinceMin = duration;
        }
        long target = (long) (capacity * (CalibrationEstimator.getTargetLevel(tracker.isExtreme()) - tracker.getLevelDrop()));
        long byExpectedLevel = target - timeSinceMin;
        long byExpectedTime = CalibrationConstants.MIN_TEST_MILLIS - duration;
        long estimate = Math.max(byExpectedLevel, byExpectedTime);

        return new CalibrationEstimate(duration, estimate, CalibrationEstimate.EstimateMethod.LOW, "Statistical");
    }

    public static class CalibrationEstimate {
        public long elapsed;
        public long remaining;
        public EstimateMethod method;
        public String reason;
        public enum EstimateMethod {
            LOW,
            EXACT
        }

        CalibrationEstimate(long elapsed, long remaining, EstimateMethod method, String reason) {
            this.elapsed = elapsed;
            this.remaining = remaining;
            this.method = method;
            this.reason = reason;
        }
    }
}
