package viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the graph's latest time window to the views that follow it (the detail panel).
 */
public enum ViewportBus {
    INSTANCE;

    private final List<ViewportListener> listeners = new ArrayList<>();
    private ViewportEvent last;

    public void publish(ViewportEvent event) {
        last = event;
        for (ViewportListener listener : new ArrayList<>(listeners)) {
            listener.onViewportChanged();
        }
    }

    public ViewportEvent getLast() {
        return last;
    }

    public void register(ViewportListener listener) {
        listeners.add(listener);
    }

    public void unregister(ViewportListener listener) {
        listeners.remove(listener);
    }
}
