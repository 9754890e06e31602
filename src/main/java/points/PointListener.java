/*
 * Callback that receives a GraphPoint when a graph peak is selected.
 */
package points;

public interface PointListener {
    void onPointSelected(GraphPoint point);
}
