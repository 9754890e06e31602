package app.format;

import java.util.Locale;

/**
 * Formats the time estimations, given in ms.
 */
public abstract class NumberFormatter
{
    /**
     * Hours and minutes, e.g. "5h 07m", or minutes alone under an hour, e.g. "7m".
     */
    public static String format(long ms)
    {
        long minutes = Math.max(ms, 0) / 60000L;
        if (minutes < 60)
            return minutes + "m";
        return String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
    }

    /**
     * Hours and minutes as "5:07".
     */
    public static String formatShort(long ms)
    {
        long minutes = Math.max(ms, 0) / 60000L;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Hours and minutes in words, e.g. "5 h 7 min".
     */
    public static String formatLong(long ms)
    {
        long minutes = Math.max(ms, 0) / 60000L;
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }
}
