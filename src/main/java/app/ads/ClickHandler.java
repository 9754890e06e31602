/*
 * Decides whether click tracking applies and sends a click either to the gq gateway or, when there
 * is no gateway, as pings to URL templates from the Do config. markClicked records that a click
 * happened. isReady tells the caller whether it may proceed.
 */
package app.ads;

import adsinternal.AdUtil;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.Do;
import com.google.android.gms.internal.ads.gq;

import java.util.Collections;
import java.util.List;

/**
 * Reports ad clicks, either through the gateway or through the configured URLs.
 */
public final class ClickHandler {

    private boolean clicked;
    private final Context context;
    private final gq gateway;
    private final Do config;

    public ClickHandler(Context ctx, gq gateway, Do config) {
        this.context = ctx;
        this.gateway = gateway;
        // A missing config becomes a disabled one with no templates, so the rest of the class
        // needs no null check on config.
        this.config = config != null ? config : new Do(false, Collections.EMPTY_LIST);
    }

    private final boolean isTrackingEnabled() {
        gq gateway = this.gateway;
        // Tracking is on when the gateway's settings enable it or the config's r flag is set.
        return (gateway != null && gateway.a().w) || config.r;
    }

    public final void markClicked() {
        clicked = true;
    }

    public final void trackClick(String clickString) {
        if (isTrackingEnabled()) {
            if (clickString == null) {
                clickString = "";
            }
            gq gateway = this.gateway;
            if (gateway != null) {
                // The gateway takes precedence, so templates are not pinged when one exists.
                gateway.b(clickString, null, 3);
                return;
            }
            Do config = this.config;
            if (config.r && config.s != null) {
                for (String arrayElement : (List<String>) config.s) {
                    if (!TextUtils.isEmpty(arrayElement)) {
                        // For example, template "x?u={NAVIGATION_URL}" with click "a b" becomes
                        // "x?u=a%20b".
                        String processed = arrayElement.replace("{NAVIGATION_URL}", Uri.encode(clickString));
                        final Context context = this.context;
                        AdServices.getUtil();
                        AdUtil.sendPing(context, "", processed);
                    }
                }
            }
        }
    }

    public final boolean isReady() {
        // True when tracking is off, and otherwise only after markClicked.
        return !isTrackingEnabled() || clicked;
    }
}
