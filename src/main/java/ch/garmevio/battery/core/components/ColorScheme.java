/*
 * Maps a fill level from 0 to 1 to a colour; the two built-in schemes are shared instances that
 * split the range into four bands.
 */
package ch.garmevio.battery.core.components;

public abstract class ColorScheme {

  private static ColorScheme mDefault = new ColorScheme() {
    @Override
    public int getColor(float percent) {
      // Bands end just below their upper bound, so 0.5 falls into the third band. Values below 0
      // get the first band and values of 0.8 or more get the last.
      if (percent < 0.25)
        return 0xFF0000;
      else if (percent < 0.5)
        return 0xFF7F00;
      else if (percent < 0.8)
        return 0x009FFF;
      else
        return 0x00E000;
    }
  };

  private static ColorScheme mDefaultSoft = new ColorScheme() {
    @Override
    public int getColor(float percent) {
      if (percent < 0.25)
        return 0xCF0000;
      else if (percent < 0.5)
        return 0xC06000;
      else if (percent < 0.8)
        return 0x00CFFF;
      else
        return 0x00D0C0;
    }
  };

  public static ColorScheme getDefault() {
    return mDefault;
  }

  public static ColorScheme getDefaultSoft() {
    return mDefaultSoft;
  }

  /**
   * Returns color for a certain value
   * 
   * @param percent
   *          Range from 0 to 1
   */
  public abstract int getColor(float percent);
}
