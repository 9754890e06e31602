package app.format;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.counter.CounterReader;

import battery.BatteryEvent;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.tools.AdditionalInformation;

/**
 * Formats the battery values by value id, the unit code of the type 3 units. Ids 1 to 4 are those
 * of AdditionalInformation: 1 health, 2 technology, 3 temperature, 4 voltage; then 5 power
 * (voltage times current), 6 current, 7 time since the last charge, 8 remaining charge. Power,
 * current and charge are empty where the device does not report them. An unknown id or a null
 * event gives an empty text.
 */
public abstract class ValueFormatter
{
    public static String format(Context context, int valueId, BatteryEvent event)
    {
        return format(context, valueId, event, false);
    }

    /**
     * With fakeForScreenshots set, temperature and voltage use AdditionalInformation's fixed
     * values.
     */
    public static String format(Context context, int valueId, BatteryEvent event, boolean fakeForScreenshots)
    {
        if (event == null)
            return "";
        switch (valueId)
        {
            case 1:
            case 2:
            case 3:
            case 4:
                return AdditionalInformation.getInformation(context, valueId, CounterReader.toInformation(event), fakeForScreenshots);
            case 5:
                int current = event.getElectricCurrent(context);
                if (!isReported(current))
                    return "";
                // Current in microamperes: 4.1 V at 600000 gives 2.46 W, shown as 2.5 W.
                return Math.round(event.getVoltage() * current / 100000f) / 10f + " W";
            case 6:
                current = event.getElectricCurrent(context);
                return isReported(current) ? current / 1000 + " mA" : "";
            case 7:
                return AdditionalInformation.getInformation(context, 5, CounterReader.toInformation(event));
            case 8:
                int charge = event.getElectricCharge(context);
                return isReported(charge) ? charge / 1000 + " mAh" : "";
            default:
                return "";
        }
    }

    /**
     * BatteryManager gives 0 or Integer.MIN_VALUE for a property the device does not report.
     */
    private static boolean isReported(int value)
    {
        return value != 0 && value != Integer.MIN_VALUE;
    }

    public static String getText(Context context, int valueId, BatteryEvent event)
    {
        return format(context, valueId, event);
    }

    public static String getFormattedText(Context context, int valueId, BatteryEvent event, boolean fakeForScreenshots)
    {
        return format(context, valueId, event, fakeForScreenshots);
    }

    /**
     * The charging state of the current battery broadcast.
     */
    public static String getStatusText(Context context)
    {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null)
            return "";
        switch (new BatteryEvent(intent).getStatus())
        {
            case 1: return context.getString(R.string.value_charging);
            case 2: return context.getString(R.string.value_full);
            default: return context.getString(R.string.value_discharging);
        }
    }
}
