/*
 * Declares one no-argument viewport-change callback; it passes no viewport data.
 */
package viewport;

public interface ViewportListener {
    void onViewportChanged();
}
