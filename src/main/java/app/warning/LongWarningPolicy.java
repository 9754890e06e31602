/*
 * Triggers at launch count 1, then 30 days after each trigger.
 */
package app.warning;

public class LongWarningPolicy extends WarningPolicy {
    @Override
    protected int getIntervalDays() {
        return 30;
    }

    @Override
    protected int getLaunchThreshold() {
        return 1;
    }
}
