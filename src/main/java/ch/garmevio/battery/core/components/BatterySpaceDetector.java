/*
 * An otherwise empty view that passes each new size to one registered listener, so other code can
 * learn how much room the layout gives it. A listener set after a layout pass hears only later
 * size changes.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BatterySpaceDetector extends View {

  public static interface ResizeListener {
    public void onResized(int width, int height);
  }

  private ResizeListener mListener;

  public BatterySpaceDetector(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BatterySpaceDetector(Context context) {
    super(context, null);
  }

  public void setListener(ResizeListener l) {
    mListener = l;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (mListener != null)
      mListener.onResized(w, h);
  }
}
