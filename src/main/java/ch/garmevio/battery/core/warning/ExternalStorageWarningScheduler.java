/*
 * Warns when the launch counter reaches 1, then again once 30 days have passed since the last
 * warning.
 */
package ch.garmevio.battery.core.warning;

public class ExternalStorageWarningScheduler extends WarningScheduler {

	@Override
	protected int getWarningTriggerLaunchInterval() {

		return 1;
	}

	@Override
	protected int getWarningTriggerDayInterval() {

		return 30; // =30 day = 1 month
	}
}
