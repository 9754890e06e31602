/*
 * Renders one row of the alert-level list, with a discharge toggle (first button) and a charge
 * toggle (second button) whose check icons mirror Settings for the row's percentage. A row built
 * with HEADER_ELEMENT instead shows a column header with direction icons and no touch handling.
 * Touching a button highlights it, and releasing inside it calls onArrowClick, which flips that
 * level's stored alert, repaints the icons and makes the all-levels row recount. The buttons exist
 * only after onCreateView, so loadPrefs and onArrowClick depend on it having run.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

public class ChargeAlertLevelPreference extends Preference {

	public static final int HEADER_ELEMENT = -1;
	private static final String ALERTS_LEVELS_PREFERENCE_KEY = "KEY_SELECT_ALERTS_LEVELS";

	/**
	 * Alert level in percent, or HEADER_ELEMENT for the header row; the constructors without a
	 * percentage leave it at 0.
	 */
	protected int mPercentage;
	protected ImageButton mImageButton1, mImageButton2;

	public ChargeAlertLevelPreference(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
	}

	public ChargeAlertLevelPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChargeAlertLevelPreference(Context context) {
		super(context);
	}

	public ChargeAlertLevelPreference(Context context, int percentage) {
		super(context);
		mPercentage = percentage;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		setLayoutResource(R.layout.charge_alert_level_preference);
		View view = super.onCreateView(parent);

		mImageButton1 = (ImageButton) view.findViewById(R.id.mImageButton1);
		mImageButton2 = (ImageButton) view.findViewById(R.id.mImageButton2);

		if (mPercentage != HEADER_ELEMENT) {

			setTitle(mPercentage + "%");
			TextView mMySummary = (TextView) view.findViewById(R.id.mMySummary);
			// Only 100 and 80 get a summary line; every other level hides it.
			if (mPercentage == 100)
				mMySummary.setText(R.string.full_charge);
			else if (mPercentage == 80)
				mMySummary.setText(R.string.fast_charge_limit);
			else
				mMySummary.setVisibility(View.GONE);
			// The top level has no discharge toggle and the bottom level no charge toggle;
			// INVISIBLE keeps the button's space in the layout.
			if (mPercentage == 100)
				mImageButton1.setVisibility(View.INVISIBLE);
			if (mPercentage == 5)
				mImageButton2.setVisibility(View.INVISIBLE);

			mImageButton1.setOnTouchListener(mTouchListener);
			mImageButton2.setOnTouchListener(mTouchListener);

			loadPrefs();

		} else {

			setTitle(R.string.select_levels);
			TextView mMySummary = (TextView) view.findViewById(R.id.mMySummary);
			mMySummary.setText(R.string.alert_levels_header);
			mImageButton1.setImageResource(R.drawable.battery_down);
			mImageButton2.setImageResource(R.drawable.battery_up);
		}

		view.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Paints a red or green check when the matching alert is set for mPercentage, grey otherwise.
	 */
	protected void loadPrefs() {

		boolean dischargeAlertSet = Settings.isDischargeAlertSetAtLevel(getContext(), mPercentage);
		boolean chargeAlertSet = Settings.isChargeAlertSetAtLevel(getContext(), mPercentage);

		mImageButton1.setImageResource(dischargeAlertSet ? R.drawable.check_red : R.drawable.check_grey);
		mImageButton2.setImageResource(chargeAlertSet ? R.drawable.check_green : R.drawable.check_grey);
	}

	protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Returning true on DOWN claims the gesture, so UP, MOVE and CANCEL reach this
			// listener; the semi-transparent white background is the press highlight.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundColor(0x80ffffff);
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundColor(0x00000000);

				// Check if we can call click
				if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth()
						&& event.getY() < view.getHeight()) {
					onArrowClick(view);
				}

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Check if finger is out of borders
				if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth()
						|| event.getY() >= view.getHeight()) {
					view.setBackgroundColor(0x00000000);
				}
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundColor(0x00000000);
				return true;
			}
			return false;
		}
	};

	protected void onArrowClick(View view) {

		// The all-levels row is expected at index 1 of that group; the cast fails if another
		// preference type sits there.
		PreferenceGroup mScreen = (PreferenceGroup) findPreferenceInHierarchy(ALERTS_LEVELS_PREFERENCE_KEY);
		ChargeLevelAlertsPreferencesAllLevels mPrefAll = (ChargeLevelAlertsPreferencesAllLevels) mScreen.getPreference(1);

		// The setting is flipped and this row repainted before the all-levels row recounts from
		// the same Settings.
		if (view == mImageButton1) {
			boolean dischargeAlertSet = Settings.isDischargeAlertSetAtLevel(getContext(), mPercentage);
			Settings.setDischargeAlertSetAtLevels(getContext(), !dischargeAlertSet, mPercentage);
			loadPrefs();
			mPrefAll.dischargeLevelStateChange(mPercentage);
		}

		if (view == mImageButton2) {
			boolean chargeAlertSet = Settings.isChargeAlertSetAtLevel(getContext(), mPercentage);
			Settings.setChargeAlertSetAtLevels(getContext(), !chargeAlertSet, mPercentage);
			loadPrefs();
			mPrefAll.chargeLevelStateChange(mPercentage);
		}
	}
}
