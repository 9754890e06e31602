/*
 * Decides when a warning is due from two stored triggers: a launch count that fires once at the
 * threshold, and a day interval measured from the last stored trigger time. Values are kept in
 * preferences under the subclass's simple name, so each policy keeps its own counters.
 */
package app.warning;

import ch.garmevio.common.tools.Tools;

import java.util.Calendar;

public abstract class WarningPolicy {
    protected final String tag = getClass().getSimpleName();

    protected abstract int getIntervalDays();
    protected abstract int getLaunchThreshold();

    public void countLaunch() {
        int currentAppLaunchNumber = (int) Tools.getPreference(tag, "currentAppLaunchNumber", Integer.class);
        Long lastLaunchTimeInMillis = (Long) Tools.getPreference(tag, "lastAppLaunchTimeInMillis", Long.class);
        long intervalInMillis = System.currentTimeMillis() - lastLaunchTimeInMillis;

        // Launches within five minutes of the previous one count as the same launch
        if (intervalInMillis > 5 * 60 * 1000)
            ++currentAppLaunchNumber;

        Tools.putPreference(tag, "currentAppLaunchNumber", currentAppLaunchNumber);
        // Stored on every call, so launches each under 300000 ms apart keep being merged, however
        // long the chain.
        Tools.putPreference(tag, "lastAppLaunchTimeInMillis", System.currentTimeMillis());
    }

    public boolean isIntervalElapsed() {
        Calendar calendar = Calendar.getInstance();
        long currentDayInMillis = calendar.getTimeInMillis();
        long lastDayTriggeredInMillis = (Long) Tools.getPreference(tag, "lastDayWarningTriggered", Long.class);
        long intervalInDays;

        // No stored trigger time yet means no interval to measure, so only a launch trigger can
        // start the day interval.
        if (lastDayTriggeredInMillis == 0)
            return false;
        if (currentDayInMillis <= lastDayTriggeredInMillis)
            return false;

        // Integer division drops partial days: 6 days 23 hours gives 6, short of a 7-day interval.
        intervalInDays = (currentDayInMillis - lastDayTriggeredInMillis) / (1000 * 60 * 60 * 24);
        return intervalInDays >= getIntervalDays();
    }

    public boolean isLaunchThresholdReached() {
        if(hasTriggeredByLaunches())
            return false;

        // Only an exact match fires, e.g. count 10 against threshold 10; once marked,
        // hasTriggeredByLaunches stops both this check and the controller's countLaunch calls.
        return ((Integer) Tools.getPreference(tag, "currentAppLaunchNumber", Integer.class)).equals(getLaunchThreshold());
    }

    public boolean hasTriggeredByLaunches() {
        return (boolean) Tools.getPreference(tag, "warningByLaunchesTriggered", Boolean.class);
    }

    public void markDayWarningTriggered() {
        Calendar calendar = Calendar.getInstance();
        Tools.putPreference(tag, "lastDayWarningTriggered", calendar.getTimeInMillis());
    }

    public void markLaunchWarningTriggered() {
        Tools.putPreference(tag, "warningByLaunchesTriggered", true);
    }
}
