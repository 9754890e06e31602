/*
 * Single shared holder for the latest ViewportEvent; it is null until setViewport is called, and
 * each call replaces it.
 */
package ch.garmevio.battery.core.graph.additional_data;

import viewport.ViewportEvent;

public enum BatteryGraphViewportManager {
    INSTANCE;

    private ViewportEvent viewport;

    public ViewportEvent getViewport() {
        return viewport;
    }

    public void setViewport(ViewportEvent viewport) {
        this.viewport = viewport;
    }
}
