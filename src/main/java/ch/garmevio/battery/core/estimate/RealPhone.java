/*
 * Maps an integer activity code from 1 to 15 to a fixed reference discharge time in milliseconds,
 * taken from the constants below.
 */
package ch.garmevio.battery.core.estimate;

public class RealPhone {
	// Battery life figures for iPhone 4S, in milliseconds
	private static final long HOUR = 3600 * 1000;
	private static final long IPHONE4S_GPS_NAVIGATION = 2 * HOUR;    	
	private static final long IPHONE4S_VIDEO = 10 * HOUR;
	private static final long IPHONE4S_MUSIC = 40 * HOUR;
	private static final long IPHONE4S_STAND_BY = 200 * HOUR;		
	private static final long IPHONE4S_RECORD_VIDEO = 4 * HOUR;
	/**
	 * 2.5 * HOUR is computed as a double and the cast truncates toward zero, giving exactly
	 * 9,000,000 ms here.
	 */
	private static final long IPHONE4S_GAMES_3D = (long)(2.5 * HOUR);
	private static final long IPHONE4S_GAMES_2D = 4 * HOUR;
	private static final long IPHONE4S_VIDEO_CHAT = (long)(3.15 * HOUR);
	private static final long IPHONE4S_TAKE_PHOTOD = 7 * HOUR;
	private static final long IPHONE4S_READING = (long)(13.5 * HOUR);
	private static final long IPHONE4S_TALK_3G = 8 * HOUR;
	private static final long IPHONE4S_TALK_2G = 14 * HOUR;
	private static final long IPHONE4S_INTERNET_3G = 6 * HOUR;
	private static final long IPHONE4S_INTERNET_WIFI = 9 * HOUR;
    
	public static long getAverageDischargeTime(int item) {
		long time = 0;
		
		// Codes 8, 0, negatives and anything above 15 match no case and leave time at 0, so a zero
		// result means an unmapped code.
		switch (item) {
		case 1: {
			time = IPHONE4S_STAND_BY;
			break;
		}
		case 2: {
			time = IPHONE4S_MUSIC;
			break;
		}
		case 3: {
			time = IPHONE4S_VIDEO;
			break;
		}
		case 4: {
			time = IPHONE4S_INTERNET_WIFI;
			break;
		}
		case 5: {
			time = IPHONE4S_INTERNET_3G;
			break;
		}
		case 6: {
			time = IPHONE4S_TALK_2G;
			break;
		}
		case 7: {	    			
			time = IPHONE4S_TALK_3G;
			break;
		}
		case 9: {
			time = IPHONE4S_GAMES_2D;
			break;
		}
		case 10: {
			time = IPHONE4S_GAMES_3D;
			break;
		}
		case 11: {
			time = IPHONE4S_READING;
			break;
		}
		case 12: {
			time = IPHONE4S_GPS_NAVIGATION;
			break;
		}
		case 13: {
			time = IPHONE4S_VIDEO_CHAT;
			break;
		}
		case 14: {
			time = IPHONE4S_TAKE_PHOTOD;
			break;
		}
		case 15: {
			time = IPHONE4S_RECORD_VIDEO;
			break;
		}
		}
		
		return time;
	}
}
