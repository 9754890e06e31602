/*
 * A ViewPager that stops claiming touch gestures while a ColorPicker lies under the touch, so
 * dragging inside a picker adjusts the color instead of swiping pages.
 */
package ch.garmevio.battery.core.color_schemes_preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.tools.Tools;

import java.util.List;

public class LockableViewPager extends ViewPager {

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		List<View> views = Tools.getViewsUnderTouch(this, event);
		// Returning false leaves the gesture with the child views; a touch with no picker under it
		// gets normal paging.
		for( View view : views ) {
			if( view instanceof ColorPicker ) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
