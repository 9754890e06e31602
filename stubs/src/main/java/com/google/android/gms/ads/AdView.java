/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (play-services-ads), an outside
 * ad service that is not part of this build. It shows nothing and every load fails with "no fill",
 * so the app's own fallback (the buy-pro view or placeholder) shows. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** No ad is drawn here, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad service here: the listener hears of a failed load ("no fill") on the main thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad service in this build");
                adListener.onAdFailedToLoad(error.getCode());
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
