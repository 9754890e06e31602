package ch.garmevio.battery.core.testertools;

/**
 * Holds the counts fed to the log templates. The one-argument constructor leaves remainedPoints at
 * 0, and NoDataDeletedLogFileTemplate prints that 0 as it is.
 */
public class BatteryUsageLogFileDataItem {
	
	private long deletedPoints;
	private long remainedPoints;
	
	public BatteryUsageLogFileDataItem(long deletedPoints)
	{
		this.deletedPoints = deletedPoints;
	}
	
	public BatteryUsageLogFileDataItem(long deletedPoints, long remainedPoints)
	{
		this.deletedPoints = deletedPoints;
		this.remainedPoints = remainedPoints;
	}

	/**
	 * @return the deletedPoints
	 */
	public long getDeletedPoints() {
		return deletedPoints;
	}

	/**
	 * @param deletedPoints the deletedPoints to set
	 */
	public void setDeletedPoints(long deletedPoints) {
		this.deletedPoints = deletedPoints;
	}

	/**
	 * @return the remainedPoints
	 */
	public long getRemainedPoints() {
		return remainedPoints;
	}

	/**
	 * @param remainedPoints the remainedPoints to set
	 */
	public void setRemainedPoints(long remainedPoints) {
		this.remainedPoints = remainedPoints;
	}
	
}
