/*
 * Decides on each call whether a warning is due, keeping its state in a preferences file named
 * after the concrete subclass. Until the launch-based warning has fired, each call that does not
 * warn bumps a stored launch counter. The call whose counter plus one equals the launch interval
 * warns, marks that phase done and stamps the time. After that, a call warns only when the day
 * interval has passed since the last stamp, and each such warning refreshes the stamp.
 */
package ch.garmevio.battery.core.warning;

import ch.garmevio.common.tools.Tools;

import java.util.Calendar;

public abstract class WarningScheduler {

	/**
	 * getClass() yields the runtime subclass, so each scheduler keeps its own counter, flag and
	 * timestamp.
	 */
	protected final String SHARED_PREFERENCES_TAG_NAME = getClass().getSimpleName();

	//shared Preferences keys
	protected static final String CURRENT_APP_LAUNCH_NUMBER = "currentAppLaunchNumber";
	protected static final String WARNING_BY_LAUNCHES_TRIGGERED = "warningByLaunchesTriggered";
	protected static final String LAST_DAY_WARNING_TRIGGERED = "lastDayWarningTriggered";

	protected abstract int getWarningTriggerLaunchInterval();

	protected abstract int getWarningTriggerDayInterval();


	private void incrementLaunchNumber() {

		int currentAppLaunchNumber = Tools.readFromSharedPreferences(SHARED_PREFERENCES_TAG_NAME,
				CURRENT_APP_LAUNCH_NUMBER, Integer.class);

		Tools.saveToSharedPreferences(SHARED_PREFERENCES_TAG_NAME,
				CURRENT_APP_LAUNCH_NUMBER, currentAppLaunchNumber + 1);
	}

	private boolean isTimeToWarnBasedOnLaunches() {

		Integer currentLaunchNumber = Tools.readFromSharedPreferences(SHARED_PREFERENCES_TAG_NAME,
				CURRENT_APP_LAUNCH_NUMBER, Integer.class);

		// Adding one counts the current launch: with a stored 9 and an interval of 10, this call
		// warns.
		currentLaunchNumber++;

		return currentLaunchNumber.equals(getWarningTriggerLaunchInterval());
	}

	private boolean isWarningByLaunchesTriggered() {

		return Tools.readFromSharedPreferences(SHARED_PREFERENCES_TAG_NAME, WARNING_BY_LAUNCHES_TRIGGERED, Boolean.class);
	}

	private void setWarningByLaunchesTriggered() {

		Tools.saveToSharedPreferences(SHARED_PREFERENCES_TAG_NAME, WARNING_BY_LAUNCHES_TRIGGERED, true);
	}

	private boolean isTimeToWarnBasedOnDays() {

		long todayTime = Calendar.getInstance().getTimeInMillis();
		long lastDayWarningTriggered = Tools.readFromSharedPreferences(SHARED_PREFERENCES_TAG_NAME,
			LAST_DAY_WARNING_TRIGGERED, Long.class);

		boolean warnNeeded = false;

		// A stamp at or after the current time never warns.
		if(todayTime > lastDayWarningTriggered) {

			// 86400000 ms is one day; integer division keeps whole days, so 59.9 days counts as 59
			// and a 60-day interval is not yet met.
			long difference = (todayTime - lastDayWarningTriggered)/86400000;

			if(difference >= getWarningTriggerDayInterval()) {

				warnNeeded = true;
			}
		}
		return warnNeeded;
	}

	private void setLastDayWarningTriggeredInToday() {

		Calendar calendar = Calendar.getInstance();

		Tools.saveToSharedPreferences(SHARED_PREFERENCES_TAG_NAME, LAST_DAY_WARNING_TRIGGERED, calendar.getTimeInMillis());
	}

	public boolean isTimeToWarn() {

		boolean timeToWarn;

		if(!isWarningByLaunchesTriggered()) {

			if(isTimeToWarnBasedOnLaunches()) {

				timeToWarn = true;

				setWarningByLaunchesTriggered();
				setLastDayWarningTriggeredInToday();
			}
			else {

				timeToWarn = false;
				incrementLaunchNumber();
			}
		}
		else {

			if(isTimeToWarnBasedOnDays()) {

				timeToWarn = true;
				setLastDayWarningTriggeredInToday();
			}
			else {

				timeToWarn = false;
			}
		}
		return timeToWarn;
	}
}
