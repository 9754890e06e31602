/*
 * Builds one text line for a log of point cleaning by filling four brace anchors in a fixed
 * template with the date, title, deleted point count and cause. The constructors set the title and
 * the creation time, and the data-item constructor adds the deleted count. Subclasses must set the
 * cause before toString is called.
 */
package ch.garmevio.battery.core.testertools;

import java.util.Calendar;

public abstract class MDBCLogFileTemplate {
	
	protected static final String DATE_ANCHOR = "{date}";
	protected static final String TITLE_ANCHOR = "{title}";
	protected static final String CAUSE_ANCHOR = "{cause}";
	protected static final String POINTS_ANCHOR = "{deleted_points}";
	
	/**
	 * Filled, this reads as the date text followed by ":old/future data cleaned - 1200 points
	 * (because ...)".
	 */
	protected static final String LOG_TEMPLATE = DATE_ANCHOR+":"+TITLE_ANCHOR+" - "+POINTS_ANCHOR+" points ("+CAUSE_ANCHOR+")";
	
	private String date;
	private String title;
	private String cause;
	private String deletedPoints;
	
	MDBCLogFileTemplate()
	{
		this.title = "old/future data cleaned";	
		// The date is taken once, when the object is built, not when toString formats it.
		this.date = Calendar.getInstance().getTime().toString();	
	}
	
	MDBCLogFileTemplate(BatteryUsageLogFileDataItem dataItem)
	{
		this();
		this.setDeletedPoints(String.valueOf(dataItem.getDeletedPoints()));
	}
		
	@Override
	public String toString()
	{
		// String.replace throws NullPointerException on a null replacement, so a missing cause or
		// count makes this call fail.
		return LOG_TEMPLATE
			.replace(DATE_ANCHOR, getDate())
			.replace(TITLE_ANCHOR, getTitle())
			.replace(POINTS_ANCHOR, getDeletedPoints())
			.replace(CAUSE_ANCHOR, getCause());
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the cause
	 */
	public String getCause() {
		return cause;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param cause the cause to set
	 */
	public void setCause(String cause) {
		this.cause = cause;
	}

	/**
	 * @return the deletedPoints
	 */
	public String getDeletedPoints() {
		return deletedPoints;
	}

	/**
	 * @param deletedPoints the deletedPoints to set
	 */
	public void setDeletedPoints(String deletedPoints) {
		this.deletedPoints = deletedPoints;
	}
}
