/*
 * Runs the multi-step setup that a widget host starts when a widget is added. onCreate marks the
 * result as cancelled and moves a step counter forward, and each step either shows one of two
 * fragment containers or is skipped when a subclass hook returns false. The form and info-unit
 * fragments report the user's choices through onLookSelected and onInfoUnitSelected, which fill
 * the shared mConfiguration and move to the next step, while back presses move the counter down.
 * At the end the subclass can fill in fixed values, the configuration is written to shared
 * preferences keyed by widget id, widgets are refreshed and RESULT_OK is returned. Leaving before
 * the end deletes the widget id.
 */
package ch.garmevio.battery.core.widgets;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ch.garmevio.battery.core.R;

public abstract class WidgetConfigureActivity extends FragmentActivity {
	/**
	 * One preferences file holds the settings of every widget, and each key is built from the
	 * prefixes below followed by the widget id.
	 */
	public static final String PREFS_NAME = "WidgetCompactPreferencess";

	/**
	 * Every stored key is this prefix, then a parameter prefix, then the widget id; for example,
	 * widget 7's style is stored under KEY_WIDGET_ID_PARAM_STYLE_7.
	 */
	public static final String KEY_WIDGET_ID_ = "KEY_WIDGET_ID_";
	public static final String PARAM_SIZE_X_ = "PARAM_SIZE_X_";
	public static final String PARAM_SIZE_Y_ = "PARAM_SIZE_Y_";
	public static final String PARAM_STYLE_ = "PARAM_STYLE_";
	public static final String PARAM_ORIENTATION_ = "PARAM_ORIENTATION_";
	public static final String INFO_UNIT_TYPE_ = "INFO_UNIT_TYPE_";
	public static final String INFO_UNIT_CODE_ = "INFO_UNIT_CODE_";

	/**
	 * These are the step numbers that nextFragment and prevFragment walk through; 0 and 3 are not
	 * screens but exit points that either finish or complete the activity.
	 */
	private final int FRAGMENT_START_POINT = 0;
	private final int FRAGMENT_FORM = 1;
	private final int FRAGMENT_INFO_UNIT = 2;
	private final int FRAGMENT_END_POINT = 3;

	/**
	 * Starts at 0, so the first nextFragment call in onCreate lands on the form step.
	 */
	private int mCurrentFragment;
	private WidgetConfiguration mConfiguration = new WidgetConfiguration();

	private int mAppWidgetId;

	/**
	 * Only onCompleted sets this, and onPause uses it to tell a finished setup from an abandoned
	 * one.
	 */
	private boolean mWidgetCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_configure);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the id keeps its field default of 0.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Set the result to CANCELED until the configuration is completed.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_CANCELED, resultValue);

		// Moves from step 0 to the first step the subclass accepts.
		nextFragment();
	}

	public void onLookSelected(Point size, int style, int orientation) {
		// Copies the point, so the stored size does not share the object the fragment passed in.
		mConfiguration.mSize = new Point(size);
		mConfiguration.mStyle = style;
		mConfiguration.mOrientation = orientation;
		nextFragment();
	}

	public void onInfoUnitSelected(int type, int code) {
		mConfiguration.mInfoUnitType = type;
		mConfiguration.mInfoUnitCode = code;
		nextFragment();
	}

	/**
	 * Recurses past each step that tryShowFragment refuses; when configureForm returns false, the
	 * counter goes 0 to 1, step 1 is refused, and step 2 is shown.
	 */
	private void nextFragment() {
		mCurrentFragment++;

		if (!tryShowFragment(mCurrentFragment))
			nextFragment();
	}

	/**
	 * Works like nextFragment but downward; from step 2 with the form skipped, it passes step 1
	 * and reaches 0, which finishes the activity and leaves the result cancelled.
	 */
	private void prevFragment() {
		mCurrentFragment--;

		if (!tryShowFragment(mCurrentFragment))
			prevFragment();
	}

	/**
	 * Returns false only when the subclass refuses the form or info-unit step; the exit points
	 * perform their action and return true, which ends the recursion.
	 */
	private boolean tryShowFragment(int fragment) {
		boolean success = true;

		switch (fragment) {
		case FRAGMENT_START_POINT:
			finish();
			break;

		case FRAGMENT_FORM:
			if (configureForm())
				showFragment(fragment);
			else
				success = false;
			break;

		case FRAGMENT_INFO_UNIT:
			if (configureInfoUnit())
				showFragment(fragment);
			else
				success = false;
			break;

		case FRAGMENT_END_POINT:
			onCompleted();
			break;
		}

		return success;
	}

	/**
	 * Both containers stay in the layout and only their visibility changes, so the fragments are
	 * never replaced when the user moves between steps.
	 */
	private void showFragment(int fragment) {
		findViewById(R.id.mWidgetConfigureFragmentForm).setVisibility(
				fragment == FRAGMENT_FORM ? View.VISIBLE : View.GONE);
		findViewById(R.id.mWidgetConfigureFragmentInfoUnit).setVisibility(
				fragment == FRAGMENT_INFO_UNIT ? View.VISIBLE : View.GONE);

		if (fragment == FRAGMENT_FORM)
			setTitle(R.string.select_widget_form);
		if (fragment == FRAGMENT_INFO_UNIT)
			setTitle(R.string.select_widget_info_unit);
	}

	/**
	 * Returning false skips the form step, and the look values then stay as WidgetConfiguration
	 * created them unless addAutoConfigure sets them.
	 */
	protected abstract boolean configureForm();

	protected abstract boolean configureInfoUnit();

	/**
	 * Called once at completion, after all user choices, so any value written here overrides them.
	 */
	protected abstract void addAutoConfigure(WidgetConfiguration configuration);

	private void onCompleted() {
		addAutoConfigure(mConfiguration);

		saveConfiguration(this, mAppWidgetId, mConfiguration);

		WidgetProviderCompact.updateWidgetsForce(this);

		// Must be set before finish, or onPause would delete the id that was just configured.
		mWidgetCreated = true;

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	public void onBackPressed() {

		WidgetConfigureFragment configuratinFragment = null;

		// Only the two screen steps have a fragment that may handle back itself; at any other step
		// the activity simply finishes.
		switch (mCurrentFragment) {
		case FRAGMENT_FORM:
			configuratinFragment = (WidgetConfigureFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mWidgetConfigureFragmentForm);
			break;
		case FRAGMENT_INFO_UNIT:
			configuratinFragment = (WidgetConfigureFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mWidgetConfigureFragmentInfoUnit);
			break;
		}

		// A fragment with inner levels uses the back press first, and only when it is at its top
		// level does the activity go back a step.
		if (null != configuratinFragment) {
			if (configuratinFragment.canGoBack())
				configuratinFragment.goBack();
			else
				prevFragment();
		} else
			finish();
	}

	@Override
	protected void onPause() {

		// Only leaving for good releases the widget id; a pause on the way keeps it.
		if (!mWidgetCreated && isFinishing())
			removeWidget(mAppWidgetId);

		super.onPause();
	}

	private void removeWidget(int appWidgetId) {
		// The host is created only to call deleteAppWidgetId, which frees the id so that no
		// unconfigured widget is left.
		AppWidgetHost appWidgetHost = new AppWidgetHost(this, 1);

		appWidgetHost.deleteAppWidgetId(appWidgetId);
	}

	public static void saveConfiguration(Context context, int widgetId,
			WidgetConfiguration configuration) {
		SharedPreferences.Editor mPrefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();

		// A null size writes no size keys, so loadConfiguration returns -1 for both coordinates.
		if (configuration.mSize != null) {
			mPrefs.putInt(KEY_WIDGET_ID_ + PARAM_SIZE_X_ + widgetId,
					configuration.mSize.x);
			mPrefs.putInt(KEY_WIDGET_ID_ + PARAM_SIZE_Y_ + widgetId,
					configuration.mSize.y);
		}
		mPrefs.putInt(KEY_WIDGET_ID_ + PARAM_STYLE_ + widgetId,
				configuration.mStyle);
		mPrefs.putInt(KEY_WIDGET_ID_ + PARAM_ORIENTATION_ + widgetId,
				configuration.mOrientation);
		mPrefs.putInt(KEY_WIDGET_ID_ + INFO_UNIT_TYPE_ + widgetId,
				configuration.mInfoUnitType);
		mPrefs.putInt(KEY_WIDGET_ID_ + INFO_UNIT_CODE_ + widgetId,
				configuration.mInfoUnitCode);
		// commit writes synchronously, so the values are stored before the caller refreshes
		// widgets.
		mPrefs.commit();
	}

	public static WidgetConfiguration loadConfiguration(Context context,
			int widgetId) {
		SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, 0);

		WidgetConfiguration configuration = new WidgetConfiguration();

		// Every missing key reads as -1, and mSize is never null; for example, an id that was
		// never saved yields Point(-1, -1).
		configuration.mSize = new Point(mPrefs.getInt(KEY_WIDGET_ID_
				+ PARAM_SIZE_X_ + widgetId, -1), mPrefs.getInt(KEY_WIDGET_ID_
				+ PARAM_SIZE_Y_ + widgetId, -1));
		configuration.mStyle = mPrefs.getInt(KEY_WIDGET_ID_ + PARAM_STYLE_
				+ widgetId, -1);
		configuration.mOrientation = mPrefs.getInt(KEY_WIDGET_ID_
				+ PARAM_ORIENTATION_ + widgetId, -1);
		configuration.mInfoUnitType = mPrefs.getInt(KEY_WIDGET_ID_
				+ INFO_UNIT_TYPE_ + widgetId, -1);
		configuration.mInfoUnitCode = mPrefs.getInt(KEY_WIDGET_ID_
				+ INFO_UNIT_CODE_ + widgetId, -1);

		return configuration;
	}

	public static void deleteConfiguration(Context context, int widgetId) {
		SharedPreferences.Editor mPrefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();

		// Removes the same six keys that saveConfiguration writes.
		mPrefs.remove(KEY_WIDGET_ID_ + PARAM_STYLE_ + widgetId);
		mPrefs.remove(KEY_WIDGET_ID_ + PARAM_ORIENTATION_ + widgetId);
		mPrefs.remove(KEY_WIDGET_ID_ + PARAM_SIZE_X_ + widgetId);
		mPrefs.remove(KEY_WIDGET_ID_ + PARAM_SIZE_Y_ + widgetId);
		mPrefs.remove(KEY_WIDGET_ID_ + INFO_UNIT_TYPE_ + widgetId);
		mPrefs.remove(KEY_WIDGET_ID_ + INFO_UNIT_CODE_ + widgetId);
		mPrefs.commit();
	}

}
