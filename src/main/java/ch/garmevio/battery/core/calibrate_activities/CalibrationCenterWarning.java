/*
 * Shows a dialog-style warning screen and reports the user's choice to the caller as an activity
 * result. Agreeing sets RESULT_OK, cancelling sets RESULT_CANCELED, and a touch outside the
 * container closes the screen without setting a result. onCreate inflates the layout, binds the
 * views, and then fits the icon, message and agree button to the request code passed in the
 * launching intent.
 */
package ch.garmevio.battery.core.calibrate_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import base.BaseActivity;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

public class CalibrationCenterWarning extends BaseActivity  {
	
	/**
	 * The framed dialog body, whose on-screen bounds decide what counts as an outside touch.
	 */
	private View container;
	private ImageView icon;
	private TextView message;
	private Button agreeButton;
	
	private void bindViews() {
		container	= findViewById(R.id.CalibrationCenterWarning_Container);
		icon		= findViewById(R.id.CalibrationCenterWarning_Icon);
		message		= findViewById(R.id.CalibrationCenterWarning_Message);
		agreeButton	= findViewById(R.id.CalibrationCenterWarning_AgreeButton);
	}
	
	// Clicking ouside of dialog will cancel it
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first press is tested, so a drag that starts inside and then leaves the
		// container does not close the screen. Bounds include the left edge and exclude the right:
		// with loc[0]=100 and width 300, x=399 is inside and x=400 is outside.
		if( ev.getAction()==MotionEvent.ACTION_DOWN ) {
			int[] loc = new int[2];
			container.getLocationInWindow(loc);
			boolean outsideX = (ev.getX() < loc[0] || ev.getX() >= loc[0] + container.getWidth());
			boolean outsideY = (ev.getY() < loc[1] || ev.getY() >= loc[1] + container.getHeight());
			if( outsideX || outsideY ) {
				finish();
			}
		}
		// The event is still dispatched after finish(), so the touched view receives it as usual.
		return super.dispatchTouchEvent(ev);
	}
	
	public void onAgree(View view) {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void onCancel(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibration_center_warning);
		bindViews();
		final View root = findViewById(R.id.CalibrationCenterWarning_Container);
		ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat originalInsets) {
				Insets insets = originalInsets.getSystemWindowInsets();
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				// Returning CONSUMED marks the insets as used up, so the padding is applied once,
				// on the container, and not again further down.
				return WindowInsetsCompat.CONSUMED;
			};
		});
		// A missing extra yields 0, which matches no case and leaves the layout's default icon,
		// text and button.
		int requestCode = getIntent().getIntExtra("EXTRA_INT_WARNING_REQUEST_CODE", 0);
		switch( requestCode ) {
			case 9:
				boolean roaming = Tools.isRoaming();
				icon.setImageResource(R.drawable.warning3);
				message.setText(roaming?"This test will consume a lot of mobile traffic. It is forbidden in roaming to avoid big costs.":getString(R.string.launch_calibration_warning));
				// In roaming the agree button is removed, so that button can no longer be pressed
				// to accept.
				if( !roaming ) {
					agreeButton.setText(R.string.calibration_center_warning_agree_button);
				} else {
					agreeButton.setVisibility(View.GONE);
				}
				break;
		}
	}

}
