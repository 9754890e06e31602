/*
 * Shows an untitled chooser whose three buttons get two-line labels, with the second line drawn
 * smaller and in a different color, and whose click handlers each start CalibrationCenter with an
 * integer mode extra, three of them also setting the extreme-test flag. A down touch that starts
 * outside the root layout closes the screen. onCreate must run findViews before
 * setExtremeButtonsTexts, because the latter writes into the buttons that findViews looks up.
 */
package ch.garmevio.battery.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ch.garmevio.common.activities.SMTBaseActivity;

public class CalibrationCenterChoiceAdditional extends SMTBaseActivity {
	
	private View mRootlayout;
	private Button mExtremeMusic;
	private Button mExtremeVideo;
	private Button mExtremeInternetWifi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibration_center_choice_additional);
		
		findViews();
		setExtremeButtonsTexts();
	}
	
	private void findViews() {
		mRootlayout = findViewById(R.id.mRootlayout);
		mExtremeMusic = (Button)findViewById(R.id.mExtremeMusic);
		mExtremeVideo = (Button)findViewById(R.id.mExtremeVideo);
		mExtremeInternetWifi = (Button)findViewById(R.id.mExtremeInternetWifi);
	}
	
	private void setExtremeButtonsTexts() {
		// The same parenthesised suffix is appended to all three labels after a line break, and
		// its length later locates the styled range.
		String long_duration = "("+getString(R.string.long_duration)+")";
		String ex_music = getString(R.string.calibration_music);
		String ex_video = getString(R.string.calibration_video);
		String ex_internet_wifi = getString(R.string.calibration_internet_wifi);
		
		SpannableString text1 = new SpannableString(ex_music+"\n"+long_duration);
		SpannableString text2 = new SpannableString(ex_video+"\n"+long_duration);
		SpannableString text3 = new SpannableString(ex_internet_wifi+"\n"+long_duration);
		
		// The styled range runs from the total length minus the suffix length to the end, so only
		// the suffix is recolored with the fixed ARGB color. For example, a label "Music" and
		// suffix "(long)" give "Music\n(long)" of length 12, so the range is 6 to 12.
		ForegroundColorSpan fgs = new ForegroundColorSpan(0xA0FFFFFF);
		text1.setSpan(fgs, text1.length()-long_duration.length(), text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text2.setSpan(fgs, text2.length()-long_duration.length(), text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text3.setSpan(fgs, text3.length()-long_duration.length(), text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Scales the same suffix range to 0.8 of the surrounding text size, leaving the first line
		// unchanged.
		RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
		text1.setSpan(rss, text1.length()-long_duration.length(), text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text2.setSpan(rss, text2.length()-long_duration.length(), text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text3.setSpan(rss, text3.length()-long_duration.length(), text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mExtremeMusic.setText(text1);
		mExtremeVideo.setText(text2);
		mExtremeInternetWifi.setText(text3);
	}
	
	/**
	 * Sends mode 5 without the extreme-test flag, unlike the three handlers below. Its public
	 * signature taking a View is the form used for click handlers named in a layout.
	 */
	public void onInternetMobile(View view) {
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra("INTENT_EXTRA_INT_MODE", 5);
		startActivity(intent);
	}
	
	/**
	 * Mode 2 goes with the extreme-test flag set to true; the video and Wi-Fi handlers follow the
	 * same pattern with modes 3 and 4.
	 */
	public void onExtremeMusic (View view) {
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra("INTENT_EXTRA_INT_MODE", 2);
		intent.putExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", true);
		startActivity(intent);
	}
	
	public void onExtremeVideo (View view) {
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra("INTENT_EXTRA_INT_MODE", 3);
		intent.putExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", true);
		startActivity(intent);
	}
	
	public void onExtremeInternetWifi (View view) {
		Intent intent = new Intent(this, CalibrationCenter.class);
		intent.putExtra("INTENT_EXTRA_INT_MODE", 4);
		intent.putExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", true);
		startActivity(intent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the initial down event is tested. For a root at window position (40,100) of size
		// 400x600, x=30 or x=440 finishes the activity, because the right and bottom edges are
		// exclusive.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			int[] xy = new int[2];
			mRootlayout.getLocationInWindow(xy);
			if (event.getX()<xy[0] ||
					event.getY()<xy[1] ||
					event.getX()>=xy[0]+mRootlayout.getWidth() ||
					event.getY()>=xy[1]+mRootlayout.getHeight()) {
				finish();
			}
		}
		// The event is still dispatched as usual, so views receive the touch even when finish has
		// just been called.
		return super.dispatchTouchEvent(event);
	}
	
}
