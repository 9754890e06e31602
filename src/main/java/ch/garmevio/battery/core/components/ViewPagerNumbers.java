/*
 * Draws a page indicator: one dot per page in a centered row, with the current page as a larger
 * light circle that shows its 1-based number. Cells are 20dp and dot centers are two cells apart,
 * so the row spans 2*count-1 cells. That span is recomputed in onSizeChanged and whenever the
 * count changes. A tap's x position is turned back into a page index for the listener. The view
 * never changes its own index, so setPageIndex must be called for that.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.tools.Tools;

public class ViewPagerNumbers extends View
{
	
	public interface OnPageClickedListener
	{
		public void onPageClicked(int index);
	}

	private Context mContext;
	private Paint mPaint;
	private int mPageIndex;
	private int mPageCount;
	private OnPageClickedListener mPageClickedListener;
	
	public ViewPagerNumbers(Context context)
	{
		this(context, null);
	}

	public ViewPagerNumbers(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
	}
	
	private float getCellSize()
	{
		return (Tools.dpToPx(mContext, 20f));
	}

	private RectF mVisibleRect;
	private float mCellSize;
	
	/**
	 * Needs mVisibleRect, which onSizeChanged or setPageCount sets, whenever the count is above 0.
	 */
	@Override protected synchronized void onDraw(Canvas canvas)
	{
       	float cx, cy, big_circle_radius, small_circle_radius, text_size;

       	big_circle_radius = mCellSize/2.5f;
       	small_circle_radius = mCellSize/5f;
       	text_size = mCellSize*0.6f;
       	
       	for(int i=0; i<mPageCount; i++)
       	{
       		// Dot i is centered (2i+0.5) cells from the row's left edge; for example, i=1 sits 2.5
       		// cells in.
       		cx = mVisibleRect.left+mCellSize*(i*2+0.5f);
           	cy = mVisibleRect.top+mCellSize*0.5f;
       		
       		if(i == mPageIndex)
       		{
       			mPaint.setStyle(Paint.Style.FILL);
       			mPaint.setColor(0xFFEEEEEE);
       			canvas.drawCircle(cx, cy, big_circle_radius, mPaint);
       			
       			mPaint.setColor(0xFF000000);
       			mPaint.setTextAlign(Paint.Align.CENTER);
       			mPaint.setTextSize(text_size);
           		Rect bounds = new Rect(); 
           		// Only the first character is measured, and half its height moves the baseline
           		// down so the number sits centered on cy.
           		mPaint.getTextBounds(""+(i+1), 0, 1, bounds);
           		canvas.drawText(""+(i+1), cx, cy+bounds.height()/2f, mPaint);
       		}
       		else
       		{
       			mPaint.setStyle(Paint.Style.FILL);
       			mPaint.setColor(0xFFB0B0B0);
       			canvas.drawCircle(cx, cy, small_circle_radius, mPaint);
       		}
       	}
	}
	
    @Override public boolean onTouchEvent(MotionEvent event)
	{
		boolean processed = false;
		
		// Consuming ACTION_DOWN makes the view receive the later UP event.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			processed = true;
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_UP && mPageClickedListener!=null)
			{
				// Converts x to cells, then takes round((x-1)/2). A tap at 2.5 cells gives
				// round(0.75)=1, and a tap at 0.5 cells gives round(-0.25)=0. The index is not
				// clamped, so a tap outside the row can give a value below 0 or at least the
				// count.
				float x = (event.getX()-mVisibleRect.left)/mCellSize;
				int index = Math.round(((x-1)/2));
				mPageClickedListener.onPageClicked(index);
			}
			
			processed = super.onTouchEvent(event);
		}
			
		return processed;
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// The height is one cell plus vertical padding. The width takes the spec's size whatever
		// its mode.
		int new_h = Math.round(getCellSize()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(parentWidth, new_h);
	}
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
       	mCellSize = getCellSize();
       	
       	float visible_width = mCellSize*(2*mPageCount-1);
       	
       	// The row is centered around w/2, which uses integer division, and fills the height
       	// between the paddings.
       	mVisibleRect = new RectF(w/2-visible_width/2, getPaddingTop(), w/2+visible_width/2, h-getPaddingBottom());
	}

	public void setPageIndex(int index)
	{
		mPageIndex = index;
		invalidate();
	}

	public void setPageCount(int count)
	{
		mPageCount = count;
       	// Calls onSizeChanged with the current size so the row width follows the new count.
       	onSizeChanged(getWidth(), getHeight(), 0, 0); // recalculate mVisibleRect
		invalidate();
	}
	
	public void setOnPageClickedListener(OnPageClickedListener listener)
	{
		mPageClickedListener = listener;
	}
}
