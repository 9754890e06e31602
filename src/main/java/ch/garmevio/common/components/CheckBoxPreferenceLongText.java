package ch.garmevio.common.components;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * CheckBoxPreference whose title wraps onto several lines instead of being cut at one.
 */
public class CheckBoxPreferenceLongText extends CheckBoxPreference
{
	public CheckBoxPreferenceLongText( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	protected void onBindView( View view )
	{
		super.onBindView( view );
		TextView title = (TextView) view.findViewById( android.R.id.title );
		if ( title != null )
			title.setSingleLine( false );
	}
}
