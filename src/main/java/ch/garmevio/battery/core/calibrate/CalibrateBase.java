/*
 * Keeps the bookkeeping shared by the battery calibration tests: run state, start time, and the
 * charge level taken from battery updates. Subclasses set mContext and add their workload by
 * overriding start, pause, resume and stop and calling super. start records the time and calls
 * resume, which registers a fresh receiver with this object as listener. pause and stop unregister
 * it, so they need an earlier resume. enough hands elapsed time and charge drop to
 * RunTestConditions.enoughDone.
 */
package ch.garmevio.battery.core.calibrate;

import android.content.Context;

import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.battery.core.tools.BatteryReceiver;

public abstract class CalibrateBase implements BatteryReceiver.OnBatteryChangeListener
{
    public static final int STATE_STARTED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    /**
     * Milliseconds, compared with currentTimeMillis differences, so a pause over 20 seconds counts
     * as too long.
     */
    private static final long MAX_PAUSE = 20000;

    protected Context mContext;
    private long mStartTime = 0;
    private long mPauseTime = 0;
    /**
     * Negative means no baseline yet; the first battery update after construction or reset stores
     * its level here.
     */
    private float mStartBatteryValue = -1f;
    private BatteryReceiver mBatteryReceiver;
    private float mChargeValue;
    private int mPlugged;
    protected int mState = STATE_STOPPED;
    private boolean mExtremeTest;

    protected CalibrateBase()
    {
    }

    @Override
    public void onBatteryChanged(BatteryInformation info)
    {
        mChargeValue = info.getChargeLevel();
        mPlugged = info.getPlugged();
        // Only the first reading becomes the baseline: a first level of 0.80 and a later one of
        // 0.75 make getBatteryUsed return 0.05.
        if (mStartBatteryValue < 0)
            mStartBatteryValue = mChargeValue;
    }

    public int getState()
    {
        return mState;
    }

    public void start()
    {
        mStartTime = System.currentTimeMillis();
        // resume alone keeps the earlier start time, so getDuration also counts time spent paused.
        resume();
    }

    public void pause()
    {
        mState = STATE_PAUSED;
        mPauseTime = System.currentTimeMillis();
        mBatteryReceiver.unregisterReceiver(mContext);
    }

    public void resume()
    {
        mState = STATE_STARTED;
        mBatteryReceiver = new BatteryReceiver();
        mBatteryReceiver.registerReceiver(mContext, this);
    }

    public void stop()
    {
        mState = STATE_STOPPED;
        mBatteryReceiver.unregisterReceiver(mContext);
    }

    public long getDuration()
    {
        return mStartTime != 0 ? System.currentTimeMillis() - mStartTime : 0;
    }

    private long getPauseDuration()
    {
        return System.currentTimeMillis() - mPauseTime;
    }

    public boolean pauseWasTooLong()
    {
        return getPauseDuration() > MAX_PAUSE;
    }

    public float getBatteryUsed()
    {
        return mStartBatteryValue - mChargeValue;
    }

    public int getBatteryPlugged()
    {
        return mPlugged;
    }

    public abstract int getTestType();

    public boolean enough()
    {
        boolean enough = false;
        if (mStartTime != 0 && mStartBatteryValue > 0)
        {
            long duration = getDuration();
            float battery_used = getBatteryUsed();
            enough = RunTestConditions.enoughDone(battery_used, duration, this.mExtremeTest);
        }
        return enough;
    }

    public void reset()
    {
        mStartTime = 0;
        mPauseTime = 0;
        mStartBatteryValue = -1f;
    }

    public void setExtremeTest(boolean value)
    {
        mExtremeTest = value;
    }
}
