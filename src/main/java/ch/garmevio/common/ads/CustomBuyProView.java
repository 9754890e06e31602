/*
 * Shows a rotating buy-pro message, a version label, and tappable areas that lead either to the
 * billing activity or to the app store. init inflates the layout, picks a first message and wires
 * the three clickable views to onClick. While the view is attached, a Timer rotates the message
 * once a minute and hops to the UI thread through RefreshTask; detaching cancels it. The host
 * context must be an Activity, because both the refresh task and onClick cast it.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.store.AppUtils;

import analytics.AnalyticsTracker;

import base.AppContext;

import ch.garmevio.common.R;

public class CustomBuyProView extends LinearLayout implements View.OnClickListener {

    /**
     * Runs on the Timer's background thread, so the text change is handed to the activity's UI
     * thread.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            ((Activity)getContext()).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    refreshText(CustomBuyProView.this);
                }
            });
        }
    }

    private TextView messageView;
    private Timer refreshTimer;
    /**
     * Index of the message currently shown. It starts at 0, so the first pick is never index 0,
     * and each later pick differs from the one before.
     */
    private int lastIndex;

    public CustomBuyProView(Context context) {
        this(context, null);
    }

    public CustomBuyProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflate layout
        inflate(context, R.layout.custom_buy_pro,this);
        TextView version = (TextView) findViewById(R.id.version);
        boolean isFridgeApp = AppContext.getInstance().isProVersion();
        version.setText(isFridgeApp ? R.string.version_pro : R.string.version_free);

        messageView = (TextView) findViewById(R.id.message);
        showRandomText();

        findViewById(R.id.buy_pro_button).setOnClickListener(this);
        findViewById(R.id.heart).setOnClickListener(this);
        findViewById(R.id.buy_pro_area).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    private void startTimer() {
        // The null guard keeps a repeated attach from starting a second timer.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // A delay of 0 makes the first rotation run right after attach, replacing the message
            // chosen in init.
            refreshTimer.scheduleAtFixedRate(new RefreshTask(), 0, 60000L); // 1 min
        }
    }

    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // A cancelled Timer cannot be rescheduled, so it is dropped and the next attach builds
            // a new one.
            refreshTimer = null;
        }
    }

    private void showRandomText() {

        List<String> buyProTexts = ((AppContext)getContext().getApplicationContext()).getBuyProTexts();
        int randomIndex;
        do {
            // Scales Math.random into 0 to size minus one. With 4 texts, 0.6 gives index 2, which
            // is drawn again if it equals lastIndex.
            randomIndex = (int)(Math.random() * buyProTexts.size());
        }
        while (randomIndex == lastIndex);

        lastIndex = randomIndex;
        String buyProText = buyProTexts.get(randomIndex);
        messageView.setText(buyProText);
    }

    @Override
    public void onClick(View view) {
        Activity activity = (Activity) view.getContext();
        AppContext appContext = (AppContext) activity.getApplication();
        // Every clickable area leads to the same action; the pro flag decides which one, not the
        // view that was clicked.
        if(appContext.isProVersion()) {
            // already proversion
            Intent myIntent = new Intent(activity, appContext.getBillingActivity());
            activity.startActivity(myIntent);
        }
        else {
            // BuyPro button
            String url = AppUtils.getStoreUrl(AppContext.getInstance().getAppType(), 2);
            AppUtils.openStore(getContext(), url);
        }

        // Only the analytics label depends on the clicked view: the heart logs its own label,
        // while the button and the area share one.
        if (view.getId() == R.id.heart) {
            AnalyticsTracker.logEvent(activity, "BuyProCustomEvent", "HeartClicked");
        }
        else {
            AnalyticsTracker.logEvent(activity, "BuyProCustomEvent", "BuyProClicked");
        }
    }

    /**
     * Called from RefreshTask's UI-thread runnable to pick and show a new message.
     */
    static void refreshText(CustomBuyProView customBuyProView){
        customBuyProView.showRandomText();
    }
}
