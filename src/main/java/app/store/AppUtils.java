package app.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Links to the app's store pages.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Store page of an app (GarmevioApp.APP_*) in the given version (GarmevioApp.VERSION_FREE or
     * VERSION_PRO): the app's package family with the version's suffix, e.g. APP_BATTERY and
     * VERSION_PRO give "market://details?id=ch.garmevio.battery.pro".
     */
    public static String getStoreUrl(int app, int version) {
        String family;
        if (app == GarmevioApp.APP_FLASHLIGHT) {
            family = "ch.garmevio.ledflashlight";
        } else if (app == GarmevioApp.APP_BATTERY) {
            family = "ch.garmevio.battery";
        } else {
            family = GarmevioApp.getAppContext().getGeneralPackageName();
        }
        return "market://details?id=" + family
            + (version == GarmevioApp.VERSION_PRO ? ".pro" : ".free");
    }

    public static void openStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: nothing to open.
        }
    }
}
