/*
 * Log line template whose cause says more than 500 points remained after deletion.
 */
package ch.garmevio.battery.core.testertools;

class MoreThanSRACLogFileTemplate extends MDBCLogFileTemplate {
	
	public MoreThanSRACLogFileTemplate(BatteryUsageLogFileDataItem dataItem)
	{
		super(dataItem);
		setCause("because more than 500 remained after deletion");
	}
}
