/*
 * Draws full-height bands over a time axis: a highlight band wherever a chosen device state
 * (screen, Wi‑Fi, Bluetooth or mobile data, picked from a styled attribute) stays on, and black
 * bands over gaps in the recorded data. On construction, and again on each data or range change,
 * it takes the shared viewport, queries the usage database over a window padded well beyond it,
 * and keeps the returned groups and gaps. onDraw then maps each timestamp to an x position
 * measured back from the viewport's end, so dataType, timeRange, stateRanges and intervals are the
 * state passed from loading to drawing.
 */
package ch.garmevio.battery.core.graph.additional_data;

import app.battery.PeakDetector;
import app.battery.UsageDatabase;
import app.battery.UsageRecord;
import app.theme.attrs.ThemeAttrs;

import viewport.ViewportEvent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class BatteryAdditionalData extends View implements AdditionalDataLineView, AdditionalDataBarView {
    private Paint highlightPaint = new Paint();
    private Paint linePaint = new Paint();

    private ViewportEvent timeRange;

    /**
     * Each element is cast to List<UsageRecord> in onDraw; intervals holds PeakDetector.TimeRange
     * items.
     */
    private List stateRanges;
    private List intervals;
    private BatteryAdditionalDataTypeEnum dataType;

    public BatteryAdditionalData(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    /**
     * dataType stays null when the attribute at index 1 is absent, and then getStateFlag yields
     * null for every record, so no highlight bands are drawn.
     */
    private void readDataType(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray widgetExistAttrs = context.obtainStyledAttributes(attrs, ThemeAttrs.batteryAdditionalData);
            if (widgetExistAttrs != null && widgetExistAttrs.getString(1) != null) {
                dataType = BatteryAdditionalDataTypeEnum.fromLabel(widgetExistAttrs.getString(1));
            }
            if (widgetExistAttrs != null)
                widgetExistAttrs.recycle();
        }
    }

    /**
     * Null means no data type or an unhandled enum value; onDraw treats null the same as false.
     */
    private Boolean getStateFlag(UsageRecord record) {
        if (dataType == null)
            return null;
        switch (dataType) {
            case SCREEN_ON :
                return record.screenOn;
            case WIFI:
                return record.wifiOn;
            case BLUETOOTH:
                return record.bluetoothOn;
            case MOBILE_INTERNET:
                return record.mobileOn;
            default:
                return  null;
        }
    }

    /**
     * The view's right edge is the viewport end, and a point sits (end - timestamp) / scale pixels
     * left of it. Example: width 1000, end 10,000, scale 10, timestamp 9,000 gives offset 1,000
     * and x = 1000 - 100 = 900. Returns -1 while no viewport is loaded.
     */
    private float toX(long timestamp) {
        if (timeRange == null)
            return -1;

        long offset = timeRange.getEnd() - timestamp;

        return getWidth() - offset / timeRange.getScale();
    }

    /**
     * Paints and data type must be set before reload, since drawing after the load depends on
     * both.
     */
    private void loadAttributes(Context context, AttributeSet attrs){
        setupPaints(context, attrs);
        readDataType(context, attrs);

        reload();
    }

    /**
     * Without both context and attrs the paints keep their defaults; otherwise the highlight color
     * comes from index 0, defaulting to white.
     */
    private void setupPaints(Context context, AttributeSet attrs){
        if (context != null && attrs != null) {
            TypedArray widgetExistAttrs = context.obtainStyledAttributes(attrs, ThemeAttrs.batteryAdditionalData);
            int highlightColor = Color.WHITE;
            if (widgetExistAttrs != null && widgetExistAttrs.getString(1) != null) {
                highlightColor = widgetExistAttrs.getColor(0, Color.WHITE);
            }
            if (widgetExistAttrs != null)
                widgetExistAttrs.recycle();

            highlightPaint.setColor(highlightColor);
            highlightPaint.setStrokeWidth(2);

            linePaint.setColor(Color.BLACK);
            linePaint.setStrokeWidth(2);
        }
    }

    /**
     * When the viewport is null, timeRange becomes null, so toX returns -1 while the previously
     * loaded lists are kept.
     */
    private void loadData() {
        timeRange = BatteryGraphViewportManager.INSTANCE.getViewport();
        if (timeRange == null) {
            return;
        }
        Long start = timeRange.getStart();
        Long end = timeRange.getEnd();
        // Extend the queried range by twice the window length plus 17 hours on each side
        Long offset = 17 * 60 * 60 * 1000l;
        Long intervalTime = end - start;
        // Example: start 0 and end 3,600,000 ms give intervalTime 3,600,000 and offset 61,200,000,
        // so the query spans -68,400,000 to 72,000,000.
        Long begin = start - intervalTime * 2 - offset;
        end = end + intervalTime * 2 + offset;
        PeakDetector peak = UsageDatabase.getInstance(getContext()).getRecordsBetween(begin, end);
        stateRanges = peak.getGroups();
        intervals = peak.getGaps();
    }

    private void reload(){
        loadData();
    }

    @Override
    public void onDataChanged() {
        // The query runs synchronously on the calling thread before the redraw is requested.
        reload();
        invalidate();
    }

    @Override
    public void onRangeChanged() {
        reload();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        if (stateRanges != null){
            for (Object groupObj : stateRanges) {
                List<UsageRecord> group = (List<UsageRecord>) groupObj;
                int size = group.size();
                // Each record whose flag is true opens a run; the inner loop extends it over
                // following true records, and toTime ends as the x of the run's last true record.
                for( int i = 0; i < size; i++) {
                    float fromtTime = 0;
                    Boolean startPointFlag = getStateFlag(group.get(i));
                    if (startPointFlag == null || !startPointFlag)
                        continue;

                    fromtTime = toX(group.get(i).timeStamp);

                    float toTime = 0;
                    int last = i + 1;
                    for( ; last < size; last++) {
                        Boolean endPointFlag = getStateFlag(group.get(last));
                        if (endPointFlag == null || !endPointFlag)
                            break;
                        toTime = toX(group.get(last).timeStamp);
                    }
                    // A run of one record leaves toTime at 0, so it is drawn 1 pixel wide.
                    if (toTime == 0)
                        toTime = fromtTime + 1;
                    canvas.drawRect(fromtTime, 0, toTime, getHeight(), highlightPaint);
                    // last is always at least i + 1, so this always jumps to the record that ended
                    // the run, and the loop's i++ then steps past it.
                    if (last != 0)
                        i = last;
                }
            }
        }

        // Gaps are drawn after the highlights, so they paint over them.
        if (intervals != null){
            for (Object rangeObj : intervals) {
                PeakDetector.TimeRange range = (PeakDetector.TimeRange) rangeObj;
                float  fromtTime = toX(range.start);
                float toTime = toX(range.end);
                if (toTime == 0)
                    toTime = fromtTime + 1;
                canvas.drawRect(fromtTime, 0, toTime, getHeight(), linePaint);
            }
        }
    }
}
