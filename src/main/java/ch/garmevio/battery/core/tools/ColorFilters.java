package ch.garmevio.battery.core.tools;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;

public class ColorFilters
{
  /**
   * Converts image to black and white
   */
  public static ColorFilter getBWFilter()
  {
    ColorMatrix cm = new ColorMatrix();
    // Saturation 0 turns every pixel grey.
    cm.setSaturation(0);
       
    return new ColorMatrixColorFilter(cm);
  }
  
  /**
   * Applies color filter to remove all colors except specified
   */
  public static ColorFilter getColorFilter(int color)
  {
    return getColorFilter(color, false);
  }

  /**
   * Applies color filter to remove all colors except specified
   */
  public static ColorFilter getColorFilter(int color, boolean addLightness)
  {
    // Color filtration part
    int mul = color;                                    // Use color as mask
    // Lighten part
    int add = addLightness ? ((color >> 2) & 0x3F3F3F3F) : 0;   // Lighter mask
    // The add term is each channel divided by 4, so 0xFF becomes 0x3F; the 0x3F mask drops bits
    // shifted in from the next channel.
    return new LightingColorFilter(mul, add);
  }
  
  /**
   * Applies brightness filter (without setting any particular color)
   */
  public static ColorFilter getBrightnessFilter(float brightness_koeff)
  {
    // For example, a factor of 0.5 gives a multiplier of 127 per channel, halving brightness.
    int mul_x = (int) (255 * brightness_koeff);         // Lighten
    int mul = Color.rgb(mul_x, mul_x, mul_x);
    int add = 0;
    return new LightingColorFilter(mul, add);
  }
  
  /**
   * Applies brightness filter to the color
   */
  public static ColorFilter getColorBrightnessFilter(int color, float brightness_koeff)
  {
    // Get color components
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);

    // And now multiply them to selected value in order to create brightness
    red = (int) (red * brightness_koeff);
    green = (int) (green * brightness_koeff);
    blue = (int) (blue * brightness_koeff);
    
    // Each channel is scaled then truncated; red 200 at 0.5 becomes 100.
    int mul = Color.rgb(red, green, blue);              // Lighten
    int add = 0;
    return new LightingColorFilter(mul, add);
  }
}
