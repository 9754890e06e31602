package ch.garmevio.common.ads;

import I2.d_2;
import I2.g_2;
import I2.h_2;
import I2.i_2;
import I2.m_2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import advert.AdIds;
import advert.AdLayouts;
import advert.AdUnitIds;

import base.AppContext;

public class AdBox extends LinearLayout {

    private i_2 adView;
    private FrameLayout adContainer;
    private CustomBuyProView buyProView;
    private ImageButton closeButton;
    private final Handler handler = new Handler();
    private final d_2 adListener = new d_2() {

        // Called when a load fails; the buy-pro view stays visible until a later load succeeds.
        @Override
        public void g(m_2 error) {
            // Show the buy-pro view after a short delay
            handler.postDelayed(() -> showAd(), 1000);
        }

        // A successful load hides the buy-pro fallback.
        @Override
        public void k() {
            buyProView.setVisibility(View.GONE);
        }

        private void showAd() {
            buyProView.setVisibility(View.VISIBLE);
        }
    };

    public AdBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(AdLayouts.ad_box, this);

        adContainer = (FrameLayout) findViewById(AdIds.ad_container);
        buyProView = (CustomBuyProView) findViewById(AdIds.buy_pro_view);
        closeButton = (ImageButton) findViewById(AdIds.close_button);
    }

    /**
     * Example: a 1080 px container at density 2.75 gives 392 dp; the cast truncates 392.7.
     */
    private h_2 computeAdSize(Activity activity,int adContainerWidth) {
        // Convert the container width from pixels to dp.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = adContainerWidth;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return h_2.a(activity, adWidth);
    }

    /**
     * Each call schedules its own load, so repeated width changes queue repeated loads.
     */
    private void loadAdLater(final Activity activity) {
        new Handler().postDelayed(() -> loadAd(activity), 500);
    }

    private void loadAd(Activity activity) {

        // Every load builds a new ad view and replaces all children of the container.
        adView = new i_2(getContext());

        adView.setAdUnitId(AdUnitIds.get(activity));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // The width is read when the delayed load runs, not when the size changed.
        h_2 adSize = computeAdSize(activity,adContainer.getWidth());
        adView.setAdSize(adSize);
        adView.setAdListener(adListener);

        g_2 request = new g_2.a_2().k();
        adView.b(request);
    }

    /**
     * Pause, resume and destroy do nothing until the first load has created an ad view.
     */
    public void pauseAd() {
        if (adView != null) adView.a();
    }

    public void resumeAd() {
        if (adView != null) adView.c();
    }

    public void destroyAd() {
        if (adView != null) adView.d();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        getRootView().getDisplay().getMetrics(metrics);
        // Example: 1800 px at density 2.0 rounds to 900 dp, which counts as a tablet (above 600).
        int widthDp = Math.round(width / metrics.density);
        boolean isTablet = widthDp > 600;
        boolean isAdFree = AppContext.getInstance().getSettings().isAdFree();
        // The close button shows only on tablets and only while ads are not disabled.
        closeButton.setVisibility(isTablet && !isAdFree ? View.VISIBLE : View.GONE);

        View toolbar = findViewById(AdIds.toolbar);
        if (toolbar != null) {
            // Request a new layout pass for this view
            new Handler().post(() -> toolbar.requestLayout());
        }

        // A reload is scheduled only when the view's context is an Activity.
        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;

        // Force redraw
        postInvalidate();

        // Reload the ad when the width changed
        if (width != oldWidth && activity != null) {
            loadAdLater(activity);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void setCloseButtonOnClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
}
