/*
 * Adds an "all levels" row that switches every charge or every discharge alert level at once and
 * shows whether none, some or all are set. It keeps sets of the levels whose alerts Settings
 * reports as on; loadPrefs rebuilds both sets and picks grey, intermediate or full check icons
 * from their sizes. Single-level rows call dischargeLevelStateChange or chargeLevelStateChange
 * after a toggle so the summary icons follow. The base onCreateView creates the buttons, wires
 * touch handling and calls loadPrefs.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

import java.util.HashSet;
import java.util.Set;

public class ChargeLevelAlertsPreferencesAllLevels extends ChargeAlertLevelPreference {

	private final int LEVEL_STEP = 5;
	/**
	 * (100 - 5) / 5 = 19, matching both ranges: charge 100 down to 10 and discharge 95 down to 5,
	 * each 19 values in steps of 5.
	 */
	private final int LEVELS_NUMBER = (100 - LEVEL_STEP) / LEVEL_STEP;
	private final int MAX_CHARGE_THRESHOLD = 100;
	private final int MIN_CHARGE_THRESHOLD = 10;
	private final int MAX_DISCHARGE_THRESHOLD = MAX_CHARGE_THRESHOLD - LEVEL_STEP;
	private final int MIN_DISCHARGE_THRESHOLD = MIN_CHARGE_THRESHOLD - LEVEL_STEP;
	private Integer[] mChargeLevelArray;
	private Integer[] mDischargeLevelArray;
	private Set<Integer> mDischargeLevelsSet;
	private Set<Integer> mChargeLevelsSet;

	public ChargeLevelAlertsPreferencesAllLevels(Context context) {
		super(context);
		// 110 is neither HEADER_ELEMENT nor 100, 80 or 5, so the base onCreateView builds a level
		// row with both buttons visible and no summary.
		mPercentage = 110;
		mChargeLevelArray = constructChargeLevelsArray();
		mDischargeLevelArray = constructDischargeLevelsArray();
		mDischargeLevelsSet = new HashSet<Integer>(LEVELS_NUMBER);
		mChargeLevelsSet = new HashSet<Integer>(LEVELS_NUMBER);
	}

	/**
	 * The range from max down to min must hold exactly LEVELS_NUMBER values: more overflow the
	 * array and fewer leave null slots. Example: 100..10 gives 100, 95, ..., 10 in slots 0..18.
	 */
	private Integer[] constructLevelsArray(int max, int min) {
		Integer[] chargeLevels = new Integer[LEVELS_NUMBER];
		for (int i = max, j = 0; i >= min; i -= LEVEL_STEP) {
			chargeLevels[j++] = i;
		}
		return chargeLevels;
	}

	private Integer[] constructChargeLevelsArray() {
		int max = MAX_CHARGE_THRESHOLD;
		int min = MIN_CHARGE_THRESHOLD;
		return constructLevelsArray(max, min);
	}

	private Integer[] constructDischargeLevelsArray() {
		int max = MAX_DISCHARGE_THRESHOLD;
		int min = MIN_DISCHARGE_THRESHOLD;
		return constructLevelsArray(max, min);
	}

	/**
	 * Empty set gives grey, all 19 levels give full green, anything between gives intermediate
	 * green; the discharge version does the same in red for the first button.
	 */
	private void adjustChargeLevelIcon() {
		int chargeLevelSetSize = this.mChargeLevelsSet.size();
		if (chargeLevelSetSize == 0) {
			this.mImageButton2.setImageResource(R.drawable.check_grey);
		} else if (chargeLevelSetSize == LEVELS_NUMBER) {
			this.mImageButton2.setImageResource(R.drawable.check_green);
		} else {
			this.mImageButton2.setImageResource(R.drawable.check_intermediate_green);
		}
	}

	private void adjustDischargeLevelIcon() {
		int dischargeLevelSetSize = this.mDischargeLevelsSet.size();
		if (dischargeLevelSetSize == 0) {
			this.mImageButton1.setImageResource(R.drawable.check_grey);
		} else if (dischargeLevelSetSize == LEVELS_NUMBER) {
			this.mImageButton1.setImageResource(R.drawable.check_red);
		} else {
			this.mImageButton1.setImageResource(R.drawable.check_intermediate_red);
		}
	}

	/**
	 * Each level is added or removed by its stored flag, so repeated calls track Settings instead
	 * of accumulating stale entries.
	 */
	private void constructDischargeLevelSet() {
		boolean isDischargeAlertSetAtLevel;
		for (Integer dischargeLevel : mDischargeLevelArray) {
			isDischargeAlertSetAtLevel = Settings.isDischargeAlertSetAtLevel(getContext(), dischargeLevel);
			if (isDischargeAlertSetAtLevel) {
				this.mDischargeLevelsSet.add(dischargeLevel);
			} else {
				this.mDischargeLevelsSet.remove(dischargeLevel);
			}
		}
	}

	private void constructChargeLevelSet() {
		boolean isChargeAlertSetAtLevel;
		for (Integer chargeLevel : mChargeLevelArray) {
			isChargeAlertSetAtLevel = Settings.isChargeAlertSetAtLevel(getContext(), chargeLevel);
			if (isChargeAlertSetAtLevel) {
				this.mChargeLevelsSet.add(chargeLevel);
			} else {
				this.mChargeLevelsSet.remove(chargeLevel);
			}
		}
	}

	@Override
	protected void onArrowClick(View view) {
		if (view == mImageButton1) {
			// The new value is derived from the individual levels: cleared when every level has an
			// alert, set otherwise. It is then written to every level.
			boolean dischargeAlertSet = mDischargeLevelsSet.size() != LEVELS_NUMBER;
			// The same value is also stored under this row's own percentage, 110.
			Settings.setDischargeAlertSetAtLevels(getContext(), dischargeAlertSet, mPercentage);
			// Set alerts for all levels
			Settings.setDischargeAlertSetAtLevels(getContext(), dischargeAlertSet, mDischargeLevelArray);
		}
		if (view == mImageButton2) {
			// Cleared only when all 19 charge levels are set; with 18 set, all 19 become set.
			boolean chargeAlertSet = mChargeLevelsSet.size() != LEVELS_NUMBER;
			Settings.setChargeAlertSetAtLevels(getContext(), chargeAlertSet, mPercentage);
			// Set alerts for all levels
			Settings.setChargeAlertSetAtLevels(getContext(), chargeAlertSet, mChargeLevelArray);
		}
		// Needed to redraw icons
		loadPrefs();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		// Called after super, so it replaces the "110%" title the base class set.
		setTitle(R.string.all_levels);
		return view;
	}

	@Override
	protected void loadPrefs() {
		// The sets are rebuilt first because both icon choices read their sizes.
		constructChargeLevelSet();
		constructDischargeLevelSet();
		adjustChargeLevelIcon();
		adjustDischargeLevelIcon();
	}

	/**
	 * The set is updated for the one level, then loadPrefs rereads every level from Settings and
	 * repaints both icons.
	 */
	public void dischargeLevelStateChange(int level) {
		boolean isAlertOnThisLevelSet = Settings.isDischargeAlertSetAtLevel(getContext(), level);
		if (isAlertOnThisLevelSet) {
			this.mDischargeLevelsSet.add(level);
		} else {
			this.mDischargeLevelsSet.remove(level);
		}
		loadPrefs();
	}

	public void chargeLevelStateChange(int level) {
		boolean isAlertOnThisLevelSet = Settings.isChargeAlertSetAtLevel(getContext(), level);
		if (isAlertOnThisLevelSet) {
			this.mChargeLevelsSet.add(level);
		} else {
			this.mChargeLevelsSet.remove(level);
		}
		loadPrefs();
	}

}
