/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (play-services-ads), an
 * outside ad service that is not part of this build. A load ends at once without an ad, so nothing
 * is ever loaded or shown. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** No ad service here: the load fails at once. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
