/*
 * Base activity that ties ads to the activity lifecycle. onResume attaches the banner placeholder
 * and may schedule an interstitial; onPause stops the timers and detaches. An optional idle timer
 * hides ads after inactivity and shows them again on user interaction. Subclasses must call
 * setForAdMediationViewGroup before onResume, or onResume throws, and they decide through
 * isGoodTimeToDisplayInterstitialForApp when interstitials may appear. Every ad step is skipped
 * when the app reports ads disabled.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.ads.IdleTimer;
import ch.garmevio.common.app.GarmevioApp;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SMTBaseAdsActivity extends SMTBaseActivity {
    /**
     * Idle period in milliseconds, 90 seconds, passed to IdleTimer.
     */
    private static final int INACTIVITY_TIME = 90000;
    private ViewGroup mForAdMediation;
    private IdleTimer mIdleTimer;
    private Timer mInterstitialDelayTimer;
    public static final int INTERSTITIAL_SHOW_DELAY_TIME = 8000;//show interstitial after this delay
    public static final int INTERSTITIAL_SHOW_PERIOD = 24 * 60 * 60 * 1000;
    private ShowingInterstitialsListener mShowingInterstitialsListener;

    public interface ShowingInterstitialsListener {
        void onShowingInterstitial();
    }

    private boolean mEnableAdsIdleTimer = false;

    /**
     * With ads disabled the listener is never stored, so it is never called.
     */
    public void setShowingInterstitialsListener(ShowingInterstitialsListener showingInterstitialsListener) {
        if (GarmevioApp.getAppContext().adsEnabled()) {
            mShowingInterstitialsListener = showingInterstitialsListener;
        }
    }

    protected boolean isAdIdleTimerEnabled() {
        return false;
    }

    /**
     * Cancelling any earlier timer first keeps at most one delayed show pending. A java.util.Timer
     * cannot schedule again after cancel, so a new instance is created each time.
     */
    protected void startInterstitialTimer() {
        if (mInterstitialDelayTimer != null) {
            mInterstitialDelayTimer.cancel();
        }
        AdInterstitialAds.INSTANCE.prepareInterstetial(this);
        mInterstitialDelayTimer = new Timer();
        mInterstitialDelayTimer.schedule(new InterstitialDelayTimerTask(), INTERSTITIAL_SHOW_DELAY_TIME);
    }

    protected abstract boolean isGoodTimeToDisplayInterstitialForApp();

    /**
     * Both the subclass check and the app-wide wait since first run must pass.
     */
    private boolean isGoodTimeToDisplayInterstitial() {
        return isGoodTimeToDisplayInterstitialForApp() &&
                GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun();
    }

    private void stopInterstitialTimer() {
        if (mInterstitialDelayTimer != null) {
            mInterstitialDelayTimer.cancel();
        }
        mInterstitialDelayTimer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. The idle timer is created only when this flag is true and ads are
        // enabled, and later lifecycle methods check both conditions before using it.
        mEnableAdsIdleTimer = isAdIdleTimerEnabled();
        if (GarmevioApp.getAppContext().adsEnabled()) {
            if (mEnableAdsIdleTimer) {
                mIdleTimer = new IdleTimer(INACTIVITY_TIME, new IdleTimer.IdleListener() {
                    @Override
                    public void onInactivityDetected() {
                        SMTBaseAdsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hiding is posted to the UI thread so the ad views are touched
                                // only there.
                                AdMediationSingleton.INSTANCE.onHide();
                            }
                        });
                    }
                });
            }
        }
    }

    public void setForAdMediationViewGroup(ViewGroup forAdMediation) {
        if (GarmevioApp.getAppContext().adsEnabled()) {
            // Ad mediation uses this ViewGroup in onResume, onPause, etc.
            mForAdMediation = forAdMediation;
            AdMediationSingleton.INSTANCE.attachPlaceholder(mForAdMediation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GarmevioApp.getAppContext().adsEnabled()) {
            // Fails fast with a RuntimeException if no placeholder was registered, before attachAd
            // receives it.
            throwExceptionIfForAdMediationWasNotSet();
            if (mEnableAdsIdleTimer) {
                mIdleTimer.restartIdleTimer();
            }
            AdMediationSingleton.INSTANCE.attachAd(mForAdMediation);
            if (isGoodTimeToDisplayInterstitial()) {
                AdInterstitialAds.INSTANCE.prepareInterstetial(this);
                startInterstitialTimer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GarmevioApp.getAppContext().adsEnabled()) {
            if (mEnableAdsIdleTimer) {
                mIdleTimer.stopIdleTimer();
            }
            // Cancels any pending interstitial so it cannot fire while the activity is paused.
            stopInterstitialTimer();
            AdMediationSingleton.INSTANCE.detachAd(mForAdMediation);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (GarmevioApp.getAppContext().adsEnabled()) {
            if (mEnableAdsIdleTimer) {
                mIdleTimer.restartIdleTimer();
                // Any interaction restarts the idle countdown and shows ads that the idle callback
                // may have hidden.
                AdMediationSingleton.INSTANCE.onShow();
            }
        }
    }

    public void throwExceptionIfForAdMediationWasNotSet() {
        if (mForAdMediation == null) {
            throw new RuntimeException("mAdMediation should not be null. You should call setForAdMediationViewGroup() in onCreate() of the activity");
        }
    }

    public ViewGroup getForAdMediationViewGroup() {
        return mForAdMediation;
    }

    private class InterstitialDelayTimerTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the timer's background thread, so the ad checks and the showing
            // are moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the finished timer. If the interstitial is still loading, the wait is
                    // scheduled again for another 8000 ms; if it is neither loaded nor loading,
                    // nothing more happens.
                    stopInterstitialTimer();
                    if (AdInterstitialAds.INSTANCE.isLoaded()) {
                        if (mShowingInterstitialsListener != null) {
                            mShowingInterstitialsListener.onShowingInterstitial();
                        }
                        AdInterstitialAds.INSTANCE.show();
                    } else if (AdInterstitialAds.INSTANCE.isLoading()) {
                        startInterstitialTimer();
                    }
                }
            });
        }
    }
}
