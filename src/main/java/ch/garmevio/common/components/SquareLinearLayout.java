package ch.garmevio.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
  /**
   * Ratio of width to height. For example, 1.5 with a height of 200 gives a width of 300.
   */
  private final double ratio = 1D; // Height of the widget = width of the widget

  public SquareLinearLayout(Context context) {
    super(context);
  }

  public SquareLinearLayout(Context context, AttributeSet set) {
    super(context, set);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // Shrinks whichever side is too long, and +0.5 rounds to the nearest pixel. For example,
    // 300x200 becomes 200x200. A measured height of 0 collapses the view to 0x0.
    if(width > (int)(height*ratio+0.5)) {
        //  Make the size such that the width is limited by the height
        //  to the specified aspect ratio.
        width  = (int)(height*ratio+0.5);
    }
    else {
        //  Make the size such that the height is limited by the width
        //  to the specified aspect ratio.
        height = (int)(width/ratio+0.5);
    }

    // Both sides are passed as EXACTLY, so children are measured against the adjusted box.
    super.onMeasure(
            MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    );
  }
}
