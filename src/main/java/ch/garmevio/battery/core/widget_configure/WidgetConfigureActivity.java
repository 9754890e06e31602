/*
 * Runs widget configuration as a chain of steps: exit, pick a form, pick a unit, save. A counter
 * moves forward through advanceStep and back through goBackStep. applyStep performs each step and
 * reports false for a step the subclass marks unavailable, so the walk skips it. The form
 * fragment's selectSizeAndStyle and the unit fragment's listener both fill the shared settings
 * object and advance. The save step lets the subclass override fields, writes them to shared
 * preferences keyed by widget id, and returns RESULT_OK; the static helpers read, write and clear
 * the same seven keys.
 */
package ch.garmevio.battery.core.widget_configure;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import ch.garmevio.battery.core.R;

import app.info2.BaseUnit;
import app.info2.UnitSections;
import app.info2.Unit;

import app.model.WidgetConfig;
import app.model.WidgetUpdater;

public abstract class WidgetConfigureActivity extends FragmentActivity  {
    SelectFormFragment formFragment;
    SelectUnitFragment unitFragment;

    private int widgetId;
    /**
     * Set only once settings are saved, so onPause knows not to release the widget id.
     */
    private boolean configured = false;
    private boolean suppressWidgetRemoval;
    private WidgetConfig settings = new WidgetConfig();
    /**
     * Starts at 0, which onStart turns into the first available step.
     */
    private int step;
    private final int STEP_EXIT = 0;
    private final int STEP_FORM = 1;
    private final int STEP_UNIT = 2;
    private final int STEP_SAVE = 3;

    public static void clearWidgetPrefs(Context context, int id) {
        SharedPreferences.Editor editor = context.getSharedPreferences("WidgetCompactPreferencess", Context.MODE_PRIVATE).edit();
        // These keys must match those written by saveSettings and read by loadSettings.
        editor.remove("KEY_WIDGET_ID_PARAM_STYLE_" + id);
        editor.remove("KEY_WIDGET_ID_PARAM_ORIENTATION_" + id);
        editor.remove("KEY_WIDGET_ID_PARAM_SIZE_X_" + id);
        editor.remove("KEY_WIDGET_ID_PARAM_SIZE_Y_" + id);
        editor.remove("KEY_WIDGET_ID_INFO_UNIT_TYPE_" + id);
        editor.remove("KEY_WIDGET_ID_INFO_UNIT_CODE_" + id);
        editor.remove("KEY_WIDGET_ID_INFO_UNIT_UUID_" + id);
        editor.commit();
    }

    public static WidgetConfig loadSettings(Context context, int id) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(id);
        // Defaults follow the provider's minimum size. With minWidth 110 and minHeight 40, size is
        // 2 by 1 and orientation 1. With equal sides both are 2 and orientation is 1. Without
        // provider info, size is 1 by 1 and orientation 2.
        int defaultSizeX = info != null && info.minWidth >= info.minHeight ? 2 : 1;
        int defaultSizeY = info != null && info.minWidth <= info.minHeight ? 2 : 1;
        int defaultOrientation = info == null || info.minWidth < info.minHeight ? 2 : 1;
        SharedPreferences preferences = context.getSharedPreferences("WidgetCompactPreferencess", Context.MODE_PRIVATE);
        WidgetConfig config = new WidgetConfig();
        config.size = new Point(preferences.getInt("KEY_WIDGET_ID_PARAM_SIZE_X_" + id, defaultSizeX),
                preferences.getInt("KEY_WIDGET_ID_PARAM_SIZE_Y_" + id, defaultSizeY));
        // Each field is read from the key saveSettings writes it to: columns under STYLE, rows
        // under ORIENTATION, and layoutMode, themeIndex and themeName under UNIT_TYPE, UNIT_CODE
        // and UNIT_UUID.
        config.columns = preferences.getInt("KEY_WIDGET_ID_PARAM_STYLE_" + id, 2);
        config.rows = preferences.getInt("KEY_WIDGET_ID_PARAM_ORIENTATION_" + id, defaultOrientation);
        config.layoutMode = preferences.getInt("KEY_WIDGET_ID_INFO_UNIT_TYPE_" + id, 0);
        config.themeIndex = preferences.getInt("KEY_WIDGET_ID_INFO_UNIT_CODE_" + id, 0);
        config.themeName = preferences.getString("KEY_WIDGET_ID_INFO_UNIT_UUID_" + id, null);
        return config;
    }

    private void advanceStep() {
        // A skipped step recurses to the next one; every step other than an unavailable 1 or 2
        // returns true, which stops the recursion. With the form step unavailable, 0 goes to 1,
        // which is skipped, then 2 shows the unit list.
        if (!applyStep(++step)) {
            advanceStep();
        }
    }

    private void finishConfiguration() {
        // Defaults are applied after the user's choices, so subclass values replace what the form
        // step set.
        applyDefaults(settings);
        saveSettings(this, widgetId, settings);
        WidgetUpdater.update(this, null);
        // Set before finish so the following onPause keeps the widget id.
        configured = true;
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    private void goBackStep() {
        // Going back from step 2 with no form step skips 1 and reaches 0, which finishes the
        // activity.
        if (!applyStep(--step)) {
            goBackStep();
        }
    }

    private void deleteWidgetHostId(int id) {
        // A host object is built here only to release the id.
        AppWidgetHost mAppWidgetHost = new AppWidgetHost(this, 1);
        mAppWidgetHost.deleteAppWidgetId(id);
    }

    public static void saveSettings(Context context, int id, WidgetConfig config) {
        SharedPreferences.Editor editor = context.getSharedPreferences("WidgetCompactPreferencess", Context.MODE_PRIVATE).edit();
        // Without a size, the stored size keys keep their previous values.
        if (config.size != null) {
            editor.putInt("KEY_WIDGET_ID_PARAM_SIZE_X_" + id, config.size.x);
            editor.putInt("KEY_WIDGET_ID_PARAM_SIZE_Y_" + id, config.size.y);
        }

        editor.putInt("KEY_WIDGET_ID_PARAM_STYLE_" + id, config.columns);
        editor.putInt("KEY_WIDGET_ID_PARAM_ORIENTATION_" + id, config.rows);
        editor.putInt("KEY_WIDGET_ID_INFO_UNIT_TYPE_" + id, config.layoutMode);
        editor.putInt("KEY_WIDGET_ID_INFO_UNIT_CODE_" + id, config.themeIndex);
        editor.putString("KEY_WIDGET_ID_INFO_UNIT_UUID_" + id, config.themeName);
        editor.commit();
    }

    private void showStep(int step) {
        // Before the fragments have created their views, only the title changes.
        if (formFragment.getView() != null && unitFragment.getView() != null) {
            formFragment.getView().setVisibility(step == 1 ? View.VISIBLE : View.GONE);
            unitFragment.getView().setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        }

        if (step == 1) {
            setTitle(R.string.widget_label_select_type);
        }

        if (step == 2) {
            setTitle(R.string.widget_label_select_category);
        }

    }

    // Returns false when the step is skipped, so the caller moves on to the next one.
    private boolean applyStep(int step) {
        boolean canGoBack;
        switch (step) {
            // Finishing here leaves the RESULT_CANCELED set in onCreate.
            case 0:
                finish();
                canGoBack = true;
                break;
            case 1:
                if (isFormStepAvailable()) {
                    showStep(step);
                    canGoBack = true;
                } else {
                    canGoBack = false;
                }
                break;
            case 2:
                if (isUnitStepAvailable()) {
                    showStep(step);
                    canGoBack = true;
                } else {
                    canGoBack = false;
                }
                break;
            case 3:
                finishConfiguration();
                canGoBack = true;
                break;
            default:
                canGoBack = true;
                break;
        }

        return canGoBack;
    }

    protected abstract void applyDefaults(WidgetConfig params);

    protected abstract boolean isFormStepAvailable();

    @Override
    public void onBackPressed() {
        AbstractSelectFragment fragment = null;
        // Only the form and unit steps have a fragment; in any other step, back finishes directly.
        switch (step) {
            case 1:
                fragment = formFragment;
                break;
            case 2:
                fragment = unitFragment;
                break;
        }

        if (fragment != null) {
            // The form fragment never goes back itself, so back there returns a step; the unit
            // fragment first climbs its group tree.
            if (fragment.canGoBack()) {
                fragment.goBack();
            } else {
                goBackStep();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fragments share one container with a fixed id, so that fragments restored after a
        // configuration change find it again, and showStep decides which one is visible.
        View v = new LinearLayout(this);
        v.setId(R.id.widget_configure_container);
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        formFragment = (SelectFormFragment) mFragmentManager.findFragmentByTag("form");
        unitFragment = (SelectUnitFragment) mFragmentManager.findFragmentByTag("unit");
        // If either fragment is missing, a fresh pair is added; on a restore both are found by tag
        // and reused.
        if (formFragment == null || unitFragment == null) {
            formFragment = new SelectFormFragment();
            unitFragment = SelectUnitFragment.newInstance(UnitSections.Placement.WIDGET);
            mFragmentTransaction.add(v.getId(), formFragment, "form");
            mFragmentTransaction.add(v.getId(), unitFragment, "unit");
        }
        // Set on every create because the listener belongs to this activity instance.
        unitFragment.setListener(unitListener);
        mFragmentTransaction.commit();
        setContentView(v);
        // Pads the content clear of the system bars, then consumes the insets.
        ViewCompat.setOnApplyWindowInsetsListener(v, (v1, insets) -> {
                    Insets padding = insets.getSystemWindowInsets();
                    v1.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                    return WindowInsetsCompat.CONSUMED;
                }
        );
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, widgetId keeps its field default of 0.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Preset to cancelled, so leaving before the save step reports the widget as not
        // configured.
        setResult(RESULT_CANCELED, resultValue);
    }

    // Releases the pending widget id when the configuration was left unfinished.
    @Override
    protected void onPause() {
        // suppressWidgetRemoval spares the id for one pause only, then resets. A pause that does
        // not finish the activity, such as a screen lock or a rotation, keeps the id.
        if (!configured) {
            if (suppressWidgetRemoval) {
                suppressWidgetRemoval = false;
            } else if (isFinishing()) {
                deleteWidgetHostId(widgetId);
            }
        }

        super.onPause();
    }

    private SelectUnitFragment.OnUnitSelectedListener unitListener = new SelectUnitFragment.OnUnitSelectedListener() {
        @Override
        public void onUnitSelected(Unit selection) {
            // A selection that is not a BaseUnit leaves the unit fields untouched but still
            // advances.
            if (selection instanceof BaseUnit) {
                BaseUnit unit = (BaseUnit) selection;
                settings.layoutMode = unit.getType();
                settings.themeIndex = unit.getCode();
                settings.themeName = unit.getUuid();
            }

            advanceStep();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start moves from step 0 to the first available step; a later start, after
        // the user left and came back, keeps the current step.
        if (step == STEP_EXIT) {
            advanceStep();
        }
    }

    protected abstract boolean isUnitStepAvailable();

    public void selectSizeAndStyle(Point size, int columns, int rows) {
        // The point is copied, so the stored size does not change with the grid item's point.
        settings.size = new Point(size);
        settings.columns = columns;
        settings.rows = rows;
        advanceStep();
    }
}
