package ch.garmevio.battery.core.graph;

import android.util.Pair;

/**
 * Chooses axis bounds and a step from a table of multiples of a power of ten.
 */
public class OptimalAxeScale {
    enum Direction {LOWER, GREATER}

    private static final int[] coarseSteps = { 10, 25, 50, 100};
    private static final int[] fineSteps = { 10, 20, 25, 50,100};

    private float min;
    private float max;
    private float step;
    private boolean evenStep;

    public OptimalAxeScale(float min, float max, float minStepValue, int maxStepsNumber, boolean fine)
    {
        // Starts ten times above the range rounded up to a power of ten. Example: range 37 gives
        // 100, so the start is 1000. Each pass then moves one table entry lower.
        double step = roundUpToPowerOfTen(max - min) * 10;
        boolean reduceApproved = false;
        boolean sign = false;

        int[] steps = fine ? fineSteps : coarseSteps;

        do
        {
            // Bounds snap outward to multiples of the step.
            double begin = Math.floor(min/step)*step;
            double end = Math.ceil(max / step) * step;

            // Only for table entries 10, 20 and 100 may both bounds be pulled in by half a step,
            // and only while the data still lie strictly inside.
            if (reduceApproved)
            {
                // shift both bounds inwards by half a step if the range still fits
                double middle = begin + step / 2;
                if (middle < min && end - step / 2 > max)
                {
                    begin = middle;
                    end -= step / 2;
                }
            }

            int numberOfSteps = (int) Math.round((end - begin) / step);
            // The fields keep the last layout that fit, so a pass with too many steps stops the
            // search.
            if (numberOfSteps > maxStepsNumber) break;

            this.min = (float)begin;
            this.max = (float)end;
            this.step = (float)step;
            // The flag was computed from the table entry that produced this step, so the first
            // pass always stores false.
            this.evenStep = sign;

            Pair<Integer, Double> newStep = nextStep(step, steps, Direction.LOWER);
            step = newStep.second;

            sign = (steps[newStep.first] % 2) == 0;
            reduceApproved = steps[newStep.first] == 10 || steps[newStep.first] == 20 ||
                    steps[newStep.first] == 100;

        } while (!(step + 1e-3f < minStepValue));
    }

    /**
     * Rounds given value up to nearest 10 power
     *
     * @param value - value for rounding
     * @return rounded value
     */
    private double roundUpToPowerOfTen(double value) {
        // Expects a positive value. Examples: 37 gives 100, and 100 stays 100.
        return Math.pow(10, Math.ceil(Math.log10(value)));
    }

    /**
     * Returns order index of next interval in steps array and next step in absolute values
     *
     * @param step      - absolute value for step
     * @param steps     - array of scale intervals
     * @param direction - direction of get step: lower - to the lesser step, greater - to the greater interval
     * @return next interval index and new interval in absolute value
     */
    private Pair<Integer, Double> nextStep(double step, int[] steps, Direction direction) {
        Pair<Integer, Double> current = nearestStep(step, steps);
        int index = current.first;
        double value = current.second;
        int next;

        switch (direction) {
            case LOWER:
                // Below the smallest entry, the value is re-read as the largest entry of the
                // decade below. With coarse steps, 10 therefore moves to 5.
                if (index == 0) index = steps.length - 1;
                next = index - 1;
                break;
            case GREATER:
                if (index == steps.length - 1) index = 0;
                next = index + 1;
                break;
            default:
                next = index;
                break;
        }
        return new Pair<>(next, value / steps[index] * steps[next]);
    }

    /**
     * Returns order index of nearest interval in steps array and it's value in absolute value
     *
     * @param step  absolute value of current interval
     * @param steps array of scale intervals
     * @return index of nearest value in steps array and it's absolute value
     */
    private Pair<Integer, Double> nearestStep(double step, int[] steps) {
        int curronder = -1;
        double curstepvalue = 0;
        // Scales the table so its largest entry equals the step rounded up to a power of ten.
        // Example: 300 with coarse steps gives 100, 250, 500, 1000, and the nearest is 250 at
        // index 1.
        double stepBase = roundUpToPowerOfTen(step) / steps[steps.length - 1];
        for (int i = 0; i < steps.length; i++) {
            if ((curronder < 0) || (Math.abs(steps[i] * stepBase - step) < curstepvalue)) {
                curstepvalue = Math.abs(steps[i] * stepBase - step);
                curronder = i;
            }
        }
        return new Pair<>(curronder, steps[curronder] * stepBase);
    }

    public float getStep() {
        return step;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public boolean getEvenStep() {
        return evenStep;
    }
}
