/*
 * Hosts a banner ad, a close button, and a buy-pro view that stands in while no ad is loaded. The
 * constructor only inflates the layout and finds views. Loading starts in onSizeChanged: any width
 * change, including the first layout when the old width is 0, schedules loadAd half a second
 * later. loadAd replaces any previous AdView, sizes it from the container width and attaches the
 * shared listener. That listener hides the buy-pro view on success and shows it one second after a
 * failure. The host forwards its pause, resume and destroy lifecycle through the public methods.
 */
package ch.garmevio.common.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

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

import base.AppContext;

import ch.garmevio.common.R;

public class AdBox extends LinearLayout {

    private AdView adView;
    private FrameLayout adContainer;
    private CustomBuyProView buyProView;
    private ImageButton closeButton;
    /**
     * Uses the looper of the thread that builds the view; it delays showing the buy-pro view after
     * a failed load.
     */
    private final Handler handler = new Handler();
    private final AdListener adListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Show the buy-pro view after a short delay
            handler.postDelayed(() -> showAd(), 1000);
        }

        @Override
        public void onAdLoaded() {
            buyProView.setVisibility(View.GONE);
        }

        private void showAd() {
            buyProView.setVisibility(View.VISIBLE);
        }
    };

    public AdBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.ad_box, this);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        buyProView = (CustomBuyProView) findViewById(R.id.buy_pro_view);
        closeButton = (ImageButton) findViewById(R.id.close_button);
    }

    /**
     * Converts pixels to dp with the display density and truncates. For example, a 1080 px
     * container at density 2.75 gives 392 dp, and the SDK returns the anchored adaptive banner
     * size for that width in the current orientation.
     */
    private AdSize computeAdSize(Activity activity,int adContainerWidth) {
        // Convert the container width from pixels to dp.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = adContainerWidth;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private void loadAdLater(final Activity activity) {
        // loadAd reads the container width when this delayed call runs, 500 ms after the size
        // change, not at scheduling time.
        new Handler().postDelayed(() -> loadAd(activity), 500);
    }

    private void loadAd(Activity activity) {

        // The old AdView is destroyed before a new one is made, and removeAllViews detaches it, so
        // the container holds a single banner.
        destroyAd();
        adView = new AdView(getContext());

        adView.setAdUnitId(activity.getString(R.string.ad_unit_id_banner));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = computeAdSize(activity,adContainer.getWidth());
        adView.setAdSize(adSize);
        adView.setAdListener(adListener);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    /**
     * The null checks let these be called before the first load has created an AdView.
     */
    public void pauseAd() {
        if (adView != null) adView.pause();
    }

    public void resumeAd() {
        if (adView != null) adView.resume();
    }

    public void destroyAd() {
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Tablet means wider than 600 dp. For example, 1800 px at density 2 is 900 dp, so the
        // close button shows unless the user is ad-free.
        DisplayMetrics metrics = new DisplayMetrics();
        getRootView().getDisplay().getMetrics(metrics);
        int widthDp = Math.round(width / metrics.density);
        boolean isTablet = widthDp > 600;
        boolean isAdFree = AppContext.getInstance().getSettings().isAdFree();
        closeButton.setVisibility(isTablet && !isAdFree ? View.VISIBLE : View.GONE);

        // Looks up a toolbar only among AdBox's own descendants; when one is found, its relayout
        // is posted so it runs after the current layout pass rather than inside it.
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Request a new layout pass for this view
            new Handler().post(() -> toolbar.requestLayout());
        }

        // Ads reload only when the context is an Activity, because loadAd needs one for the ad
        // unit string and the size calculation.
        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;

        // Force redraw
        postInvalidate();

        // Reload the ad when the width changed
        if (width != oldWidth && activity != null) {
            loadAdLater(activity);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * AdBox only controls the button's visibility; the listener given here decides what closing
     * does.
     */
    public void setCloseButtonOnClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
}
