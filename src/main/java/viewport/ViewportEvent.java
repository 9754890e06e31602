package viewport;

/**
 * The time window the battery graph shows: start and end in ms, scale in ms per pixel.
 */
public class ViewportEvent {
    private long start;
    private long end;
    private float scale;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
