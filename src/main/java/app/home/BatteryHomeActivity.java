package app.home;

import ch.garmevio.battery.core.BaseHome;

/**
 * Base class whose home screen is {@link BaseHome}.
 */
public abstract class BatteryHomeActivity extends BatteryActivity {
	
	/**
	 * Subclasses use BaseHome as their home screen.
	 */
	@Override
	public Class getHomeClass() {
		return BaseHome.class;
	}

}
