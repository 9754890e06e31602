/*
 * Builds a preference row for one battery percentage, with two arrow images that toggle the stored
 * discharge (down) and charge (up) alert at that level. onCreateView builds the title and an
 * optional summary from the percentage, hides the arrow that does not apply at 100 or 5, and puts
 * one touch listener on both arrows. A tap that ends inside an arrow flips its setting, and the
 * images are then reloaded from settings.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.Settings;

public class ChargeAlertPreference extends Preference
{
	public ChargeAlertPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ChargeAlertPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChargeAlertPreference(Context context)
	{
		super(context);
	}
	
	/**
	 * The other constructors leave mPercentage at 0.
	 */
	public ChargeAlertPreference(Context context, int percentage)
	{
		super(context);
		mPercentage = percentage;
	}
	
	private int mPercentage;
	private ImageView mImage1;
	private ImageView mImage2;
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
        setLayoutResource(R.layout.charge_alert_preference);
		View view = super.onCreateView(parent);
        
        // "#1" in the string is replaced by the percentage, so 80 puts "80" in its place.
        setTitle(getContext().getString(R.string.alert_at).replace("#1", "" + mPercentage));
        
        TextView mMySummary = (TextView)view.findViewById(R.id.mMySummary);
        // Only 100 and 80 have a summary line; any other level removes it with GONE, so it takes
        // no space.
        if(mPercentage == 100)
        	mMySummary.setText(R.string.full_charge);
        else if(mPercentage == 80)
        	mMySummary.setText(R.string.fast_charge_limit);
        else 
        	mMySummary.setVisibility(View.GONE);
        
        mImage1 = (ImageView)view.findViewById(R.id.mImage1);
        mImage2 = (ImageView)view.findViewById(R.id.mImage2);
        mImage1.setOnTouchListener(mTouchListener);
        mImage2.setOnTouchListener(mTouchListener);
        
        // INVISIBLE rather than GONE keeps the hidden arrow's space, so rows stay aligned.
        if(mPercentage == 100)
        	mImage1.setVisibility(View.INVISIBLE);
        if(mPercentage == 5)
        	mImage2.setVisibility(View.INVISIBLE);

        view.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);
        
        loadPrefs();
        
        return view;
	}
	
	/**
	 * Both images are always taken from the stored settings, never from local state, so they show
	 * what was actually saved.
	 */
	private void loadPrefs()
	{
		boolean discharge = Settings.isDischargeAlertSetAtLevel(getContext(), mPercentage);
		boolean charge = Settings.isChargeAlertSetAtLevel(getContext(), mPercentage);
		mImage1.setImageResource(discharge ? R.drawable.arrow_down_on : R.drawable.arrow_down_off);
		mImage2.setImageResource(charge ? R.drawable.arrow_up_on : R.drawable.arrow_up_off);
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean processed = false;
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Pressing highlights the arrow with translucent white; lifting, cancelling or
				// moving outside clears it.
				view.setBackgroundColor(0x80FFFFFF);
				processed = true;				
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				view.setBackgroundColor(0x00000000);
				// A click counts only if the finger lifts inside the arrow's bounds; lifting at x
				// = -3, for example, clears the highlight without toggling.
				if(event.getX()>=0 && event.getY()>=0 && event.getX()<view.getWidth() && event.getY()<view.getHeight())
					onArrowClick(view);
				processed = true;				
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(event.getX()<0 || event.getY()<0 || event.getX()>=view.getWidth() || event.getY()>=view.getHeight())
					view.setBackgroundColor(0x00000000);
				processed = true;				
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				view.setBackgroundColor(0x00000000);
				processed = true;				
			}
			else
			{
				// Other actions are not consumed.
				processed = false;
			}
			
			return processed;
		}
	};

	/**
	 * Reads the current flag for the touched arrow, stores its inverse, then reloads both images.
	 */
	private void onArrowClick(View view)
	{
		if(view==mImage1)
		{
			boolean set = Settings.isDischargeAlertSetAtLevel(getContext(), mPercentage);
			Settings.setDischargeAlertSetAtLevel(getContext(), mPercentage, !set);
		}
		
		if(view==mImage2)
		{
			boolean set = Settings.isChargeAlertSetAtLevel(getContext(), mPercentage);
			Settings.setChargeAlertSetAtLevel(getContext(), mPercentage, !set);
		}
		
		loadPrefs();
	}
}
