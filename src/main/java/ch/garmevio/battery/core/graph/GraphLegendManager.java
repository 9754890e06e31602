/*
 * Turns per-level battery usage samples into time segments for a graph, and draws a legend showing
 * the charger type. buildSegments merges every positive-level sample with zero-level markers at
 * work range bounds, sorts them by time, cuts a segment wherever the level changes, and drops
 * segments outside the displayed window. drawLegend composes bitmaps from a plug icon and
 * localized text, pads them, and draws the widest one that fits the area. The enum has a single
 * INSTANCE, and its only field is a static filtering Paint used when padding bitmaps.
 */
package ch.garmevio.battery.core.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;

import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.battery.core.usage.UsageSample;
import ch.garmevio.battery.core.usage.UsageTimeline.TimeRange;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public enum GraphLegendManager {
    INSTANCE;

    /**
     * Used by extendBitmap; drawLegend and composeLabel use the caller's paint instead, which
     * shadows this field.
     */
    private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public boolean hasUsageData(List<List<UsageSample>> usageSamples) {
        if (usageSamples == null || usageSamples.size() <= 0 || usageSamples.get(0) == null ||
                usageSamples.get(0).size() <= 0 || usageSamples.get(0).get(0) == null) return false;

        // Only the first sample of the first list is inspected, so a zero level there counts as no
        // data whatever later samples hold.
        return usageSamples.get(0).get(0).level != 0;
    }

    /**
     * Builds list of usage segments. Segment consists of time range and battery usage level
     *
     * @param usageSamples - samples grouped by level; only levels greater than zero are used
     * @param workRanges   - time ranges whose bounds are added as zero-level samples
     * @param minTimestamp - minimum timestamp displayed at the graph
     * @param maxTimestamp - maximum timestamp displayed at the graph
     * @return segments overlapping the displayed time range
     */
    public List<UsageSegment> buildSegments(HashMap<Integer, List<List<UsageSample>>> usageSamples,
                                            List<TimeRange> workRanges, long minTimestamp,
                                            long maxTimestamp) {
        if (usageSamples == null || workRanges == null) return new ArrayList<>();
        List<UsageSegment> segments = new ArrayList<>();
        List<UsageSample> samples = collectSamples(usageSamples, workRanges);
        int current = 0;
        current = indexOfPositiveSample(samples, current);
        // No positive sample at all, for example only work range markers, gives an empty result.
        if (current < 0) return new ArrayList<>();
        UsageSample currentSample = samples.get(current);

        // Worked example: sorted samples (t0,l0),(t10,l2),(t20,l2),(t30,l0),(t40,l3) start at
        // index 1; index 3 changes the level and yields [10,30] at level 2; the search then lands
        // on index 4, which is the last sample and yields the zero-length [40,40] at level 3.
        while (current < samples.size()) {
            UsageSample nextSample = samples.get(current);

            // The first pass compares the start sample with itself, so a segment closes only at a
            // later sample whose level differs, including a zero-level work range marker.
            if (nextSample.level != currentSample.level) {
                segments.add(new UsageSegment(currentSample.time, nextSample.time,
                        currentSample.level));
                // The search for the next start begins at the sample that closed the segment;
                // none left ends the loop.
                current = indexOfPositiveSample(samples, current);
                if (current < 0) break;
                currentSample = samples.get(current);
            }
            // The final sample closes the open segment at its own time; if that sample also
            // started the segment, the segment has zero length.
            if (current == samples.size() - 1) {
                segments.add(new UsageSegment(currentSample.time, samples.get(current).time,
                        currentSample.level));
            }
            current++;
        }

        return filterSegments(segments, minTimestamp, maxTimestamp);
    }

    private List<UsageSegment> filterSegments(List<UsageSegment> list,
                                              long minTimestamp, long maxTimestamp) {
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            UsageSegment segment = (UsageSegment) iterator.next();
            // A segment is kept if it overlaps [minTimestamp, maxTimestamp] at all, touching a
            // bound included; the list is changed in place and the same list is returned.
            if (segment.getRange().end < minTimestamp || segment.getRange().start > maxTimestamp) {
                iterator.remove();
            }

        }
        return list;
    }

    private List<UsageSample> collectSamples(HashMap<Integer, List<List<UsageSample>>> usageSamples,
                                   List<TimeRange> workRanges) {
        List<UsageSample> samples = new ArrayList<UsageSample>();
        // Levels of zero or below are skipped, so zero-level samples come only from work range
        // bounds, which therefore end any segment running across them.
        for (int level : usageSamples.keySet()) {
            if (level <= 0) continue;
            for (List<UsageSample> list : usageSamples.get(level)) {
                samples.addAll(list);
            }
        }
        for (TimeRange range : workRanges) {
            samples.add(new UsageSample(range.start, 0));
            samples.add(new UsageSample(range.end, 0));
        }
        // Sorting compares time only; Collections.sort is stable, so samples with equal times keep
        // insertion order: positive samples in map iteration order first, then range markers.
        Collections.sort(samples,new Comparator(){
            @Override
            public int compare(Object o, Object o2) {
                return compareSamples((UsageSample) o, (UsageSample) o2);
            }
            public int compareSamples(UsageSample o1, UsageSample o2) {
                return (o1.time < o2.time) ? -1 : ((o1.time == o2.time) ? 0 : 1);
            }
        });

        return samples;
    }

    /**
     * Returns the first index at or after start with a positive level, or -1 when there is none.
     */
    private int indexOfPositiveSample(List<UsageSample> samples, int start) {
        for (int j = start; j < samples.size(); j++) {
            if (samples.get(j).level > 0) {
                return j;
            }
        }
        return -1;
    }

    public RectF createRectF(float left, float right, float top, float bottom) {
        // Arguments arrive as left, right, top, bottom and are reordered into RectF's left, top,
        // right, bottom.
        return new RectF(left, top, right, bottom);
    }

    public void drawLegend(Canvas canvas, RectF area, Paint paint, int plugType) {
        if (canvas == null || area == null || paint == null) return;
        // 15dp of horizontal padding, which extendBitmap splits across both sides of each
        // candidate.
        int indent = (int) Tools.dpToPx(15f);
        String plugText = getPlugText(plugType);
        Bitmap plugIcon = getPlugIcon(plugType);

        Bitmap bitmapText = extendBitmap(composeLabel(plugIcon, plugText, paint), indent); //plug text with plug type
        Bitmap bitmapCharging = extendBitmap(composeLabel(plugIcon,
                appendChargingText(plugText), paint), indent); //plug text with charging text and icon
        Bitmap bitmapIcon = extendBitmap(plugIcon, indent); // charging icon

        // Candidates are tried from widest to narrowest, and each must be strictly narrower than
        // the area; the chosen one is centered on the area, and if even the icon does not fit,
        // nothing is drawn.
        if (bitmapCharging.getWidth() < area.width()) {
            canvas.drawBitmap(bitmapCharging,
                    area.centerX() - bitmapCharging.getWidth() / 2,
                    area.centerY() - bitmapCharging.getHeight() / 2,
                    paint);
        } else if (bitmapText.getWidth() < area.width()) {
            canvas.drawBitmap(bitmapText,
                    area.centerX() - bitmapText.getWidth() / 2,
                    area.centerY() - bitmapText.getHeight() / 2,
                    paint);
        } else if (bitmapIcon.getWidth() < area.width()) {
            canvas.drawBitmap(bitmapIcon,
                    area.centerX() - bitmapIcon.getWidth() / 2,
                    area.centerY() - bitmapIcon.getHeight() / 2,
                    paint);
        }
    }

    private Bitmap composeLabel(Bitmap plugIcon, String plugText, Paint paint) {
        // Leaves room for the icon plus half its width as a gap before the text; for example, an
        // 80px icon and 200px text give 320px, with the text starting at x=120.
        int width = (int) (paint.measureText(plugText) + plugIcon.getWidth() * 1.5);
        int height = plugIcon.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline is shifted by half of descent plus ascent (ascent is negative), which
        // centers the text vertically in a bitmap as tall as the icon.
        canvas.drawText(plugText,
                plugIcon.getWidth() * 1.5f,
                canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2f,
                paint);
        // The bitmap height equals the icon height, so this vertical offset is zero.
        canvas.drawBitmap(plugIcon, 0, (canvas.getHeight() - plugIcon.getHeight()) / 2, paint);
        return bitmap;
    }

    public Bitmap extendBitmap(Bitmap bitmap, int indent) {
        int width = bitmap.getWidth() + indent;
        int height = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(newBitmap);
        // Integer halving puts any odd pixel on the right; for example, an indent of 45 draws at
        // x=22 and leaves 23px on the right.
        canvas1.drawBitmap(bitmap, indent / 2, 0, paint);
        return newBitmap;
    }

    private String appendChargingText(String text) {
        // getPlugText never returns null, so drawLegend does not reach this branch; other callers
        // get a single space.
        if (text == null)
            return " ";
        String chargingText = BatteryApp.getAppContext().getString(R.string.graph_legend_charging);
        return text.concat(" ").concat(chargingText);
    }

    private String getPlugText(int plugged) {
        String result = "";
        // Plug types other than AC, USB and wireless give an empty string, so the charging label
        // then begins with a space.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                result = BatteryApp.getAppContext().getString(R.string.graph_legend_plugged_ac);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                result = BatteryApp.getAppContext().getString(R.string.graph_legend_plugged_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                result = BatteryApp.getAppContext().getString(R.string.graph_legend_plugged_wireless);
                break;
            default:
                break;
        }
        return result;
    }

    private Bitmap getPlugIcon(int plugged) {
        Context context = BatteryApp.getAppContext();
        // An empty 80x80 bitmap is returned for unmatched plug types, so the sizing in
        // composeLabel and extendBitmap still has dimensions to work with.
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.battery_graph_legend_ac_plugged);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.battery_graph_legend_usb_plugged);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.battery_graph_legend_wireless_plugged);
                break;
            default:
                break;
        }

        return bitmap;
    }

    public boolean isGreater(float value1, float value2) {
        return value1 > value2;
    }

    /**
     * Pairs a time range with the usage level recorded over it; buildSegments creates these and
     * filterSegments reads their range.
     */
    public static class UsageSegment {
        TimeRange range;
        int level;

        public UsageSegment(long startTime, long endTime, int level) {
            this.range = new TimeRange(startTime, endTime);
            this.level = level;
        }

        public TimeRange getRange() {
            return range;
        }

        public int getLevel() {
            return level;
        }
    }
}
