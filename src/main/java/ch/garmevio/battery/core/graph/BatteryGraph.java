/*
 * Draws a scrollable, pinch-zoomable time chart of stored battery records as one or more stacked
 * sub-charts, each plotting charge level, voltage or temperature against time. The viewport is
 * kept as a center time plus a scale in milliseconds per 100 dp. setViewPortCenter derives
 * viewStart and viewEnd from these, loads records around that window from UsageDatabase, and
 * publishes the window to companion views and the shared viewport manager. onDraw lazily builds
 * and caches per-sub-chart rectangles, axis scales and gradients. It then draws each sub-chart's
 * gaps, curves grouped by plug state, extremum points, value grid, time grid and now line,
 * followed by the shared time and date labels. Drags shift the center, pinches change the scale,
 * and taps near drawn extremum points notify point listeners.
 */
package ch.garmevio.battery.core.graph;

import ch.garmevio.battery.core.graph.additional_data.AdditionalDataBarView;
import ch.garmevio.battery.core.graph.additional_data.AdditionalDataLineView;
import ch.garmevio.battery.core.graph.additional_data.BatteryGraphViewportManager;

import viewport.SizeListener;
import viewport.ViewportEvent;
import viewport.ViewportListener;

import points.GraphPoint;
import points.PointListener;

import app.battery.PeakDetector;
import app.battery.UsageDatabase;
import app.battery.UsageRecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.battery.ui.TemperatureUtils;

/**
 * Many drawing helpers share the scratch fields nowCalendar, tempDate, tempPoint and the three
 * Path objects; each helper resets them before use, so their values carry no meaning between
 * calls.
 */
public class BatteryGraph extends View {

    /**
     * Receives changes of whether the current time lies inside the visible window;
     * setCallbackListener also delivers the current state as soon as it is registered.
     */
    public interface VisibilityCallback {
        void onReset();

        void onNowVisibleChanged(boolean visible);
    }

    /**
     * Shared time-of-day formats for the grid labels; drawTimeLabels chooses one through
     * Tools.is24HourFormat.
     */
    static private final SimpleDateFormat timeFormat12h = new SimpleDateFormat("hh:mm aa");
    static private final SimpleDateFormat timeFormat24h = new SimpleDateFormat("HH:mm");

    // Gradient colors per sub-chart mode and plug state
    static private final int[] chargeColors = {-11113351, -14602440};
    /**
     * Each pair is the start and end color of a vertical LinearGradient made by createGradient; in
     * print mode getLineColor uses the second entry as a solid fill instead.
     */
    static private final int[] chargeAcColors = {-9191821, -14395621};
    static private final int[] chargeUsbColors = {-15944524, -16755113};
    static private final int[] chargeWirelessColors = {-12474921, -15255736};
    static private final int[] voltageColors = {-11113351, -14602440};
    static private final int[] voltageAcColors = {-8896006, -12517256};
    static private final int[] voltageUsbColors = {-5954651, -12189626};
    static private final int[] voltageWirelessColors = {-48686, -6291346};
    static private final int[] temperatureColors = {-11113351, -14602440};
    static private final int[] temperatureAcColors = {-42416, -8912896};
    static private final int[] temperatureUsbColors = {-25856, -4962816};
    static private final int[] temperatureWirelessColors = {-1655196, -2974976};
    /**
     * Colors of the horizontal band that trails to the left of the now line; createNowGradient
     * spreads them over gradientWidth pixels.
     */
    static private final int[] nowGradientColors = {0, 1090519039};

    // Geometry constants
    static private final float nowLineWidth = Tools.dpToPx(1);
    /**
     * Width in pixels of the gradient band drawn left of the now line.
     */
    static private final float gradientWidth = Tools.dpToPx(35);
    /**
     * Distance above a sub-chart's bottom edge of the base line that drawSeries passes on as baseY
     * for shadows and segment labels.
     */
    static private final float bottomInset = Tools.dpToPx(20);

    // Zoom steps used to choose grid intervals
    static private final long[] gridIntervalsMs = {
        60 * 60 * 1000,
        2 * 60 * 60 * 1000,
        3 * 60 * 60 * 1000,
        4 * 60 * 60 * 1000,
        6 * 60 * 60 * 1000,
        12 * 60 * 60 * 1000,
        24 * 60 * 60 * 1000,
        2 * 24 * 60 * 60 * 1000
    };
    private final float maxPercent = 100;
    /**
     * Full weekday name that formatDateRange places beside the date.
     */
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
    /**
     * When true, curves are filled with a solid color instead of gradients and the now band turns
     * transparent. Value text becomes 15 sp and time text 9 sp, the graph fills the whole view,
     * and each value-grid row needs eight text heights instead of four.
     */
    private boolean printMode = false;
    // Sub-chart modes: 0 = charge level, 1 = voltage, 2 = temperature
    private List subChartModes = new ArrayList();
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Dividing by the span ratio makes a spreading pinch lower the scale, so fewer
            // milliseconds map to each pixel; e.g. a 4 h scale with spans going from 200 to 400
            // becomes 2 h per 100 dp, then setScale clamps it.
            setScale(BatteryGraph.this.scale * detector.getPreviousSpan() / detector.getCurrentSpan());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the temperature unit key matters because buildCachedLayout reads that unit into
            // layout.detailed, which changes ranges, labels and point positions; clearing the
            // cache makes the next draw rebuild them.
            if ("KEY_TEMPERATURE_UNIT".equals(key)) {
                BatteryGraph.this.invalidateCache();
                BatteryGraph.this.invalidate();
            }
        }
    };
    /**
     * Scratch objects reused on every draw so that onDraw does not allocate them each frame.
     */
    private Date tempDate = new Date();
    private Calendar viewStartCalendar = new GregorianCalendar();
    private Calendar viewEndCalendar = new GregorianCalendar();
    private Path fillPath = new Path();
    private Path linePath = new Path();
    private Path shadowPath = new Path();
    private Point tempPoint = new Point();
    private Path hatchPath = new Path();
    /**
     * Extremum points of the current frame: onDraw clears the list and drawExtremumPoints refills
     * it, and handleTap hit-tests against these screen positions.
     */
    private List extremumPoints = new ArrayList(20);
    /**
     * Radius of each extremum dot; ten times this value is the tap hit distance.
     */
    private float pointRadius = Tools.dpToPx(2.5f);
    /**
     * Held in a Set, so a point listener registered twice is still called once; the other listener
     * lists are ArrayLists and keep duplicates.
     */
    private Set pointListeners = new HashSet();
    private List viewportListeners = new ArrayList();
    private List sizeListeners = new ArrayList();
    /**
     * Companion views: line views are told about every viewport change in publishViewport, bar
     * views about data reloads in reload.
     */
    private List lineViews = new ArrayList();
    private List barViews = new ArrayList();
    private ScaleGestureDetector scaleDetector;
    // Data and view state
    private PeakDetector dataSet;
    /**
     * viewStart and viewEnd are assigned only in setViewPortCenter, from viewCenter and the
     * current scale.
     */
    private long viewStart;
    private long viewEnd;
    /**
     * Zero means no center has been chosen yet; onSizeChanged then places the current time through
     * resetViewport.
     */
    private long viewCenter;
    /**
     * Scratch calendar shared by grid alignment, the date labels and the now line; it usually
     * holds a grid or label time rather than the current time.
     */
    private GregorianCalendar nowCalendar = new GregorianCalendar();
    /**
     * Milliseconds shown per 100 dp of width, kept between one hour and 24 hours by setScale; e.g.
     * 3600000 with 100 dp = 300 px gives 12000 ms per pixel.
     */
    private float scale = (60 * 60 * 1000);
    /**
     * Last result of updateNowVisibility; the callback fires only when this value flips.
     */
    private boolean nowVisible;
    private VisibilityCallback visibilityCallback;
    /**
     * X of the previous touch event, so each ACTION_MOVE scrolls by the distance since the last
     * event rather than since touch-down.
     */
    private float lastTouchX;
    // Grid state
    private float gridIntervalMs;
    // Paint objects
    private Paint timeTextPaint, nowPaint, gridPaint, axisPaint, backgroundPaint, timeLabelPaint, valueTextPaint, fillPaint, shadowPaint, hatchPaint, headerPaint, pointPaint;
    /**
     * Rebuilt by layoutChart on every size change and drawn translated to the now line's x.
     */
    private LinearGradient nowGradient;
    // Layout
    private RectF graphRect;
    /**
     * leftMargin is the width of the value-label band at the left of each sub-chart, where grid
     * lines and the axis begin; timeLabelY is the time-label baseline, 20 sp below the graph.
     */
    private float leftMargin, timeLabelY;
    /**
     * Baseline of the date labels, 40 sp under the graph and so below the time labels.
     */
    private float dateLabelY;
    /**
     * Together with the widest label, valueLabelStart and valueLabelWidth fix the right edge of
     * the right-aligned value labels in drawValueLabel.
     */
    private float valueLabelStart;
    private float valueLabelWidth;
    // Cached state
    private SubChartLayout cachedLayout;
    /**
     * One list per sub-chart in subChartModes order, each holding four shaders indexed by plug
     * state: unplugged, AC, USB, wireless.
     */
    private List gradients;

    /**
     * setScale runs here before any size is known, so it only stores the scale and grid interval;
     * graphRect stays null and setViewPortCenter skips the viewport work until onSizeChanged.
     */
    public BatteryGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.BLACK);
        initPaints();
        viewCenter = 0;
        setScale(60 * 60 * 1000);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Returns the color pair for a sub-chart mode (0 charge, 1 voltage, 2 temperature) and a
     * BatteryManager plug constant, with 0 meaning unplugged; any other mode or plug value falls
     * through to null.
     */
    public static int[] getColorPair(final int mode, final int plugged) {
        switch (mode) {
            case 0:
                switch (plugged) {
                    case 0:
                        return chargeColors;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        return chargeAcColors;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        return chargeUsbColors;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        return chargeWirelessColors;
                }
                break;
            case 1:
                switch (plugged) {
                    case 0:
                        return voltageColors;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        return voltageAcColors;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        return voltageUsbColors;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        return voltageWirelessColors;
                }
                break;
            case 2:
                switch (plugged) {
                    case 0:
                        return temperatureColors;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        return temperatureAcColors;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        return temperatureUsbColors;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        return temperatureWirelessColors;
                }
                break;
        }

        return null;
    }

    /**
     * The drawing order sets the layering: gap hatching first, curves over it, and extremum dots
     * on top. The extremum preference is read on every draw, so a change to it shows on the next
     * invalidate without clearing the cache.
     */
    private void drawSubChart(Canvas canvas, int mode, RectF rect, OptimalAxeScale range, boolean detailed) {
        drawHatchedRanges(canvas, dataSet.getGaps(), rect);
        drawSeries(canvas, dataSet.getGroupsByKey(), getNowPoints(dataSet.getGroups()), mode, rect, range, detailed);
        if ((Boolean) Tools.getPreference("GraphMenuSharedPrefs", "ShowExtremumPointsKey", Boolean.class))
            drawExtremumPoints(canvas, dataSet.getPeaks(), mode, rect, range, detailed);
    }

    /**
     * Turns each peak record into a GraphPoint at its screen position and appends it to
     * extremumPoints. Only onDraw clears that list, so with several sub-charts it holds points
     * from all of them, and each call redraws every circle gathered so far.
     */
    private void drawExtremumPoints(Canvas canvas, List peaks, int mode, RectF rect, OptimalAxeScale range, boolean detailed) {
        for (Object peak : peaks) {
            UsageRecord r = (UsageRecord) peak;
            extremumPoints.add(new GraphPoint(timeToX(r.timeStamp), getPointY(r, mode, rect, range, detailed), r, mode));
        }

        drawPointCircles(canvas, extremumPoints);
    }

    /**
     * Builds a label box from the segment's x span down to the sub-chart bottom and lets
     * GraphRenderer draw the level centered in it.
     */
    private void drawHatchSegment(RectF rect, Canvas canvas, float baseY, float from, float to, int level) {
        GraphRenderer renderer = GraphRenderer.INSTANCE;
        RectF textRect = renderer.makeRect(from, to, baseY, rect.bottom);
        renderer.drawCenteredLabel(canvas, textRect, headerPaint, level);
    }

    /**
     * For each segment that GraphRenderer derives from the series, the gaps and the visible
     * window, the segment's pixel width is split into equal pieces and each piece gets its own
     * label.
     */
    private void drawHatchedAreas(RectF rect, Canvas canvas, float baseY, HashMap seriesData) {
        for (GraphRenderer.GraphSegment segment : (List<GraphRenderer.GraphSegment>) GraphRenderer.INSTANCE.buildSegments(seriesData, dataSet.getGaps(), viewStart, viewEnd)) {
            float from = timeToX(segment.getRange().start);
            float to = timeToX(segment.getRange().end);
            int level = segment.getLevel();

            float width = to - from;
            // Each piece is at most one sub-chart wide, so a long segment repeats its label; e.g.
            // a width of 2.5 rect widths gives ceil 3 pieces of width/3 each, and a zero width
            // gives no pieces.
            long count = Math.round(Math.ceil(width / rect.width()));
            float segmentWidth = width / count;
            for (int i = 0; i < count; ++i) {
                float segmentFrom = from + segmentWidth;
                drawHatchSegment(rect, canvas, baseY, from, segmentFrom, level);
                from = segmentFrom;
            }
        }
    }

    /**
     * Marks each gap that overlaps the visible window with a 20 dp strip at the bottom of the
     * sub-chart: diagonal stripes clipped to the gap, then an outline. Gaps wholly outside the
     * window are skipped.
     */
    private void drawHatchedRanges(Canvas canvas, List ranges, RectF rect) {
        Iterator iterator = ranges.iterator();

        while (iterator.hasNext()) {
            PeakDetector.TimeRange range = (PeakDetector.TimeRange) iterator.next();
            if (range.start < viewEnd && range.end > viewStart) {
                float bottom = rect.bottom;
                float top = bottom - Tools.dpToPx(20);
                float left = timeToX(range.start);
                float right = timeToX(range.end);

                float height = bottom - top;
                hatchPaint.setStyle(Paint.Style.FILL);
                // save and restore limit the clip to this gap, so later drawing is not cut off.
                canvas.save();
                canvas.clipRect(left, top, right, bottom);
                // Starting one stripe height left of the gap lets the first slanted stripe cover
                // the lower-left corner. Each parallelogram is one height wide and the step is
                // twice that, leaving equal gaps between stripes.
                float x = left - height;
                while (x < right) {
                    hatchPath.reset();
                    hatchPath.moveTo(x, bottom);
                    hatchPath.lineTo(x + height, top);
                    hatchPath.lineTo(x + 2 * height, top);
                    hatchPath.lineTo(x + height, bottom);
                    canvas.drawPath(hatchPath, hatchPaint);
                    x += 2 * height;
                }
                canvas.restore();

                hatchPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left, top, right, bottom, hatchPaint);
            }
        }
    }

    /**
     * Draws one plug state's paths in three passes: the area fill, then the outline as a 2 px
     * white stroke at alpha 150, then the shadow if there is one. fillPaint is reconfigured for
     * each pass, so its shader is cleared before the stroke. In print mode the fill is the pair's
     * second color instead of a gradient.
     */
    private void drawCurve(Canvas canvas, int mode, int plugged, boolean hasShadow, Path linePath, Path fillPath, Path shadowPath) {
        if (printMode)
            fillPaint.setColor(printMode ? getLineColor(mode, plugged) : Color.TRANSPARENT);
        else
            fillPaint.setShader(getGradient(mode, plugged));

        // On a white background the fill is partly transparent (alpha 190 of 255) so the grid
        // still shows through it.
        if (Tools.getBackgroundColor(this) == Color.WHITE)
            fillPaint.setAlpha(190);
        else {
            fillPaint.setAlpha(255);
        }

        fillPaint.setStrokeWidth(0);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(fillPath, fillPaint);

        fillPaint.setShader(null);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAlpha(150);
        fillPaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(linePath, fillPaint);

        if (hasShadow) {
            canvas.drawPath(shadowPath, shadowPaint);
        }
    }

    /**
     * Relies on layout.rects, ranges and gridSteps being parallel to subChartModes. Any change to
     * the mode list must go through invalidateCache so onDraw rebuilds them before this runs.
     */
    private void drawSubCharts(Canvas canvas, SubChartLayout layout) {
        int count = subChartModes.size();
        for (int i = 0; i < count; i++) {
            RectF r = (RectF) layout.rects.get(i);
            int mode = (Integer) subChartModes.get(i);
            OptimalAxeScale range = (OptimalAxeScale) layout.ranges.get(i);
            // gridSteps holds the number of decimals each sub-chart's value labels use.
            int decimals = (Integer) layout.gridSteps.get(i);
            drawSubChart(canvas, mode, r, range, layout.detailed);
            drawValueGrid(canvas, mode, r, range, layout.detailed, decimals);
            drawTimeGridLines(canvas, r);
            drawNowLine(canvas, r);
        }
    }

    /**
     * Walks back from the aligned start in steps of the grid interval until one interval before
     * viewStart. It draws only the lines that fall between the value-label band and the right
     * edge.
     */
    private void drawTimeGridLines(Canvas canvas, RectF rect) {
        alignCalendarToGrid();
        long time = nowCalendar.getTimeInMillis();
        while (time >= viewStart - getScaleMlsPerGrid()) {
            float x = timeToX(time);
            if (x >= rect.left + leftMargin && x < rect.right) {
                canvas.drawLine(x, rect.top, x, rect.bottom, gridPaint);
            }
            time -= getScaleMlsPerGrid();
        }
    }

    /**
     * Uses the same aligned start and step as drawTimeGridLines, so each label sits on its grid
     * line. Labels are drawn once under the whole graph rather than per sub-chart, and are not
     * held to the margin.
     */
    private void drawTimeLabels(Canvas canvas) {
        alignCalendarToGrid();
        long time = nowCalendar.getTimeInMillis();
        DateFormat fmt = Tools.is24HourFormat() ? timeFormat24h : timeFormat12h;
        while (time >= viewStart - getScaleMlsPerGrid()) {
            float x = timeToX(time);
            tempDate.setTime(time);
            canvas.drawText(fmt.format(tempDate), x, timeLabelY, timeTextPaint);
            time -= getScaleMlsPerGrid();
        }
    }

    /**
     * Draws a full-width grid line at the value's y and a 5 sp tick left of the axis; only main
     * labels get text. The text is right-aligned at half the sum of the label column's right edge
     * and the widest label; e.g. a 45 sp column and a 30 sp widest label place it at 37.5 sp.
     */
    private void drawValueLabel(Canvas canvas, int mode, RectF rect, float value, boolean isMainLabel,
                                OptimalAxeScale range, boolean detailed, int decimals, float contentWidth) {
        float lineY = valueToY(value, rect, range);
        float x0 = rect.left + leftMargin;
        String label = formatValue(value, mode, detailed, decimals);
        int textHeight = measureTextHeight(label, valueTextPaint);
        float labelMargin = Tools.spToPx(1);
        canvas.drawLine(x0, lineY, rect.right, lineY, gridPaint);
        canvas.drawLine(x0 - Tools.spToPx(5), lineY, x0, lineY, axisPaint);
        float textX = (valueLabelStart + valueLabelWidth + contentWidth) / 2;
        if (isMainLabel) {
            // The top label hangs below its line and the bottom label sits above its line, so
            // neither is cut off at the sub-chart edge; all other labels are centered vertically
            // on their line.
            if (Tools.isFloatEqual(value, range.getMax())) {
                canvas.drawText(label, textX, lineY + textHeight + labelMargin, valueTextPaint);
            } else if (Tools.isFloatEqual(value, range.getMin())) {
                canvas.drawText(formatValue(value, mode, detailed, decimals), textX, lineY - labelMargin, valueTextPaint);
            } else {
                canvas.drawText(formatValue(value, mode, detailed, decimals), textX, lineY + textHeight / 2, valueTextPaint);
            }
        }
    }

    private void drawValueAxis(Canvas canvas, RectF rect) {
        float x0 = rect.left + leftMargin;
        canvas.drawLine(x0, rect.top, x0, rect.bottom, axisPaint);
    }

    private void drawLeftBand(Canvas canvas, RectF rect) {
        canvas.drawRect(new RectF(rect.left, rect.top, rect.left + leftMargin, rect.bottom), backgroundPaint);
    }

    /**
     * Makes two passes from max down to min: the first finds the widest label so all labels share
     * one right edge, the second draws them. The 0.0001 tolerance lets the min value still be
     * reached despite float rounding in repeated subtraction. A step below it draws nothing, not
     * even the axis, since with a zero step the loops would never end.
     */
    private void drawValueGrid(Canvas canvas, int mode, RectF rect, OptimalAxeScale range, boolean detailed, int decimals) {
        if (printMode)
            valueTextPaint.setStyle(Paint.Style.FILL);

        float minValue = range.getMin();
        float maxValue = range.getMax();
        float step = range.getStep();
        if (step < 0.0001f)
            return;

        float contentWidth = 0;
        float value = maxValue;
        while (value >= minValue - 0.0001f) {
            float labelWidth = valueTextPaint.measureText(formatValue(value, mode, detailed, decimals));
            if (labelWidth > contentWidth)
                contentWidth = labelWidth;
            value -= step;
        }
        value = maxValue;
        while (value >= minValue - 0.0001f) {
            drawValueLabel(canvas, mode, rect, value, true, range, detailed, decimals, contentWidth);
            // With an even step an unlabeled line is added half a step above each value except the
            // top; e.g. max 1 and step 0.2 give extra lines at 0.9, 0.7, 0.5, 0.3 and 0.1.
            if (range.getEvenStep()) {
                if (!Tools.isFloatEqual(value, maxValue))
                    drawValueLabel(canvas, mode, rect, value + step / 2, false, range, detailed, decimals, contentWidth);
            }
            value -= step;
        }
        // The axis and the translucent left band are drawn after the labels, so the band lies over
        // them.
        drawValueAxis(canvas, rect);
        drawLeftBand(canvas, rect);
    }

    /**
     * Picks the grid interval closest to the scale as a percent deviation. It walks the sorted
     * intervals until the deviation starts to grow and takes the previous one. E.g. at a 3 h scale
     * the deviations are 66.7 for 1 h, 33.3 for 2 h, 0 for 3 h and 33.3 for 4 h, which is larger,
     * so 3 h wins. Reaching the end returns the largest interval. Grid lines thus fall roughly
     * every 100 dp.
     */
    private float computeGridInterval() {
        long result = 0;
        float bestDiff = -1;
        int i = 0;
        while (true) {
            if (i >= gridIntervalsMs.length) {
                result = gridIntervalsMs[gridIntervalsMs.length - 1];
                break;
            }
            float diff = Math.abs(gridIntervalsMs[i] / scale * 100 - 100);
            if (diff > bestDiff && bestDiff >= 0) {
                result = gridIntervalsMs[i - 1];
                break;
            }
            bestDiff = diff;
            i++;
        }
        return result;
    }

    /**
     * Appends one contiguous run of records to the shared paths. fillPath and shadowPath start and
     * end on the sub-chart bottom so they close into areas, while linePath only follows the
     * values. A run wholly outside the window is skipped.
     */
    private void buildCurve(List points, int mode, RectF rect, OptimalAxeScale range, boolean detailed, float baseY, boolean hasShadow, Path linePath, Path fillPath, Path shadowPath) {
        UsageRecord firstPoint = (UsageRecord) points.get(0);
        UsageRecord lastPoint = (UsageRecord) points.get(points.size() - 1);
        if (firstPoint.timeStamp > viewEnd || lastPoint.timeStamp < viewStart) {
            return;
        }
        findVisibleRange(points, tempPoint);
        int startIdx = tempPoint.x;
        int endIdx = tempPoint.y;
        int count = points.size();
        for (int i = startIdx; i < endIdx; i++) {
            UsageRecord r = (UsageRecord) points.get(i);
            float x = timeToX(r.timeStamp);
            // A value below the range would place y under the sub-chart, so y is capped at its
            // bottom; values above max are already capped in valueToY.
            float y = Math.min(getPointY(r, mode, rect, range, detailed), rect.bottom);
            // The shadow follows the curve where GraphRenderer reports y as greater than baseY,
            // that is nearer the bottom, and otherwise stays on baseY.
            float currentShadow = GraphRenderer.INSTANCE.isGreater(y, baseY) ? y : baseY;

            // The point just left of the window, which findVisibleRange keeps, is moved onto the
            // edge with y interpolated toward the next point, so the curve starts exactly at the
            // edge. The right edge is handled the same way using the previous point.
            if (x < graphRect.left) {
                if (i + 1 < count) {
                    UsageRecord nextPoint = (UsageRecord) points.get(i + 1);
                    float nextX = timeToX(nextPoint.timeStamp);
                    float nextY = Math.min(getPointY(nextPoint, mode, rect, range, detailed), rect.bottom);
                    y = interpolate(x, y, nextX, nextY, graphRect.left);
                }
                x = graphRect.left;
            }
            if (x > graphRect.right) {
                if (i - 1 >= 0) {
                    UsageRecord prevPoint = (UsageRecord) points.get(i - 1);
                    float prevX = timeToX(prevPoint.timeStamp);
                    float prevY = Math.min(getPointY(prevPoint, mode, rect, range, detailed), rect.bottom);
                    y = interpolate(prevX, prevY, x, y, graphRect.right);
                }
                x = graphRect.right;
            }

            if (i == startIdx) {
                linePath.moveTo(x, y);
                fillPath.moveTo(x, rect.bottom);
                if (hasShadow) {
                    shadowPath.moveTo(x, rect.bottom);
                }
            } else {
                linePath.lineTo(x, y);
            }
            fillPath.lineTo(x, y);
            if (hasShadow) {
                shadowPath.lineTo(x, currentShadow);
            }
            if (i == endIdx - 1) {
                fillPath.lineTo(x, rect.bottom);
                if (hasShadow) {
                    shadowPath.lineTo(x, rect.bottom);
                }
            }
        }
    }

    /**
     * Maps a value linearly into the rect, with min at the bottom and max at the top; only values
     * above max are clamped. E.g. min 0, max 1, value 0.25, bottom 400 and height 200 give 350.
     */
    private float valueToY(float point, RectF rect, OptimalAxeScale range) {
        float minValue = range.getMin();
        float maxValue = range.getMax();

        float trimmedPoint = (point > maxValue) ? maxValue : point;
        float proportion = (trimmedPoint - minValue) / (maxValue - minValue);
        float availableHeight = rect.height();

        return rect.bottom - proportion * availableHeight;
    }

    /**
     * Linear interpolation of y at x on the line through two points; when both x values are equal
     * it returns y0 instead of dividing by zero.
     */
    private float interpolate(float x0, float y0, float x1, float y1, float x) {
        float ratio = (x1 - x0);
        if (ratio != 0) {
            return y0 + ((y1 - y0) / ratio) * (x - x0);
        }

        return y0;
    }

    /**
     * Stores in target.x the index of the last record before viewStart and in target.y one past
     * the first record after viewEnd, so one outside point per side is kept for edge
     * interpolation. E.g. times 10, 20, 30, 40, 50 with window 25..35 give 1 and 4, so records 20,
     * 30 and 40 are used. The scan assumes ascending times, since it stops at the first record
     * past viewEnd.
     */
    private void findVisibleRange(List points, Point target) {
        int size = points.size();
        int start = 0;
        int end = size;
        for (int i = 0; i < points.size(); ++i) {
            if (((UsageRecord) points.get(i)).timeStamp < viewStart)
                start = i;
            if (((UsageRecord) points.get(i)).timeStamp > viewEnd) {
                end = i + 1;
                break;
            }
        }
        target.x = start;
        target.y = end;
    }

    /**
     * Picks the record field for the mode and converts temperature to Fahrenheit when detailed is
     * set, matching the Fahrenheit range from getValueRange; an unknown mode gives y 0.
     */
    private float getPointY(UsageRecord point, int mode, RectF rect, OptimalAxeScale range, boolean detailed) {
        switch (mode) {
            case 2:
                float tempValue = point.temperature;
                if (detailed)
                    tempValue = TemperatureUtils.celsiusToFahrenheit(tempValue);
                return valueToY(tempValue, rect, range);

            case 1:
                return valueToY(point.voltage, rect, range);

            case 0:
                return valueToY(point.chargeValue, rect, range);
        }

        return 0;
    }

    /**
     * Charge values are fractions shown as percent, so they are multiplied by 100 before
     * formatting. The pattern gets as many zero digits after the point as decimals asks for; e.g.
     * 0.25 in mode 0 with 0 decimals gives 25 %, and 3.85 in mode 1 with 2 decimals gives 3.85
     * followed by the voltage unit.
     */
    private String formatValue(float value, int mode, boolean detailed, int decimals) {
        float abs = Math.abs(value);
        // avoids printing "-0"
        if (abs < 0.0001f)
            value = abs;
        if (mode == 0)
            value *= 100;
        StringBuilder pattern = new StringBuilder("####");
        if (decimals > 0)
            pattern.append(".");
        for (int i = 0; i < decimals; i++)
            pattern.append("0");
        NumberFormat format = new DecimalFormat(pattern.toString());
        String unit = getUnitLabel(mode, detailed);
        return format.format(value) + " " + unit;
    }

    /**
     * Mode 1 reads its unit from a string resource; mode 2 shows the Fahrenheit sign when detailed
     * is set and the Celsius sign otherwise.
     */
    private String getUnitLabel(int mode, boolean detailed) {
        switch (mode) {
            case 0:
                return "%";
            case 1:
                return getContext().getString(2131886799);
            case 2:
                if (detailed)
                    return "\u2109";
                return "\u2103";
        }
        return "";
    }

    /**
     * The order of date and weekday follows Tools.isDateFirst.
     */
    private String formatDateRange(Calendar calendar) {
        if (Tools.isDateFirst())
            return formatDateTime(calendar) + " - " + weekdayFormat.format(calendar.getTime());
        return weekdayFormat.format(calendar.getTime()) + " - " + formatDateTime(calendar);
    }

    /**
     * Localized date without the year; drawDateLabels uses it as the middle-length fallback.
     */
    private String formatDateTime(Calendar calendar) {
        return DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }

    /**
     * Shortest fallback, the locale's short date format.
     */
    private String formatDate(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    /**
     * Pixel height of the text's bounding box, used to offset the top and middle value labels.
     */
    private int measureTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return Math.abs(bounds.height());
    }

    private int getLineColor(int mode, int plugged) {
        return getColorPair(mode, plugged)[1];
    }

    /**
     * Grid interval truncated to whole milliseconds.
     */
    private long getScaleMlsPerGrid() {
        return (long) gridIntervalMs;
    }

    /**
     * E.g. a 2 h scale with 100 dp = 250 px gives 28800 ms per pixel.
     */
    private float getScaleMlsPerPixel() {
        return scale / Tools.dpToPx(100);
    }

    /**
     * The right edge of graphRect stands for viewEnd, and x falls by one pixel per
     * getScaleMlsPerPixel milliseconds; times outside the window give x beyond the edges.
     */
    private float timeToX(long timeMs) {
        return graphRect.right - (viewEnd - timeMs) / getScaleMlsPerPixel();
    }

    private float getValueGridTextSize() {
        return Tools.spToPx(printMode ? 15 : 13);
    }

    private float getTimeGridTextSize() {
        return Tools.spToPx(printMode ? 9 : 13);
    }

    /**
     * Starts one interval past viewEnd, drops minutes and smaller fields, then floors the hour to
     * a multiple of the interval in hours. E.g. viewEnd 14:37 with a 3 h interval gives 17:37,
     * then 17:00, then hour 15, so 15:00. The floor works within the local day, so the 2-day
     * interval always lands on midnight.
     */
    private void alignCalendarToGrid() {
        nowCalendar.setTimeInMillis(viewEnd + getScaleMlsPerGrid());
        nowCalendar.set(Calendar.MILLISECOND, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int step = (int) (getScaleMlsPerGrid() / (60 * 60 * 1000));
        hour = hour / step * step;
        nowCalendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    /**
     * Runs on every ACTION_UP, including the end of a drag. It notifies each extremum point within
     * ten point radii of the finger, so one tap can report several nearby points.
     */
    private void handleTap(MotionEvent event) {
        for (Object p : extremumPoints) {
            GraphPoint gp = (GraphPoint) p;
            double distance = Math.sqrt(Math.pow(event.getX() - gp.getX(), 2) + Math.pow(event.getY() - gp.getY(), 2));
            if (distance < pointRadius * 10)
                notifyPointSelected(gp);
        }
    }

    /**
     * Creates one vertical gradient per plug state for each sub-chart rect, in the order
     * getGradient reads them; it needs the rects already computed, which onDraw provides.
     */
    private void buildGradients(List modes, List rects) {
        gradients = new ArrayList(3);
        for (int i = 0; i < modes.size() && i < rects.size(); i++) {
            List currentGradients = new ArrayList(4);
            currentGradients.add(createGradient((RectF) rects.get(i), getColorPair(((Integer) modes.get(i)), 0)));
            currentGradients.add(createGradient((RectF) rects.get(i), getColorPair(((Integer) modes.get(i)), BatteryManager.BATTERY_PLUGGED_AC)));
            currentGradients.add(createGradient((RectF) rects.get(i), getColorPair(((Integer) modes.get(i)), BatteryManager.BATTERY_PLUGGED_USB)));
            currentGradients.add(createGradient((RectF) rects.get(i), getColorPair(((Integer) modes.get(i)), BatteryManager.BATTERY_PLUGGED_WIRELESS)));
            gradients.add(currentGradients);
        }
    }

    /**
     * Reloads records only when the loaded range no longer reaches 17 h past either side of the
     * window. A reload adds twice the window plus 17 h on each side, so small scrolls reuse the
     * data; e.g. a 6 h window loads 29 h before viewStart and 29 h after viewEnd, 64 h in all.
     */
    private void ensureDataLoaded() {
        long bufferMs = 17 * 60 * 60 * 1000;
        long windowMs = viewEnd - viewStart;
        bufferMs = windowMs * 2 + bufferMs;
        if (dataSet == null || viewStart - 17 * 60 * 60 * 1000 < dataSet.getRangeStart() || viewEnd + 17 * 60 * 60 * 1000 > dataSet.getRangeEnd()) {
            dataSet = UsageDatabase.getInstance(getContext()).getRecordsBetween(viewStart - bufferMs, viewEnd + bufferMs);
            updateNowVisibility();
        }
    }

    /**
     * Finds the sub-chart through the first index of the mode in subChartModes, so the gradients
     * must match the current mode list; any plug value other than the four known ones returns
     * null, which clears the fill's shader.
     */
    private Shader getGradient(int mode, int plugged) {
        int modeIndex = subChartModes.indexOf(mode);
        Shader gradient = null;
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                gradient = (Shader) ((List) gradients.get(modeIndex)).get(1);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                gradient = (Shader) ((List) gradients.get(modeIndex)).get(2);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                gradient = (Shader) ((List) gradients.get(modeIndex)).get(3);
                break;
            case 0:
                gradient = (Shader) ((List) gradients.get(modeIndex)).get(0);
                break;
        }
        return gradient;
    }

    /**
     * The band spans x from -gradientWidth to 0 in local coordinates; drawNowLine translates the
     * canvas to the now x so the band sits just left of the line, and MIRROR tiling repeats it
     * reflected outside that span.
     */
    private void createNowGradient(RectF rect) {
        nowGradient = new LinearGradient(-gradientWidth, rect.top, 0, rect.top, nowGradientColors, null, Shader.TileMode.MIRROR);
    }

    private void notifyPointSelected(GraphPoint point) {
        for (Object listener : pointListeners) {
            ((PointListener) listener).onPointSelected(point);
        }
    }

    private void notifySizeChanged() {
        for (Object listener : sizeListeners) {
            ((SizeListener) listener).onSizeChanged();
        }
    }

    private void notifyViewportChanged() {
        for (Object listener : viewportListeners) {
            ((ViewportListener) listener).onViewportChanged();
        }
    }

    /**
     * Used by the night and print themes to make text, axis and grid strokes heavier;
     * applyDayTheme sets these widths back.
     */
    private void thickenStrokes() {
        valueTextPaint.setStrokeWidth(4.0f);
        axisPaint.setStrokeWidth(4.0f);
        timeTextPaint.setStrokeWidth(2);
        gridPaint.setStrokeWidth(4.0f);
    }

    /**
     * Builds a float rect from two integer corners, with start as top-left and end as
     * bottom-right.
     */
    private RectF makeRect(Point start, Point end) {
        RectF result = new RectF();
        result.top = start.y;
        result.left = start.x;
        result.right = end.x;
        result.bottom = end.y;
        return result;
    }

    /**
     * Splits graphRect into rows of equal integer height, then moves each pair of neighboring
     * edges apart by half the spacing. E.g. height 600, 3 rows and spacing 30 give 0–185, 215–385
     * and 415–600. The remainder of the integer division is left unused at the bottom.
     */
    private List createGridRects(int rows, float spacing) {
        List result = new ArrayList();
        Rect rect = new Rect();
        graphRect.round(rect);
        int height = (rect.bottom - rect.top) / rows;
        addGridRects(result, rows, new Point(rect.left, rect.top), new Point(Math.round(rect.width()), rect.top + height), height);
        for (int i = 0; i < result.size() - 1; i++) {
            ((RectF) result.get(i)).bottom -= spacing / 2;
            ((RectF) result.get(i + 1)).top += spacing / 2;
        }
        return result;
    }

    /**
     * Stacks the given number of equal-height rects downward, each starting where the previous one
     * ended.
     */
    private void addGridRects(List result, int rows, Point start, Point end, int height) {
        while (rows > 0) {
            result.add(makeRect(start, end));
            start = new Point(start.x, end.y);
            end = new Point(end.x, end.y + height);
            rows--;
        }
    }

    /**
     * Outside print mode the top margin is 47 dp when the view is taller than wide or the screen
     * is large; otherwise it grows with the height, e.g. 400 sp tall gives (400 - 50) * 5 / 105 ≈
     * 16.7 sp. 50 sp are kept below the graph for the time labels at 20 sp and the date labels at
     * 40 sp. A zero height falls back to the parent's height.
     */
    private void layoutChart(int width, int height) {
        float scaleY = (Tools.pxToSp(height) - 50) * 5 / 105;
        int maxHeight = height;
        if (height == 0)
            maxHeight = ((View) getParent()).getHeight();

        boolean useFixedTop = maxHeight > width || Tools.isLarge() || Tools.isXLarge();
        if (printMode) {
            graphRect = new RectF(0, 0, width, maxHeight);
        } else {
            graphRect = new RectF(0, useFixedTop ? Tools.dpToPx(47) : Tools.spToPx(scaleY), width, maxHeight - Tools.spToPx(50));
        }
        createNowGradient(graphRect);
        leftMargin = Tools.spToPx(50);

        valueLabelStart = 0;
        valueLabelWidth = Tools.spToPx(45);

        timeLabelY = graphRect.bottom + Tools.spToPx(20);
        dateLabelY = graphRect.bottom + Tools.spToPx(40);
    }

    /**
     * Vertical gradient from the rect's top to its bottom at its left x, so the color changes only
     * with height.
     */
    public static LinearGradient createGradient(RectF rect, int[] colors) {
        return new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, colors, null, Shader.TileMode.MIRROR);
    }

    /**
     * Drops the cached layout and asks for a redraw; onDraw then rebuilds the layout and the
     * gradients.
     */
    private void invalidateCache() {
        cachedLayout = null;
        invalidate();
    }

    /**
     * Builds per-sub-chart rects, axis scales and label decimal counts in subChartModes order,
     * with rows separated by 1.5 times the value text size. The decimal count is the larger of
     * what the minimum and the step need, both taken in percent for charge; e.g. a charge minimum
     * of 0 and a step of 0.1 become 0 and 10, which need 0 decimals.
     */
    private SubChartLayout buildCachedLayout() {
        SubChartLayout layout = new SubChartLayout();
        layout.detailed = Settings.getTemperatureUnit(getContext()) == 1;
        layout.rects = createGridRects(subChartModes.size(), getValueGridTextSize() * 1.5f);
        layout.ranges = new ArrayList(subChartModes.size());
        layout.gridSteps = new ArrayList(subChartModes.size());

        int count = subChartModes.size();
        for (int i = 0; i < count; i++) {
            OptimalAxeScale range = createSubChartLayout((Integer) subChartModes.get(i), layout.detailed, (RectF) layout.rects.get(i));
            layout.ranges.add(range);
            layout.gridSteps.add(Math.max(
                    countDecimals((Integer) subChartModes.get(i) != 0 ? range.getMin() : range.getMin() * 100),
                    countDecimals((Integer) subChartModes.get(i) == 0 ? 100 * range.getStep() : range.getStep())));
        }
        return layout;
    }

    /**
     * Gives OptimalAxeScale the data range, the base step from getValueStep, a flag that is true
     * only for the charge chart, and one grid row per four text heights (eight in print mode), at
     * least one. E.g. a 600 px rect with 39 px text gives floor(600 / 156) = 3 rows.
     */
    private OptimalAxeScale createSubChartLayout(int mode, boolean detailed, RectF rect) {
        Pair range = getValueRange(mode, detailed);
        float minValue = (Float) range.first;
        float maxValue = (Float) range.second;
        float textHeight = getValueGridTextSize() * (printMode ? 8 : 4);
        int rows = (int) Math.round(Math.floor(rect.height() / textHeight));
        if (rows < 1)
            rows = 1;
        return new OptimalAxeScale(minValue, maxValue, getValueStep(mode), rows, mode == 0);
    }

    /**
     * Charge spans 0 to 1. Temperature and voltage use the stored minimum and maximum; when the
     * maximum is not above the minimum, temperature falls back to 0–50 and voltage to 3–5.
     * Temperature bounds are converted to Fahrenheit when detailed is set.
     */
    private Pair getValueRange(int mode, boolean detailed) {
        float min = 0;
        float max = 0;
        switch (mode) {
            case 2:
                float minTemperature = UsageDatabase.getInstance(getContext()).getMinTemperature();
                max = UsageDatabase.getInstance(getContext()).getMaxTemperature();
                if (max <= minTemperature) {
                    max = 50;
                } else {
                    min = minTemperature;
                }
                if (detailed) {
                    min = TemperatureUtils.celsiusToFahrenheit(min);
                    max = TemperatureUtils.celsiusToFahrenheit(max);
                }
                break;
            case 1:
                min = UsageDatabase.getInstance(getContext()).getMinVoltage();
                max = UsageDatabase.getInstance(getContext()).getMaxVoltage();
                if (max <= min) {
                    max = 5;
                    min = 3;
                }
                break;

            case 0:
                max = 1;
                break;
        }
        return new Pair(min, max);
    }

    /**
     * Counts how many times the value is multiplied by 10 before it equals its rounded value
     * within Tools.isFloatEqual; e.g. 0.25 becomes 2.5 and then 25, giving 2.
     */
    private int countDecimals(float value) {
        int decimals = 0;
        while (!Tools.isFloatEqual(value, Math.round(value))) {
            value *= 10;
            decimals++;
        }
        return decimals;
    }

    /**
     * The base step handed to OptimalAxeScale is 0.1 for each known mode and 0 for any other mode.
     */
    private float getValueStep(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                return 0.1f;

            default:
                return 0;
        }
    }

    /**
     * Every paint is copied from basePaint, so all share antialiasing and bitmap filtering; text
     * sizes follow printMode as it stands at construction, and the theme methods later change
     * colors and widths.
     */
    private void initPaints() {

        Paint basePaint = new Paint();
        basePaint.setFilterBitmap(true);
        basePaint.setAntiAlias(true);

        timeTextPaint = new Paint(basePaint);
        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setAlpha(255);
        timeTextPaint.setStrokeWidth(0);
        timeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(getTimeGridTextSize());

        nowPaint = new Paint(basePaint);
        nowPaint.setColor(Color.WHITE);
        nowPaint.setAlpha(255);
        nowPaint.setStrokeWidth(0);
        nowPaint.setStyle(Paint.Style.FILL);
        nowPaint.setTextAlign(Paint.Align.CENTER);
        nowPaint.setTextSize(getTimeGridTextSize());

        gridPaint = new Paint(basePaint);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(64);
        gridPaint.setStrokeWidth(0);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        axisPaint = new Paint(basePaint);
        axisPaint.setColor(Color.WHITE);
        axisPaint.setAlpha(255);
        axisPaint.setStrokeWidth(2);
        axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        backgroundPaint = new Paint(basePaint);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(128);
        backgroundPaint.setStrokeWidth(0);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        timeLabelPaint = new Paint(basePaint);
        timeLabelPaint.setColor(Color.GRAY);
        timeLabelPaint.setAlpha(255);
        timeLabelPaint.setStrokeWidth(0);
        timeLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeLabelPaint.setTextSize(getTimeGridTextSize());
        timeLabelPaint.setTextAlign(Paint.Align.CENTER);

        valueTextPaint = new Paint(basePaint);
        valueTextPaint.setColor(Color.WHITE);
        valueTextPaint.setAlpha(255);
        valueTextPaint.setStrokeWidth(0);
        valueTextPaint.setTextAlign(Paint.Align.RIGHT);
        valueTextPaint.setTextSize(getValueGridTextSize());

        fillPaint = new Paint(basePaint);

        hatchPaint = new Paint(basePaint);
        hatchPaint.setColor(Color.GRAY);
        hatchPaint.setStrokeWidth(0);

        shadowPaint = new Paint(basePaint);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setAlpha(50);
        shadowPaint.setStrokeWidth(0);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setTextAlign(Paint.Align.RIGHT);
        shadowPaint.setTextSize(getValueGridTextSize());

        headerPaint = new Paint(basePaint);
        headerPaint.setColor(Color.WHITE);
        headerPaint.setAlpha(255);
        headerPaint.setStrokeWidth(0);
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setAntiAlias(true);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        headerPaint.setTextSize(Tools.spToPx(8));
        headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        pointPaint = new Paint(basePaint);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setAlpha(255);
        pointPaint.setStrokeWidth(0);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes the newest record of the last group and, when it lies in the past, returns it with a
     * copy stamped with the current time, so the curve is extended flat up to now. Returns null
     * when there are no groups, when the last group is empty, or when the newest record is not
     * older than now.
     */
    private List getNowPoints(List points) {
        if (points.size() > 0 && ((List) points.get(points.size() - 1)).size() > 0) {
            UsageRecord lastPoint = (UsageRecord) ((List) points.get(points.size() - 1)).get(((List) points.get(points.size() - 1)).size() - 1);
            if (lastPoint.timeStamp < System.currentTimeMillis()) {
                UsageRecord nowPoint = new UsageRecord(lastPoint);
                nowPoint.timeStamp = System.currentTimeMillis();
                List nowPoints = new ArrayList(2);
                nowPoints.add(lastPoint);
                nowPoints.add(nowPoint);
                return nowPoints;
            }
        }
        return null;
    }

    /**
     * Draws nothing unless nowVisible; otherwise it draws a nowLineWidth-wide bar at the now x and
     * then the fading band to its left. nowPaint is shared by every sub-chart, so its shader and
     * color are restored afterwards; in print mode the band uses a transparent color instead of
     * the gradient.
     */
    private void drawNowLine(Canvas canvas, RectF rect) {
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        long time = nowCalendar.getTimeInMillis();
        if (nowVisible) {
            float x = timeToX(time);
            float lineWidth = nowLineWidth;
            canvas.drawRect(x, rect.top, x + lineWidth, rect.bottom, nowPaint);

            int nowColor = nowPaint.getColor();
            if (printMode)
                nowPaint.setColor(Color.TRANSPARENT);
            else
                nowPaint.setShader(nowGradient);
            canvas.save();
            canvas.translate(x, 0);
            canvas.drawRect(-gradientWidth, rect.top, 0, rect.bottom, nowPaint);
            canvas.restore();
            nowPaint.setShader(null);
            nowPaint.setColor(nowColor);
        }
    }

    /**
     * Puts the center a quarter of the window before now, so now sits three quarters across; e.g.
     * a 24 h window puts the center 6 h before now and viewEnd 6 h after it.
     */
    private void resetViewport() {
        long windowMs = (long) (graphRect.width() * getScaleMlsPerPixel());
        viewCenter = System.currentTimeMillis() - windowMs * 25 / 100;
    }

    /**
     * For each plug state key the shared paths are reset, then every stored run is appended, plus
     * the extension to now when its plug state matches, and the result is drawn once. Runs of one
     * plug state therefore share one gradient and outline. Segment labels are drawn after all
     * curves so they sit on top.
     */
    private void drawSeries(Canvas canvas, HashMap series, List nowPoints, int mode, RectF rect, OptimalAxeScale range, boolean detailed) {
        float baseY = rect.bottom - bottomInset;
        Iterator iterator = series.keySet().iterator();

        while (iterator.hasNext()) {
            int plugged = (Integer) iterator.next();
            linePath.reset();
            fillPath.reset();
            shadowPath.reset();
            List parts = (List) series.get(plugged);
            boolean hasShadow = GraphRenderer.INSTANCE.hasData(parts);
            for (Object part : parts) {
                List points = (List) part;
                buildCurve(points, mode, rect, range, detailed, baseY, hasShadow, linePath, fillPath, shadowPath);
            }
            if (nowPoints != null && nowPoints.size() > 0 && ((UsageRecord) nowPoints.get(0)).plugged == plugged) {
                buildCurve(nowPoints, mode, rect, range, detailed, baseY, hasShadow, linePath, fillPath, shadowPath);
            }
            drawCurve(canvas, mode, plugged, hasShadow, linePath, fillPath, shadowPath);
        }
        // Drawn after the loop so that the labels of every plug state lie above all curves.
        drawHatchedAreas(rect, canvas, baseY, series);
    }

    /**
     * Now counts as visible only strictly inside the window, and the callback hears only of
     * changes.
     */
    private void updateNowVisibility() {
        long time = System.currentTimeMillis();
        boolean visible;
        if (time > viewStart && time < viewEnd)
            visible = true;
        else
            visible = false;
        if (visible != nowVisible) {
            nowVisible = visible;
            if (visibilityCallback != null)
                visibilityCallback.onNowVisibleChanged(visible);
        }
    }

    /**
     * For windows over a day, one label per day is drawn at noon, from noon of the day before
     * viewStart's day until noon passes viewEnd + 12 h. Each label falls back to the date alone,
     * then to the short date, when wider than 90% of a day's pixel width. Shorter windows label
     * the start day and the end day, each placed near the screen center.
     */
    private void drawDateLabels(Canvas canvas) {
        if (viewEnd - viewStart > 24 * 60 * 60 * 1000) {
            nowCalendar.setTimeInMillis(Tools.getStartOfDay(viewStart));
            nowCalendar.add(Calendar.HOUR_OF_DAY, 12);
            nowCalendar.add(Calendar.DATE, -1);
            do {
                float requiredWidth = 24 * 60 * 60 * 1000 / this.getScaleMlsPerPixel() * 0.9f;
                String text = formatDateRange(nowCalendar);
                if ((timeLabelPaint.measureText(text) > requiredWidth)) {
                    text = formatDateTime(nowCalendar);
                    if ((timeLabelPaint.measureText(text) > requiredWidth)) {
                        text = formatDate(nowCalendar);
                    }
                }
                canvas.drawText(text, timeToX(nowCalendar.getTimeInMillis()), dateLabelY, timeLabelPaint);
                nowCalendar.add(Calendar.DATE, 1);
            }
            while (nowCalendar.getTimeInMillis() <= viewEnd + 12 * 60 * 60 * 1000);
        } else {

            viewStartCalendar.setTimeInMillis(Tools.getStartOfDay(viewStart));
            viewEndCalendar.setTimeInMillis(Tools.getStartOfDay(viewEnd));

            String firstDateText = formatDateRange(viewStartCalendar);
            String secondDateText = formatDateRange(viewEndCalendar);

            float firstWidth = timeLabelPaint.measureText(firstDateText);
            float secondWidth = timeLabelPaint.measureText(secondDateText);

            float textHalfWidth;
            long firstNextDayMs;
            long secondNextDayMs;

            float screenCenterX = graphRect.centerX();
            float edgePadding = Tools.spToPx(50);
            firstNextDayMs = viewStartCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
            textHalfWidth = firstWidth / 2;
            float firstMinX = (timeToX(viewStartCalendar.getTimeInMillis()) + edgePadding) + textHalfWidth;
            float firstMaxX = timeToX(firstNextDayMs) - edgePadding - textHalfWidth;
            secondNextDayMs = viewEndCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000;

            textHalfWidth = secondWidth / 2;
            float secondMinX = (timeToX(viewEndCalendar.getTimeInMillis()) + edgePadding) + textHalfWidth;
            float secondMaxX = timeToX(secondNextDayMs) - edgePadding - textHalfWidth;

            // When the day's allowed span lies right of center the label goes to its left limit,
            // when left of center to its right limit, and otherwise at the center. Labels
            // therefore slide while scrolling but stay within their day with 50 sp of padding.
            if (firstMinX > screenCenterX) {
                canvas.drawText(firstDateText, firstMinX, dateLabelY, timeLabelPaint);
            } else if (firstMaxX < screenCenterX) {
                canvas.drawText(firstDateText, firstMaxX, dateLabelY, timeLabelPaint);
            } else {
                canvas.drawText(firstDateText, screenCenterX, dateLabelY, timeLabelPaint);
            }

            if (secondMinX > screenCenterX) {
                canvas.drawText(secondDateText, secondMinX, dateLabelY, timeLabelPaint);
            } else if (secondMaxX < screenCenterX) {
                canvas.drawText(secondDateText, secondMaxX, dateLabelY, timeLabelPaint);
            } else {
                canvas.drawText(secondDateText, screenCenterX, dateLabelY, timeLabelPaint);
            }
        }
    }

    private void drawPointCircles(Canvas canvas, List points) {
        for (Object p : points) {
            GraphPoint point = (GraphPoint) p;
            drawPointCircle(canvas, point);
        }
    }

    private void drawPointCircle(Canvas canvas, GraphPoint point) {
        canvas.drawCircle(point.getX(), point.getY(), pointRadius, pointPaint);
    }

    /**
     * Clearing dataSet forces ensureDataLoaded to query again, and the cache is dropped because
     * value ranges come from the stored minimum and maximum values.
     */
    public void reload() {
        dataSet = null;
        ensureDataLoaded();
        invalidateCache();
        for (Object view : barViews) {
            ((AdditionalDataBarView) view).onDataChanged();
        }
    }

    /**
     * Sorting keeps sub-charts ordered by mode number whatever the call order; adding a mode that
     * is already present adds a second entry.
     */
    public void addSubChart(int mode) {
        subChartModes.add(mode);
        Collections.sort(subChartModes);
        invalidateCache();
    }

    public void addPointListener(PointListener listener) {
        pointListeners.add(listener);
    }

    public void addViewportListener(ViewportListener listener) {
        viewportListeners.add(listener);
    }

    public void addSizeListener(SizeListener listener) {
        sizeListeners.add(listener);
    }

    public void addLineView(AdditionalDataLineView view) {
        lineViews.add(view);
    }

    public void addBarView(AdditionalDataBarView view) {
        barViews.add(view);
    }

    /**
     * Recomputes the center so now sits three quarters across, applies it, and tells viewport
     * listeners.
     */
    public void restoreViewport() {
        resetViewport();
        setViewPortCenter(viewCenter);
        notifyViewportChanged();
    }

    public float getScale() {
        return scale;
    }

    public int getSubChartCount() {
        return subChartModes.size();
    }

    /**
     * Returns the internal list, not a copy; changing it directly does not rebuild the cached
     * layout.
     */
    public List<Integer> getSubChartModeList() {
        return subChartModes;
    }

    public long getViewportCenter() {
        return viewCenter;
    }

    public boolean hasSubChart(int mode) {
        return subChartModes.contains(mode);
    }

    /**
     * Sets printMode, which changes fills, now band, row spacing and layout, while keeping
     * white-on-black colors with heavier strokes.
     */
    public void applyNightTheme() {
        printMode = true;
        timeTextPaint.setColor(Color.WHITE);
        nowPaint.setColor(Color.WHITE);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(64);
        axisPaint.setColor(Color.WHITE);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(128);
        valueTextPaint.setColor(Color.WHITE);
        thickenStrokes();
        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * Sets back the constructor's colors and stroke widths and clears printMode.
     */
    public void applyDayTheme() {
        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setStrokeWidth(0);
        timeTextPaint.setTextSize(getTimeGridTextSize());
        nowPaint.setColor(Color.WHITE);
        nowPaint.setStrokeWidth(0);
        nowPaint.setTextSize(getTimeGridTextSize());
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(64);
        gridPaint.setStrokeWidth(0);
        axisPaint.setColor(Color.WHITE);
        axisPaint.setStrokeWidth(2);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(128);
        backgroundPaint.setStrokeWidth(0);
        timeLabelPaint.setColor(Color.GRAY);
        timeLabelPaint.setStrokeWidth(0);
        timeLabelPaint.setTextSize(getTimeGridTextSize());
        valueTextPaint.setColor(Color.WHITE);
        valueTextPaint.setStrokeWidth(0);
        valueTextPaint.setTextSize(getValueGridTextSize());
        printMode = false;
        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * Dark text and lines on a white background with a lighter left band (alpha 70); the white
     * background also makes drawCurve lower the fill alpha.
     */
    public void applyPrintTheme() {
        printMode = true;
        timeTextPaint.setColor(Color.BLACK);
        nowPaint.setColor(Color.BLACK);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setAlpha(64);
        axisPaint.setColor(Color.BLACK);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(70);
        valueTextPaint.setColor(Color.BLACK);
        thickenStrokes();
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * Taking an Integer makes List.remove remove the mode value instead of treating it as an
     * index.
     */
    public void removeSubChart(Integer mode) {
        subChartModes.remove(mode);
        invalidateCache();
    }

    /**
     * The preference listener is registered only while attached; onDetachedFromWindow unregisters
     * it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Builds the layout and gradients lazily on the first draw after invalidateCache. It then
     * clears the extremum points so hit-testing matches this frame, and draws the sub-charts
     * before the shared time and date labels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (cachedLayout == null) {
            cachedLayout = buildCachedLayout();
            buildGradients(subChartModes, cachedLayout.rects);
        }
        extremumPoints.clear();
        drawSubCharts(canvas, cachedLayout);
        drawTimeLabels(canvas);
        drawDateLabels(canvas);
    }

    /**
     * Layout comes first because the viewport, gradients and rows all depend on graphRect. A
     * center of 0 means none was set, so now is placed three quarters across; otherwise the
     * existing center is kept and the window recomputed for the new width.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        layoutChart(w, h);
        invalidateCache();
        if (viewCenter == 0) {
            resetViewport();
        }
        setViewPortCenter(viewCenter);
        notifySizeChanged();
    }

    /**
     * Moving the finger right shifts the center to earlier times by the dragged pixels times the
     * milliseconds per pixel. Every event also goes to the scale detector, and true is always
     * returned so the view keeps the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                float deltaX = -(event.getX() - lastTouchX) * getScaleMlsPerPixel();
                scrollBy((long) deltaX);
                lastTouchX = event.getX();
                notifyViewportChanged();
                break;
            }

            case MotionEvent.ACTION_UP:
                handleTap(event);
                break;
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * When data exists, the center is clamped to the dataset's exclude bounds widened by 30% of
     * the window; e.g. a 10 h window allows 3 h beyond either bound. Without data scrolling is
     * unbounded.
     */
    private void scrollBy(long deltaMs) {
        long newCenter = viewCenter + deltaMs;
        long excursion = (viewEnd - viewStart) * 30 / 100;
        if (dataSet != null && !dataSet.isEmpty())
            setViewPortCenter(Tools.clampLong(newCenter, dataSet.getExcludeStart() - excursion, dataSet.getExcludeEnd() + excursion));
        else
            setViewPortCenter(newCenter);
    }

    /**
     * Before the first layout only the center is stored. Afterwards the window extends half the
     * graph width in time on each side, data is loaded for it before the redraw, and visibility
     * and the viewport are published.
     */
    private void setViewPortCenter(long center) {
        viewCenter = center;
        if (graphRect != null) {
            long halfWidth = (long) (graphRect.width() / 2 * getScaleMlsPerPixel());
            viewStart = center - halfWidth;
            viewEnd = center + halfWidth;
            ensureDataLoaded();
            invalidate();
            updateNowVisibility();
            publishViewport();
        }
    }

    /**
     * Sends the window and the milliseconds-per-pixel scale to the shared
     * BatteryGraphViewportManager and asks each line view to refresh, so companion views follow
     * this graph.
     */
    public void publishViewport() {
        ViewportEvent event = new ViewportEvent();
        event.setStart(viewStart);
        event.setEnd(viewEnd);
        event.setScale(getScaleMlsPerPixel());
        BatteryGraphViewportManager.INSTANCE.setViewport(event);
        for (Object view : lineViews) {
            ((AdditionalDataLineView) view).onRangeChanged();
        }
    }

    /**
     * Calls back at once with the current visibility; a null callback throws a
     * NullPointerException here.
     */
    public void setCallbackListener(VisibilityCallback callback) {
        visibilityCallback = callback;
        callback.onNowVisibleChanged(nowVisible);
    }

    /**
     * Only sets the flag; unlike the theme methods it changes no paints and keeps the cached
     * layout.
     */
    public void setPrintMode(boolean print) {
        printMode = print;
    }

    /**
     * Clamps to 1–24 h per 100 dp, recomputes the grid interval and re-centers on the same center,
     * so zooming keeps the middle time fixed; e.g. 30 minutes becomes 1 h.
     */
    public void setScale(final float scale) {
        this.scale = (float) Tools.clampDouble(scale, 60 * 60 * 1000, 24 * 60 * 60 * 1000);
        gridIntervalMs = computeGridInterval();
        setViewPortCenter(viewCenter);
    }

    public void resetScale() {
        setScale(60 * 60 * 1000);
    }

    /**
     * The center is set first so that setScale computes the window around the new center.
     */
    public void setScaleAndCenter(float scale, long center) {
        viewCenter = center;
        setScale(scale);
    }

    /**
     * Divides scale by 1.5, so each pixel covers fewer milliseconds, then tells size listeners.
     */
    public boolean zoomOut() {
        setScale(scale / 1.5f);
        notifySizeChanged();
        return true;
    }

    /**
     * Multiplies scale by 1.5, so each pixel covers more milliseconds, then tells size listeners.
     */
    public boolean zoomIn() {
        setScale(scale * 1.5f);
        notifySizeChanged();
        return true;
    }

    /**
     * Layout cached between draws: ranges, rects and gridSteps are parallel lists in subChartModes
     * order, and detailed records whether temperatures are shown in Fahrenheit.
     */
    class SubChartLayout {
        boolean detailed;
        List ranges;
        List rects;
        List gridSteps;
    }
}
