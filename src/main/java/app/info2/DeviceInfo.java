/*
 * Time estimation units: the code selects a title and is also the estimation code and counter id
 * that the counters read. The title is built from string resources when the unit is created and
 * again on each refresh, because code 24 switches between time left and time until full depending
 * on the event's plug state. The icon is the same for every code.
 */
package app.info2;

import android.content.Context;

import battery.BatteryEvent;

import ch.garmevio.battery.core.R;

/**
 * A time estimation unit (type 2). Its code is the estimation code that CounterReader reads, e.g.
 * 9 for the charge time from AC or 24 for the time left at the current usage.
 */
public class DeviceInfo extends BaseUnit implements InfoItem
{
    private String title;

    public DeviceInfo(int code, Context context, BatteryEvent event)
    {
        this.code = code;
        // The title is built here so getTitle never returns null after construction, even when
        // event is null.
        refresh(context, event);
    }

    /**
     * Rebuilds the title, which for code 24 depends on whether the device is plugged.
     */
    public void refresh(Context context, BatteryEvent event)
    {
        // Callers must call this again when a new battery event arrives; otherwise a code 24 title
        // keeps the plug state it was built with.
        title = titleFor(code, context, event);
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_unit_estimation;
    }

    public int getCounterType()
    {
        // Counter type and counter id are the same number: the code is handed unchanged to
        // CounterReader.read as the Estimate code.
        return code;
    }

    public int getCounterId()
    {
        return code;
    }

    public static String getPropertyName(int code, Context context, BatteryEvent event)
    {
        // Gives the same text as titleFor, without needing a unit instance.
        return titleFor(code, context, event);
    }

    /**
     * An unknown code gives an empty title.
     */
    public static String titleFor(int code, Context context, BatteryEvent event)
    {
        // Titles are built from shared resource words plus a network suffix, e.g. code 5 gives the
        // browsing word, a space and the mobile word; codes 4 and 5 differ only in the suffix.
        switch (code)
        {
            case 1: return context.getString(R.string.unit_standby);
            case 2: return context.getString(R.string.unit_music);
            case 3: return context.getString(R.string.unit_video);
            case 4: return context.getString(R.string.unit_browsing) + " Wi-Fi";
            case 5: return context.getString(R.string.unit_browsing) + " " + context.getString(R.string.unit_mobile);
            case 6: return context.getString(R.string.unit_talk_time) + " 2G";
            case 7: return context.getString(R.string.unit_talk_time) + " 3G";
            case 8: return context.getString(R.string.unit_talk_time) + " 4G";
            case 9: return context.getString(R.string.unit_charge_time) + " AC";
            case 10: return context.getString(R.string.unit_games_2d);
            case 11: return context.getString(R.string.unit_games_3d);
            case 12: return context.getString(R.string.unit_reading);
            case 13: return context.getString(R.string.unit_gps_navigation);
            case 14: return context.getString(R.string.unit_video_chat);
            case 15: return context.getString(R.string.unit_taking_photos);
            case 16: return context.getString(R.string.unit_recording_video);
            case 17: return context.getString(R.string.unit_flashlight);
            case 18: return "VoIP " + context.getString(R.string.unit_talk_time) + " Wi-Fi";
            case 19: return "VoIP " + context.getString(R.string.unit_talk_time) + " " + context.getString(R.string.unit_mobile);
            case 20: return context.getString(R.string.unit_charge_time) + " USB";
            case 21: return context.getString(R.string.unit_online_radio) + " Wi-Fi";
            case 22: return context.getString(R.string.unit_online_radio) + " " + context.getString(R.string.unit_mobile);
            case 23: return context.getString(R.string.unit_recording_voice);
            // Code 24 follows the plug state: a null event or plugged 0 (on battery) gives time
            // left, and any other plug source gives time until full.
            case 24:
                if (event == null)
                    return context.getString(R.string.unit_time_left);
                return context.getString(event.getPlugged() == 0 ? R.string.unit_time_left : R.string.unit_time_until_full);
            case 25: return context.getString(R.string.unit_online_video) + " Wi-Fi";
            case 26: return context.getString(R.string.unit_online_video) + " " + context.getString(R.string.unit_mobile);
            default: return "";
        }
    }
}
