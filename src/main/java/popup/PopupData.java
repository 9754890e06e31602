package popup;

import app.battery.UsageRecord;

import points.GraphPoint;

/**
 * What the popup of a tapped peak shows: its record and the sub-chart it was tapped on.
 */
public class PopupData {
    private final UsageRecord record;
    private final int mode;

    public PopupData(GraphPoint point) {
        this.record = point.getRecord();
        this.mode = point.getMode();
    }

    public UsageRecord getRecord() {
        return record;
    }

    public int getMode() {
        return mode;
    }
}
