/*
 * Returns the display name of the current network class from the shared Tools helper, and reports
 * 4G whenever the class is unknown.
 */
package ch.garmevio.battery.core.tools;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.common.tools.Tools.NetworkType;

public class DeviceInfo
{
	public static String getNetworkName ()
	{
		NetworkType networkClass = Tools.getNetworkClass();
		if (networkClass == NetworkType.UNKNOWN)
			networkClass = NetworkType.NETWORK_4G;

		return networkClass.getName();
	}
}
