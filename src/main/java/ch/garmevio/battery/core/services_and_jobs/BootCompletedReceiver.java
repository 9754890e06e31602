/*
 * Schedules every job through JobsSchedulingHelper when a broadcast arrives, unless one was
 * already accepted within the last minute.
 */
package ch.garmevio.battery.core.services_and_jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootCompletedReceiver extends BroadcastReceiver
{
    /**
     * Elapsed-realtime of the last accepted broadcast, static so it is shared by all receiver
     * instances; zero means none accepted yet in this process.
     */
    private static long lastReceiveTime;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Повторные бродкасты в течение минуты игнорируются.
        if (lastReceiveTime == 0 || (SystemClock.elapsedRealtime() - lastReceiveTime) > 60 * 1000)
        {
            JobsSchedulingHelper.scheduleAllJobs(context);

            lastReceiveTime = SystemClock.elapsedRealtime();
        }
    }
}
