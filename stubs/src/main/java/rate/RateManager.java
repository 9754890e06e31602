/*
 * Stand-in for the app store's rating request, an outside service that can't be had here: a
 * rating request is never pending.
 */
package rate;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

/**
 * Rating request shown through the home header buttons. No app store is reachable here, so a
 * rating request is never pending and the secondary (rate) button stays hidden.
 */
public enum RateManager {
    INSTANCE;

    public interface Listener {
        void onUpdate();
    }

    /** A rating request never becomes pending here, so listeners are never told of a change. */
    public void registerCallback(Listener listener) {
    }

    public boolean isRatePending() {
        return false;
    }

    public void bindButtons(ImageButton aboutButton, ImageButton secondaryButton) {
        aboutButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(isRatePending() ? View.VISIBLE : View.GONE);
    }

    public void showRatePrompt(Activity activity) {
    }
}
