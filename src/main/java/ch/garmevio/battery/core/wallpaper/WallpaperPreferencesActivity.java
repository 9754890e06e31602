/*
 * Shows the wallpaper settings screen. Its buttons cycle the percentage, separator and background
 * color modes, and a color picker sets the foreground color, with each change saved through
 * WallpaperPrefs straight away. Touches outside the control panel set the preview level of
 * BatteryWallpaperService, and the picker's result returns through onActivityResult under request
 * code 2.
 */
package ch.garmevio.battery.core.wallpaper;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.components.SelectColorActivity;

import base.BaseActivity;

public class WallpaperPreferencesActivity extends BaseActivity
{
    /**
     * Panel holding the controls; touches inside it never change the level.
     */
    private ViewGroup container;
    private WallpaperPrefs settings;

    private void bindViews()
    {
        container = (ViewGroup) findViewById(R.id.ufo);
    }

    /**
     * Reads back the extras that onColorDownClicked sends. A missing extra falls back to -1 for
     * the color and 0 for each picker coordinate.
     */
    private void applyPickedColor(Intent data)
    {
        WallpaperPrefs settings = WallpaperPrefs.getInstance(this);
        // The boolean extra is stored as 1 or 0, matching the mForegroundColorMode == 1 check.
        int identifier = data.getBooleanExtra("EXTRA_BOOLEAN_CUSTOM", false) ? 1 : 0;
        int customColor = data.getIntExtra("EXTRA_INT_CUSTOM_COLOR", -1);
        float pickerX = data.getFloatExtra("EXTRA_FLOAT_PICKER_POS_X", 0.0F);
        float pickerY = data.getFloatExtra("EXTRA_FLOAT_PICKER_POS_Y", 0.0F);
        settings.setForegroundColorComplex(identifier, customColor, pickerX, pickerY);
        settings.saveToContext(this);
    }

    private void saveSettings()
    {
        settings.saveToContext(this);
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Press and move events (actions 0 and 2) outside the panel set the preview level from the
        // height over the whole window, with the top full. For example, y 600 in a 2400 window
        // gives 0.75. The event is always passed on afterwards.
        if ((event.getAction() == 0) || (event.getAction() == 2))
        {
            int[] location = new int[2];
            container.getLocationInWindow(location);
            Rect uiRect = new Rect(location[0], location[1],
                    location[0] + container.getWidth(), location[1] + container.getHeight());

            if (!uiRect.contains((int) event.getX(), (int) event.getY()))
            {
                float newLevel = 1.0F - event.getY() / getWindow().getDecorView().getHeight();
                BatteryWallpaperService.setLevel(this, newLevel);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is RESULT_OK, so a cancelled pick leaves the color unchanged.
        if ((requestCode == 2) && (resultCode == -1))
        {
            applyPickedColor(data);
        }
    }

    public void onBackPressed()
    {
        saveSettings();
        super.onBackPressed();
    }

    public void onCancelClicked(View view)
    {
        // Cancel saves the current settings before closing, just as back does.
        saveSettings();
        finish();
    }

    public void onColorDownClicked(View view)
    {
        WallpaperPrefs settings = WallpaperPrefs.getInstance(this);
        Intent intent = new Intent(this, SelectColorActivity.class);
        intent.putExtra("EXTRA_BOOLEAN_CUSTOM", settings.mForegroundColorMode == 1);
        intent.putExtra("EXTRA_INT_CUSTOM_COLOR", settings.mForegroundCustomColor);
        intent.putExtra("EXTRA_FLOAT_PICKER_POS_X", settings.mForegroundCustomColorPickerX);
        intent.putExtra("EXTRA_FLOAT_PICKER_POS_Y", settings.mForegroundCustomColorPickerY);
        startActivityForResult(intent, 2);
    }

    public void onColorUpClicked(View view)
    {
        WallpaperPrefs settings = WallpaperPrefs.getInstance(this);
        settings.nextBackgroundColorMode();
        settings.saveToContext(this);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_preferences);
        bindViews();

        // Pads the root by the system bar insets and consumes them, so child views don't apply
        // them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.layout_root), (v, insets) -> {
            Insets systemBars = insets.getSystemWindowInsets();
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        settings = WallpaperPrefs.getInstance(this);

        // Opening the screen with a preview level below 20% resets it to 75%.
        if (BatteryWallpaperService.getLevel() < 0.2F)
        {
            BatteryWallpaperService.setLevel(this, 0.75F);
        }
    }

    public void onDoneClicked(View view)
    {
        finish();
    }

    public void onPercentClicked(View view)
    {
        WallpaperPrefs settings = WallpaperPrefs.getInstance(this);
        settings.nextPercentage();
        settings.saveToContext(this);
    }

    public void onSeparatorClicked(View view)
    {
        WallpaperPrefs settings = WallpaperPrefs.getInstance(this);
        settings.nextSeparator();
        settings.saveToContext(this);
    }
}
