package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.View;

import res.Ids;

import com.google.ads.mediation.customevent.CustomEventBanner;

import adsize.BannerAdSize;

import adevents.BannerAdListener;

import analytics.Tracker;

import app.AppContext;

import store.StoreLinks;

public class SmtCustomBuyPro implements CustomEventBanner {
    // Opens the Pro version in the store, logs the click and reports it to the mediation listener
    private static void handleBuyProClick(Activity activity, BannerAdListener listener, View view) {
        // If opening the store throws, the tracking and listener reports below are skipped.
        try {
            StoreLinks.open(activity, StoreLinks.buildProLink(AppContext.getInstance().getProPackageName(), 2));
            if (view.getId() == Ids.heartButton) {
                Tracker.trackEvent(activity, "BuyProCustomEvent", "HeartClicked");
            } else {
                Tracker.trackEvent(activity, "BuyProCustomEvent", "BuyProClicked");
            }
            listener.reportClick();
            listener.reportOpened();
            listener.reportLeftApplication();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void requestBannerAd(final BannerAdListener listener, final Activity activity, String serverParameter, String label, BannerAdSize adSize, com.google.ads.mediation.a_2 mediationAdRequest, Object customEventExtra) {
        // Pro users get no banner; reporting failure lets mediation move on to another ad source.
        if (!AppContext.getInstance().getLicenseInfo().isPro()) {
            View buyProView = new CustomBuyProView(activity);
            // One listener serves both the whole view and the heart button, so the handler tells
            // them apart by view id.
            View.OnClickListener clickListener = view -> handleBuyProClick(activity, listener, view);
            buyProView.setOnClickListener(clickListener);
            buyProView.findViewById(Ids.heartButton).setOnClickListener(clickListener);

            listener.onAdReceived(buyProView);
        } else {
            listener.onAdFailed();
        }
    }
}
