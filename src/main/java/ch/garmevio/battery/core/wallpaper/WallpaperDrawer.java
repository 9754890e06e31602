/*
 * Renders the battery wallpaper by drawing the cropped image twice into a new bitmap. The split
 * line's height follows the charge level. The upper, empty part is tinted by the background filter
 * and the lower, filled part by the foreground colour. A white line or a shade can then mark the
 * split. The cropped source is cached in mSrc and reloaded only when the size changes. One Paint
 * carries filter and alpha between steps.
 */
package ch.garmevio.battery.core.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.battery.core.tools.ColorFilters;
import ch.garmevio.common.tools.Tools;

public class WallpaperDrawer {

	public WallpaperDrawer() {
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
	}
	
	public Bitmap drawBitmap(Context ctx, WallpaperPrefs wp, float chargeLevel, int wallpaperWidth, int wallpaperHeight, int shader_stretch_factor) {
		// A line separator leaves the shared paint's alpha at 200, so full opacity is restored at
		// the start of each call.
		mPaint.setAlpha(255);
		
        Bitmap result = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        
        if(mSrc == null 
        		|| mSrc.getWidth() != wallpaperWidth
		        || mSrc.getHeight() != wallpaperHeight) {
        	mSrc = WallpaperCropMan.loadBitmap(ctx, wallpaperWidth, wallpaperHeight);
        }
        
        // chargeLevel is a fraction: at 0.25 on a 1000 px tall image the split falls at 750, so
        // the bottom quarter shows the foreground.
        int splitLine_src = (int) (mSrc.getHeight() * (1 - chargeLevel));
        int splitLine_dest = (int) (result.getHeight() * (1 - chargeLevel));

        Rect src_rect_top = new Rect(0, 0, mSrc.getWidth(), splitLine_src);
        Rect src_rect_bottom = new Rect(0, splitLine_src, mSrc.getWidth(), mSrc.getHeight());
        Rect dest_rect_top = new Rect(0, 0, result.getWidth(), splitLine_dest);
        Rect dest_rect_bottom = new Rect(0, splitLine_dest, result.getWidth(), result.getHeight());
        
        mPaint.setColorFilter(getBackgroundFilter(wp, chargeLevel));
        canvas.drawBitmap(mSrc, src_rect_top, dest_rect_top, mPaint);
        mPaint.setColorFilter(ColorFilters.getColorFilter(getForegroundColor(wp, chargeLevel)));
        canvas.drawBitmap(mSrc, src_rect_bottom, dest_rect_bottom, mPaint);
        // Cleared so the separator below is drawn without a tint.
        mPaint.setColorFilter(null);
        
        // At full charge the top area has zero height, so no separator is drawn.
        if(dest_rect_top.height() > 0) {
        	
        	switch(wp.mSeparator) {
			case WallpaperPrefs.SEPARATOR_LINE: {
	        	float border = (float)(dest_rect_top.bottom); 
	        	
	        	mPaint.setColor(Color.WHITE);
	        	mPaint.setAlpha(200);
	        	canvas.drawLine(0, border, canvas.getWidth(), border, mPaint);
				break;
			}
			
			case WallpaperPrefs.SEPARATOR_SHADE: {
				Bitmap shade = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.wallpaper_whiteshade);
				// The shade is 15 dp in pixels divided by shader_stretch_factor, drawn downward
				// from the split into the filled part.
				int shadeHeight = (int) Tools.dpToPx(15.0F) / shader_stretch_factor;
				Rect forShadeRect = new Rect(dest_rect_bottom.left, dest_rect_bottom.top, dest_rect_bottom.right, dest_rect_bottom.top + shadeHeight);
				canvas.drawBitmap(shade, null, forShadeRect, mPaint);
				break;
			}
			
			default:
				break;
			}
        }
        
        return result;
	}
	
	/**
	 * The default scheme maps the charge level to a colour; unknown modes fall back to white.
	 */
	private int getForegroundColor(WallpaperPrefs wp, float chargeLevel) {
		switch (wp.mForegroundColorMode) {
			case WallpaperPrefs.FG_COLOR_MODE_DEFAULT_SCHEME:
				return SettingsCustomSchemes.CurrentSchemeHolder.getCurrentScheme().getColor(chargeLevel);

			case WallpaperPrefs.FG_COLOR_MODE_CUSTOM_COLOR:
				return wp.mForegroundCustomColor;

			default:
				return Color.WHITE;
		}
	}
	
	/**
	 * Full brightness and any unknown mode return null, leaving the top part untinted. The
	 * coloured modes tint with the foreground colour at brightness 0.4 or 0.15.
	 */
	private ColorFilter getBackgroundFilter(WallpaperPrefs wp, float chargeLevel) {
		switch(wp.mBackgroundColorMode) {
			case WallpaperPrefs.BG_COLOR_MODE_ORIGINAL_BR15:
				return ColorFilters.getBrightnessFilter(0.15F);

			case WallpaperPrefs.BG_COLOR_MODE_ORIGINAL_BR40_COLORED:
				return ColorFilters.getColorBrightnessFilter(
						getForegroundColor(wp, chargeLevel),
						0.4F);

			case WallpaperPrefs.BG_COLOR_MODE_ORIGINAL_BR15_COLORED:
				return ColorFilters.getColorBrightnessFilter(
						getForegroundColor(wp, chargeLevel),
						0.15F);


			default:
				return null;
		}
	}
	
	private Bitmap mSrc;
	private Paint mPaint = new Paint();
}
