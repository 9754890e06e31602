package points;

import app.battery.UsageRecord;

/**
 * A peak drawn on the graph: its position on screen, its record and the sub-chart mode
 * (0 charge, 1 voltage, 2 temperature).
 */
public class GraphPoint {
    private final float x;
    private final float y;
    private final UsageRecord record;
    private final int mode;

    public GraphPoint(float x, float y, UsageRecord record, int mode) {
        this.x = x;
        this.y = y;
        this.record = record;
        this.mode = mode;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public UsageRecord getRecord() {
        return record;
    }

    public int getMode() {
        return mode;
    }
}
