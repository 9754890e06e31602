/*
 * Log line template whose cause says fewer than 500 points were due for deletion.
 */
package ch.garmevio.battery.core.testertools;

public class LessThanSCCLogFileTemplate extends MDBCLogFileTemplate {
	
	public LessThanSCCLogFileTemplate(BatteryUsageLogFileDataItem dataItem)
	{
		super(dataItem);
		setCause("because amount of points to delete is less than 500");
	}
}
