/*
 * Holds the wallpaper's display settings as public fields, steps each choice through its fixed
 * list of values and persists them in a private SharedPreferences file. getInstance lazily loads
 * one shared holder. loadFromContext reads every key with its default, and saveToContext writes
 * the same keys back, so edits reach other readers of the file only after saving. Listener
 * registration lets callers react when stored values change.
 */
package ch.garmevio.battery.core.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class WallpaperPrefs {
	public int mPercentage;
	public int mBackgroundColorMode;

	public static final int PERCENTAGE_OFF = 0;
	public static final int PERCENTAGE_SMALL_FONT = 1;
	public static final int PERCENTAGE_LARGE_FONT = 2;

	public static final int BG_COLOR_MODE_ORIGINAL_BR100 = 0;
	public static final int BG_COLOR_MODE_ORIGINAL_BR15 = 1;
	public static final int BG_COLOR_MODE_ORIGINAL_BR40_COLORED = 2;
	public static final int BG_COLOR_MODE_ORIGINAL_BR15_COLORED = 3;

		
	/**
	 * Cycles off, small, large, then back to off; any unknown value also returns to off.
	 */
	public void nextPercentage() {
		switch(mPercentage) {
		case PERCENTAGE_OFF:
			mPercentage = PERCENTAGE_SMALL_FONT;
			break;
			
		case PERCENTAGE_SMALL_FONT:
			mPercentage = PERCENTAGE_LARGE_FONT;
			break;
			
		default:
			mPercentage = PERCENTAGE_OFF;
			break;
		}
	}
	
	/**
	 * Steps through the four background modes in numeric order; any value outside them resets to
	 * full brightness.
	 */
	public void nextBackgroundColorMode() {
		switch(mBackgroundColorMode) {
		case BG_COLOR_MODE_ORIGINAL_BR100:
			mBackgroundColorMode = BG_COLOR_MODE_ORIGINAL_BR15;
			break;
			
		case BG_COLOR_MODE_ORIGINAL_BR15:
			mBackgroundColorMode = BG_COLOR_MODE_ORIGINAL_BR40_COLORED;
			break;
			
		case BG_COLOR_MODE_ORIGINAL_BR40_COLORED:
			mBackgroundColorMode = BG_COLOR_MODE_ORIGINAL_BR15_COLORED;
			break;
			
		default:
			mBackgroundColorMode = BG_COLOR_MODE_ORIGINAL_BR100;
			break;
		}
	}

	// ============== Separator ==============
	public static final int SEPARATOR_OFF = 0;
	public static final int SEPARATOR_LINE = 1;
	public static final int SEPARATOR_SHADE = 2;
	public int mSeparator;

	/**
	 * Cycles off, line, shade, then back to off; unknown values also reset to off.
	 */
	public void nextSeparator() {
		switch (mSeparator) {
		case SEPARATOR_OFF:
			mSeparator = SEPARATOR_LINE;
			break;

		case SEPARATOR_LINE:
			mSeparator = SEPARATOR_SHADE;
			break;

		default:
			mSeparator = SEPARATOR_OFF;
			break;
		}
	}
	// ========================================

	// ================ Foreground ============================
	public static final int FG_COLOR_MODE_DEFAULT_SCHEME = 0;
	public static final int FG_COLOR_MODE_CUSTOM_COLOR = 1;

	public int mForegroundColorMode;
	
	public float mForegroundCustomColorPickerX;
	public float mForegroundCustomColorPickerY;
	public int mForegroundCustomColor;

	/**
	 * Sets mode, colour and picker position together so they stay consistent; nothing is saved
	 * until saveToContext.
	 */
	public void setForegroundColorComplex(int mode, int customColor, float pickerX, float pickerY) {
		mForegroundColorMode = mode;
		mForegroundCustomColor = customColor;
		mForegroundCustomColorPickerX = pickerX;
		mForegroundCustomColorPickerY = pickerY;
	}
	// ================ END Foreground ============================

	public static final String WALLPAPER_PREFS = "WALLPAPER_PREFS";

	/**
	 * Cached by the first getInstance call. Later calls ignore their Context and never reload, so
	 * stored changes made through another object are not reflected here.
	 */
	private static WallpaperPrefs instance;

	/**
	 * One shared holder, so the settings screen and the wallpaper engines see the same values.
	 */
	public static WallpaperPrefs getInstance(Context ctx) {
		if (instance == null)
			instance = loadFromContext(ctx);
		return instance;
	}

	/**
	 * Always builds a new object, separate from the shared instance. Missing keys default to the
	 * shade separator, small percentage, the coloured 40 percent background, the default scheme, a
	 * white custom colour and a picker at 0,0.
	 */
	public static WallpaperPrefs loadFromContext(Context ctx) {
		WallpaperPrefs wp = new WallpaperPrefs();
		SharedPreferences sp = ctx.getSharedPreferences(WALLPAPER_PREFS, Context.MODE_PRIVATE);
		wp.mSeparator = sp.getInt("mSeparator", SEPARATOR_SHADE);
		wp.mPercentage = sp.getInt("mPercentage", PERCENTAGE_SMALL_FONT);
		wp.mBackgroundColorMode = sp.getInt("mBackgroundColorMode", BG_COLOR_MODE_ORIGINAL_BR40_COLORED);
		wp.mForegroundColorMode = sp.getInt("mForegroundColorMode", FG_COLOR_MODE_DEFAULT_SCHEME);
		wp.mForegroundCustomColor = sp.getInt("mForegroundCustomColor", Color.WHITE);
		wp.mForegroundCustomColorPickerX = sp.getFloat("mForegroundCustomColorPickerX", 0F);
		wp.mForegroundCustomColorPickerY = sp.getFloat("mForegroundCustomColorPickerY", 0F);
		return wp;
	}  

	public void saveToContext(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(WALLPAPER_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// These key strings must match those read in loadFromContext, or saved values are not
		// found on reload.
		editor.putInt("mSeparator", mSeparator);
		editor.putInt("mPercentage", mPercentage);
		editor.putInt("mBackgroundColorMode", mBackgroundColorMode);
		editor.putInt("mForegroundColorMode", mForegroundColorMode);
		editor.putInt("mForegroundCustomColor", mForegroundCustomColor);
		editor.putFloat("mForegroundCustomColorPickerX", mForegroundCustomColorPickerX);
		editor.putFloat("mForegroundCustomColorPickerY", mForegroundCustomColorPickerY);
		// commit writes synchronously, so the caller waits until the file is written.
		editor.commit();
	}


	/**
	 * Each call opens the same named file, so the listener hears changes written by saveToContext.
	 */
	public static void registerOnSharedPreferenceChangeListener(Context ctx, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		SharedPreferences sp = ctx.getSharedPreferences(WALLPAPER_PREFS, Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(listener);
	}


	/**
	 * Needs the same listener object that was registered.
	 */
	public static void unregisterOnSharedPreferenceChangeListener(Context ctx, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		SharedPreferences sp = ctx.getSharedPreferences(WALLPAPER_PREFS, Context.MODE_PRIVATE);
		sp.unregisterOnSharedPreferenceChangeListener(listener);
	}

}
