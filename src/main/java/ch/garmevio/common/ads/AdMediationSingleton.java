/*
 * Keeps one AdView for the whole app and moves it between screens. attachAd adds it to a
 * container, points its MutableContextWrapper at that container's activity, resumes it and starts
 * a 30-second refresh timer. detachAd pauses it, removes it and points the wrapper at the
 * application context. For non-premium licenses, a CustomBuyProView placeholder covers the slot
 * until an ad has loaded, and again while the ad is hidden. Load attempts are timestamped in
 * default shared preferences, and the timer requests a new ad once the last attempt is over 75
 * seconds old. For non-premium users, attachPlaceholder must run before onHide, onShow or
 * attachAd, because they use the placeholder.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import base.AppContext;
import ch.garmevio.common.logging.Logger;
import ch.garmevio.common.tools.TestDevices;
import ch.garmevio.common.tools.Tools;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds a single AdView that is attached to and detached from view hierarchies.
 */
public enum AdMediationSingleton {
    INSTANCE;

    /**
     * Set by onHide and cleared by onShow; while it is true, the refresh task does not reload.
     */
    private boolean hidden;
    /**
     * False while the ad is attached through attachAd and true after detachAd; the refresh task
     * reloads only while it is false.
     */
    private boolean visible = true;
    /**
     * Set when the first ad loads and never cleared here; it decides whether the placeholder may
     * be hidden.
     */
    private boolean adLoaded;

    private CustomBuyProView placeholderView;

    private AdView adView;
    private Timer refreshTimer;

    /**
     * Runs on the Timer's background thread. It finds the activity hosting the ad and switches to
     * that activity's UI thread before touching the view.
     */
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            Logger.log("AdMediationSingleton: CheckAdUpdatingTimerTask: run()");
            if (adView != null) {
                Logger.log("AdMediationSingleton: CheckAdUpdatingTimerTask: mAdView != null");
                final Activity activity = findActivity(adView);
                if (activity != null) {
                    Logger.log("AdMediationSingleton: CheckAdUpdatingTimerTask: a != null");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("AdMediationSingleton: CheckAdUpdatingTimerTask: runOnUiThread()");
                            if (!visible && !hidden) { // Only if not visible & not hidden
                                Logger.log("AdMediationSingleton: CheckAdUpdatingTimerTask: checkAdUpdating()");
                                reloadIfStale(activity);
                            }
                        }
                    });
                }
            }
        }
    }

    private void loadAd(final Activity activity) {
        if (adView == null) {
            // The wrapper lets this one AdView be rebound to each new host activity, and to the
            // application context while detached.
            adView = new AdView(new MutableContextWrapper(activity));
            adView.setAdUnitId(getAdUnitId(activity));
            // Both the banner size and the unit ID depend on Tools.isTablet().
            adView.setAdSize(Tools.isTablet() ? AdSize.FULL_BANNER : AdSize.BANNER);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    long now = System.currentTimeMillis();
                    // Success and failure both record the attempt time, and reloadIfStale measures
                    // staleness against it.
                    PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()).edit()
                            .putLong("lastAdReceivedAttemptTime", now).apply();

                    adLoaded = true;
                    // Only non-premium licenses have a placeholder, so it is touched only for
                    // them.
                    if (!AppContext.getInstance().getLicense().isPremium()) {
                        placeholderView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int e) {
                    long now = System.currentTimeMillis();
                    PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()).edit()
                            .putLong("lastAdReceivedAttemptTime", now).apply();
                }
            });
            adView.loadAd(buildAdRequest());
        }
    }

    private String getAdUnitId(Context context) {

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Both keys must be present even though only one is read; if either is missing, an
            // Error is thrown.
            if (bundle != null &&
                    bundle.containsKey("ADMOB_MEDIATION_ID") &&
                    bundle.containsKey("ADMOB_MEDIATION_ID_TABLET")) {
                return bundle.getString(
                        Tools.isTablet() ? "ADMOB_MEDIATION_ID_TABLET" : "ADMOB_MEDIATION_ID");
            } else {
                throw new Error("Manifest misses ADMOB_MEDIATION_ID or ADMOB_MEDIATION_ID_TABLET meta-data tag");
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * loadAd creates and loads the view only when it does not exist yet; the explicit loadAd on
     * the next lines then sends a fresh request on the existing view.
     */
    private void requestAd(final Activity activity) {
        AdRequest adRequest = buildAdRequest();
        loadAd(activity);
        adView.loadAd(adRequest);
    }

    private void reloadIfStale(Activity activity) {
        long lastAttemptTime = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance())
                .getLong("lastAdReceivedAttemptTime", 0);

        long staleTimeoutMs = 75000;
        long now = System.currentTimeMillis();

        // Example: if the last attempt was at 1,000,000 ms, a tick at 1,060,000 ms (60 s later)
        // does nothing, while one at 1,080,000 ms (80 s later) requests a new ad. With no recorded
        // attempt, the default of 0 makes the ad stale at once.
        if (now - lastAttemptTime > staleTimeoutMs) {
            requestAd(activity);
        }
    }

    /**
     * Unwraps context layers, such as the MutableContextWrapper, until it finds an Activity. It
     * returns null once the chain reaches a context that is not a wrapper.
     */
    private static Activity findActivity(View view) {

        // getContext() might be Application or derived class, etc...
        Context context = view.getContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    private void startRefreshTimer() {

        // At most one timer exists at a time. Its first tick runs immediately, and later ticks
        // follow every 30 seconds.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(), 0, 30000);
        }
    }

    public static AdRequest buildAdRequest() {

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // The test device IDs are added only when TestDevices reports this device as a test
        // device.
        if (TestDevices.isTestDevice()) {
            requestBuilder
                    .addTestDevice("7F993C1774529A53EC07B7206C293F78")
                    .addTestDevice("FAE075FD3BF165F323EB5602C802D3F0")
                    .addTestDevice("BB80B5A1CA1287305FA68AF8BC32EB94");
        }
        return requestBuilder.build();
    }

    private boolean containsChild(ViewGroup parent, View child) {

        // Compares references and checks direct children only.
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {

            if (parent.getChildAt(i) == child) {
                return true;
            }
        }

        return false;
    }

    public void onHide() {
        hidden = true;
        cancelRefreshTimer();
        if (!AppContext.getInstance().getLicense().isPremium()) {
            placeholderView.setVisibility(View.VISIBLE);
        }
        adView.setVisibility(View.INVISIBLE);
    }

    public void onShow() {
        hidden = false;
        if (adLoaded && !AppContext.getInstance().getLicense().isPremium()) {
            placeholderView.setVisibility(View.INVISIBLE);
        }
        adView.setVisibility(View.VISIBLE);
        startRefreshTimer();
    }

    public void attachPlaceholder(ViewGroup parent) {
        if (!AppContext.getInstance().getLicense().isPremium()) {
            this.placeholderView = new CustomBuyProView(parent.getContext());
            addViewSafely(parent, this.placeholderView);
        }
    }

    public void detachAd(ViewGroup adParent) {
        visible = true;
        cancelRefreshTimer();
        adView.pause();
        adParent.setVisibility(View.INVISIBLE);
        // After removal, the wrapper's base is switched to the application context, so the shared
        // view no longer refers to this activity.
        adParent.removeView(adView);
        ((MutableContextWrapper) adView.getContext()).setBaseContext(adView.getContext().getApplicationContext());
    }

    /**
     * adParent is the container; adView is the shared AdView. The container's context must be an
     * Activity because of the cast below.
     */
    public void attachAd(ViewGroup adParent) {

        visible = false;
        adParent.setVisibility(View.VISIBLE);

        // The container's context is cast to Activity. loadAd creates and loads the view only on
        // the first attach.
        loadAd((Activity) adParent.getContext());
        ((MutableContextWrapper) adView.getContext()).setBaseContext(adParent.getContext());
        // Avoids re-adding the view when it is already in this container; addViewSafely also
        // removes it from any previous parent.
        if (!INSTANCE.containsChild(adParent, adView)) {
            addViewSafely(adParent, adView);
        }

        // Example: when attached while hidden, the ad stays invisible and the placeholder stays
        // visible. After onShow with a loaded ad, both flip.
        adView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        if (!AppContext.getInstance().getLicense().isPremium()) {
            this.placeholderView.setVisibility((adLoaded && !hidden) ?
                    View.INVISIBLE : View.VISIBLE);
        }
        adView.resume();
        startRefreshTimer();
    }

    /**
     * Detaching the child from its current parent first avoids the exception ViewGroup.addView
     * throws for a view that already has a parent.
     */
    public static void addViewSafely(ViewGroup parent, View child) {
        removeFromParent(child);
        parent.addView(child);
    }

    public static void removeFromParent(View child) {

        ViewParent parent = child.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(child);
        }
    }

}
