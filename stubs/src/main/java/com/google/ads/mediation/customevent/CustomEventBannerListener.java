/*
 * Stand-in for the legacy AdMob mediation callback
 * com.google.ads.mediation.customevent.CustomEventBannerListener (Google Mobile Ads), an outside ad
 * service that is not part of this build: how a custom banner reports back to mediation.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();

    void onPresentScreen();

    void onLeaveApplication();
}
