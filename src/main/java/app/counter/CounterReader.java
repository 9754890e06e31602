package app.counter;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import battery.BatteryEvent;

import ch.garmevio.battery.core.estimate.Estimate;
import ch.garmevio.battery.core.tools.BatteryInformation;

/**
 * Reads the time estimations (in ms) for a battery event. The codes are the Estimate codes.
 */
public abstract class CounterReader
{
    /**
     * Time left, or time to full for the charge codes, in ms. 0 without an event.
     */
    public static long read(Context context, int code, BatteryEvent event)
    {
        if (event == null)
            return 0;
        return Estimate.getTimeEstimation(context, code, toInformation(event));
    }

    /**
     * Talk time on the network generation the device is using now.
     */
    public static long readCurrent(BatteryEvent event)
    {
        if (event == null)
            return 0;
        return Estimate.getNetworkTalkTime(toInformation(event));
    }

    /**
     * The battery-changed extras of the event, as the estimations read them.
     */
    public static BatteryInformation toInformation(BatteryEvent event)
    {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, Math.round(event.getLevel() * 1000));
        intent.putExtra(BatteryManager.EXTRA_SCALE, 1000);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, event.getPluggedSource());
        intent.putExtra(BatteryManager.EXTRA_STATUS, event.getBatteryStatus());
        intent.putExtra(BatteryManager.EXTRA_HEALTH, event.getHealth());
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, event.getTechnology());
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, Math.round(event.getTemperature() * 10));
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, Math.round(event.getVoltage() * 1000));
        return new BatteryInformation(intent);
    }
}
