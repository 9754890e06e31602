package base;

import android.app.Activity;

import ch.garmevio.common.activities.SMTBaseAdsActivity;
import ch.garmevio.common.ads.AdBox;
import ch.garmevio.common.app.GarmevioApp;

/**
 * Base of the newer screens: the maker's ad-aware activity with an optional ad box.
 */
public abstract class BaseActivity extends SMTBaseAdsActivity {

    /**
     * The screen's ad box view, or null when it has none.
     */
    protected AdBox getAdBox() {
        return null;
    }

    protected boolean isAdBoxEnabled() {
        return getAdBox() != null;
    }

    protected boolean canShowAd() {
        return isAdBoxEnabled() && GarmevioApp.getAppContext().adsEnabled();
    }

    /**
     * Starts the countdown to an interstitial.
     */
    protected void showAd(Activity activity) {
        startInterstitialTimer();
    }

    /**
     * Screens without their own rule show no interstitial.
     */
    @Override
    protected boolean isGoodTimeToDisplayInterstitialForApp() {
        return false;
    }
}
