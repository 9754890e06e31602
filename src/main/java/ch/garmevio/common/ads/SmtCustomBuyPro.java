/*
 * Supplies a mediation banner that advertises the Pro version, shown only when the current license
 * is not Pro. Clicks on the banner or its heart icon open the store, log which of the two was
 * tapped, and report the click to the mediation listener.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.View;

import ch.garmevio.common.R;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import analytics.AnalyticsTracker;

import base.AppContext;

import app.store.AppUtils;

public class SmtCustomBuyPro implements CustomEventBanner {
    // Opens the Pro version in the store, logs the click and reports it to the mediation listener
    private static void handleBuyProClick(Activity activity, CustomEventBannerListener listener, View view) {
        // Any Throwable is swallowed, so if opening the store fails, the tracking and listener
        // calls after it are skipped.
        try {
            AppUtils.openStore(activity, AppUtils.getStoreUrl(AppContext.getInstance().getAppType(), 2));
            // Both views share one listener, so the clicked view's id is what tells the heart
            // apart from the rest of the banner.
            if (view.getId() == R.id.heart) {
                AnalyticsTracker.trackEvent(activity, "BuyProCustomEvent", "HeartClicked");
            } else {
                AnalyticsTracker.trackEvent(activity, "BuyProCustomEvent", "BuyProClicked");
            }
            // Reports the click, then the opened screen, then leaving the app.
            listener.onClick();
            listener.onPresentScreen();
            listener.onLeaveApplication();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, String serverParameter, String label, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        if (!AppContext.getInstance().getLicenseInfo().isPro()) {
            View buyProView = new CustomBuyProView(activity);
            View.OnClickListener clickListener = view -> handleBuyProClick(activity, listener, view);
            buyProView.setOnClickListener(clickListener);
            // The heart is given the listener too, so a tap on it arrives with the heart's own id.
            buyProView.findViewById(R.id.heart).setOnClickListener(clickListener);

            listener.onReceivedAd(buyProView);
        } else {
            // Pro users get no banner, only a failure report.
            listener.onFailedToReceiveAd();
        }
    }
}
