/*
 * A pager that leaves a touch to any ColorPicker under the finger instead of claiming it as a page
 * swipe, so dragging inside a picker does not flip pages.
 */
package ch.garmevio.battery.core.battery_schemes_preference;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.tools.Tools;

import java.util.List;

public class LockableViewPager extends ViewPager {
    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableViewPager(Context context) {
        this(context,null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        List<View> who_is_touched = Tools.findViewsByTouch(this, ev);

        for(View view:who_is_touched) {
            // Returning false leaves this gesture to the child views.
            if(view instanceof ColorPicker)
                return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
