package ch.garmevio.battery.core.graph.additional_data;

public enum BatteryGraphViewportManager {
    INSTANCE;

    /**
     * Null until setViewport is called; shared process-wide with no synchronization.
     */
    private GraphViewport viewport;

    public GraphViewport getViewport() {
        return viewport;
    }

    public void setViewport(GraphViewport viewport) {
        this.viewport = viewport;
    }
}
