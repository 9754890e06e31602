/*
 * Stand-in for the maker's promotion server (cross-promotion of the maker's other apps), an
 * outside service that can't be had here: no promotion is ever available.
 */
package ch.garmevio.common.promotions;

import android.app.Activity;
import android.content.Context;

/**
 * Cross-promotion of the maker's other apps. The maker's promotion server cannot be reached
 * here, so no promotion is ever available.
 */
public enum PromotionManager {
    INSTANCE;

    public enum PromoImageSize {
        PX_128
    }

    public interface PromotionListener {
        void onUpdate();
    }

    /** No promotion ever becomes available here, so listeners are never told of a change. */
    public void addListener(PromotionListener listener) {
    }

    public boolean isPromoAvailable(Context context) {
        return false;
    }

    public int getImageRes(PromoImageSize size) {
        return 0;
    }

    public void openPromo(Activity activity) {
    }
}
