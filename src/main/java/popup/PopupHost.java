package popup;

import points.GraphPoint;
import points.PointListener;

/**
 * A screen that shows the popup of a tapped peak.
 */
public interface PopupHost extends PointListener {

    void requestPopup(PopupData data);

    @Override
    default void onPointSelected(GraphPoint point) {
        requestPopup(new PopupData(point));
    }
}
