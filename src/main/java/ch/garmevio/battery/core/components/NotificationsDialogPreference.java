/*
 * Dialog preference for the battery notification: whether the charge-level icon is shown, whether
 * extra information is shown, and which two InfoUnit entries fill the two extra slots. init builds
 * one list of choices (an InfoUnitEmpty entry, then the estimation and additional units) and turns
 * the saved type/code pairs into positions in that list. Arrow buttons step the positions around
 * the list, and each change goes straight to UpdateNotificationServiceController as a preview.
 * Settings are only written on a positive close; a cancel reloads the saved values and previews
 * them again. getSummary builds a colored two-line text from the saved settings.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.Settings;
import ch.garmevio.battery.core.SettingsFormatSummaries;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitAdditional;
import ch.garmevio.battery.core.adapters.InfoUnitEmpty;
import ch.garmevio.battery.core.adapters.InfoUnitEstimation;
import ch.garmevio.battery.core.widgets.NotificationSettings;
import ch.garmevio.battery.core.widgets.UpdateNotificationServiceController;
import ch.garmevio.common.dialogs.GarmevioDialogPreference;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationsDialogPreference extends GarmevioDialogPreference {

	/**
	 * Passed only on a positive close, so the saved settings are previewed with the layout
	 * recreated. Previews made while editing pass false.
	 */
	private static final boolean RECREATE_LAYOUT = true;
    private CheckBox mShowIconOn;
    private CheckBox mShowMoreOn;
    private TextView mName1;
    private TextView mName2;
    private ImageButton mLeft1;
    private ImageButton mLeft2;
    private ImageButton mRight1;
    private ImageButton mRight2;
    /**
     * Every choice the user can roll through. Index 0 is always the InfoUnitEmpty entry, which
     * findUnitPosition falls back to.
     */
    private List<InfoUnit> mUnits;
    /**
     * Indexes into mUnits for slot 1 and slot 2. roll keeps them within 0 to size-1.
     */
    private int mUnitPosition1;
    private int mUnitPosition2;
    /**
     * True below API 16, where the icon option and the extra-information option are tied together.
     */
    private boolean mCannotSupressIcon;

	public NotificationsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationsDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Runs from both constructors, so the unit list and saved positions exist before
     * onCreateDialogView or getSummary uses them.
     */
    private void init()
    {
    	// Prepare list of all units
    	mUnits = new ArrayList<InfoUnit>();
    	mUnits.add(new InfoUnitEmpty());
		mUnits.addAll( InfoUnitEstimation.listUnits(getContext()) );
		mUnits.addAll( InfoUnitAdditional.listUnits(getContext(), false) );

    	// Selected units code
    	mUnitPosition1 = findUnitPosition(Settings.getNotificationUnitType(getContext(), 1),
    			Settings.getNotificationUnitCode(getContext(), 1));
    	// A saved type/code pair is matched against the list. If no entry has that type and code,
    	// position 0 (the empty unit) is used.
    	mUnitPosition2 = findUnitPosition(Settings.getNotificationUnitType(getContext(), 2),
    			Settings.getNotificationUnitCode(getContext(), 2));

    	// Below API 16, the notification icon cannot be suppressed separately
    	mCannotSupressIcon = (Build.VERSION.SDK_INT < 16);
    }

	@Override
	protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout
        View view = inflater.inflate(R.layout.notifications_dialog_preference, null);

        // Assign views
        findViews(view);

        // Show current settings
        mLeft1.setOnClickListener(mRollClickListener);
        mLeft2.setOnClickListener(mRollClickListener);
        mRight1.setOnClickListener(mRollClickListener);
        mRight2.setOnClickListener(mRollClickListener);

        mShowIconOn.setChecked(Settings.getNotificationIconOn(getContext()));
        // Registered after setChecked, so loading the saved value does not run the syncing logic.
        mShowIconOn.setOnCheckedChangeListener(mShowIconOnChangeListener);

        mShowMoreOn.setChecked(Settings.getNotificationMoreOn(getContext()));
        mShowMoreOn.setOnCheckedChangeListener(mShowMoreOnChangeListener);
        // The listener is called by hand once, so the name labels and arrows start enabled or
        // disabled to match the saved checkbox state.
        mShowMoreOnChangeListener.onCheckedChanged(mShowMoreOn, mShowMoreOn.isChecked());

        if (mCannotSupressIcon)
        {
        	// The icon cannot be suppressed separately here,
        	// so hide the extra option and keep it in sync with the icon option
        	mShowMoreOn.setVisibility(View.GONE);
        	// The more-info listener is already attached, so this also updates the enabled state
        	// of the slot controls.
        	mShowMoreOn.setChecked(mShowIconOn.isChecked());
        }

        if (Build.VERSION.SDK_INT < 17)
        {
        	// Calculate how many pixels to move padding by
		    float scale = getContext().getResources().getDisplayMetrics().density;
		    // Converts 10 dp to pixels with rounding. For example, density 1.5 gives 10*1.5+0.5 =
		    // 15.5, cast to 15 px, which is added to each checkbox's left padding.
		    int shift = (int) (10 * scale + 0.5f);

		    // Move padding
        	mShowIconOn.setPadding(mShowIconOn.getPaddingLeft() + shift, mShowIconOn.getPaddingTop(), mShowIconOn.getPaddingRight(), mShowIconOn.getPaddingBottom());
        	mShowMoreOn.setPadding(mShowMoreOn.getPaddingLeft() + shift, mShowMoreOn.getPaddingTop(), mShowMoreOn.getPaddingRight(), mShowMoreOn.getPaddingBottom());
        }
        
        showUnits();

		// Return view
		return view;

	}

	private void findViews(View view)
	{
		mShowIconOn = (CheckBox) view.findViewById(R.id.mShowIconOn);
		mShowMoreOn = (CheckBox) view.findViewById(R.id.mShowMoreOn);
		mName1 = (TextView) view.findViewById(R.id.mName1);
		mName2 = (TextView) view.findViewById(R.id.mName2);
		mLeft1 = (ImageButton) view.findViewById(R.id.mLeft1);
		mLeft2 = (ImageButton) view.findViewById(R.id.mLeft2);
		mRight1 = (ImageButton) view.findViewById(R.id.mRight1);
		mRight2 = (ImageButton) view.findViewById(R.id.mRight2);
	}
	
	/**
	 * Linear search for the first unit matching both type and code. Returns 0, the empty unit,
	 * when nothing matches.
	 */
	private int findUnitPosition(int unit_type, int unit_code)
	{
		for (int i=0; i<mUnits.size(); i++)
			if (mUnits.get(i).getType() == unit_type &&
			    mUnits.get(i).code == unit_code)
				return i;
		return 0;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// If button was pressed, save settings
		if (positiveResult) {
			Settings.setNotificationIconOn(getContext(), mShowIconOn.isChecked());
			Settings.setNotificationMoreOn(getContext(), mShowMoreOn.isChecked());
			// Type and code are saved per slot so findUnitPosition can find the same unit later,
			// even if list positions shift.
			Settings.setNotificationUnitType(getContext(), 1, mUnits.get(mUnitPosition1).getType());
			Settings.setNotificationUnitCode(getContext(), 1, mUnits.get(mUnitPosition1).code);
			Settings.setNotificationUnitType(getContext(), 2, mUnits.get(mUnitPosition2).getType());
			Settings.setNotificationUnitCode(getContext(), 2, mUnits.get(mUnitPosition2).code);

			// Now we would like to apply the settings immediately
			startPreview(RECREATE_LAYOUT);

			// Also we want to update summary
			notifyChanged();
		}
		else {
			// Go back to the saved choice and show it in the preview again
			mUnitPosition1 = findUnitPosition(Settings.getNotificationUnitType(getContext(), 1),
					Settings.getNotificationUnitCode(getContext(), 1));
			// Cancel discards rolled choices and checkbox changes by reading the saved values
			// back. The following preview makes the notification match what is stored.
			mUnitPosition2 = findUnitPosition(Settings.getNotificationUnitType(getContext(), 2),
					Settings.getNotificationUnitCode(getContext(), 2));
			mShowIconOn.setChecked(Settings.getNotificationIconOn(getContext()));
			mShowMoreOn.setChecked(Settings.getNotificationMoreOn(getContext()));
			startPreview();
		}
	}

	@Override
	public CharSequence getSummary() {
		// Reads only saved settings plus the current slot positions. The text is assembled as
		// parallel lists of pieces and colors, then joined and styled.
		boolean icon_on = Settings.getNotificationIconOn(getContext());
		boolean more_on = Settings.getNotificationMoreOn(getContext());
		ArrayList<String> strings = new ArrayList<String>(10);
		ArrayList<Integer> colors = new ArrayList<Integer>(10);

    	// Icon on/off
		String mark1 = icon_on ? SettingsFormatSummaries.CHECK_MARK : SettingsFormatSummaries.CROSS_MARK;
		int mark1_color = icon_on ? SettingsFormatSummaries.CHECK_MARK_COLOR_GREEN : SettingsFormatSummaries.CROSS_MARK_COLOR_RED;
		String text1 = getContext().getString(R.string.charge_level);
		// Transparent means no color span is applied, so the text keeps its default color when the
		// option is on.
		int text1_color = icon_on ? Color.TRANSPARENT : SettingsFormatSummaries.DISABLED_COLOR_DARK;

		// The mark goes before the text in left-to-right languages and after it otherwise.
		if (Tools.isLeftToRightLanguage())
		{
			strings.add(mark1);
			colors.add(mark1_color);
			strings.add(" ");
			colors.add(Color.TRANSPARENT);
			strings.add(text1);
			colors.add(text1_color);
		}
		else
		{
			strings.add(text1);
			colors.add(text1_color);
			strings.add(" ");
			colors.add(Color.TRANSPARENT);
			strings.add(mark1);
			colors.add(mark1_color);
		}

    	// More info on/off
		// If two units are supposed to be shown, but they are actually empty = off
		if (isUnitEmpty(1) && isUnitEmpty(2))
			more_on = false;
		String mark2 = more_on ? SettingsFormatSummaries.CHECK_MARK : SettingsFormatSummaries.CROSS_MARK;
		int mark2_color = more_on ? SettingsFormatSummaries.CHECK_MARK_COLOR_GREEN : SettingsFormatSummaries.CROSS_MARK_COLOR_RED;
		// When off, the generic more-information string is shown. With one non-empty slot, that
		// unit's name is shown alone. With both slots non-empty, #1 and #2 in the two-items string
		// are replaced by the two names.
		String text2 = more_on ?
					( (!isUnitEmpty(1) && isUnitEmpty(2)) ?
						getSelectedUnitName(1) :
						( (isUnitEmpty(1) && !isUnitEmpty(2)) ?
								getSelectedUnitName(2) :
								getContext().getString(R.string.settings_notification_two_items).replace("#1", getSelectedUnitName(1)).replace("#2", getSelectedUnitName(2)) ) ) :
					getContext().getString(R.string.settings_notification_more_information);
		int text2_color = more_on ? Color.TRANSPARENT : SettingsFormatSummaries.DISABLED_COLOR_DARK;

		strings.add("\n");
		colors.add(Color.TRANSPARENT);
		if (Tools.isLeftToRightLanguage())
		{
			strings.add(mark2);
			colors.add(mark2_color);
			strings.add(" ");
			colors.add(Color.TRANSPARENT);
			strings.add(text2);
			colors.add(text2_color);
		}
		else
		{
			strings.add(text2);
			colors.add(text2_color);
			strings.add(" ");
			colors.add(Color.TRANSPARENT);
			strings.add(mark2);
			colors.add(mark2_color);
		}
    	
		String summary = "";
		for (String s : strings)
			summary += s;

		SpannableString spannable = new SpannableString(summary);
		// pos tracks where each piece starts in the joined text. For example, in a left-to-right
		// summary with a one-character mark, the space starts at 1 and the charge-level text at 2.
		int pos = 0;
		for (int i=0; i<strings.size(); i++)
		{
			// Pieces colored Color.TRANSPARENT get no span; this covers spaces, the newline and
			// the text of enabled options.
			if (colors.get(i) != Color.TRANSPARENT)
			{
				spannable.setSpan(new ForegroundColorSpan(colors.get(i)), pos, pos + strings.get(i).length(), 0);
		    	// Check and cross marks are also drawn 10% larger.
		    	if (
		    			strings.get(i).equals(SettingsFormatSummaries.CHECK_MARK) ||
		    			strings.get(i).equals(SettingsFormatSummaries.CROSS_MARK))
		    	{
		    		float MARK_SIZE = 1.1f;
		    		spannable.setSpan(new RelativeSizeSpan(MARK_SIZE), pos, pos + strings.get(i).length(), 0);
		    	}
			}
			pos += strings.get(i).length();
		}

    	// Return
		return spannable;
	}
	
	private View.OnClickListener mRollClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mLeft1)
				roll(1, -1);
			else if (v.getId() == R.id.mRight1)
				roll(1, 1);
			else if (v.getId() == R.id.mLeft2)
				roll(2, -1);
			else if (v.getId() == R.id.mRight2)
				roll(2, 1);
		}
	};

	private CompoundButton.OnCheckedChangeListener mShowIconOnChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Below API 16 icon cannot be disabled separately
			if (mCannotSupressIcon)
				// Therefore update also mShowMoreOn
				mShowMoreOn.setChecked(isChecked);
		}
	};

	private CompoundButton.OnCheckedChangeListener mShowMoreOnChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mName1.setEnabled(isChecked);
			mName2.setEnabled(isChecked);
			mLeft1.setEnabled(isChecked);
			mLeft2.setEnabled(isChecked);
			mRight1.setEnabled(isChecked);
			mRight2.setEnabled(isChecked);
		}
	};

	/**
	 * Moves one slot's position by one step with wrap-around. For example, with 12 units, rolling
	 * right from 11 goes to 0 and rolling left from 0 goes to 11.
	 */
	private void roll(int what, int direction)
	{
    	// Modify units
		int val = (what == 1) ? mUnitPosition1 : mUnitPosition2;
		if (direction>0)
			val++;
		if (direction<0)
			val--;
		if (val >= mUnits.size())
			val = 0;
		if (val < 0)
			val = mUnits.size()-1;
		if (what == 1)
			mUnitPosition1 = val;
		else
			mUnitPosition2 = val;

		// Refresh controls
    	showUnits();

    	// Show how it is going to look like
    	startPreview();
	}

	private String getSelectedUnitName(int unitNumber)
	{
		// An out-of-range position, or a slot number other than 1 or 2, gives an empty name.
		if ((unitNumber == 1) && (mUnitPosition1>=0) && (mUnitPosition1 < mUnits.size()))
			return mUnits.get(mUnitPosition1).name;
		if ((unitNumber == 2) && (mUnitPosition2>=0) && (mUnitPosition2 < mUnits.size()))
			return mUnits.get(mUnitPosition2).name;
		
		return "";
	}

	private boolean isUnitEmpty(int unitNumber)
	{
		if ((unitNumber == 1) && (mUnitPosition1>=0) && (mUnitPosition1 < mUnits.size()))
			return mUnits.get(mUnitPosition1) instanceof InfoUnitEmpty;
		if ((unitNumber == 2) && (mUnitPosition2>=0) && (mUnitPosition2 < mUnits.size()))
			return mUnits.get(mUnitPosition2) instanceof InfoUnitEmpty;
		
		// Anything that cannot be resolved counts as empty, so the summary treats it as no
		// selection.
		return true;
	}

	private void showUnits()
	{
    	// Show units
    	mName1.setText(getSelectedUnitName(1));
    	mName2.setText(getSelectedUnitName(2));
	}
	
	/**
	 * Returns 4 for slot 1, and for slot 2 returns 5 when Tools.hasMobileInternet is true and 11
	 * otherwise. Any other slot number gets 0. It reads no instance state.
	 */
	public static int getDefaultNotificationUnit(int unit_number)
	{
		int result = 0;
		boolean has_mobile_internet = Tools.hasMobileInternet();

		if (unit_number == 1)
		{
			result = 4;
		}
		else if (unit_number == 2)
		{
			if (has_mobile_internet)
				result = 5;
			else
				result = 11;
		}

		return result;
	}
	
	// Tells notification mechanism to do a new preview build
		private void startPreview()
		{
			startPreview(false);
		}

		// Tells notification mechanism to do a new preview build
		private void startPreview(boolean recreateLayout)
		{
			UpdateNotificationServiceController.startPreview( new NotificationSettings(
					mShowIconOn.isChecked(),
					mShowMoreOn.isChecked(),
					mUnits.get(mUnitPosition1).getType(),
					mUnits.get(mUnitPosition2).getType(),
					mUnits.get(mUnitPosition1).code,
					mUnits.get(mUnitPosition2).code,
					recreateLayout) );
		}

}
