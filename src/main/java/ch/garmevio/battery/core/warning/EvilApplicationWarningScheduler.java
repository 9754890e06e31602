/*
 * Warns when the launch counter reaches 10, then again once 60 days have passed since the last
 * warning.
 */
package ch.garmevio.battery.core.warning;

public class EvilApplicationWarningScheduler extends WarningScheduler {

	@Override
	protected int getWarningTriggerLaunchInterval() {

		return 10;
	}

	@Override
	protected int getWarningTriggerDayInterval() {

		return 60;
	}
}
