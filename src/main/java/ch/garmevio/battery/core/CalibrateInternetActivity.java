/*
 * Internet calibration screen: a WebView over a placeholder image is driven by the base ticker
 * through updateView, which loads the next URL from CalibrateInternet and scrolls the page on a
 * fixed cycle. The WebView starts transparent and fades in after the first page finishes. Load
 * errors and missing connections are counted, and three within two minutes stop the test.
 * Subclasses pick the calibrate object and the connection check; the screen must stay on, and full
 * screen is allowed.
 */
package ch.garmevio.battery.core;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.garmevio.battery.core.calibrate.CalibrateInternet;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class CalibrateInternetActivity extends BaseCalibrateActivity {

    //------------------------------------------------------------------------------------------
    private WebView mWebView;
    private FrameLayout mFrameLayout;
    private ImageView mImageView;
    private int mCounter;
    //------------------------------------------------------------------------------------------

    protected abstract boolean isNetworkConnetionActive();
    //------------------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls createCalibrateView, which uses mClient; field initializers run
        // at construction, so mClient is already set by then.
        super.onCreate(savedInstanceState);
        //------------------
        fixHardAccelBug();
        //------------------
    }

    @Override
    protected View createCalibrateView() {

        //------------------
        mFrameLayout = new FrameLayout(this);
        // The image sits below the WebView in the frame and shows until the WebView fades in.
        mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        //------------------
        mImageView = new ImageView(this);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mImageView.setImageResource(R.drawable.mode_internet);
        //------------------
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        //------------------
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT < 18){
            mWebView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        }
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.setWebViewClient(mClient);
        // Clearing the cache here and in onPause makes later loads come from the network.
        mWebView.clearCache(true);
        //------------------
        mWebViewInvisible = true;
        // Fully transparent until onPageFinished starts the fade; the flag lets only the first
        // finished page trigger it.
        mWebView.setAlpha(0f);
        // ------------------
        mFrameLayout.addView(mImageView);
        mFrameLayout.addView(mWebView);
        //------------------
        return mFrameLayout;
    }

    @Override
    protected void onPause(){
        super.onPause();
        //--------------------------
        mWebView.clearCache(true);
        //--------------------------
    }

    @Override
    protected void updateView() {
        CalibrateInternet calibrate = (CalibrateInternet)getCalibrate();

        // The counter advances on every call, also outside state 1, so the cycle position carries
        // over between runs. With the 500 ms ticker, acting every 10 calls is about 5 s and a full
        // 40-call cycle is about 20 s.
        if (calibrate.getState() == 1) {
            // first page is loaded at once (mCounter == 0)
            // afterwards something happens on every 10th timer tick
            if(mCounter % 10 == 0){
	        	switch(mCounter % 40) {
	            case 0:	
	                // load the next page
                    if (isNetworkConnetionActive()){
                        mWebView.loadUrl(calibrate.getNextUrl());
                    } else {
                        trackNetworkError();
                    }		    
	                break;
	            case 10:
	                // scroll down
	                mWebView.pageDown(true);
	                break;
	            case 20:
	                // scroll up
	                mWebView.pageUp(true);
	                break;
	            case 30:
	                // scroll down
	                mWebView.pageDown(true);
	                break;
	            default:
	                // other numbers do nothing, just wait
	                break;
	        	}
            }
        }
        mCounter++;

    }
    
    //------------------------------------------------------------------------------------------
    // WORKAROUND
    //------------------------------------------------------------------------------------------
    
    // invalidates the window a few times shortly after start
    private void fixHardAccelBug() {
        // Posts 10 empty messages at 400, 800 and so on up to 4000 ms; each makes the handler
        // invalidate the decor view.
        for(int i=0; i<10; i++) {
            mUpdateWindowHandler.sendMessageDelayed(Message.obtain(), (i+1) * 400);
        }
    }
    
    private UpdateWindowHandler mUpdateWindowHandler = new UpdateWindowHandler(this);
    
    /**
     * Static with a weak reference, so queued messages do not keep the activity alive; a message
     * that arrives after the activity is collected does nothing.
     */
    private static class UpdateWindowHandler extends Handler {

        private WeakReference<CalibrateInternetActivity> mActivity;

        UpdateWindowHandler(CalibrateInternetActivity activity) {
            mActivity = new WeakReference<CalibrateInternetActivity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
        	CalibrateInternetActivity activity = mActivity.get();
            if (activity != null) {
                activity.getWindow().getDecorView().invalidate(); 
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // SCREEN OFF
    //------------------------------------------------------------------------------------------

    @Override
    protected boolean allowScreenOff() {
        // False makes the base pause the test whenever the activity pauses and hold a full wake
        // lock.
        return false;
    }

    //------------------------------------------------------------------------------------------
    // TRACK NETWORK ERROR
    //------------------------------------------------------------------------------------------

    private void trackNetworkError() {

        // Every failure is recorded; entries older than two minutes stay in the list but are no
        // longer counted.
        mErrorTrack.add(System.currentTimeMillis());

        Tools.messageToastLong(getString(R.string.wifi_conn_required));
        // ---------------------------------------------------
        int error_count = 0;
        // ---------------------------------------------------
        long last_two_minutes = System.currentTimeMillis() - 2 * 60 * 1000;
        // ---------------------------------------------------
        for (Long time : mErrorTrack) {
            if (time > last_two_minutes) {
                error_count++;
            }
        }
        // ---------------------------------------------------
        if (error_count >= 3) {
            // Example: failures at 0 s, 50 s and 110 s are three within 120000 ms and stop the
            // test; clearing restarts the count.
            mErrorTrack.clear();
            // ---------------------------------------------------
            Tools.messageBox(this, getString(R.string.wifi_conn_required));
            // ---------------------------------------------------
            stopTest();
        }
    }

    private List<Long> mErrorTrack = new ArrayList<Long>();

    //------------------------------------------------------------------------------------------
    // LOAD VS SCROLL
    //------------------------------------------------------------------------------------------
    private boolean mWebViewInvisible;

    /**
     * Both callbacks feed the logic above: a failed load counts as a network error, and a finished
     * load may start the fade-in.
     */
    private WebViewClient mClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            runOnUiThread(new Runnable(){
                public void run() {
                    if(mWebViewInvisible) {
                        mWebViewInvisible = false;
                        FadeInTask task = new FadeInTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            trackNetworkError();
        }
    };

    /**
     * About 100 steps of 0.01 every 20 ms bring the WebView to full opacity after roughly 2 s;
     * alpha is clamped at 1 and the loop then ends.
     */
    private class FadeInTask extends AsyncTask<Void, Void, Void> {

        private static final float FADE_STEP = 0.01f;
        private volatile boolean mStop;


        @Override
        protected Void doInBackground(Void... urls) {

            while (!mStop) {
                try {
                    Thread.sleep(20);
                    publishProgress();
                } catch (Exception e) {
                }
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            // Reads the current alpha on each step, so the fade continues from whatever value the
            // view holds.
            float alpha = mWebView.getAlpha();
            alpha += FADE_STEP;
            if(alpha >= 1f) {
                alpha = 1f;
                mStop = true;
            }
            mWebView.setAlpha(alpha);
        }
    }
    //------------------------------------------------------------------------------------------
    @Override
    protected boolean allowFullScreen() {
        // Lets the base switch the web page to full screen on touch or after the idle delay.
        return true;
    }
}
