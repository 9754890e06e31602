/*
 * Gives fallback full-battery discharge times for the four testable usage types by scaling fixed
 * reference times by this display's diagonal; any other type yields 0.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;

import ch.garmevio.common.tools.Tools;

// Average estimations for a typical phone, scaled by the display diagonal.

public class AbstractPhone 
{
	private static final double GALAXY_S2_DIAGONAL = 4.3;
	private static final long GALAXY_S2_MUSIC = (long)(39012273);
	private static final long GALAXY_S2_VIDEO = (long)(27146764);
	private static final long GALAXY_S2_INTERNET_WIFI = (long)(20836261);
	private static final long GALAXY_S2_INTERNET_MOBILE = (long)(13890840);
	
	public static long getAverageDischargeTime(Context context, int type)
	{
		// A factor of 1.0 means the same diagonal as the reference; for example, a 5.16-inch
		// display gives 1.2, and larger screens give longer times.
		double diagonal_factor = (double)Tools.getDisplayDiagonalInInches() / GALAXY_S2_DIAGONAL;
		
		long time;
		switch (type)
		{
		case Estimate.MUSIC:
			time = (long)((double)GALAXY_S2_MUSIC * diagonal_factor);
			break;
			
		case Estimate.VIDEO:
			time = (long)((double)GALAXY_S2_VIDEO * diagonal_factor);
			break;
		
		case Estimate.INTERNET_WIFI:
			// Halves the deviation from the reference, so a factor of 1.2 becomes 1.1 and Wi-Fi
			// and mobile data scale less than music and video.
			diagonal_factor = (1.0 + diagonal_factor) / 2.0;	// not proportional to diagonal
			time = (long)((double)GALAXY_S2_INTERNET_WIFI * diagonal_factor);
			break;
		
		case Estimate.INTERNET_3G:
			diagonal_factor = (1.0 + diagonal_factor) / 2.0;	// not proportional to diagonal
			time = (long)((double)GALAXY_S2_INTERNET_MOBILE * diagonal_factor);
			break;
			
		default:
			time = 0;
		}
		
		return time;
	}
}
