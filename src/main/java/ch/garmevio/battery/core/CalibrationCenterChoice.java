/*
 * Offers the single calibration modes in a window with no title. Each button starts
 * CalibrationCenter with the matching MODE_ value in INTENT_EXTRA_INT_MODE, and touching outside
 * the root layout closes it.
 */
package ch.garmevio.battery.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import ch.garmevio.common.activities.SMTBaseActivity;

public class CalibrationCenterChoice extends SMTBaseActivity
{
	private View mRootlayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibration_center_choice);
		
		// Kept for the hit test in dispatchTouchEvent.
		mRootlayout = findViewById(R.id.mRootlayout);
	}

	public void onMusic(View view)
	{
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra(CalibrationCenter.INTENT_EXTRA_INT_MODE, CalibrationCenter.MODE_MUSIC);
		startActivity(intent);
	}
	
	public void onVideo(View view)
	{
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra(CalibrationCenter.INTENT_EXTRA_INT_MODE, CalibrationCenter.MODE_VIDEO);
		startActivity(intent);		
	}
	
	public void onInternetWifi(View view)
	{
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra(CalibrationCenter.INTENT_EXTRA_INT_MODE, CalibrationCenter.MODE_INTERNET_WIFI);
		startActivity(intent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Finish when touched outside of the layout (absolute coordinates)
			int absLeftTop[] = new int[2];
			// The layout's window offset plus its size gives the accepted area, so a root at (40,
			// 100) sized 400 by 300 accepts x from 40 to 439 and y from 100 to 399.
			mRootlayout.getLocationInWindow(absLeftTop);
			if (!(event.getX() >= absLeftTop[0] && event.getY() >= absLeftTop[1] 
					&& event.getX() < absLeftTop[0] + mRootlayout.getWidth()
					&& event.getY() < absLeftTop[1] + mRootlayout.getHeight()))
			{
				finish();
			}
		}
		// The event is still dispatched normally, even after finish was called.
		return super.dispatchTouchEvent(event);
	}
}
