/*
 * Keeps three static logs: timestamps of persistent worker runs, widget updates carrying a
 * percentage, and audio alert strings. All three are stored together as one JSON string under
 * "JsonString" in the "MyLogger" shared preferences, and the static initializer restores them once
 * when the class loads. recordPersistentWorker and recordWidgetUpdate append an entry stamped with
 * the current time, trim past 1000 entries and rewrite the whole JSON, while logAudioAlert only
 * appends in memory. The summary and gap methods read the lists to produce compact text or a
 * minute count for reporting.
 */
package app.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import base.AppContext;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;


public final class ActivityLog {
    public static final ActivityLog INSTANCE = new ActivityLog();
    /**
     * Holds Long wall-clock milliseconds, one per recorded run, oldest first.
     */
    private static final ArrayList persistentWorkerTimes = new ArrayList();
    private static final List widgetUpdates = new ArrayList();
    private static final List audioAlerts = new ArrayList();

    static {
        // Static initializers run in textual order, so this block must stay after the three list
        // initializers; placed earlier, loadState would hit null lists.
        INSTANCE.loadState();
    }

    /**
     * An immutable pair of a millisecond timestamp and a whole percentage; equality and hashing
     * use both fields.
     */
    private static final class WidgetUpdate {
        private final long time;
        private final int value;

        public WidgetUpdate(long time, int value) {
            this.time = time;
            this.value = value;
        }

        public final long getTime() {
            return this.time;
        }

        public final int getValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof WidgetUpdate)) {
                return false;
            }
            WidgetUpdate widgetUpdate = (WidgetUpdate) obj;
            if (this.time != widgetUpdate.time) {
                return false;
            }
            return this.value == widgetUpdate.value;
        }

        @Override
        public int hashCode() {
            return (Long.hashCode(this.time) * 31) + Integer.hashCode(this.value);
        }

        @Override
        public String toString() {
            return "WidgetUpdate(time=" + this.time + ", value=" + this.value + ")";
        }
    }

    private ActivityLog() {
    }

    /**
     * A Long counts as its own value, a WidgetUpdate uses getTime(), and anything else counts as
     * 0. For example, a Long 5000 against an update at 3000 returns 1.
     */
    private static final int compareTimestamps(Object obj, Object obj2) {
        long timestampVal;
        if (obj instanceof Long) {
            timestampVal = ((Number) obj).longValue();
        } else if (obj instanceof WidgetUpdate) {
            timestampVal = ((WidgetUpdate) obj).getTime();
        } else {
            timestampVal = 0L;
        }
        long timestampVal2 = 0L;
        if (obj2 instanceof Long) {
            timestampVal2 = ((Number) obj2).longValue();
        } else if (obj2 instanceof WidgetUpdate) {
            timestampVal2 = ((WidgetUpdate) obj2).getTime();
        }
        if (timestampVal > timestampVal2) {
            return 1;
        }
        return timestampVal < timestampVal2 ? -1 : 0;
    }

    private final void loadState() {
        try {
            Context context = AppContext.getContext();
            String jsonString = context.getSharedPreferences("MyLogger", Context.MODE_PRIVATE).getString("JsonString", null);
            if (jsonString != null) {
                JSONObject root = new JSONObject(jsonString);
                JSONArray timestamps;
                // A missing key becomes an empty array, so the matching list is cleared and the
                // others still load.
                if (root.has("persistent_workers")) {
                    timestamps = root.getJSONArray("persistent_workers");
                } else {
                    timestamps = new JSONArray();
                }
                JSONArray updatesJson;
                if (root.has("widget_updates")) {
                    updatesJson = root.getJSONArray("widget_updates");
                } else {
                    updatesJson = new JSONArray();
                }
                JSONArray alertsJson;
                if (root.has("audio_alerts")) {
                    alertsJson = root.getJSONArray("audio_alerts");
                } else {
                    alertsJson = new JSONArray();
                }
                persistentWorkerTimes.clear();
                int length = timestamps.length();
                for (int i = 0; i < length; i++) {
                    persistentWorkerTimes.add(Long.valueOf(timestamps.getLong(i)));
                }
                widgetUpdates.clear();
                int length2 = updatesJson.length();
                for (int i = 0; i < length2; i++) {
                    JSONObject updateJson = updatesJson.getJSONObject(i);
                    widgetUpdates.add(new WidgetUpdate(updateJson.getLong("time"), updateJson.getInt("value")));
                }
                audioAlerts.clear();
                int length3 = alertsJson.length();
                for (int i = 0; i < length3; i++) {
                    List list = audioAlerts;
                    String string = alertsJson.getString(i);
                    list.add(string);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, such as malformed stored JSON, is rethrown unchecked; because the
            // static initializer calls this, it surfaces as ExceptionInInitializerError on first
            // use.
            throw sneakyThrow(thrown);
        }
    }

    private final void saveState() {
        try {
            JSONArray workerTimesJson = new JSONArray();
            Iterator it = persistentWorkerTimes.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                workerTimesJson.put(((Number) next).longValue());
            }
            JSONArray updatesJson = new JSONArray();
            Iterator it2 = widgetUpdates.iterator();
            while (it2.hasNext()) {
                WidgetUpdate widgetUpdate = (WidgetUpdate) it2.next();
                JSONObject updateJson = new JSONObject();
                updateJson.put("time", widgetUpdate.getTime());
                updateJson.put("value", widgetUpdate.getValue());
                updatesJson.put(updateJson);
            }
            JSONArray alertsJson = new JSONArray();
            Iterator it3 = audioAlerts.iterator();
            while (it3.hasNext()) {
                alertsJson.put((String) it3.next());
            }
            JSONObject root = new JSONObject();
            root.put("persistent_workers", workerTimesJson);
            root.put("widget_updates", updatesJson);
            root.put("audio_alerts", alertsJson);
            SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("MyLogger", Context.MODE_PRIVATE).edit();
            editor.putString("JsonString", root.toString());
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so no write error reaches this method.
            editor.apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String getActivitySummary() {
        StringBuilder sb = new StringBuilder();
        List entries = new ArrayList();
        entries.addAll(persistentWorkerTimes);
        entries.addAll(widgetUpdates);
        List sorted = new ArrayList(entries);
        // Sorts oldest first; the sort is stable, so equal times keep worker entries ahead of
        // widget entries from the merge.
        Collections.sort(sorted, new Comparator() {
            @Override
            public final int compare(Object obj, Object obj2) {
                return ActivityLog.compareTimestamps(obj, obj2);
            }
        });
        // Taking the first 200 after sorting keeps the oldest entries, not the newest.
        for (Object obj : take(sorted, 200)) {
            if (obj instanceof Long) {
                // Elapsed minutes, truncated: a run 125,000 ms ago gives 125 seconds, then "[2m]".
                sb.append("[" + ((System.currentTimeMillis() - ((Number) obj).longValue()) / 1000) / 60 + "m]");
            } else if (obj instanceof WidgetUpdate) {
                long currentTimeMillis = System.currentTimeMillis();
                WidgetUpdate widgetUpdate = (WidgetUpdate) obj;
                // Prints something like "(2m,46%)"; every entry, the last included, is followed by
                // a comma.
                sb.append("(" + ((currentTimeMillis - widgetUpdate.getTime()) / 1000) / 60 + "m," + widgetUpdate.getValue() + "%)");
            }
            sb.append(",");
        }
        String string = sb.toString();
        return string;
    }

    public final String getAudioAlertsSummary() {
        StringBuilder sb = new StringBuilder();
        // Lists at most the first 200 alerts in insertion order, each followed by a comma.
        for (String str : (List<String>) take(audioAlerts, 200)) {
            sb.append(str);
            sb.append(",");
        }
        String string = sb.toString();
        return string;
    }

    // Largest gap between consecutive persistent worker runs, in minutes
    public final long getWorkerGapMinutes() {
        List gaps = new ArrayList();
        // With fewer than two timestamps lastIndex is below 1, no gap is collected and the result
        // is 0.
        int lastIndex = persistentWorkerTimes.size() - 1;
        if (1 <= lastIndex) {
            int i = 1;
            while (true) {
                gaps.add(Long.valueOf(Math.abs(((Number) persistentWorkerTimes.get(i - 1)).longValue() - ((Number) persistentWorkerTimes.get(i)).longValue())));
                if (i == lastIndex) {
                    break;
                }
                i++;
            }
        }
        Long maxGap = !gaps.isEmpty() ? (Long) Collections.max(gaps) : 0L;
        TimeUnit timeUnit = TimeUnit.MINUTES;
        // Integer division truncates: timestamps 0, 600000 and 3000000 give gaps 600000 and
        // 2400000, and 2400000 / 60000 = 40.
        return maxGap / timeUnit.toMillis(1L);
    }

    public final void logAudioAlert(int alertType, boolean enabled, String mode, float volume) {
        // For alertType 2, enabled true, mode "ring" and volume 0.5 this yields "2+ring(Vol:
        // 0.50)".
        StringBuilder builder = new StringBuilder().append(alertType).append(enabled ? "+" : "-").append(mode);
        String str = String.format("(Vol: %.2f)", Arrays.copyOf(new Object[]{Float.valueOf(volume)}, 1));
        StringBuilder builder2 = builder.append(str);
        List list = audioAlerts;
        String string = builder2.toString();
        // Only memory changes here; the alert reaches storage when a later recordPersistentWorker
        // or recordWidgetUpdate call saves all lists.
        list.add(string);
    }

    public final void recordPersistentWorker() {
        persistentWorkerTimes.add(Long.valueOf(System.currentTimeMillis()));
        // The entry that takes the size to 1001 triggers trimming to the latest 10 timestamps.
        if (persistentWorkerTimes.size() > 1000) {
            // takeLast returns a copy, so the clear that follows leaves the kept entries intact.
            Long[] recent = (Long[]) takeLast(persistentWorkerTimes, 10).toArray(new Long[0]);
            persistentWorkerTimes.clear();
            Collections.addAll(persistentWorkerTimes, recent);
        }
        saveState();
    }

    public final void recordWidgetUpdate(double d) {
        // The fraction is scaled and rounded to a whole percent: 0.456 becomes 45.6, then 46.
        widgetUpdates.add(new WidgetUpdate(System.currentTimeMillis(), (int) Math.round(d * 100)));
        if (widgetUpdates.size() > 1000) {
            WidgetUpdate[] recent = (WidgetUpdate[]) takeLast(widgetUpdates, 10).toArray(new WidgetUpdate[0]);
            widgetUpdates.clear();
            Collections.addAll(widgetUpdates, recent);
        }
        saveState();
    }

    private static List take(List list, int n) {
        // A list shorter than n is copied whole, and an empty list yields an empty copy.
        return new ArrayList(list.subList(0, Math.min(n, list.size())));
    }

    private static List takeLast(List list, int n) {
        return new ArrayList(list.subList(Math.max(0, list.size() - n), list.size()));
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable is thrown as is; the
        // method never returns normally, and its return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
