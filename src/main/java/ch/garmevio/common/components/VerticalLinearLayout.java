/*
 * Forces both dimensions to EXACTLY so the layout keeps its width at half its height, shrinking
 * whichever side is too large before LinearLayout measures the children.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that keeps a fixed width-to-height ratio.
 */
public class VerticalLinearLayout extends LinearLayout
{

	private final double ratio = 0.5;

	public VerticalLinearLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		int width = MeasureSpec.getSize( widthMeasureSpec );
		int height = MeasureSpec.getSize( heightMeasureSpec );

		// With ratio 0.5 and an offered height of 800, w is 400; a width of 600 is cut to 400,
		// while a width of 300 stays and sets the height to 600.
		int w = ( int )( ( double )( height ) * ratio + 0.5 );

		if ( width > w )
		{
			width = w;
		}
		else
		{
			height = ( int )( ( double )( width ) / ratio + 0.5 );
		}

		super.onMeasure( MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY ) );
	}

}
