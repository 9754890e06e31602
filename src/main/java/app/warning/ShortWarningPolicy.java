/*
 * Triggers at launch count 10, then 7 days after each trigger.
 */
package app.warning;

public class ShortWarningPolicy extends WarningPolicy {
    @Override
    protected int getIntervalDays() {
        return 7;
    }

    @Override
    protected int getLaunchThreshold() {
        return 10;
    }
}
