/*
 * Turns stored usage records into time segments for the graph and draws a label centered in a
 * segment's rectangle. buildSegments gathers records with a level above zero from a level-keyed
 * map, adds zero-level boundary records for each given time range, sorts everything by timestamp,
 * and starts a new segment wherever the plugged value changes, skipping runs of zeros; segments
 * entirely outside [begin, end] are then dropped. drawCenteredLabel builds three bitmaps (icon
 * with label and unit, icon with label, icon alone) and draws the first one narrower than the
 * rectangle. The enum has a single instance and shares one static Paint for padding.
 */
package ch.garmevio.battery.core.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import base.AppContext;

import app.battery.PeakDetector;
import app.battery.UsageRecord;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public enum GraphRenderer {
    INSTANCE;

    /**
     * Used only by padBitmap; drawCenteredLabel uses its own Paint parameter, which shadows this
     * field.
     */
    private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * One time range drawn with one level, which is the plugged value of the record that opened
     * it.
     */
    public static class GraphSegment {
        PeakDetector.TimeRange range;
        int level;

        public GraphSegment(long begin, long end, int level) {
            this.range = new PeakDetector.TimeRange(begin, end);
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public PeakDetector.TimeRange getRange() {
            return range;
        }
    }

    /**
     * Example with sorted plugged values 1@10, 1@20, 0@25, 2@30, 2@40: the segment opens at 10;
     * the 0 at 25 emits (10, 25, 1); the next non-zero record is 2@30; the last record closes (30,
     * 40, 2). A null map or list, or no record with a value above zero, returns an empty list.
     */
    public List buildSegments(HashMap map, List list, long begin, long end) {
        if (map == null || list == null) {
            return new ArrayList();
        } else {
            List segments = new ArrayList();
            List sortedRecords = collectSortedEdges(map, list);

            int i = findNextNonZero(sortedRecords, 0);
            if (i < 0) {
                return new ArrayList();
            }
            UsageRecord segOpen = (UsageRecord) sortedRecords.get(i);
            for (; i < sortedRecords.size(); i++) {
                UsageRecord current = (UsageRecord) sortedRecords.get(i);

                if (current.plugged != segOpen.plugged) {
                    // Level changed — emit the completed interval
                    segments.add(
                            new GraphSegment(segOpen.timeStamp, current.timeStamp, segOpen.plugged));

                    // Advance to the next segment's start point
                    i = findNextNonZero(sortedRecords, i);
                    if (i < 0) break;           // no more non-zero points
                    segOpen = (UsageRecord) sortedRecords.get(i);
                }
                // The last record closes the open segment. If the segment opened at the last
                // record, it has zero length.
                if (i == sortedRecords.size() - 1) {
                    segments.add(
                            new GraphSegment(segOpen.timeStamp,
                                    ((UsageRecord) sortedRecords.get(i)).timeStamp, segOpen.plugged)
                    );
                }
            }
            return filterByRange(segments, begin, end);
        }
    }

    /**
     * Removes, in place, segments that end before begin or start after end. A segment that only
     * touches the range, such as end == begin, is kept.
     */
    private List filterByRange(List list, long begin, long end) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            GraphSegment seg = (GraphSegment)it.next();
            if (seg.getRange().end < begin || seg.getRange().start > end)
                it.remove();
        }
        return list;
    }

    /**
     * Map values are lists of record lists. Only keys above zero are collected, and each time
     * range adds two zero-level records, one at its start and one at its end.
     */
    private List collectSortedEdges(HashMap hashmap, List list) {
        List allEdges = new ArrayList();
        Set keyset = hashmap.keySet();
        for (Iterator iterator = keyset.iterator(); iterator.hasNext();) {
            Integer level = (Integer)iterator.next();
            if (level.intValue() > 0) {
                for (Iterator iterator1 = ((List)hashmap.get(level)).iterator(); iterator1.hasNext();)
                    allEdges.addAll((List)iterator1.next());
            }
        }
        for (Iterator iterator1 = list.iterator(); iterator1.hasNext();) {
            PeakDetector.TimeRange range = (PeakDetector.TimeRange)iterator1.next();
            allEdges.add(new UsageRecord(range.start, 0));
            allEdges.add(new UsageRecord(range.end, 0));
        }

        // Collections.sort is stable, so records with equal timestamps keep insertion order: map
        // records come before the zero-level range edges.
        Collections.sort(
                allEdges,
                new Comparator() {

                            public int compare(UsageRecord first, UsageRecord second) {
                                if (first.timeStamp < second.timeStamp)
                                    return -1;
                                else
                                    if (first.timeStamp == second.timeStamp)
                                    return 0;
                                else
                                    return 1;
                            }

                            // The raw Comparator interface calls this overload, which casts to
                            // UsageRecord and delegates to the typed compare.
                            public int compare(Object obj, Object obj1) {
                                return compare((UsageRecord)obj, (UsageRecord)obj1);
                            }
                        }
        );
        return allEdges;
    }

    /**
     * Takes the arguments as left, right, top, bottom and reorders them for the RectF constructor.
     */
    public RectF makeRect(float left, float right, float top, float bottom) {
        return new RectF(left, top, right, bottom);
    }

    public boolean hasData(List series) {
        // Returns false when the series is null or empty, its first inner list is null or empty,
        // or the first record is null or has a plugged value of 0.
        if(series == null ||
        series.size()<=0 ||
                series.get(0)==null ||
                ((List) series.get(0)).size()<=0 ||
                ((List)series.get(0)).get(0)==null ||
                ((UsageRecord)((List) series.get(0)).get(0)).plugged==0)
        return false;
        return true;
    }

    private int findNextNonZero(List sortedEdges, int from) {
        for (int i = from; i < sortedEdges.size(); i++) {
            UsageRecord rec = (UsageRecord) sortedEdges.get(i);
            if (rec.plugged > 0) {
                return i;
            }
        }
        return -1;
    }

    public boolean isGreater(float compareVal, float referenceVal) {
        return compareVal > referenceVal;
    }

    /**
     * Each candidate is padded by 15 sp converted to pixels. If none is narrower than the
     * rectangle, nothing is drawn. Width and height are halved with integer division before
     * centering.
     */
    public void drawCenteredLabel(Canvas canvas, RectF rect, Paint paint, int level) {
        if (canvas == null || rect == null || paint == null) return;

        int scaledSpacing = (int) Tools.spToPx(15.0F);

        String label = getLabelText(level);
        Bitmap icon = loadIcon(level);

        Bitmap withLabel = padBitmap(drawLabeledBitmap(icon, label, paint), scaledSpacing);
        Bitmap withUnit = padBitmap(drawLabeledBitmap(
                icon,
                appendUnit(label),
                paint
        ), scaledSpacing);
        Bitmap withIcon = padBitmap(icon, scaledSpacing);

        if (withUnit.getWidth() < rect.width()) {
            canvas.drawBitmap(
                    withUnit,
                    rect.centerX() - withUnit.getWidth() / 2,
                    rect.centerY() - withUnit.getHeight() / 2,
                    paint
            );
        } else if (withLabel.getWidth() < rect.width()) {
            canvas.drawBitmap(
                    withLabel,
                    rect.centerX() - withLabel.getWidth() / 2,
                    rect.centerY() - withLabel.getHeight() / 2,
                    paint
            );
        } else if (withIcon.getWidth() < rect.width())
            canvas.drawBitmap(
                    withIcon,
                    rect.centerX() - withIcon.getWidth() / 2,
                    rect.centerY() - withIcon.getHeight() / 2,
                    paint
            );
    }

    /**
     * Widens the bitmap by the given pixels and draws the original pixels / 2 from the left. With
     * an odd value, the extra pixel goes to the right side.
     */
    public Bitmap padBitmap(Bitmap bmp, int pixels) {
        Bitmap result = Bitmap.createBitmap(
                bmp.getWidth() + pixels,
                bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bmp, pixels / 2, 0, paint);
        return result;
    }

    /**
     * Puts the icon at the left and starts the text at 1.5 times the icon width. Example: an 80 px
     * icon and 100 px text give a 220 px wide bitmap with the text at x = 120. The height is the
     * icon's height, and the ascent/descent offset centers the text vertically.
     */
    private Bitmap drawLabeledBitmap(Bitmap bmp, String label, Paint paint) {
        double scaledWidth = bmp.getWidth() * 1.5;

        float textWidth = paint.measureText(label);
        Bitmap result = Bitmap.createBitmap(
                (int) (scaledWidth + textWidth),
                bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawText(label,
                (float) scaledWidth,
                canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2,
                paint
        );
        canvas.drawBitmap(bmp, 0, (canvas.getHeight() - bmp.getHeight()) / 2, paint);
        return result;
    }

    private String appendUnit(String text) {
        // A null label becomes a single space, and no unit is appended.
        if (text == null) return " ";
        String unit = AppContext.getContext().getString(
                R.string.tempUnit
        );
        text = text.concat(" ");
        text = text.concat(unit);
        return text;
    }

    /**
     * Levels 4, 2 and 1 load their drawables; any other level gets a blank 80 × 80 bitmap.
     */
    private Bitmap loadIcon(int level) {
        Context context = AppContext.getContext();
        Bitmap icon = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        switch (level) {
            case 4:
                icon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.pres_icon
                );
                break;

            case 2:
                icon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.charged_icon
                );
                break;

            case 1:
                icon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.charging_icon
                );
                break;

            // default -> icon = blank (already defaulted above)
        }
        return icon;
    }

    /**
     * Matches loadIcon's levels; any other level gets an empty label.
     */
    private String getLabelText(int level) {
        String text = "";
        switch (level) {
            case 4:
                text = AppContext.getContext().getString(
                        R.string.label_present
                );
                break;

            case 2:
                text = AppContext.getContext().getString(
                        R.string.label_full
                );
                break;

            case 1:
                text = AppContext.getContext().getString(
                        R.string.label_charging
                );
                break;
        }
        return text;
    }
}
