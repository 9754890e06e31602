/*
 * Shows the pre-start checklist for one calibration mode and launches the run test activities for
 * it; the mode comes from a calibrate URI path or an int extra. onBatteryChanged stores charge
 * level and plug state in fields that showWarnings and checkStartConditions read, and a
 * connectivity receiver, active between onResume and onPause, refreshes the same checklist.
 * startCalibration builds a RunTestSequence and starts its first task; onActivityResult starts
 * each further task until getNext returns null. Holding the start button for START_PRESS_DELAY
 * milliseconds starts an extreme run for single modes.
 */
package ch.garmevio.battery.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.garmevio.battery.core.calibrate.RunTestConditions;
import ch.garmevio.battery.core.calibrate.RunTestSequence;
import ch.garmevio.battery.core.tools._Debug;
import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.common.schemes.ColorScheme;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.common.tools.Tools;

import java.util.List;
import java.util.Locale;

/**
 * Center for battery calibration modes
 * 
 */
public class CalibrationCenter extends BatteryReceiverActivity
{
	/**
	 * Int extra read in onCreate when the activity was not opened from a URI; a missing extra
	 * falls back to MODE_FULL.
	 */
	public static final String	INTENT_EXTRA_INT_MODE				= "INTENT_EXTRA_INT_MODE";

	/**
	 * Boolean extra read by isExtremeTestSelected on every call, so it affects the intro text, the
	 * required charge, the duration colour and the start path.
	 */
	public static final String	INTENT_BOOLEAN_EXTREME_TEST_SELECTED	= "INTENT_BOOLEAN_EXTREME_TEST_SELECTED";

	////////////////////////

	public static final int	MODE_FULL				= 1;
	public static final int	MODE_MUSIC				= 2;
	public static final int	MODE_VIDEO				= 3;
	public static final int	MODE_INTERNET_WIFI		= 4;
	public static final int	MODE_INTERNET_MOBILE	= 5;

	/**
	 * Path segments matched in onCreate: the first must equal PATH_CALIBRATE ignoring case and the
	 * second is compared exactly, so a path of /calibrate/video selects MODE_VIDEO. No segment
	 * selects MODE_INTERNET_MOBILE.
	 */
	private static final String	PATH_CALIBRATE	= "calibrate";
	private static final String	PATH_FULL		= "full";
	private static final String	PATH_MUSIC		= "music";
	private static final String	PATH_VIDEO		= "video";
	private static final String	PATH_INTERNET_WIFI	= "internet-wifi";
	
	///////////////////

	private ScrollView		mScrollView;
	private ImageView		mModeImage;
	private TextView		mModeTitle;
	private BatteryView		mBatteryView;
	private TextView		mIntro;
	private ImageView		mUnplugIcon;
	private TextView		mUnplugText;
	private ImageView		mChargeLevelIcon;
	private TextView		mChargeLevelText;
	private LinearLayout	mWifiConnectionLayout;
	private ImageView		mWifiConnectionIcon;
	private TextView		mWifiConnectionText;
	private TextView		mWifiConnectionHint;
	private LinearLayout	mMobileConnectionLayout;
	private ImageView		mMobileConnectionIcon;
	private TextView		mMobileConnectionText;
	private TextView		mMobileConnectionHint;
	private TextView		mMobileConnectionRoaming;
	private TextView		mInfoDuration;
	private Button			mStart;
	private Button			mIndividual;
	private Button			mAdditional;
	private Button			mCompleted;

	/**
	 * Current MODE_ value, written by setMode and by onRestoreInstanceState.
	 */
	private int				mMode;
	/**
	 * Remaining tasks of the running calibration; it is saved as a Parcelable so that a recreated
	 * activity can still advance the chain in onActivityResult.
	 */
	private RunTestSequence	mTestSequence;

	/**
	 * Set only on a fresh URI launch; onBatteryChanged clears it and starts the calibration once,
	 * after the charge and plug fields hold real values.
	 */
	private boolean	mStartOnBatteryValueArrived;
	
	/* Objects used for Pre-Start conditions */
	private float				mBatteryValue;
	/**
	 * Charge level and plug state from the latest battery update; both stay at zero until the
	 * first update arrives.
	 */
	private int					mDevicePlugged;

	/** Colors the battery red while the charge is below the level required for calibration */
	private ColorScheme	mCalibrationColorScheme	= new ColorScheme()
	{
		@Override
		public int getColor(float value)
		{
			// The requirement is fetched on each call, so the colour follows the current mode and
			// the extreme flag.
			float required_for_calibration = RunTestConditions.getRequiredBattery_PreStart(thisModeToConditionsMode());
			// Both sides are rounded to whole percent before comparing, so with a requirement of
			// 0.5 a level of 0.495 rounds to 50 and already shows green.
			return Math.round(value * 100) < Math.round(100 * required_for_calibration) ? Color.RED : 0xff00e000;
		}

		@Override
		public String getName()
		{
			return null;
		}

		@Override
		public String getTitle()
		{
			return null;
		}

		@Override
		public boolean isCustom()
		{
			return false;
		}

		@Override
		protected void readFromParcel(Parcel parcel)
		{
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calibration_center);
		
		findViews();

		mStart.setOnTouchListener(mStartTouchListener);
		
		// A scheme means the activity was opened from a URI, and getData then supplies the path
		// segments.
		if (getIntent().getScheme() != null)
		{
			List<String> path = getIntent().getData().getPathSegments();
			if (path.size() >= 2 && path.get(0).equalsIgnoreCase(PATH_CALIBRATE))
			{
				switch (path.get(1))
				{
				case PATH_FULL:
					setMode(MODE_FULL);
					break;					
				case PATH_MUSIC:
					setMode(MODE_MUSIC);
					break;
				case PATH_VIDEO:
					setMode(MODE_VIDEO);
					break;
				case PATH_INTERNET_WIFI:
					setMode(MODE_INTERNET_WIFI);
					break;
					
				default:
					// unknown calibrate, go to full
					setMode(MODE_FULL);
					break;
				}
				
				// Only the first creation auto-starts; a recreated activity has a saved bundle and
				// must not launch the test again.
				mStartOnBatteryValueArrived = (savedInstanceState == null);
			}
		}
		else
		{
			setMode(getIntent().getIntExtra(INTENT_EXTRA_INT_MODE, MODE_FULL));
		}
		
		// Runs after setMode; configureHints underlines whatever text the hint views hold at this
		// point.
		configureHints();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("mMode", mMode);
		// Keeping the sequence lets a test that finishes after the activity was recreated still
		// fetch its next task.
		outState.putParcelable("mTestSequence", mTestSequence);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mMode = savedInstanceState.getInt("mMode");
		mTestSequence = savedInstanceState.getParcelable("mTestSequence");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		mBatteryView.setColorScheme(mCalibrationColorScheme);

		// Paired with the unregister in onPause, so connectivity changes refresh the checklist
		// only while the activity is in the foreground.
		registerConnectivityReceiver();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		unregisterConnectivityReceiver();
	}
	
	public void registerConnectivityReceiver()
	{
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectivityReceiver, filter);
	}

	public void unregisterConnectivityReceiver()
	{
		unregisterReceiver(mConnectivityReceiver);
	}		
	
	/** Handles changes in battery info */
	@Override
	public void onBatteryChanged(BatteryInformation batteryInformation)
	{
		// Stored before showWarnings and the deferred start, because both read these fields.
		mBatteryValue = batteryInformation.getChargeLevel();
		mDevicePlugged = batteryInformation.getPlugged();

		mBatteryView.setValue(mBatteryValue);
		mBatteryView.setDevicePlugged(mDevicePlugged);
		mBatteryView.setBatteryStatus(batteryInformation.getStatus());

		showWarnings();

		if (mStartOnBatteryValueArrived)
		{
			mStartOnBatteryValueArrived = false;
			// A URI start always runs a non-extreme calibration, and it still goes through
			// checkStartConditions, which shows a message instead of starting when a condition
			// fails.
			startCalibration(false);
		}
	}
	
	/** Handles changes in connections */
	private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any connectivity change rebuilds the whole checklist, reading the connection state
			// fresh from Tools.
			CalibrationCenter.this.showWarnings();
		}
	};
	
	private void findViews()
	{
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);

		mModeImage = (ImageView) findViewById(R.id.mModeImage);
		mModeTitle = (TextView) findViewById(R.id.mModeTitle);
		mBatteryView = (BatteryView) findViewById(R.id.mBatteryView);
		mIntro = (TextView) findViewById(R.id.mIntro);
		mUnplugIcon = (ImageView) findViewById(R.id.mUnplugIcon);
		mUnplugText = (TextView) findViewById(R.id.mUnplugText);
		mChargeLevelIcon = (ImageView) findViewById(R.id.mChargeLevelIcon);
		mChargeLevelText = (TextView) findViewById(R.id.mChargeLevelText);
		mWifiConnectionLayout = (LinearLayout) findViewById(R.id.mWifiConnectionLayout);
		mWifiConnectionIcon = (ImageView) findViewById(R.id.mWifiConnectionIcon);
		mWifiConnectionText = (TextView) findViewById(R.id.mWifiConnectionText);
		mWifiConnectionHint = (TextView) findViewById(R.id.mWifiConnectionHint);
		mMobileConnectionLayout = (LinearLayout) findViewById(R.id.mMobileConnectionLayout);
		mMobileConnectionIcon = (ImageView) findViewById(R.id.mMobileConnectionIcon);
		mMobileConnectionText = (TextView) findViewById(R.id.mMobileConnectionText);
		mMobileConnectionHint = (TextView) findViewById(R.id.mMobileConnectionHint);
		mMobileConnectionRoaming = (TextView) findViewById(R.id.mMobileConnectionRoaming);
		mInfoDuration = (TextView) findViewById(R.id.mInfoDuration);
		mStart = (Button) findViewById(R.id.mStart);
		mIndividual = (Button) findViewById(R.id.mIndividual);
		mAdditional = (Button) findViewById(R.id.mAdditional);
		mCompleted = (Button) findViewById(R.id.mCompleted);
	}

	/**
	 * Stores the mode and shows its image, title, intro and checklist; a value outside the MODE_
	 * constants leaves the title and intro null.
	 */
	private void setMode(int mode)
	{
		mMode = mode;

		String title = null;
		String intro = null;

		switch (mMode)
		{
		case MODE_FULL:
			mModeImage.setImageBitmap(null);
			title = getString(R.string.calibration_full);
			intro = getString(R.string.recommended_calibration_full) + " " + getString(R.string.anonymous_share_warning);
			break;
		case MODE_MUSIC:
			mModeImage.setImageResource(R.drawable.mode_music);
			title = getString(R.string.calibration_music);
			intro = getString(R.string.anonymous_share_warning);
			break;
		case MODE_VIDEO:
			mModeImage.setImageResource(R.drawable.mode_video);
			title = getString(R.string.calibration_video);
			intro = getString(R.string.anonymous_share_warning);
			break;
		case MODE_INTERNET_WIFI:
			mModeImage.setImageResource(R.drawable.mode_internet_wifi);
			title = getString(R.string.calibration_internet_wifi);
			intro = getString(R.string.anonymous_share_warning);
			break;
		case MODE_INTERNET_MOBILE:
			mModeImage.setImageResource(R.drawable.mode_internet_mobile);
			title = getString(R.string.calibration_internet_mobile);
			intro = getString(R.string.anonymous_share_warning);
			break;
		default:
			break;
		}
		// The extreme warning is put on its own line in front of the mode's intro.
		if(isExtremeTestSelected())
		{
			intro = getString(R.string.extreme_test_warning) + "\n" + intro;
		}		
		mModeTitle.setText(title);
		mIntro.setText(intro);

		showWarnings();

		// required charge level label
		int required = Math.round(RunTestConditions.getRequiredBattery_PreStart(thisModeToConditionsMode()) * 100);
		// The required fraction becomes whole percent and replaces the #1 placeholder, so 0.6 is
		// shown as 60.
		mChargeLevelText.setText(getString(R.string.charge_level_required).replace("#1", ""+required));

		// duration info
		long min = (RunTestConditions.getDuration_PreStart(thisModeToConditionsMode()) / 1000 / 60);
		// The duration comes in milliseconds and is shown as a range from two thirds of the whole
		// minutes to all of them: 2,700,000 ms gives min 45 and the text 30-45, and integer
		// division turns 10 into 6-10.
		String minutes = ((2 * min) / 3) + "-" + min;
		mInfoDuration.setText(getString(R.string.duration_x_minutes).replace("#1", ""+minutes));
		if(isExtremeTestSelected())
		{
			// Only extreme runs get red duration text.
			mInfoDuration.setTextColor(Color.RED);
		}
		// unless in full mode, only start button visible
		mIndividual.setVisibility(mMode == MODE_FULL ? View.VISIBLE : View.GONE);
		mAdditional.setVisibility(mMode == MODE_FULL ? View.VISIBLE : View.GONE);
		mCompleted.setVisibility(mMode == MODE_FULL ? View.VISIBLE : View.GONE);
		
		mScrollView.scrollTo(0, 0);
	}

	private void showWarnings()
	{
		// A plug value of zero means no power source; any other value counts as plugged in.
		boolean unplugged = (mDevicePlugged == 0);
		boolean enough_charged = RunTestConditions.isTestPossible_PreStart(mBatteryValue, thisModeToConditionsMode());

		mUnplugIcon.setImageResource(unplugged ? R.drawable.icon_check : R.drawable.icon_cross);
		mUnplugText.setTextColor(unplugged ? Color.WHITE : Color.YELLOW);

		mChargeLevelIcon.setImageResource(enough_charged ? R.drawable.icon_check : R.drawable.icon_cross);
		mChargeLevelText.setTextColor(enough_charged ? Color.WHITE : Color.YELLOW);

		// The Wi-Fi and mobile rows appear only for modes that RunTestConditions says need them,
		// and each hint is visible only while its connection check fails.
		if (RunTestConditions.requiresWifiConnection(mMode))
		{
			mWifiConnectionLayout.setVisibility(View.VISIBLE);
			boolean is_wifi_connection_active = Tools.isWifiConnectionActive();
			mWifiConnectionIcon.setImageResource(is_wifi_connection_active ? R.drawable.icon_check : R.drawable.icon_cross);
			mWifiConnectionText.setTextColor(is_wifi_connection_active ? Color.WHITE : Color.YELLOW);
			mWifiConnectionHint.setVisibility(is_wifi_connection_active ? View.GONE : View.VISIBLE);
		}
		else
		{
			mWifiConnectionLayout.setVisibility(View.GONE);
		}

		if (RunTestConditions.requiresMobileConnection(mMode))
		{
			mMobileConnectionLayout.setVisibility(View.VISIBLE);
			boolean is_mobile_connection_active = Tools.isMobileConnectionActive();
			boolean is_in_roaming = Tools.isMobileConnectionInRoaming();
			// The mobile row passes only with an active connection that is not roaming; the
			// roaming note is toggled separately.
			boolean mobile_conn_is_ok = is_mobile_connection_active && !is_in_roaming;
			mMobileConnectionIcon.setImageResource(mobile_conn_is_ok ? R.drawable.icon_check : R.drawable.icon_cross);
			mMobileConnectionText.setTextColor(mobile_conn_is_ok ? Color.WHITE : Color.YELLOW);
			mMobileConnectionHint.setVisibility(mobile_conn_is_ok ? View.GONE : View.VISIBLE);
			mMobileConnectionRoaming.setVisibility(Tools.isMobileConnectionInRoaming() ? View.VISIBLE : View.GONE);
		}
		else
		{
			mMobileConnectionLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The chooser starts its own CalibrationCenter for the picked mode through
	 * INTENT_EXTRA_INT_MODE.
	 */
	public void onIndividualTests(View view)
	{
		Intent intent = new Intent(this, CalibrationCenterChoice.class);
		startActivityForResult(intent, CALL_CHOOSE_DIALOG);
	}
	
	public void onAdditionalTests(View view)
	{
		Intent intent = new Intent(this, CalibrationCenterChoiceAdditional.class);
		startActivityForResult(intent, CALL_CHOOSE_DIALOG);
	}	
	
	public void onCompletedTests(View view)
	{
		Intent intent = new Intent(this, CompletedTestsActivity.class);
		startActivity(intent);
	}

	// -------------------------------------------
	//    Start Calibration Code
	// -------------------------------------------

	/** Activity / Dialog codes. Used when starting and finishing an activity. */
	public static final int		CALL_CHOOSE_DIALOG			= 1;
	/**
	 * Request codes: the SINGLE_ and SEQUENCE_ values are the ones handled for the test tasks from
	 * RunTestSequence, and CALL_WARNING_INTERNET_MOBILE is the request code of the warning screen.
	 */
	public static final int		CALL_SINGLE_MUSIC			= 2;
	public static final int		CALL_SINGLE_VIDEO			= 3;
	public static final int		CALL_SINGLE_INTERNET_WIFI	= 4;
	public static final int		CALL_SINGLE_INTERNET_MOBILE	= 5;
	public static final int		CALL_SEQUENCE_MUSIC			= 6;
	public static final int		CALL_SEQUENCE_VIDEO			= 7;	
	public static final int		CALL_SEQUENCE_INTERNET_WIFI	= 8;	
	public static final int 	CALL_WARNING_INTERNET_MOBILE = 9;	
	
	/**
	 * Returns the request code of a warning screen to show before starting, or 0 when none is
	 * needed; only MODE_INTERNET_MOBILE has one.
	 */
	private int getWarningDialog(int mode)
	{
		int warningCode = 0;
		switch(mode)
		{
			case MODE_INTERNET_MOBILE:
				warningCode = CALL_WARNING_INTERNET_MOBILE;
				break;
		}
		
		return warningCode;
	}

	/**
	 * Hold time in milliseconds before a pressed start button triggers an extreme run.
	 */
	private static final long	START_PRESS_DELAY = 10000;
	/**
	 * Time of the latest ACTION_DOWN; each waiting thread compares against it, so a thread from an
	 * earlier press does nothing while a newer press is still shorter than the delay.
	 */
	private long	mStartPressedTime = 0;
	
	private View.OnTouchListener	mStartTouchListener	= new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mStartPressedTime = System.currentTimeMillis();
				// Each press starts its own sleeping thread; only the check made after the sleep
				// decides whether anything happens.
				new WaitLongPressThread().start();				
			}
			
			// Returning false leaves the touch to the button's own handling, so a short tap still
			// acts as a normal press.
			return false;
		}
	};
	
	/**
	 * Reads the intent on every call instead of caching the flag.
	 */
	private boolean isExtremeTestSelected()
	{
		return getIntent().getBooleanExtra(INTENT_BOOLEAN_EXTREME_TEST_SELECTED, false);
	}
	
	/**
	 * A mode with a warning screen opens it, with the warning code as request code; confirming it
	 * returns RESULT_OK, and onActivityResult then calls startCalibration.
	 */
	public void onStart(View v)
	{
		int code = getWarningDialog(mMode);
		
		if(code == 0)
		{
			startCalibration(isExtremeTestSelected());
		}
		else
		{
			Intent intent = new Intent(this, CalibrationCenterWarning.class);
			intent.putExtra("EXTRA_INT_WARNING_REQUEST_CODE", code);
			startActivityForResult(intent, code);						
		}		
	}
	
	/**
	 * Checks run in a fixed order: charge, charger, Wi-Fi, then mobile connection. Only the first
	 * failing one is reported in a message box, and true is returned only when all of them pass.
	 */
	private boolean checkStartConditions(boolean extremeTest)
	{
		boolean unplugged = mDevicePlugged == 0;
		boolean enough_charged = RunTestConditions.isTestPossible_PreStart(mBatteryValue, thisModeToConditionsMode());
		
		// in extreme test case, enough charged is lower
		if(extremeTest)
		{
			// The extreme case checks against conditions mode 2, whatever mode is selected.
			enough_charged = RunTestConditions.isTestPossible_PreStart(mBatteryValue, 2);
		}		
		
		if(!enough_charged)
		{
			float required = RunTestConditions.getRequiredBattery_PreStart(thisModeToConditionsMode());
			// in extreme test case, enough charged is lower
			if(extremeTest)
			{
				required = RunTestConditions.getRequiredBattery_PreStart(2);
			}
			String text = getString(R.string.error_charge_more_line1) + "\n" + getString(R.string.error_charge_more_line2);
			// The #1 placeholder receives the requirement in whole percent.
			text = text.replace("#1", ""+Math.round(100*required));
			Tools.messageBox(this, text);
		}
		// allow bypassing check, useful for debug
		else if(!unplugged && !_Debug.allowTestWhenPlugged())
		{
			Tools.messageBox(this, getString(R.string.unplug_charger));
		}
		else if (RunTestConditions.requiresWifiConnection(mMode) && !Tools.isWifiConnectionActive())
		{
			Tools.messageBox(this, getString(R.string.wifi_conn_required));
		}
		else if (RunTestConditions.requiresMobileConnection(mMode) && !Tools.isMobileConnectionActive())
		{
			Tools.messageBox(this, getString(R.string.mobile_conn_required));
		}
		else
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Starts the calibration mode passed to activity via intent. Performs a
	 * precautionary check on current pre-start conditions before starting run
	 * test activity appropriate to the calibration mode.
	 */
	public void startCalibration(boolean extremeTest)
	{
		// Nothing starts unless checkStartConditions passes; this covers the button path, the
		// warning confirmation, the long press and the deferred URI start.
		if(checkStartConditions(extremeTest))
		{
			switch (mMode)
			{
				case MODE_FULL:
				{
					// Full mode runs the same three tasks in one order, reversed on devices
					// matched by reverseTestSequence.
					if(!reverseTestSequence())
					{
						mTestSequence = new RunTestSequence(this, new int[] { MODE_MUSIC, MODE_VIDEO, MODE_INTERNET_WIFI }, extremeTest);
					}
					else
					{
						// reverse test requested
						mTestSequence = new RunTestSequence(this, new int[] { MODE_INTERNET_WIFI, MODE_VIDEO, MODE_MUSIC }, extremeTest);
					}
					break;
				}
				case MODE_MUSIC:{
					mTestSequence = new RunTestSequence(this, new int[] { MODE_MUSIC }, extremeTest);
					break;
				}				
				case MODE_VIDEO:{
					mTestSequence = new RunTestSequence(this, new int[] { MODE_VIDEO }, extremeTest);
					break;
				}				
				case MODE_INTERNET_WIFI:{
					mTestSequence = new RunTestSequence(this, new int[] { MODE_INTERNET_WIFI }, extremeTest);
					break;
				}	
				case MODE_INTERNET_MOBILE:{
					mTestSequence = new RunTestSequence(this, new int[] { MODE_INTERNET_MOBILE }, extremeTest);
					break;
				}					
			}
			// Only the first task is started here; the rest are pulled one at a time in
			// onActivityResult.
			RunTestSequence.TestTask first = mTestSequence.getNext();
			startActivityForResult(first.mIntent, first.mRequestCode);
		}
	}

	/**
	 * Continues a running test sequence, shows the completed tests or reports
	 * an aborted test, depending on the finished activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// A single test goes straight to the completed tests list and leaves this activity
			// open.
			case CALL_SINGLE_MUSIC:
			case CALL_SINGLE_VIDEO:
			case CALL_SINGLE_INTERNET_WIFI:			
			case CALL_SINGLE_INTERNET_MOBILE:
			{
				Intent intent = new Intent(this, CompletedTestsActivity.class);
				startActivity(intent);				
					
				break;
			}
			case CALL_SEQUENCE_MUSIC:
			case CALL_SEQUENCE_VIDEO:
			case CALL_SEQUENCE_INTERNET_WIFI:
			{
				// Each finished step fetches the next task; once getNext returns null the chain is
				// done, so the completed list is shown and this activity finishes.
				RunTestSequence.TestTask next = mTestSequence.getNext();
				if (next != null)
				{
					startActivityForResult(next.mIntent, next.mRequestCode);
				}
				else
				{
					Intent intent = new Intent(this, CompletedTestsActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			}	
			case CALL_WARNING_INTERNET_MOBILE:
			{
				// the person really wants to start the test, go ahead
				startCalibration(isExtremeTestSelected());
				break;
			}				
			}
		}
		else
		// result not ok
		{
			// Any result other than OK from a test task, including a cancel, gets the abort toast;
			// a declined warning screen gets nothing.
			switch (requestCode)
			{
			case CALL_SINGLE_MUSIC:
			case CALL_SINGLE_VIDEO:
			case CALL_SINGLE_INTERNET_WIFI:
			case CALL_SINGLE_INTERNET_MOBILE:
			case CALL_SEQUENCE_MUSIC:
			case CALL_SEQUENCE_VIDEO:
			case CALL_SEQUENCE_INTERNET_WIFI:
			{
				Tools.messageToastLong(getString(R.string.test_was_aborted));
				break;
			}
			}
		}
	}
	
	/**
	 * Maps mMode to the number passed to RunTestConditions: 3 for MODE_FULL, 2 or 1 for single
	 * modes depending on the extreme flag, and 0 for any other value.
	 */
	private int thisModeToConditionsMode()
	{
		int mode = 0;
		switch(mMode)
		{
		case MODE_FULL:
			mode = 3;
			break;
		case MODE_MUSIC:
		case MODE_VIDEO:
		case MODE_INTERNET_WIFI:
		case MODE_INTERNET_MOBILE:
			mode = isExtremeTestSelected() ? 2 : 1;
			break;
		}
		
		return mode;
	}

	// -------------------------------------------
	// Compatibility methods with Kindle Fire
	// -------------------------------------------
	/**
	 * On Amazon Kindle Fire devices the full test sequence runs in reverse order.
	 */
	private boolean reverseTestSequence()
	{
		// The Build fields are checked for null and lower-cased with Locale.US, so the substring
		// match does not depend on the device locale.
		String baseManufacturer = Build.MANUFACTURER;
		String baseModel = Build.MODEL;
		if(baseManufacturer != null && baseModel != null)
		{
			String manufacturer = baseManufacturer.toLowerCase(Locale.US);
			String model = baseModel.toLowerCase(Locale.US);
	
			// Both the manufacturer and the model substring must match.
			if(manufacturer.contains("amazon") && model.contains("kindle fire"))
			{
				return true;
			}
		}		
		return false;
	}	

	// -------------------------------------------
	// Hints code
	// -------------------------------------------	
	private View.OnTouchListener	mHintTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean consumed = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A half-transparent white highlight stays on while the finger is down.
				view.setBackgroundColor(0x80ffffff);
				consumed = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// touched and released
				view.setBackgroundColor(0x00000000);
				// Event coordinates are relative to the view, so the click fires only when the
				// finger is lifted inside the view's own bounds.
				if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight())
				{
					hintClicked(view);
				}
				consumed = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// moved outside the view, remove the highlight
				if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight())
				{
					view.setBackgroundColor(0x00000000);
				}
				// Moving back inside does not restore the highlight, but lifting there still
				// counts as a click; every handled action is consumed so the view keeps getting
				// the gesture.
				consumed = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				view.setBackgroundColor(0x00000000);
				consumed = true;
			}

			return consumed;
		}
	};
	
	/**
	 * For both hints, installs the touch listener, underlines the whole text and adds 5 dp of
	 * padding above and below.
	 */
	private void configureHints()
	{
		TextView[] hintViews = { mWifiConnectionHint, mMobileConnectionHint };
		for (TextView hint : hintViews)
		{
			hint.setOnTouchListener(mHintTouchListener);

			SpannableString content = new SpannableString(hint.getText());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			hint.setText(content);

			int pad = (int) Tools.dpToPx(5);
			hint.setPadding(0, pad, 0, pad);
		}
	}

	private void hintClicked(View view)
	{
		// The view identity picks the message: the Wi-Fi hint gets its own text, and any other
		// view gets the mobile one.
		Tools.messageBox(this, getString(view == mWifiConnectionHint ? R.string.calibration_hint_no_wifi : R.string.calibration_hint_no_mobile));
	}
	
	// -------------------------------------------
	// Long press code
	// -------------------------------------------
	private class WaitLongPressThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// The sleep runs on this thread so the UI is not blocked, and the press check is
				// posted back with runOnUiThread.
				sleep(START_PRESS_DELAY);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The button must still be pressed, and the latest press must be at least
						// the full delay old.
						if (mStart.isPressed() && System.currentTimeMillis() - mStartPressedTime >= START_PRESS_DELAY)
						{
							if(mMode != MODE_FULL)
							{
								// A long press passes extremeTest as true whatever the intent flag
								// says, while full mode refuses with a message.
								startCalibration(true);
							}
							else
							{
								Tools.messageBox(CalibrationCenter.this, EXTREME_NOT_FOR_FULL);
							}
						}
					}
				});
			}
			catch (InterruptedException ex)
			{
			}
		}
	};
	private static final String EXTREME_NOT_FOR_FULL = "Extreme mode works on individual tests only!";
}
