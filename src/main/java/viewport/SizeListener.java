/*
 * Declares one no-argument size-change callback; it passes no size data.
 */
package viewport;

public interface SizeListener {
    void onSizeChanged();
}
