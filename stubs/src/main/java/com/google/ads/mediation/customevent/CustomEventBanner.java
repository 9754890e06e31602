/*
 * Stand-in for the legacy AdMob mediation interface
 * com.google.ads.mediation.customevent.CustomEventBanner (Google Mobile Ads), an outside ad service
 * that is not part of this build: the app's own banner source that mediation asks for a banner.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void destroy();
}
