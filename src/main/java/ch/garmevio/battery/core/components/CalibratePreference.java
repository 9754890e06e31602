/*
 * A preference row with its own layout, whose icon and summary text color come from fields. The
 * setters only store values, which are applied the next time onCreateView runs.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;

public class CalibratePreference extends Preference
{
	public CalibratePreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CalibratePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CalibratePreference(Context context)
	{
		super(context);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
        // Set before super.onCreateView so the base class inflates this layout rather than the
        // default row.
        setLayoutResource(R.layout.calibrate_preference);
		View view = super.onCreateView(parent);
        
        ImageView mIcon = (ImageView) view.findViewById(R.id.mIcon);
        mIcon.setImageResource(mSummaryIcon);
        TextView mSummary = (TextView) view.findViewById(android.R.id.summary);
        mSummary.setTextColor(mSummaryTextColor);
        
        return view;
	}

	/**
	 * Holds 0 until setSummaryIcon is called.
	 */
	private int mSummaryIcon;
	
	public void setSummaryIcon(int resId)
	{
		mSummaryIcon = resId;
	}

	private int mSummaryTextColor;
	
	public void setSummaryTextColor(int color)
	{
		mSummaryTextColor = color;
	}
}
