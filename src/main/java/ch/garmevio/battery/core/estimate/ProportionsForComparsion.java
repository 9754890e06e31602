/*
 * Maps a comparison item code to a fixed average discharge duration in milliseconds, built from
 * hour and minute constants. getAverageDischargeTime starts from a seven-hour default, overwrites
 * it for most listed codes, leaves it for codes 8 and 15, and returns 0 for every other code.
 */
package ch.garmevio.battery.core.estimate;

public class ProportionsForComparsion {
    /**
     * One hour in milliseconds, 3,600,000. Because it is a long, products such as 14 * HOUR
     * (50,400,000) are computed in long arithmetic.
     */
    private static final long HOUR = (long)1000 * 60 * 60;
    private static final long IPHONE4S_TALK_2G = 14 * HOUR;
    private static final long IPHONE4S_TALK_3G = 8 * HOUR;
    private static final long IPHONE4S_TALK_4G = 7 * HOUR;
    private static final long IPHONE4S_INTERNET_3G = 6 * HOUR;
    private static final long IPHONE4S_INTERNET_WIFI = 9 * HOUR;
    private static final long IPHONE4S_VIDEO = 10 * HOUR;
    private static final long IPHONE4S_VIDEO_CHAT = 3 * HOUR + 9 * 60 * 1000 ;
    private static final long IPHONE4S_MUSIC = 40 * HOUR;
    private static final long IPHONE4S_GPS_NAVIGATION = 2 * HOUR;
    private static final long IPHONE4S_GAMES_2D = 4 * HOUR;
    /**
     * 2.5 * HOUR is computed as the double 9,000,000.0 and then cast back to a whole millisecond
     * count.
     */
    private static final long IPHONE4S_GAMES_3D = (long) (2.5 * HOUR);
    private static final long IPHONE4S_RECORD_VIDEO = 4 * HOUR;
    private static final long IPHONE4S_TAKE_PHOTOD = 7 * HOUR;
    private static final long IPHONE4S_READING = 13 * HOUR + 30 * 60 * 1000;
    /**
     * Spelled out without HOUR, so the sum is int arithmetic: 32,400,000 + 2,880,000 = 35,280,000
     * ms, far below the int limit before it widens to long.
     */
    private static final long VOIP_WIFI_TIME = 9 * 60 * 60 * 1000
            + 48 * 60 * 1000;
    private static final long VOIP_MOBILE_TIME = 8 * 60 * 60 * 1000
            + 24 * 60 * 1000;

    public static long getAverageDischargeTime(int item) {
        long result = 7 * HOUR;

        // Item codes of the comparison list; unknown codes give 0
        switch (item) {
            case 2:
                result = IPHONE4S_MUSIC;
                break;
            case 3:
                result = IPHONE4S_VIDEO;
                break;
            case 4:
                result = IPHONE4S_INTERNET_WIFI;
                break;
            case 5:
                result = IPHONE4S_INTERNET_3G;
                break;
            case 6:
                result = IPHONE4S_TALK_2G;
                break;
            case 7:
                result = IPHONE4S_TALK_3G;
                break;
            // Codes 8 and 15 share this empty branch, so they return the initial 7 * HOUR,
            // 25,200,000 ms.
            case 8:
            case 15:
                break;
            case 10:
                result = IPHONE4S_GAMES_2D;
                break;
            case 11:
                result = IPHONE4S_GAMES_3D;
                break;
            case 12:
                result = IPHONE4S_READING;
                break;
            case 13:
                result = IPHONE4S_GPS_NAVIGATION;
                break;
            case 14:
                result = IPHONE4S_VIDEO_CHAT;
                break;
            case 16:
                result = IPHONE4S_RECORD_VIDEO;
                break;
            case 18:
                result = VOIP_WIFI_TIME;
                break;
            case 19:
                result = VOIP_MOBILE_TIME;
                break;
            default:
                result = 0;
                break;
        }

        return result;
    }
}
