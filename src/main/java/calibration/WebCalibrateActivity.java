/*
 * Runs a calibration step that loads web pages in a WebView layered over a placeholder image and
 * scrolls them while the tracker runs. The WebView starts fully transparent, and the first
 * finished page starts FadeInTask, which raises its alpha until the image is covered.
 * onCalibrationTick, called from each base tick while resumed, reloads or scrolls on every tenth
 * tick. Load errors and declined reloads go to checkReloadLimit, which ends the step after three
 * within two minutes. The tracker must be a SearchUrlBuilder, which supplies the page address.
 */
package calibration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import calibration2.SearchUrlBuilder;

public abstract class WebCalibrateActivity extends BaseCalibrateActivity {

    private FrameLayout frameLayout;
    private ImageView imageView;
    private WebView webView;
    /**
     * True until the first page finishes, so only that load starts the fade-in.
     */
    private boolean loaded;
    /**
     * Counts every tick, including those while the tracker is not running, so the scroll cycle
     * keeps its phase.
     */
    private int tickCount;
    /**
     * Times in milliseconds of load failures; the list is only cleared once the limit is reached.
     */
    private List reloadTimes = new ArrayList();
    private final InvalidateHandler invalidateHandler = new InvalidateHandler(this);
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read and cleared on the UI thread, so the fade starts once.
                    if(loaded) {
                        loaded = false;
                        new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            checkReloadLimit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendRepaintMessages();
    }

    @Override
    protected boolean isTouchMode() {
        return true;
    }

    @Override
    protected boolean isAutomatic() {
        return false;
    }

    @Override
    protected View createContentView() {
        frameLayout  = new FrameLayout(this);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.first_test);

        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.setWebViewClient(webViewClient);
        // The cache is cleared at creation and again on each pause, so pages are loaded fresh.
        webView.clearCache(true);
        loaded = true;
        // Fully transparent until the fade-in, so the image underneath shows during the first
        // load.
        webView.setAlpha(0.0f);
        frameLayout.addView(imageView);
        frameLayout.addView(webView);
        return frameLayout;
    }

    @Override
    protected void onCalibrationTick() {

        // The cast requires each subclass's tracker to be a SearchUrlBuilder.
        SearchUrlBuilder controller = (SearchUrlBuilder)getController();
        // Acts every 10 ticks, about 2.5 s at the base 250 ms tick, in a 40-tick cycle: tick 0
        // reloads, 10 pages down, 20 pages up and 30 pages down.
        if((controller.getMode() == TRACKER_RUNNING) && ((tickCount % 10) == 0)) {
            switch(tickCount % 40) {
                case 20: webView.pageUp(true); break;
                case 10: webView.pageDown(true); break;
                case 0:
                    // When the subclass declines a reload, the cycle counts it like a load error.
                    if(shouldReload()) {
                        webView.loadUrl(controller.buildSearchUrl());
                    } else {
                        checkReloadLimit();
                    }
                    break;
                case 30: webView.pageDown(true); break;
            }
        }
        tickCount++;
    }

    protected abstract boolean shouldReload();

    private static class InvalidateHandler extends Handler {

        /**
         * Weak, so pending messages do not keep a destroyed activity alive; a cleared reference
         * turns the message into a no-op.
         */
        private final WeakReference activityRef;

        InvalidateHandler(WebCalibrateActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebCalibrateActivity activity = (WebCalibrateActivity)activityRef.get();
            if(activity != null) {
                activity.getWindow().getDecorView().invalidate();
            }
        }
    }

    private void sendRepaintMessages() {
        // Ten invalidations at 400 ms intervals, the last at 4,000 ms after onCreate, make the
        // whole window redraw during startup.
        for(int i = 0; i < 10; i++) {
            invalidateHandler.sendMessageDelayed(Message.obtain(), (i + 1) * 400);
        }
    }

    private class FadeInTask extends AsyncTask<Void, Void, Void> {

        private boolean done;

        protected Void runLoop(Void... voids) {
            while(!done) {
                try {
                    Thread.sleep(20);
                    publishProgress();
                } catch(Exception ex) {}
            }
            return null;
        }

        protected void tick(Void... values) {
            float alpha = webView.getAlpha();
            // Adds 0.01 every 20 ms, so the page becomes fully opaque after about 100 steps,
            // roughly 2 s, and the loop then ends.
            alpha += 0.01f;
            if(alpha >= 1.0f) {
                done = true;
                alpha = 1.0f;
            }
            webView.setAlpha(alpha);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runLoop(voids);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            tick(values);
        }
    }

    private void checkReloadLimit() {
        reloadTimes.add(System.currentTimeMillis());
        Tools.showLongToast(getString(R.string.app_error_no_internet_checked));
        // Counts failures within the last 120,000 ms: failures at 0 s, 50 s and 110 s make three
        // and end the step, while failures at 0 s, 50 s and 130 s count only two, since the first
        // has dropped out.
        long compareTime = System.currentTimeMillis() - 120000L;
        int errors = 0;
        for(Object reloadTime : reloadTimes) {
            if((Long)reloadTime > compareTime) errors++;
        }
        if(errors >= 3) {
            reloadTimes.clear();
            Tools.showMessage(WebCalibrateActivity.this, getString(R.string.app_error_no_internet_checked));
            finishCalibration();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after the base class has paused the test.
        webView.clearCache(true);
    }
}
