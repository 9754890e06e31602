/*
 * Listens for battery-changed broadcasts and hands each one to a single listener as a
 * BatteryInformation, keeping the last intent. For simulation, one thread moves a shared charge
 * value by a fixed step each second while another posts a message each second to a handler, which
 * replays the last intent with that simulated level. Simulation state is static, so all receivers
 * share it, and both threads exit once the stop flag is set.
 */
package ch.garmevio.battery.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BatteryReceiver extends BroadcastReceiver
{
  private OnBatteryChangeListener mListener;
  /**
   * Reused by the simulation handler; until the first broadcast arrives it is null and no
   * simulated update is sent.
   */
  private Intent mLastIntent;

  // Simulation support
  private SimulationEventHandler mHandler = new SimulationEventHandler(this);
  private static SimulationChangeThread mSimulationChangeThread;
  private static boolean mSimulationStopped;
  private static float mSimulatedValue;

  public void registerReceiver(Context context, OnBatteryChangeListener listener)
  {
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    context.registerReceiver(this, filter);
    mListener = listener;
  }

  public void unregisterReceiver(Context context)
  {
    try
    {
      context.unregisterReceiver(this);
    }
    catch (IllegalArgumentException e)
    {
      // Receiver may be already unregistered
    }
    // Clearing the listener also silences later simulation messages.
    mListener = null;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    mLastIntent = intent;
    if (mListener != null)
      mListener.onBatteryChanged(new BatteryInformation(intent));
  }

  private float getSimulationStart(float simulationChangeSpeed)
  {
    // A falling simulation starts full at 1, a rising or still one empty at 0.
    return simulationChangeSpeed < 0 ? 1 : 0;
  }

  // ==== Classes ====
  public interface OnBatteryChangeListener
  {
    public void onBatteryChanged(BatteryInformation batteryInformation);
  }

  // Static handler holding only a weak reference to the receiver
  static class SimulationEventHandler extends Handler
  {
    private final WeakReference<BatteryReceiver> mBatteryReceiver;

    public SimulationEventHandler(BatteryReceiver receiver)
    {
      mBatteryReceiver = new WeakReference<BatteryReceiver>(receiver);
    }

    @Override
    public void handleMessage(Message msg)
    {
      BatteryReceiver receiver = mBatteryReceiver.get();
      if (receiver != null)
      {
        // Force UI update
        if (receiver.mListener != null && receiver.mLastIntent != null)
          receiver.mListener.onBatteryChanged(new BatteryInformation(receiver.mLastIntent, mSimulatedValue));
      }
    }
  }
  private class SimulationUpdateThread extends Thread
  {
    @Override
    public void run()
    {
      while (true)
      {
        if (mSimulationStopped) // Stop it
          break;

        try
        {
          Thread.sleep(1000);
        } catch (Exception ignored){}

        mHandler.sendEmptyMessage(0);
      }
    }
  }
  private class SimulationChangeThread extends Thread
  {
    @Override
    public void run()
    {
      float simulationChangeSpeed = -0.01f;

      mSimulatedValue = getSimulationStart(simulationChangeSpeed);

      while (true)
      {
        if (mSimulationStopped) // Stop it
          break;

        try
        {
          Thread.sleep(1000);
        }
        catch (Exception ignored){}

        mSimulatedValue += simulationChangeSpeed;

        if (mSimulatedValue < 0)
        {
          mSimulatedValue = 0;
          // Clamping and setting the shared stop flag ends this loop and the update thread too;
          // starting at 1 with step -0.01 this takes about 100 seconds.
          mSimulationStopped = true;
        }
        if (mSimulatedValue > 1)
        {
          mSimulatedValue = 1;
          mSimulationStopped = true;
        }
      }
    }
  }
}
