/*
 * Runs a widget configuration wizard: a look form step, an info unit step, then saving.
 * mCurrentFragment counts through START_POINT, FORM, INFO_UNIT and END_POINT. nextFragment and
 * prevFragment move the count and skip any step a subclass turns off in configureForm or
 * configureInfoUnit. Reaching END_POINT saves the WidgetConfiguration to shared preferences under
 * keys ending in the widget id, refreshes widgets and returns RESULT_OK. Stepping back past FORM
 * finishes with the preset RESULT_CANCELED, and onPause then deletes the widget id. The static
 * save, load and delete methods share the same per-widget keys.
 */
package ch.garmevio.battery.core.configure_widget;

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
import ch.garmevio.battery.core.widgets.WidgetConfiguration;
import ch.garmevio.battery.core.widgets.WidgetProviderCompact;

public abstract class WidgetConfigureActivity extends FragmentActivity {

	// WIDGET ID
	private int mAppWidgetId;

	// CONFIGURATION PREFERENCES
	private WidgetConfiguration mConfiguration = new WidgetConfiguration();
	/**
	 * Renaming this file or any key below would leave saved configurations unreadable.
	 */
	public static final String PREFS_NAME = "WidgetCompactPreferencess";
	/**
	 * Keys are built as KEY_WIDGET_ID_ + parameter + id; the style of widget 42 is stored under
	 * "KEY_WIDGET_ID_PARAM_STYLE_42".
	 */
	public static final String KEY_WIDGET_ID_ = "KEY_WIDGET_ID_";
	public static final String PARAM_SIZE_X_ = "PARAM_SIZE_X_";
	public static final String PARAM_SIZE_Y_ = "PARAM_SIZE_Y_";
	public static final String PARAM_STYLE_ = "PARAM_STYLE_";
	public static final String PARAM_ORIENTATION_ = "PARAM_ORIENTATION_";
	public static final String INFO_UNIT_TYPE_ = "INFO_UNIT_TYPE_";
	public static final String INFO_UNIT_CODE_ = "INFO_UNIT_CODE_";

	// WIDGET FRAGMENTS
	private int mCurrentFragment;
	/**
	 * The order of these values is the wizard order; mCurrentFragment starts at 0, so the first
	 * nextFragment moves to FORM.
	 */
	private final int FRAGMENT_START_POINT = 0;
	private final int FRAGMENT_FORM = 1;
	private final int FRAGMENT_INFO_UNIT = 2;
	private final int FRAGMENT_END_POINT = 3;
	/**
	 * Set only in onCompleted; it keeps onPause from deleting a widget that was configured.
	 */
	private boolean mWidgetCreated = false;

	// HANDLERS
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set content view
		setContentView(R.layout.widget_configure);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		// Without extras, mAppWidgetId keeps the field default 0 instead of INVALID_APPWIDGET_ID.
		Bundle extras = intent.getExtras();
		if (extras != null)
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The result is preset to cancelled, so any exit before onCompleted cancels the widget
		// placement.
		setResult(RESULT_CANCELED, resultValue);
		
		// pass to form the event
		SelectUnitFragment fragmentUnit = (SelectUnitFragment) getFragmentManager().findFragmentById(R.id.mWidgetConfigureFragmentInfoUnit);
		// The listener must be wired before nextFragment shows the steps; if the layout lacks this
		// fragment, the call throws NullPointerException.
		fragmentUnit.setUnitSelectedListener(mOnUnitSelectedListener);

		// start fragments
		nextFragment();
	}
	
	/**
	 * Called by SelectFormFragment; the size is copied into a new Point before the wizard
	 * advances.
	 */
	public void onLookSelected(Point size, int style, int orientation) {
		mConfiguration.mSize = new Point(size);
		mConfiguration.mStyle = style;
		mConfiguration.mOrientation = orientation;
		nextFragment();
	}

	private SelectUnitFragment.OnUnitSelectedListener mOnUnitSelectedListener = new SelectUnitFragment.OnUnitSelectedListener() {
		@Override
		public void onUnitSelected(int infoUnitType, int InfoUnitCode) {
			mConfiguration.mInfoUnitType = infoUnitType;
			mConfiguration.mInfoUnitCode = InfoUnitCode;
			nextFragment();
		}
	};

	private void nextFragment() {
		// Example with configureForm false: 0 → 1 is not shown, so the method recurses to 2, which
		// is shown.
		mCurrentFragment++;
		boolean shown = tryShowFragment(mCurrentFragment);
		// The recursion ends because START_POINT and END_POINT, like any number outside the
		// switch, always report shown.
		if (shown == false) nextFragment();
	}

	private void prevFragment() {
		mCurrentFragment--;
		boolean shown = tryShowFragment(mCurrentFragment);
		// Backing from 2 with the form off goes 1 (skipped) → 0, which finishes the activity.
		if (shown == false) prevFragment();
	}

	private boolean tryShowFragment(int fragment) {
		boolean shown = true;
		switch (fragment) {
			case FRAGMENT_START_POINT:
				// Reaching the start means the user backed out; the preset RESULT_CANCELED stays.
				finish();
				break;
			case FRAGMENT_FORM:
				if (configureForm()) {
					showFragment(fragment);
				} else {
					shown = false;
				}
				break;
			case FRAGMENT_INFO_UNIT:
				if (configureInfoUnit()) {
					showFragment(fragment);
				} else {
					shown = false;
				}
				break;
			case FRAGMENT_END_POINT:
				onCompleted();
				break;
		}
		return shown;
	}

	private void showFragment(int fragment) {
		// Both containers are set each time, so only the current step's fragment stays visible.
		findViewById(R.id.mWidgetConfigureFragmentForm).setVisibility(fragment == FRAGMENT_FORM ? View.VISIBLE : View.GONE);
		findViewById(R.id.mWidgetConfigureFragmentInfoUnit).setVisibility(fragment == FRAGMENT_INFO_UNIT ? View.VISIBLE : View.GONE);
		if (fragment == FRAGMENT_FORM) {
			setTitle(R.string.select_widget_form);
		}
		if (fragment == FRAGMENT_INFO_UNIT) {
			setTitle(R.string.select_widget_info_unit);
		}
	}

	/**
	 * Order matters: auto values are added before saving so they are stored, saving comes before
	 * the widget refresh so widgets read the new values, and the flag is set before finish so
	 * onPause keeps the widget.
	 */
	private void onCompleted() {
		// add additional auto configuration
		addAutoConfigure(mConfiguration);

		// save configuration
		saveConfiguration(this, mAppWidgetId, mConfiguration);

		// update widgets
		WidgetProviderCompact.updateWidgetsForce(this);

		// set "completed"
		mWidgetCreated = true;

		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		// The host needs the same widget id back to match the result.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);

		// finish
		finish();
	}

	@Override
	public void onBackPressed() {
		AbstractSelectFragment fragment = null;
		// Outside FORM and INFO_UNIT no fragment is found, so back simply finishes.
		switch (mCurrentFragment) {
			case FRAGMENT_FORM:
				fragment = (AbstractSelectFragment) getFragmentManager().findFragmentById(R.id.mWidgetConfigureFragmentForm);
				break;
			case FRAGMENT_INFO_UNIT:
				fragment = (AbstractSelectFragment) getFragmentManager().findFragmentById(R.id.mWidgetConfigureFragmentInfoUnit);
				break;
		}
		if (fragment != null) {
			// The fragment first handles back inside itself, for example leaving a subfolder; only
			// then does the wizard step back.
			if (fragment.canGoBack()) {
				fragment.goBack();
			} else {
				prevFragment();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {

		// remove widget when left for good, if not configuration completed
		if (mWidgetCreated == false && isFinishing()) {
			removeWidget(mAppWidgetId);
		}

		super.onPause();
	}

	private void removeWidget(int appWidgetId) {
		// release the widget id of the unfinished configuration
		AppWidgetHost appWidgetHost = new AppWidgetHost(this, 1);
		appWidgetHost.deleteAppWidgetId(appWidgetId);
	}
	
	
	
	
	
	/* **********************************************************************************************************
	 * ******************************************** Configuration
	 * ************************************
	 * **************************************************************
	 * *******************************
	 */

	protected abstract boolean configureForm();
	/**
	 * Returning false from configureForm or configureInfoUnit makes the wizard skip that step in
	 * both directions; addAutoConfigure runs just before saving.
	 */
	protected abstract boolean configureInfoUnit();
	protected abstract void addAutoConfigure(WidgetConfiguration configuration);

	public static void saveConfiguration(Context context, int appWidgetId, WidgetConfiguration configuration) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();

		// With a null size, the size keys are not written, and any values stored before stay.
		if (configuration.mSize != null) {
			prefs.putInt(KEY_WIDGET_ID_ + PARAM_SIZE_X_ + appWidgetId, configuration.mSize.x);
			prefs.putInt(KEY_WIDGET_ID_ + PARAM_SIZE_Y_ + appWidgetId, configuration.mSize.y);
		}
		prefs.putInt(KEY_WIDGET_ID_ + PARAM_STYLE_ + appWidgetId, configuration.mStyle);
		prefs.putInt(KEY_WIDGET_ID_ + PARAM_ORIENTATION_ + appWidgetId, configuration.mOrientation);
		prefs.putInt(KEY_WIDGET_ID_ + INFO_UNIT_TYPE_ + appWidgetId, configuration.mInfoUnitType);
		prefs.putInt(KEY_WIDGET_ID_ + INFO_UNIT_CODE_ + appWidgetId, configuration.mInfoUnitCode);

		// commit() writes synchronously and returns a success flag, which is ignored here.
		prefs.commit();

	}

	public static WidgetConfiguration loadConfiguration(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		WidgetConfiguration configuration = new WidgetConfiguration();
		// Missing keys read as -1, so an unconfigured id gives size (-1, -1) and -1 in every
		// field; mSize is never null.
		configuration.mSize = new Point(prefs.getInt(KEY_WIDGET_ID_ + PARAM_SIZE_X_ + appWidgetId, -1), prefs.getInt(KEY_WIDGET_ID_ + PARAM_SIZE_Y_ + appWidgetId, -1));
		configuration.mStyle = prefs.getInt(KEY_WIDGET_ID_ + PARAM_STYLE_ + appWidgetId, -1);
		configuration.mOrientation = prefs.getInt(KEY_WIDGET_ID_ + PARAM_ORIENTATION_ + appWidgetId, -1);
		configuration.mInfoUnitType = prefs.getInt(KEY_WIDGET_ID_ + INFO_UNIT_TYPE_ + appWidgetId, -1);
		configuration.mInfoUnitCode = prefs.getInt(KEY_WIDGET_ID_ + INFO_UNIT_CODE_ + appWidgetId, -1);
		return configuration;
	}
	
	/**
	 * Removes the same six keys that saveConfiguration writes.
	 */
	public static void deleteConfiguration(Context context, int widgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.remove(KEY_WIDGET_ID_ + PARAM_STYLE_ + widgetId);
		prefs.remove(KEY_WIDGET_ID_ + PARAM_ORIENTATION_ + widgetId);
		prefs.remove(KEY_WIDGET_ID_ + PARAM_SIZE_X_ + widgetId);
		prefs.remove(KEY_WIDGET_ID_ + PARAM_SIZE_Y_ + widgetId);
		prefs.remove(KEY_WIDGET_ID_ + INFO_UNIT_TYPE_ + widgetId);
		prefs.remove(KEY_WIDGET_ID_ + INFO_UNIT_CODE_ + widgetId);
		prefs.commit();
	}

}
