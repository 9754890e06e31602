/*
 * Paints three translucent horizontal bands of equal height down a viewport, as the background of
 * a combined graph. Paint and viewport must be set through the chained setters before drawGraph.
 * The colours go on a stack, so they are drawn in reverse push order: temperature at the top,
 * charge at the bottom.
 */
package ch.garmevio.battery.core.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Stack;

public class BatteryGraphUnitedMode {

	/**
	 * Colours in #AARRGGBB form for Color.parseColor; the 80 alpha byte makes each band about half
	 * transparent.
	 */
	private static final String CHARGE_GRAPH_BACKGROUND_COLOR = "#808a3430";
	private static final String VOLTAGE_GRAPH_BACKGROUND_COLOR = "#801c5888";
	private static final String TEMPERATURE_GRAPH_BACKGROUND_COLOR = "#80413e18";

	private Paint mPaint;

	private Rect mViewPort;

	private void drawBackgroundSegments(Canvas canvas){
		Stack<String> backgroundSegmentColors = new Stack<String>();
		backgroundSegmentColors.push(CHARGE_GRAPH_BACKGROUND_COLOR);
		backgroundSegmentColors.push(VOLTAGE_GRAPH_BACKGROUND_COLOR);
		backgroundSegmentColors.push(TEMPERATURE_GRAPH_BACKGROUND_COLOR);

		// Leaves the shared paint with FILL style and the last band colour after drawing.
		mPaint.setStyle(Paint.Style.FILL);

		// Integer division: a viewport 100 px high gives a step of 33, so the bands cover 99 px.
		int backgroundSegmentStep = (mViewPort.bottom - mViewPort.top)
				/ backgroundSegmentColors.size();

		Point startLeftTop = new Point(mViewPort.left, mViewPort.top);
		Point startBottomRight = new Point(mViewPort.right, mViewPort.top
				+ backgroundSegmentStep);

		drawBackgroundSegments(canvas, startLeftTop, startBottomRight, mPaint,
				backgroundSegmentColors, backgroundSegmentStep);
	}

	/**
	 * Each call pops one colour, fills the rectangle, then recurses one step lower. It stops when
	 * the stack is empty, so recursion depth equals the colour count.
	 */
	private void drawBackgroundSegments(
			Canvas canvas,
			Point leftTop, Point rightBottom,
			Paint paint,
			Stack<String>colorStack,
			int step) {

		if(!colorStack.isEmpty())
		{
			int currentColor = Color.parseColor(colorStack.pop());
			paint.setColor(currentColor);
			canvas.drawRect(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y, paint);

			Point nextLeftTop = new Point(leftTop.x, rightBottom.y);
			Point nextRightBottom = new Point(rightBottom.x, rightBottom.y + step);

			drawBackgroundSegments(canvas, nextLeftTop, nextRightBottom,
					paint, colorStack, step);
		}
	}

	public void drawGraph(Canvas canvas)
	{
		drawBackgroundSegments(canvas);
	}

	public Paint getPaint() {
		return mPaint;
	}

	public BatteryGraphUnitedMode setPaint(Paint paint) {
		mPaint = paint;
		return this;
	}

	public Rect getViewPort() {
		return mViewPort;
	}

	public BatteryGraphUnitedMode setViewPort(Rect viewPort) {
		mViewPort = viewPort;
		return this;
	}

	public BatteryGraphUnitedMode setViewPort(RectF viewPort) {
		mViewPort = new Rect();
		viewPort.round(mViewPort);
		return this;
	}
}
