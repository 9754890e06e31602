/*
 * Coordinates the background exchange with the statistics server. It decides when community
 * statistics are stale enough to fetch again, and it uploads stored measurement records. Network
 * calls run in AsyncTask subclasses, whose UI-thread callbacks write results back to Settings or
 * the record store. The single shared instance keeps the application context from the latest
 * getInstance call, and both inner tasks read it.
 */
package app.batterystats;

import battery.AppState;

import android.content.Context;
import android.os.AsyncTask;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import java.util.List;

import stats.StatsRecord;
import stats.StatsRecordStore;

public class StatsSyncManager {

    private Context context;
    private static StatsSyncManager instance;

    /**
     * Lazily creates the shared instance with a double-checked lock; on every call the stored
     * context is replaced with the application context of the one passed in.
     */
    public static StatsSyncManager getInstance(Context context) {

        if (instance == null) {
            synchronized (StatsSyncManager.class) {
                if (instance == null) {
                    instance = new StatsSyncManager();
                }
            }
        }

        instance.context = context.getApplicationContext();
        return instance;
    }

    public void refreshStats() {
        boolean fetch = false;

        if (AppState.isDebugMode()) {
            fetch = true;
        } else {
            // Milliseconds since the last successful fetch. FetchStatsTask stores that time only
            // when a result arrived, so failures leave it unchanged and the next call tries again.
            long timeAgo = System.currentTimeMillis();
            timeAgo -= Settings.getCommunityLastServerResponse(context);

            BatteryStats prev = Settings.getCommunityData(context);
            // Incomplete data is fetched again sooner: the limits are 259,200,000 ms and
            // 864,000,000 ms, both small enough for int arithmetic.
            if (prev.isIncomplete()) {
                if (timeAgo > 3 * 24 * 60 * 60 * 1000) // three days
                    fetch = true;
            }
            else {
                if (timeAgo > 10 * 24 * 60 * 60 * 1000) // ten days
                    fetch = true;
            }
        }

        if (fetch) {
            FetchStatsTask task = new FetchStatsTask();
            task.execute();
        }
    }

    // Uploads the records that have not been sent yet
    public void uploadPendingStats() {
        StatsRecordStore store = StatsRecordStore.getInstance(context);
        List<StatsRecord> records = store.getRecords(false);

        UploadStatsTask task = new UploadStatsTask();
        task.records = records;
        task.execute();
    }

    /**
     * Uploads one record with this device's build details and the stored or newly created UUID;
     * the record's change is sent as the consumption value.
     */
    public static boolean saveRecord(Context context, StatsRecord record) {
        return BatteryStatsApi.saveStats(
                android.os.Build.MODEL,
                android.os.Build.MANUFACTURER,
                android.os.Build.BOARD,
                android.os.Build.VERSION.SDK_INT,
                Tools.getVersionName(),
                Settings.getOrCreateUuid(context),
                record.type,
                record.duration,
                record.change,
                record.fake);
    }

    private class UploadStatsTask extends AsyncTask<Void, StatsRecord, Void> {

        public List<StatsRecord> records;

        @Override
        public Void doInBackground(Void... params) {
            // Records are sent one by one; a failed upload leaves the record unmarked and moves on
            // to the next.
            for (StatsRecord record : records) {
                if (saveRecord(context, record)) {
                    record.uploaded = true;
                    // onProgressUpdate runs on the UI thread, so each successful record is written
                    // back to the store there rather than from the background thread.
                    publishProgress(record);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(StatsRecord... record) {
            if (record.length > 0) {
                StatsRecordStore store = StatsRecordStore.getInstance(context);
                store.update(record[0]);
            }
        }
    }

    private class FetchStatsTask extends AsyncTask<Void, Void, BatteryStats> {

        @Override
        protected BatteryStats doInBackground(Void... params) {
            return BatteryStatsApi.loadStats(
                    android.os.Build.MODEL,
                    android.os.Build.MANUFACTURER,
                    android.os.Build.BOARD,
                    android.os.Build.VERSION.SDK_INT,
                    Tools.getVersionName(),
                    Settings.getOrCreateUuid(context),
                    0);
        }

        @Override
        protected void onPostExecute(BatteryStats result) {
            // A null result means the request failed, so neither the stored data nor the timestamp
            // changes.
            if (result != null) {
                Settings.setCommunityData(context, result);
                Settings.setCommunityLastServerResponse(context, System.currentTimeMillis());
            }
        }
    }

}
