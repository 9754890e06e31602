/*
 * Wraps a copy of a battery-status intent and exposes its extras as typed values, fixing the
 * charge level as a fraction once at construction. The level is the level extra over the scale
 * extra, except that below API 18 on Motorola devices a kernel charge counter can override it; the
 * second constructor substitutes a simulated level instead. Temperature and voltage accept float,
 * double or integer extras.
 */
package ch.garmevio.battery.core.tools;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;

public class BatteryInformation
{
  /**
   * A copy, so later changes to the caller's intent do not show here.
   */
  private Intent mIntent;
  private float mChargeLevel;

  public BatteryInformation(Intent intent)
  {
    mIntent = new Intent(intent);
    mChargeLevel = getChargeLevel_selectSource();
  }

  public BatteryInformation(Intent intent, float simulationChargeValue)
  {
    this(intent);
    // Replaces the computed level; all other extras still come from the intent.
    mChargeLevel = simulationChargeValue;
  }

  private float getChargeLevel_selectSource()
  {
    float normal = getChargeLevel_Normal();

    if (android.os.Build.VERSION.SDK_INT < 18)
    {
      Integer motorola = getChargeLevel_Motorola();

      if (motorola != null)
      {
        // A counter of 1..100 wins as a percentage, e.g. 57 gives 0.57; a counter of 0 forces 0
        // only when the normal level is at most 0.005 or NaN.
        if (motorola != 0)
          normal = motorola/100f;
        else if (!(normal > 0.005f))
          normal = 0;
      }
    }
    return normal;
  }

  private Integer getChargeLevel_Motorola()
  {
    try
    {
      if (Build.MANUFACTURER.toLowerCase().equals("motorola"))
        if (new File("/sys/class/power_supply/battery/charge_counter").exists())
        {
          RandomAccessFile randomAccessFile = new RandomAccessFile("/sys/class/power_supply/battery/charge_counter", "r");
          // Any failure to open, read or parse lands in the catch and yields null, as does a value
          // outside 0..100.
          int val = Integer.parseInt(randomAccessFile.readLine());
          randomAccessFile.close();
          if (val >= 0 && val <= 100)
            return val;
        }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private float getChargeLevel_Normal()
  {
    // A scale of 0, the default when the extra is absent, gives NaN or Infinity rather than an
    // exception.
    return ((float) getLevel()) / getLevelMax();
  }

  public boolean isDataAvailable()
  {
    return mIntent != null && mIntent.hasExtra(BatteryManager.EXTRA_LEVEL);
  }

  public float getChargeLevel()
  {
    return mChargeLevel;
  }

  public int getBatteryValueAsPercents()
  {
    // For example 0.456 rounds to 46.
    return Math.round(getChargeLevel() * 100f);
  }

  public boolean hasBattery()
  {
    return mIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
  }

  public int getHealth()
  {
    return mIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
  }

  public int getLevel()
  {
    return mIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
  }

  public int getLevelMax()
  {
    return mIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
  }

  public int getPlugged()
  {
    return mIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
  }

  public int getStatus()
  {
    return mIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
  }

  public String getTechnology()
  {
    return mIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
  }

  public float getTemperature()
  {
    float temperature;
    Object temperatureValue = mIntent.getExtras().get(BatteryManager.EXTRA_TEMPERATURE);
    // The extra may be stored as float, double or int, so its type is inspected and it is read
    // with the matching getter; an int 285 gives 28.5.
    if (temperatureValue instanceof Float)
      temperature = mIntent.getFloatExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    else if (temperatureValue instanceof Double)
      temperature = (float) mIntent.getDoubleExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    else
      temperature = mIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f; // integer value in tenths of a degree
    return temperature;
  }

  public float getVoltage()
  {
    float voltage;
    Object voltageValue = mIntent.getExtras().get(BatteryManager.EXTRA_VOLTAGE);
    if (voltageValue instanceof Float)
      voltage = mIntent.getFloatExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    else if (voltageValue instanceof Double)
      voltage = (float) mIntent.getDoubleExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    else
    {
      // An int 4150 gives 4.15 volts, while 4 is kept as 4 volts.
      int voltage_int = mIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
      // Values above 100 are treated as millivolts
      if (voltage_int > 100)
        voltage = voltage_int / 1000f;
      else
        voltage = voltage_int;
    }
    return voltage;
  }
}
