package ch.garmevio.common.ads;

import android.app.Activity;

import ch.garmevio.common.R;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The one full-screen ad of the app: loaded ahead by prepareInterstetial and shown when the
 * screen's delay is over.
 */
public enum AdInterstitialAds {
    INSTANCE;

    private InterstitialAd interstitialAd;

    /**
     * Starts a load unless an ad is already loaded or loading.
     */
    public void prepareInterstetial(Activity activity) {
        if (isLoaded() || isLoading())
            return;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.ad_unit_id_interstitial));
        interstitialAd.loadAd(AdMediationSingleton.buildAdRequest());
    }

    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public boolean isLoading() {
        return interstitialAd != null && interstitialAd.isLoading();
    }

    public void show() {
        if (isLoaded())
            interstitialAd.show();
    }
}
