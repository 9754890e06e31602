/*
 * Log line template saying no points were cleaned, with the count of points that remained in the
 * cause.
 */
package ch.garmevio.battery.core.testertools;

public class NoDataDeletedLogFileTemplate extends MDBCLogFileTemplate {
	
	protected static final String REMAIN_POINTS_ANCHOR = "{remained_points}";	
	
	private void setRemainedAfterDeletionPoints(Long points)
	{
		String causeToSet = getCause().replace(REMAIN_POINTS_ANCHOR, points.toString());
		setCause(causeToSet);
	}
	
	public NoDataDeletedLogFileTemplate(BatteryUsageLogFileDataItem dataItem)
	{
		super(dataItem);
		setTitle("old/future data NOT cleaned");
		setCause("because "+REMAIN_POINTS_ANCHOR+" remained after deletion");
		// This must follow setCause, since it fills the anchor inside that cause: 700 remaining
		// gives "because 700 remained after deletion".
		setRemainedAfterDeletionPoints(dataItem.getRemainedPoints());
	}
}
