/*
 * Holds the notification display options: whether the icon and the extra info area are shown, and
 * the type and code of each of the two info units. An instance is filled either directly through
 * the public constructors or from stored settings by createFromPreferences.
 */
package ch.garmevio.battery.core.widgets;

import android.content.Context;

import ch.garmevio.battery.core.Settings;

public class NotificationSettings {
	
	public boolean mShowIcon;
	public boolean mShowMore;
	public int mUnitType1;
	public int mUnitType2;
	public int mUnitCode1;
	public int mUnitCode2;
	/**
	 * Set only by the seven-argument constructor and otherwise false. While false, the service
	 * reuses its existing notification layout instead of building a new one.
	 */
	public boolean mRecreateLayout;
	
	public NotificationSettings(boolean showIcon, boolean showMore, int unitType1, int unitType2, int unitCode1, int unitCode2) {
		mShowIcon = showIcon;
		mShowMore = showMore;
		mUnitType1 = unitType1;
		mUnitType2 = unitType2;
		mUnitCode1 = unitCode1;
		mUnitCode2 = unitCode2;
	}
	
	public NotificationSettings(boolean showIcon, boolean showMore, int unitType1, int unitType2, int unitCode1, int unitCode2, boolean recreateLayout) {
		this(showIcon, showMore, unitType1, unitType2, unitCode1, unitCode2);
		mRecreateLayout = recreateLayout;
	}

	/**
	 * Private, so an empty instance is only produced and filled by createFromPreferences, where
	 * mRecreateLayout stays false.
	 */
	private NotificationSettings() {
	}

	public static NotificationSettings createFromPreferences(Context context) {
		NotificationSettings ns = new NotificationSettings();
		ns.mShowIcon = Settings.getNotificationIconOn(context);
		ns.mShowMore = Settings.getNotificationMoreOn(context);
		// The index 1 or 2 selects which of the two stored unit slots is read.
		ns.mUnitType1 = Settings.getNotificationUnitType(context, 1);
		ns.mUnitType2 = Settings.getNotificationUnitType(context, 2);
		ns.mUnitCode1 = Settings.getNotificationUnitCode(context, 1);
		ns.mUnitCode2 = Settings.getNotificationUnitCode(context, 2);
		
		return ns;
	}
	
}
