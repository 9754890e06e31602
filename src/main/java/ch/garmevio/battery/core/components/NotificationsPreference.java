/*
 * Lets the user choose two notification info units by stepping left or right through one list. The
 * list is built each time the dialog view is created: an empty unit first, then estimation units,
 * then additional units. Each slot's stored type and code are mapped to an index in that list. The
 * arrow buttons move a slot's index with wrap-around and refresh both labels. A positive close
 * stores both units and restarts the notification service.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.Settings;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitAdditional;
import ch.garmevio.battery.core.adapters.InfoUnitEmpty;
import ch.garmevio.battery.core.adapters.InfoUnitEstimation;
import ch.garmevio.battery.core.widgets.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class NotificationsPreference extends DialogPreference
{
	public NotificationsPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NotificationsPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private TextView mName1;
	private TextView mName2;
	/**
	 * Index 0 always holds the empty unit; mUnitPosition1 and mUnitPosition2 are indexes into this
	 * list.
	 */
	private List<InfoUnit> mUnits;
	private int mUnitPosition1;
	private int mUnitPosition2;
	
	private View mView;
	
	@Override
    protected View onCreateDialogView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.notifications_preference, null);

		findViews(mView);
		
		// All four arrows share one listener, which tells them apart by view id.
		mView.findViewById(R.id.mLeft1).setOnClickListener(mRollClickListener);
		mView.findViewById(R.id.mRight1).setOnClickListener(mRollClickListener);
		mView.findViewById(R.id.mLeft2).setOnClickListener(mRollClickListener);
		mView.findViewById(R.id.mRight2).setOnClickListener(mRollClickListener);

		mUnits = new ArrayList<InfoUnit>();
		mUnits.add(new InfoUnitEmpty());
		mUnits.addAll(InfoUnitEstimation.listUnits(getContext()));
		mUnits.addAll(InfoUnitAdditional.listUnits(getContext(), false));
		mUnitPosition1 = findUnitPosition(Settings.getNotificationUnitType(getContext(), 1), Settings.getNotificationUnitCode(getContext(), 1));
		mUnitPosition2 = findUnitPosition(Settings.getNotificationUnitType(getContext(), 2), Settings.getNotificationUnitCode(getContext(), 2));
		
		showUnits();
		
        return mView;
    }

	private void findViews(View mView)
	{
		mName1 = (TextView)mView.findViewById(R.id.mName1);
		mName2 = (TextView)mView.findViewById(R.id.mName2);
	}
	
	/**
	 * A unit must match on both type and code, and the first match wins. If no unit matches, for
	 * example a stored unit no longer in the list, the result is 0, the empty unit.
	 */
	private int findUnitPosition(int unitType, int code)
	{
		for(int i=0; i<mUnits.size(); i++)
			if(mUnits.get(i).getType()==unitType && mUnits.get(i).code==code)
				return i;
		return 0;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if(positiveResult)
		{
			// A type and a code are stored for each slot, so findUnitPosition can find the same
			// unit the next time the dialog opens.
			Settings.setNotificationUnitType(getContext(), 1, mUnits.get(mUnitPosition1).getType());
			Settings.setNotificationUnitCode(getContext(), 1, mUnits.get(mUnitPosition1).code);
			Settings.setNotificationUnitType(getContext(), 2, mUnits.get(mUnitPosition2).getType());
			Settings.setNotificationUnitCode(getContext(), 2, mUnits.get(mUnitPosition2).code);
			
			// Runs only after all four settings are written.
			ServiceController.restartNotificationServiceIfStarted(getContext());
			
			notifyChanged();
		}
	}

	@Override
    public CharSequence getSummary()
    {
		// Always null, so the chosen units never appear as summary text.
		return null;
    }
	
	private View.OnClickListener mRollClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId()==R.id.mLeft1)
				roll(1, -1);
			else if(v.getId()==R.id.mRight1)
				roll(1, +1);
			else if(v.getId()==R.id.mLeft2)
				roll(2, -1);
			else if(v.getId()==R.id.mRight2)
				roll(2, +1);
		}
	};

	/**
	 * what selects slot 1 or 2, and only the sign of direction matters. The index wraps at both
	 * ends: with 5 units, +1 from 4 gives 0 and -1 from 0 gives 4.
	 */
	private void roll(int what, int direction)
	{
		int val = (what==1) ? mUnitPosition1 : mUnitPosition2;
		if(direction>0) val++;
		if(direction<0) val--;
		if(val>=mUnits.size()) val = 0;
		if(val<0) val = mUnits.size()-1;
		if(what==1)
			mUnitPosition1 = val;
		else
			mUnitPosition2 = val;
		
		showUnits();
	}
	
	private void showUnits()
	{
    	String text1 = "";
    	String text2 = "";
    	int color1 = Color.WHITE;
    	int color2 = Color.WHITE;
    	// If an index falls outside the list, the label is left empty and white.
    	if(mUnitPosition1>=0 && mUnitPosition1<mUnits.size())
    	{
    		text1 = mUnits.get(mUnitPosition1).name;
    		color1 = mUnits.get(mUnitPosition1).getTextColor(getContext());
    	}
    	if(mUnitPosition2>=0 && mUnitPosition2<mUnits.size())
    	{
    		text2 = mUnits.get(mUnitPosition2).name;
    		color2 = mUnits.get(mUnitPosition2).getTextColor(getContext());
    	}
    	
    	mName1.setText(text1);
    	mName2.setText(text2);
    	mName1.setTextColor(color1);
    	mName2.setTextColor(color2);
	}
}
