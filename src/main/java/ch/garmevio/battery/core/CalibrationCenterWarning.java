/*
 * Shows an untitled warning whose content depends on an integer request code passed in the
 * launching intent, and reports the user's choice through the activity result: RESULT_OK from
 * onAgree, RESULT_CANCELED from onCancel. A down touch outside the root layout finishes it without
 * setting a result.
 */
package ch.garmevio.battery.core;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.tools.Tools;

public class CalibrationCenterWarning extends SMTBaseActivity {
	
	/**
	 * The caller puts the request code under this key, and onCreate reads it back with a default
	 * of 0.
	 */
	public static final String EXTRA_INT_WARNING_REQUEST_CODE = "EXTRA_INT_WARNING_REQUEST_CODE";
	
	private View mRootlayout;
	private ImageView mLargeIcon;
	private TextView mText;
	private Button mAgreeButton;
	
	private static final String HARDCODED_mobile_traffic_warning_text_in_roaming =
			"This test will consume a lot of mobile traffic. It is forbidden in roaming to avoid big costs.";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibration_center_warning);
		
		findViews();
		
		//Determining which text to set up
		
		int warning_request_code =
				getIntent().getIntExtra(EXTRA_INT_WARNING_REQUEST_CODE, 0);
		
		// Only code 9 is handled. Any other value, including the default 0 when the extra is
		// absent, leaves the layout's own icon, text and button untouched.
		switch (warning_request_code) {
			case 9:
				// The roaming state is read once, when the activity is created, and then drives
				// both the message and the agree button.
				boolean in_roaming = Tools.isMobileConnectionInRoaming();
				
				mLargeIcon.setImageResource(R.drawable.image_money_warning);
				mText.setText(
						in_roaming?
								HARDCODED_mobile_traffic_warning_text_in_roaming:
								getString(R.string.mobile_traffic_warning_text)
				);
				//if in roaming, agree button should be hidden
				if (!in_roaming) {
					mAgreeButton.setText(R.string.mobile_traffic_warning_agree);
				}
				else {
					// With the agree button gone, onAgree can't be triggered from it, so this
					// warning cannot return RESULT_OK through that button while roaming.
					mAgreeButton.setVisibility(View.GONE);
				}
				
				break;
		}
	}
	
	private void findViews() {
		mRootlayout = findViewById(R.id.mRootlayout);
		mLargeIcon = (ImageView)findViewById(R.id.mLargeIcon);
		mText = (TextView)findViewById(R.id.mText);
		mAgreeButton = (Button)findViewById(R.id.mAgreeButton);
	}
	
	public void onCancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onAgree(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			int[] xy = new int[2];
			mRootlayout.getLocationInWindow(xy);
			// The same outside-touch check as in the chooser: exclusive right and bottom edges in
			// window coordinates, checked only on ACTION_DOWN.
			if (event.getX()<xy[0] ||
					event.getY()<xy[1] ||
					event.getX()>=xy[0]+mRootlayout.getWidth() ||
					event.getY()>=xy[1]+mRootlayout.getHeight()) {
				finish();
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
}
