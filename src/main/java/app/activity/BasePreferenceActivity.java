package app.activity;

import android.preference.PreferenceActivity;

/**
 * Base of the app's preference screens: a framework PreferenceActivity.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {
}
