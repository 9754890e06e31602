package app.ui;

import android.app.Activity;
import android.preference.PreferenceScreen;
import android.view.View;

/**
 * Keeps a preference screen's list clear of the system bars and the display cutout by padding it
 * with the window insets.
 */
public final class ScreenEdgeHelper {
    private ScreenEdgeHelper() {
    }

    public static void apply(Activity activity, PreferenceScreen screen) {
        View list = activity.findViewById(android.R.id.list);
        if (list == null)
            return;
        list.setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });
        list.requestApplyInsets();
    }
}
