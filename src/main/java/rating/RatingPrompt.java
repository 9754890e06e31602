package rating;

import android.content.Context;
import android.content.SharedPreferences;

import base.AppContext;

/**
 * Decides when to ask the user to rate the app: once, on the fifth prepared start.
 */
public enum RatingPrompt {
    INSTANCE;

    private static final int STARTS_BEFORE_PROMPT = 5;

    private int starts;

    /**
     * Rating needs an app store to rate in; the China store builds have none.
     */
    public static boolean isEnabled() {
        return !AppContext.getInstance().getAppStore().isChinaStore();
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences("RatingPrompt", Context.MODE_PRIVATE);
    }

    /**
     * Counts this start.
     */
    public void prepare() {
        starts = prefs().getInt("starts", 0) + 1;
        prefs().edit().putInt("starts", starts).apply();
    }

    public boolean shouldShow() {
        return starts == STARTS_BEFORE_PROMPT;
    }
}
