/*
 * Runs as a WorkManager worker that hands one job to the main thread. The job ensures notification
 * channels, fetches the current battery event from the app singleton, and passes that event to the
 * widget updater, the charge alert manager and the battery tracker. When no event is available, it
 * logs an analytics error instead.
 */
package ch.garmevio.battery.core.workmanager;

import battery.BatteryEvent;

import app.alert.ChargeAlertManager;
import app.battery.BatteryTracker;
import app.home.BatteryActivity;
import app.metrics.ActivityLog;
import app.model.WidgetUpdater;

import analytics.AnalyticsTracker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import notifications.NotificationChannelHelper;

import base.AppContext;

/**
 * Refreshes widgets, alerts and tracking from the current battery state
 * on the main thread.
 */
public final class PersistentBackgroundWorker extends Worker {

    /**
     * Bound to the main looper, so the posted job runs on the main thread rather than on the
     * worker's background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PersistentBackgroundWorker(@NonNull Context context, @NonNull WorkerParameters workerParam) {
        super(context, workerParam);
    }

    @NonNull
    @Override
    public Result doWork() {

        handler.post(() -> {
            NotificationChannelHelper.ensureChannels(getApplicationContext());
            BatteryEvent event;
            AppContext appContext = AppContext.getInstance();
            // The battery event can only be reached when the app singleton is a BatteryActivity;
            // any other instance leaves the event null and takes the error branch.
            if (appContext instanceof BatteryActivity) {
                event = ((BatteryActivity) appContext).getCurrentEvent();
            } else {
                event = null;
            }
            if (event != null) {
                // The run is recorded first, then all three consumers receive the same event
                // object.
                ActivityLog.INSTANCE.recordPersistentWorker();
                WidgetUpdater.update(getApplicationContext(), event);
                ChargeAlertManager.INSTANCE.onBatteryChanged(getApplicationContext(), event);
                BatteryTracker.update(getApplicationContext(), event);
            } else {
                AnalyticsTracker.logError(getApplicationContext(), "Error_PersistentBackgroundWorker_Null", null);
            }
        });

        // Returned right after posting and before the job runs, so neither a missing event nor a
        // failure inside the job changes the result.
        return Result.success();
    }

}
