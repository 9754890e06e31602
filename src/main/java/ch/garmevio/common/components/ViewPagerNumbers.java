/*
 * Draws one dot per page in a centered row: the selected page is a larger light circle carrying
 * its 1-based number, and the others are small grey dots. onSizeChanged fixes the cell sizes and
 * the row bounds that both onDraw and onTouchEvent use, and setPageCount reruns it with the
 * current size. A tap is mapped from its x position back to a page index and passed to the
 * listener.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.tools.Tools;

/**
 * View for the page numbers in the ViewPager
 */
public class ViewPagerNumbers extends View
{
	public interface OnPageClickedListener
	{
		public void onPageClicked( int index );
	}

	private float cellWidth;
	private float cellHeight;
	private RectF bounds;
	private final Paint paint;
	private final Rect textBounds = new Rect();
	private int pageCount;
	private int selectedIndex;
	private OnPageClickedListener listener;

	public ViewPagerNumbers( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		setFocusable( true );
		setFocusableInTouchMode( true );

		paint = new Paint();
		paint.setFilterBitmap( true );
		paint.setAntiAlias( true );
	}

	private float getDefaultCellSize()
	{
		return Tools.dpToPxWithContext( getContext(), 20f );
	}

	@Override protected synchronized void onDraw( Canvas canvas )
	{
		float cellWidth = this.cellWidth;
		float cellHeight = this.cellHeight;
		float radiusSelected = cellHeight / 2.5f;
		float radiusNotSelected = cellHeight / 5;
		float textSize = cellHeight * 0.6f;
		for ( int i = 0; i < pageCount; i++ )
		{
			// Dots sit every second cell, half a cell in; with 20px cells and bounds.left at 100,
			// pages 0, 1 and 2 land at x 110, 150 and 190.
			float x = bounds.left + cellWidth * ( 2 * i + 0.5f );
			float y = bounds.top + cellHeight * 0.5f;
			if ( i == selectedIndex )
			{
				String num = "" + ( i + 1 );
				paint.setStyle( Paint.Style.FILL );
				paint.setColor( 0xffeeeeee );
				canvas.drawCircle( x, y, radiusSelected, paint );
				paint.setColor( 0xff000000 );
				paint.setTextAlign( Paint.Align.CENTER );
				paint.setTextSize( textSize );
				paint.getTextBounds( num, 0, 1, textBounds );
				// Adding half the text height to the center moves the baseline down, so the digit
				// appears vertically centered in the circle.
				canvas.drawText( num, x, y + textBounds.height() / 2f, paint );
			}
			else
			{
				paint.setStyle( Paint.Style.FILL );
				paint.setColor( 0xffb0b0b0 );
				canvas.drawCircle( x, y, radiusNotSelected, paint );
			}
		}
	}

	@Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );

		int w = MeasureSpec.getSize( widthMeasureSpec );
		// The height is one default cell plus vertical padding; the width is whatever the parent
		// offers.
		int h = Math.round( getDefaultCellSize() ) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension( w, h );
	}

	@Override protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		cellWidth = getDefaultCellSize();
		cellHeight = getDefaultCellSize();

		// Make sure that we will not be too large
		float size = cellWidth * ( pageCount * 2 - 1 );
		if ( size > w )
		{
			// This is integer division, so w 92 with three pages gives a cell width of 18, not
			// 18.4. Before the first layout getWidth is 0, so cellWidth stays 0 until the
			// framework calls onSizeChanged with a real size.
			cellWidth = w / ( pageCount * 2 - 1 );
			size = w;
		}

		float x = w / 2;
		bounds = new RectF( x - size / 2, getPaddingTop(), x + size / 2, h - getPaddingBottom() );
	}

	@Override public boolean onTouchEvent( MotionEvent event )
	{
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			// Claiming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
			return true;
		}
		if ( event.getAction() == MotionEvent.ACTION_UP )
		{
			if ( listener != null )
			{
				// Inverts the dot placement: x 150 with left 100 and 20px cells gives (2.5 - 1) /
				// 2 = 0.75, which rounds to 1. The result is not clamped to the page range.
				int index = Math.round( ( ( ( event.getX() - bounds.left ) / cellWidth ) - 1 ) / 2 );
				listener.onPageClicked( index );
			}
		}
		return super.onTouchEvent( event );
	}

	public void setOnPageClickedListener( OnPageClickedListener listener )
	{
		this.listener = listener;
	}

	public void setPageCount( int count )
	{
		pageCount = count;
		onSizeChanged( getWidth(), getHeight(), 0, 0 );
		invalidate();
	}

	public void setPageIndex( int index )
	{
		selectedIndex = index;
		invalidate();
	}
}
