package app.format;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import app.counter.CounterReader;

import battery.BatteryEvent;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.tools.AdditionalInformation;

/**
 * Formats the battery values by value id: 1 level, 2 charging state, 3 temperature, 4 voltage,
 * 5 technology, 6 health, 7 time since the last charge, 8 power source. An unknown id or a null
 * event gives an empty text.
 */
public abstract class ValueFormatter
{
    public static String format(Context context, int valueId, BatteryEvent event)
    {
        if (event == null)
            return "";
        switch (valueId)
        {
            case 1:
                return Math.round(event.getLevel() * 100) + "%";
            case 2:
                switch (event.getStatus())
                {
                    case 1: return context.getString(R.string.value_charging);
                    case 2: return context.getString(R.string.value_full);
                    default: return context.getString(R.string.value_discharging);
                }
            case 3:
                return AdditionalInformation.getInformation(context, 3, CounterReader.toInformation(event));
            case 4:
                return AdditionalInformation.getInformation(context, 4, CounterReader.toInformation(event));
            case 5:
                return AdditionalInformation.getInformation(context, 2, CounterReader.toInformation(event));
            case 6:
                return AdditionalInformation.getInformation(context, 1, CounterReader.toInformation(event));
            case 7:
                return AdditionalInformation.getInformation(context, 5, CounterReader.toInformation(event));
            case 8:
                switch (event.getPlugged())
                {
                    case BatteryManager.BATTERY_PLUGGED_AC: return "AC";
                    case BatteryManager.BATTERY_PLUGGED_USB: return "USB";
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS: return context.getString(R.string.value_wireless);
                    default: return context.getString(R.string.value_on_battery);
                }
            default:
                return "";
        }
    }

    public static String getText(Context context, int valueId, BatteryEvent event)
    {
        return format(context, valueId, event);
    }

    /**
     * The same text, in bold when asked.
     */
    public static CharSequence getFormattedText(Context context, int valueId, BatteryEvent event, boolean bold)
    {
        SpannableString text = new SpannableString(format(context, valueId, event));
        if (bold)
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        return text;
    }

    /**
     * The charging state of the current battery broadcast.
     */
    public static String getStatusText(Context context)
    {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null ? format(context, 2, new BatteryEvent(intent)) : "";
    }
}
