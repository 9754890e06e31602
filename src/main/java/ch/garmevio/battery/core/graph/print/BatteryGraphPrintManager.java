/*
 * Prints the current battery graph as one A4 page through the Android print framework. print()
 * stores weak references to the graph and activity and restyles the graph for the chosen theme. It
 * then captures the graph as a bitmap, base64-encodes it into an HTML template read from the app
 * assets, and loads that page into an offscreen WebView. When the page finishes loading, the
 * WebView's print adapter goes to the system PrintManager with monochrome color, A4 paper and no
 * margins. The references live in fields of the enum singleton, so the page-load callback uses
 * those set by the latest print() call.
 */
package ch.garmevio.battery.core.graph.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.garmevio.battery.core.graph.BatteryGraph;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * An instance of this class will print current graph
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public enum BatteryGraphPrintManager {
    INSTANCE;

    /**
     * Weak, so this long-lived singleton keeps neither the graph nor the activity alive; both are
     * read again in the asynchronous page-load callback.
     */
    private WeakReference<BatteryGraph> graphRef;
    private WeakReference<Activity> activityRef;
    /**
     * Holds the WebView strongly until its print adapter has been handed to the PrintManager.
     */
    private WebView printWebView;
    /**
     * Relative to the assets folder; loadTemplate opens it through the activity's AssetManager.
     */
    private final String templatePath = "print/battery-graph-print-template.html";
    private final String mimeType = "text/html";
    /**
     * Token in the template that injectGraphImage replaces, at every occurrence, with the base64
     * text of the captured graph.
     */
    private final String imagePlaceholder = "{IMAGE_PLACEHOLDER}";
    private final String encoding = "UTF-8";
    /**
     * Static, so it is evaluated once when the class loads and every print job in the process
     * shares the same timestamp suffix.
     */
    private final static String printJobName = "battery_graph" + "-" + Tools.replaceAll(Tools.currentTimestamp(), "-", "_");

    public void print(BatteryGraph graph, Activity activity, BatteryGraphPrintColorTheme colorTheme) {
        this.graphRef = new WeakReference<>(graph);
        this.activityRef = new WeakReference<>(activity);

        // The theme must be applied before loadPrintPage, because the bitmap is captured
        // synchronously from the graph's current look during template loading.
        applyTheme(colorTheme);
        loadPrintPage();
    }

    private void applyTheme(BatteryGraphPrintColorTheme colorTheme) {
        switch (colorTheme) {
            case DARK:
                graphRef.get().applyNightTheme();
                break;
            case LIGHT:
                graphRef.get().applyPrintTheme();
                break;
        }
    }

    private String injectGraphImage(String html, BatteryGraph batteryGraph) {
        // Captures the graph as it currently looks, after applyTheme has restyled it.
        Bitmap bitmap = Tools.captureBitmap(batteryGraph);

        final String graphImageB64 = Tools.bitmapToBase64(bitmap);
        return html.replace(imagePlaceholder, graphImageB64);
    }

    private String loadTemplate(Activity activity, BatteryGraph batteryGraph) {
        try {
            final InputStream is = activity.getAssets().open(templatePath);
            String html = Tools.readStream(is);
            html = injectGraphImage(html, batteryGraph);

            return html;
        } catch (IOException e) {
            // A missing or unreadable template surfaces as an unchecked exception straight out of
            // print(), because loading runs synchronously on that call.
            throw new RuntimeException(e);
        }
    }

    private void loadPrintPage() {
        final WebView webView = new WebView(activityRef.get());
        printWebView = webView;

        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps any navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Printing waits for this callback because the adapter has to render the finished
                // page, not a blank WebView.
                startPrint(view);
            }
        });

        loadPage(webView);
    }

    private PrintDocumentAdapter createPrintAdapter(final WebView webView) {
        // SDK 19 only has the no-argument adapter factory, and 21 and newer take a document name;
        // any other level falls through to null.
        if (Build.VERSION.SDK_INT == 19) {
            // API 19 (KitKat)
            return webView.createPrintDocumentAdapter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 (Lollipop) and Newer
            return webView.createPrintDocumentAdapter(printJobName);
        }
        return null;
    }

    private void startPrint(final WebView webView) {
        final PrintManager printManager = (PrintManager) activityRef.get().getSystemService(Context.PRINT_SERVICE);
        final PrintDocumentAdapter printAdapter = createPrintAdapter(webView);

        final PrintAttributes.MediaSize paperSize = PrintAttributes.MediaSize.ISO_A4;
        // The app name and the static suffix are joined with no separator.
        final String jobName = activityRef.get().getString(R.string.app_name) + printJobName;
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder()
                        .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                        .setMediaSize(paperSize)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build()
        );
        // Drops the strong reference once the adapter has been handed to the PrintManager, which
        // now holds what it needs.
        printWebView = null;
    }

    private void loadPage(WebView webView) {
        final String html = loadTemplate(activityRef.get(), graphRef.get());
        // Empty base and history URLs; the image is inline base64, so the page needs no outside
        // resources.
        webView.loadDataWithBaseURL("", html, mimeType, encoding, "");
    }
}
