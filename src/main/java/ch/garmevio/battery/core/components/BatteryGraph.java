/*
 * Draws a scrollable, zoomable chart of battery history over time, plotting charge level, voltage
 * or temperature. The visible time window is kept as a center, and its left and right edges come
 * from the view width times the current zoom's milliseconds per pixel. Touch drags and the zoom
 * setters move that window through setViewPortCenter, which redraws. Each onDraw first makes sure
 * the cached PartialBatteryUsageData covers the window, then paints data segments, no-data bars,
 * time grid, dates and value grid in that order. Layout values and gradients exist only after
 * onSizeChanged, and the voltage scale is filled in only by setMode.
 */
package ch.garmevio.battery.core.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.Settings;
import ch.garmevio.battery.core.tools.TemperatureUnits;
import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.battery.core.usage.BatteryUsageRecord;
import ch.garmevio.battery.core.usage.PartialBatteryUsageData;
import ch.garmevio.common.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BatteryGraph extends View
{
	/**
	 * Mode values double as row indices into GRID_SETTINGS and mFillGradients, so they must stay
	 * 0, 1 and 2.
	 */
	public static final int MODE_CHARGE_LEVEL = 0;
	public static final int MODE_VOLTAGE = 1;
	public static final int MODE_TEMPERATURE = 2;

	/**
	 * Both products fit in an int (DAY is 86,400,000) before they widen to long.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;
	private static final long HOUR = 1000 * 60 * 60;

	private static final String SDF_FORMAT_24H = "HH:mm";
	private static final String SDF_FORMAT_AM_PM = "hh:mm aa";

	private static final float CHARGE_LEVEL_MIN = 0f;
	private static final float CHARGE_LEVEL_MAX = 1f;
	private static final float CHARGE_LEVEL_STEP = 0.1f;

	private static final float VOLTAGE_MIN_DEFAULT = 3.0f;
	private static final float VOLTAGE_MAX_DEFAULT = 4.5f;
	// Voltage grid is defined dynamically in setMode()

	private static final float TEMPERATURE_MIN = 10f;
	private static final float TEMPERATURE_MAX = 80f;
	private static final float TEMPERATURE_STEP = 10f;

	/**
	 * Each gradient array is picked by plug state 0, 1 or 2 in getGradientColors and spread top to
	 * bottom over the graph area.
	 */
	private static final int[] GRADIENT_PERCENT_UNPLUGGED = { 0xff45ace0, 0xff143040 };
	private static final int[] GRADIENT_PERCENT_PLUGGED_AC = { 0xffeeffee, 0xff206020 };
	private static final int[] GRADIENT_PERCENT_PLUGGED_USB = { 0xffcceeff, 0xff204060 };

	private static final int[] GRADIENT_VOLTAGE_UNPLUGGED = { 0xffaa00aa, 0xff440044 };
	private static final int[] GRADIENT_VOLTAGE_PLUGGED_AC = { 0xffff00cc, 0xff990066 };
	private static final int[] GRADIENT_VOLTAGE_PLUGGED_USB = { 0xffcc00ff, 0xff660099 };

	private static final int[] GRADIENT_TEMP_UNPLUGGED = { 0xffff0000, 0xffffff00, 0xff00ffaa };
	private static final int[] GRADIENT_TEMP_PLUGGED_AC = { 0xffff0000, 0xffffff00, 0xff00aaff };
	private static final int[] GRADIENT_TEMP_PLUGGED_USB = { 0xffff0000, 0xffffff00, 0xff0000ff };

	/**
	 * Order of this list sets the cycle used by nextMode and the next mode reported by setMode.
	 */
	private static final int[] LIST_MODES = { MODE_CHARGE_LEVEL, MODE_VOLTAGE, MODE_TEMPERATURE };

	/**
	 * Rows hold {min, max, step} per mode; the voltage row stays zero until setMode(MODE_VOLTAGE)
	 * writes it, and being static it is shared by every BatteryGraph instance.
	 */
	private static final float[][] GRID_SETTINGS = { { CHARGE_LEVEL_MIN, CHARGE_LEVEL_MAX, CHARGE_LEVEL_STEP }, { 0f, 0f, 0f }, { TEMPERATURE_MIN, TEMPERATURE_MAX, TEMPERATURE_STEP } };

	/** Layout vars **/
	private RectF mDrawGraphRect;
	private float mDrawGridPaddingLeft;
	private float mChargeLevelTextX;
	private float mTimeTextY;
	private float mDateTextY;

	private Paint mPaint;
	private PartialBatteryUsageData mMemoryCache;
	/**
	 * Indexed [mode][plug state]; rebuilt in onSizeChanged because each gradient spans the current
	 * graph rectangle.
	 */
	private LinearGradient[][] mFillGradients;

	private int mMode;
	private BatteryGraphCallbackListener mCallbackListener;
	private boolean mPickerVisible;

	/**
	 * Edges are derived from mViewPortCenter and the zoom in setViewPortCenter; they stay 0 until
	 * the view has a size.
	 */
	private long mViewPortLeft, mViewPortRight;
	private long mViewPortCenter;

	/**
	 * Last touch x, reset on each move so every drag step scrolls only by its own delta.
	 */
	private float mStartScrollX;

	private static class GraphZoom
	{
		long mMlsPerGrid;
		/**
		 * At 200 px per 100 dp, the one-hour zoom gives 3,600,000 / 200 = 18,000 ms per pixel.
		 */
		float mMlsPerPixel;

		public GraphZoom(long mlsPerGrid, float mlsPerPixel)
		{
			mMlsPerGrid = mlsPerGrid;
			mMlsPerPixel = mlsPerPixel;
		}
	}

	private GraphZoom[] mZooms;
	private int mCurZoom;

	/** Constructors **/
	@SuppressLint("NewApi")
	public BatteryGraph(Context context, AttributeSet attrs)
	{
		// Software layer is requested on API 11 and later.
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Paint optimize
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);

		// Setup zoom levels. 1, 2, 3, 4, 6, 8, 12, 24 hours per 100dp
		float grid_cell_width_px = Tools.dpToPx(100f);
		// Zoom index 0 is the most detailed; zoomIn moves toward it and zoomOut toward the 24-hour
		// entry.
		mZooms = new GraphZoom[] { new GraphZoom(HOUR, HOUR / grid_cell_width_px), new GraphZoom(HOUR * 2, HOUR * 2 / grid_cell_width_px), new GraphZoom(HOUR * 3, HOUR * 3 / grid_cell_width_px), new GraphZoom(HOUR * 4, HOUR * 4 / grid_cell_width_px), new GraphZoom(HOUR * 6, HOUR * 6 / grid_cell_width_px), new GraphZoom(HOUR * 8, HOUR * 8 / grid_cell_width_px), new GraphZoom(HOUR * 12, HOUR * 12
				/ grid_cell_width_px), new GraphZoom(HOUR * 24, HOUR * 24 / grid_cell_width_px) };
		mCurZoom = 0;

		// Zero marks an unset center; onSizeChanged replaces it with a default based on the
		// current time.
		mViewPortCenter = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public BatteryGraph(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Calc grid layout
		mDrawGraphRect = new RectF(0, Tools.spToPx(10), w, h - Tools.spToPx(50));
		// Left 50 sp of the graph area is kept free for the value captions, so grid lines start
		// after it.
		mDrawGridPaddingLeft = Tools.spToPx(50);
		mChargeLevelTextX = Tools.spToPx(25);
		mTimeTextY = mDrawGraphRect.bottom + Tools.spToPx(20);
		mDateTextY = mDrawGraphRect.bottom + Tools.spToPx(40);

		// Update gradients, indexed by [mode][plugged]
		mFillGradients = new LinearGradient[][] { { createGradient(mDrawGraphRect, getGradientColors(MODE_CHARGE_LEVEL, 0)), createGradient(mDrawGraphRect, getGradientColors(MODE_CHARGE_LEVEL, 1)),
				createGradient(mDrawGraphRect, getGradientColors(MODE_CHARGE_LEVEL, 2)) },

				{ createGradient(mDrawGraphRect, getGradientColors(MODE_VOLTAGE, 0)), createGradient(mDrawGraphRect, getGradientColors(MODE_VOLTAGE, 1)),
						createGradient(mDrawGraphRect, getGradientColors(MODE_VOLTAGE, 2)) },

				{ createGradient(mDrawGraphRect, getGradientColors(MODE_TEMPERATURE, 0)), createGradient(mDrawGraphRect, getGradientColors(MODE_TEMPERATURE, 1)), createGradient(mDrawGraphRect, getGradientColors(MODE_TEMPERATURE, 2)) } };

		// Default window puts now a quarter of the width left of the right edge: at 1000 px and
		// 18,000 ms/px the window is 5 h, the center is now minus 1.25 h, and the right edge is
		// now plus 1.25 h.
		if (mViewPortCenter == 0)
		{
			long viewPortWidth = (long) (mDrawGraphRect.width() * getZoomMlsPerPixel());
			mViewPortCenter = System.currentTimeMillis() - 25 * viewPortWidth / 100;
		}

		// Called even when the center was set earlier, because edges can only be computed once
		// mDrawGraphRect exists.
		setViewPortCenter(mViewPortCenter);
	}

	private void scrollViewPort(long scroll)
	{
		long newCenter = mViewPortCenter + scroll;

		// Center may go at most 30% of the window width past the cached data ends; for a 5 h
		// window that is 1.5 h, so some data always stays in view.
		long perc30 = (mViewPortRight - mViewPortLeft) * 30 / 100;
		if (mMemoryCache != null && newCenter + perc30 < mMemoryCache.getAbsoluteDataLeft())
			newCenter = mMemoryCache.getAbsoluteDataLeft() - perc30;
		if (mMemoryCache != null && newCenter - perc30 > mMemoryCache.getAbsoluteDataRight())
			newCenter = mMemoryCache.getAbsoluteDataRight() + perc30;

		setViewPortCenter(newCenter);
	}

	private void setViewPortCenter(long center)
	{
		mViewPortCenter = center;
		if (mDrawGraphRect != null)
		{
			// Half the window in milliseconds; a 1000 px graph at 18,000 ms/px gives 9,000,000 ms
			// on each side.
			long half = (long) (mDrawGraphRect.width() / 2f * getZoomMlsPerPixel());
			mViewPortLeft = center - half;
			mViewPortRight = center + half;

			invalidate();
		}
	}

	public long getViewportCenter()
	{
		return mViewPortCenter;
	}

	private void checkMemCache()
	{
		// Reload happens only when the window leaves the cached partial range, or after
		// dropCacheAndInvalidate cleared it.
		if (mMemoryCache == null || mViewPortLeft < mMemoryCache.getPartialDataLeft() || mViewPortRight > mMemoryCache.getPartialDataRight())
		{
			// Three days of margin on both sides let the user scroll a while before another load
			// is needed.
			mMemoryCache = BatteryUsageManager.getInstance(getContext()).getDataForPeriod(mViewPortLeft - DAY * 3, mViewPortRight + DAY * 3);

			// Listener is told when the whole stored history spans under 30 minutes.
			if (mMemoryCache.getAbsoluteDataRight() - mMemoryCache.getAbsoluteDataLeft() < HOUR / 2 && mCallbackListener != null)
			{
				mCallbackListener.onNotEnoughData();
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		// Must run first: drawGraph reads mMemoryCache without a null check.
		checkMemCache();

		drawGraph(canvas, mMode);
		drawTimeGrid(canvas);
		drawDates(canvas);
		drawValuesGrid(canvas, mMode);
		if (mPickerVisible)
		{
			drawPicker(canvas);
		}
	}

	private void drawTimeGrid(Canvas canvas)
	{
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(0);

		// Read time point
		Calendar firstGridLine = new GregorianCalendar();
		// Starts one grid step past the right edge so the rightmost partly visible caption is
		// still drawn.
		firstGridLine.setTimeInMillis(mViewPortRight + getZoomMlsPerGrid());
		firstGridLine.set(Calendar.MILLISECOND, 0);
		firstGridLine.set(Calendar.SECOND, 0);
		firstGridLine.set(Calendar.MINUTE, 0);

		// Calculate nearest time
		int h = firstGridLine.get(Calendar.HOUR_OF_DAY);
		int hour_num = (int) (getZoomMlsPerGrid() / HOUR);
		// Rounds the hour down to a multiple of the zoom's hours; at a 3 h grid, 17:42 becomes
		// 17:00 and then 15:00.
		int h_rounded = h / hour_num * hour_num;
		firstGridLine.set(Calendar.HOUR_OF_DAY, h_rounded);

		// Draw time grid
		long gridTime = firstGridLine.getTimeInMillis();

		// Walks leftward one grid step at a time until one step beyond the left edge.
		while (gridTime >= mViewPortLeft - getZoomMlsPerGrid())
		{
			float x = getXForTime(gridTime);

			// Out of range control
			if (x >= (mDrawGraphRect.left + mDrawGridPaddingLeft) && x < mDrawGraphRect.right)
			{

				// Draw line
				mPaint.setAlpha(128);
				canvas.drawLine(x, mDrawGraphRect.top, x, mDrawGraphRect.bottom, mPaint);
			}

			// Draw caption
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(Tools.spToPx(13));
			mPaint.setAlpha(255);

			// Caption pattern follows the device's 24-hour setting.
			SimpleDateFormat sdf = new SimpleDateFormat((Tools.is24HourFormat() ? SDF_FORMAT_24H : SDF_FORMAT_AM_PM));
			String time_str = sdf.format(new Date(gridTime));

			canvas.drawText(time_str, x, mTimeTextY, mPaint);

			gridTime -= getZoomMlsPerGrid();
		}
	}

	private void drawDates(Canvas canvas)
	{
		mPaint.setColor(Color.GRAY);
		mPaint.setAlpha(255);

		// Date pointer
		if (mViewPortRight - mViewPortLeft > 24 * HOUR)
		{
			// Long viewport - multiple dates

			// Read time point
			Calendar firstDay = new GregorianCalendar();
			firstDay.setTimeInMillis(Tools.getDateOnly(mViewPortLeft));
			// Labels are anchored 12 hours after each Tools.getDateOnly point, starting one day
			// before the left edge so a partly visible first day is labelled too.
			firstDay.add(Calendar.HOUR_OF_DAY, 12);
			firstDay.add(Calendar.DAY_OF_MONTH, -1);

			// Draw date pointers
			while (true)
			{
				// Getting date name
				DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
				String date_text = df.format(firstDay.getTime());

				// Use the short date if the full one is too wide for a day
				float width = mPaint.measureText(date_text);
				// 24 * DAY / 24 is one day; dividing by ms per pixel gives a day's width in
				// pixels, and a full date wider than 90% of it is replaced by the short form.
				if (width > 24 * DAY / 24 / getZoomMlsPerPixel() * 0.9f)
				{
					df = DateFormat.getDateInstance(DateFormat.SHORT);
					date_text = df.format(firstDay.getTime());
				}

				// Calc draw pos
				float x = getXForTime(firstDay.getTimeInMillis());

				// Draw
				canvas.drawText(date_text, x, mDateTextY, mPaint);
				firstDay.add(Calendar.DAY_OF_MONTH, 1);

				// Stops once the anchor is more than 12 hours past the right edge.
				if (firstDay.getTimeInMillis() > mViewPortRight + 12 * HOUR)
					break;
			}
		} else
		{
			// Short viewport - two dates

			Calendar day1 = new GregorianCalendar();
			day1.setTimeInMillis(Tools.getDateOnly(mViewPortLeft));

			Calendar day2 = new GregorianCalendar();
			day2.setTimeInMillis(Tools.getDateOnly(mViewPortRight));

			// Getting date name
			DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
			String date_text_1 = df.format(day1.getTime());
			String date_text_2 = df.format(day2.getTime());

			// Text width
			float text_width_1 = mPaint.measureText(date_text_1);
			float text_width_2 = mPaint.measureText(date_text_2);

			// Calculate draw pos
			float textPosScreenCenter = mDrawGraphRect.centerX();
			float padding = Tools.spToPx(50);
			// Each label may sit anywhere between its day's left bound and right bound, each kept
			// a padding and half the text width inside the day.
			float textPosDay1Left = getXForTime(day1.getTimeInMillis()) + padding + text_width_1 / 2f;
			float textPosDay1Right = getXForTime(day1.getTimeInMillis() + DAY) - padding - text_width_1 / 2f;
			float textPosDay2Left = getXForTime(day2.getTimeInMillis()) + padding + text_width_2 / 2f;
			float textPosDay2Right = getXForTime(day2.getTimeInMillis() + DAY) - padding - text_width_2 / 2f;

			// Label goes as near the screen center as its day allows: at the left bound if that is
			// right of center, at the right bound if that is left of center, else at the center;
			// when both edges fall on the same day the same text is placed twice at one spot.
			if (textPosDay1Left > textPosScreenCenter)
			{
				canvas.drawText(date_text_1, textPosDay1Left, mDateTextY, mPaint);
			} else
			{
				if (textPosDay1Right < textPosScreenCenter)
				{
					canvas.drawText(date_text_1, textPosDay1Right, mDateTextY, mPaint);
				} else
				{
					canvas.drawText(date_text_1, textPosScreenCenter, mDateTextY, mPaint);
				}
			}
			if (textPosDay2Left > textPosScreenCenter)
			{
				canvas.drawText(date_text_2, textPosDay2Left, mDateTextY, mPaint);
			} else
			{
				if (textPosDay2Right < textPosScreenCenter)
				{
					canvas.drawText(date_text_2, textPosDay2Right, mDateTextY, mPaint);
				} else
				{
					canvas.drawText(date_text_2, textPosScreenCenter, mDateTextY, mPaint);
				}
			}
		}
	}

	private void drawValuesGrid(Canvas canvas, int mode)
	{
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Tools.spToPx(13));

		float[] mode_settings = GRID_SETTINGS[mode];

		float min = mode_settings[0];
		float max = mode_settings[1];
		float step = mode_settings[2];

		// Walks from max down to min; the 0.0001 slack keeps the bottom line when float
		// subtraction leaves i just below min, so 1.0 to 0.0 by 0.1 draws 11 lines.
		for (float i = max; i >= min - 0.0001f; i -= step)
		{
			float y = getYForValue(i, mode);
			mPaint.setAlpha(128);
			canvas.drawLine(mDrawGraphRect.left + mDrawGridPaddingLeft, y, mDrawGraphRect.right, y, mPaint);

			mPaint.setAlpha(255);
			// Caption is centered on mChargeLevelTextX inside the left padding and nudged 4 sp
			// down to sit on its line.
			canvas.drawText(getGridText(i, mode), mChargeLevelTextX, y + Tools.spToPx(4), mPaint);
		}
	}

	private String getGridText(float value, int mode)
	{
		String s;
		switch (mode)
		{
			case MODE_CHARGE_LEVEL:
			{
				// 0.7 gives round(70.0) = 70, shown as "70 %".
				s = ((int) ((float) Math.round(value * 100f))) + " %";
				break;
			}
			case MODE_VOLTAGE:
			{
				// Keeps two decimals: 3.75 stays 3.75.
				s = (float) Math.round(value * 100f) / 100f + " " + getContext().getString(R.string.volt_short);
				break;
			}
			case MODE_TEMPERATURE:
			{
				float deg_val;
				String deg_unit;
				// 1 selects Fahrenheit
				if (Settings.getTemperatureUnit(getContext()) == 1)
				{
					deg_val = TemperatureUnits.celsiusToFahrenheit(value);
					deg_unit = "\u2109";
				} else
				{
					deg_val = value;
					deg_unit = "\u2103";
				}
				s = Math.round(deg_val) + " " + deg_unit;
				break;
			}
			default:
			{
				s = "";
				break;
			}
		}

		return s;
	}

	private void drawGraph(Canvas canvas, int mode)
	{
		// Data lists are drawn first so the no-data bars sit on top of them.
		List<List<BatteryUsageRecord>> data_segments = mMemoryCache.getDatas();
		List<PartialBatteryUsageData.LongInterval> no_data_segments = mMemoryCache.getNoDatas();

		for (List<BatteryUsageRecord> segment : data_segments)
		{
			drawDataSegment(canvas, segment, mode);
		}

		for (PartialBatteryUsageData.LongInterval segment : no_data_segments)
		{
			drawNoDataBar(canvas, segment);
		}
	}

	private void drawDataSegment(Canvas canvas, List<BatteryUsageRecord> segment, int mode)
	{
		List<BatteryUsageRecord> draw = new ArrayList<BatteryUsageRecord>(200);

		// Prepare data
		for (int i = 0; i < segment.size(); i++)
		{
			// Keeps the record just before the first visible one and stops after the first past
			// the right edge, so the line runs off both edges; timestamps 10..50 with edges 25 and
			// 35 give [20, 30, 40].
			if (segment.get(i).mTimeStamp > mViewPortLeft)
			{
				if (draw.isEmpty() && i > 0)
				{
					draw.add(segment.get(i - 1));
				}
				draw.add(segment.get(i));

				if (segment.get(i).mTimeStamp > mViewPortRight)
					break;
			}
		}

		Path path_fill = new Path();
		Path path_top = new Path();
		Shader gradient = null;

		for (int i = 0; i < draw.size(); i++)
		{
			BatteryUsageRecord cur = draw.get(i);
			boolean firstLine = i == 0;

			// Clamped to the bottom so values under the grid minimum never drop below the axis.
			float y_safe = Math.min(getYForValue(cur, mode), mDrawGraphRect.bottom);
			if (firstLine)
			{
				// Fill outline starts on the baseline, runs along the points and returns to the
				// baseline at the last point, closing the area under the curve.
				path_fill.moveTo(getXForTime(cur.mTimeStamp), mDrawGraphRect.bottom);
				path_top.moveTo(getXForTime(cur.mTimeStamp), y_safe);

				// Only the first record's plug state picks the fill gradient for the whole
				// segment.
				if (cur.mPlugged >= 0 && cur.mPlugged < mFillGradients.length)
				{
					gradient = mFillGradients[mode][cur.mPlugged];
				}

			} else
			{
				path_top.lineTo(getXForTime(cur.mTimeStamp), y_safe);
			}
			path_fill.lineTo(getXForTime(cur.mTimeStamp), y_safe);

			if (i == draw.size() - 1)
			{
				path_fill.lineTo(getXForTime(cur.mTimeStamp), mDrawGraphRect.bottom);
			}
		}

		// Fill
		mPaint.setShader(gradient);
		mPaint.setAlpha(255);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path_fill, mPaint);

		// Top stroke
		mPaint.setShader(null);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(150);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		canvas.drawPath(path_top, mPaint);
	}

	/**
	 * Draws a hatched bar over a period without data
	 */
	private void drawNoDataBar(Canvas canvas, PartialBatteryUsageData.LongInterval interval)
	{
		// Intervals that do not overlap the window are skipped.
		if (interval.start < mViewPortRight && interval.end > mViewPortLeft)
		{
			float bottom = mDrawGraphRect.bottom;
			// Bar is a band 20 dp high on the graph's baseline.
			float top = bottom - Tools.dpToPx(20);

			float left = getXForTime(interval.start);
			float right = getXForTime(interval.end);

			RectF rectF = new RectF(left, top, right, bottom);
			float height = bottom - top;

			mPaint.setColor(Color.GRAY);

			canvas.save();
			canvas.clipRect(rectF);

			// Stripes are parallelograms one bar height wide, spaced two heights apart; starting
			// one height left of the bar covers its left corner, and the clip trims the overhang.
			for (float i = left - height; i < right; i += height * 2f)
			{
				Path path = new Path();
				path.moveTo(i, bottom);
				path.lineTo(i + height, top);
				path.lineTo(i + 2f * height, top);
				path.lineTo(i + height, bottom);

				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, mPaint);
			}
			canvas.restore();

			// Outline is drawn after restore so it is not cut by the clip.
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rectF, mPaint);
		}
	}

	private void drawPicker(Canvas canvas)
	{

	}

	private float getXForTime(long time)
	{
		// Right edge is mViewPortRight; a time one hour before it at 18,000 ms/px lands 200 px
		// left of the right edge, and times outside the window fall off the graph.
		return mDrawGraphRect.right - (mViewPortRight - time) / getZoomMlsPerPixel();
	}

	/**
	 * Maps a value onto the graph height using the grid range of the given mode
	 */
	private float getYForValue(float val, int mode)
	{
		float[] mode_settings = GRID_SETTINGS[mode];

		float min = mode_settings[0];
		float max = mode_settings[1];

		// Fraction of the mode's range; 45 degrees on the 10 to 80 scale gives 0.5, the vertical
		// middle, and values outside the range map outside the rectangle.
		float y = (val - min) / (max - min);

		return mDrawGraphRect.bottom - mDrawGraphRect.height() * y;
	}

	private float getYForValue(BatteryUsageRecord record, int mode)
	{
		// Unknown modes return 0, the top of the view.
		float result = 0;

		switch (mode)
		{
			case MODE_CHARGE_LEVEL:
			{
				result = getYForValue(record.mChargeValue, mode);
				break;
			}
			case MODE_VOLTAGE:
			{
				result = getYForValue(record.mVoltage, mode);
				break;
			}
			case MODE_TEMPERATURE:
			{
				result = getYForValue(record.mTemperature, mode);
				break;
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				mStartScrollX = event.getX();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Dragging right gives a positive offset and a negative scroll, moving the window
				// toward earlier times.
				float offset = (event.getX() - mStartScrollX);
				scrollViewPort((long) (-offset * getZoomMlsPerPixel()));
				mStartScrollX = event.getX();

				break;
			}
		}

		// Returning true for every event keeps the move events coming after ACTION_DOWN.
		return true;
	}

	private long getZoomMlsPerGrid()
	{
		// Falls back to 1 ms for an out-of-range index.
		return mCurZoom >= 0 && mCurZoom < mZooms.length ? mZooms[mCurZoom].mMlsPerGrid : 1;
	}

	private float getZoomMlsPerPixel()
	{
		return mCurZoom >= 0 && mCurZoom < mZooms.length ? mZooms[mCurZoom].mMlsPerPixel : 1;
	}

	public boolean zoomIn()
	{
		boolean changed;
		if (mCurZoom > 0)
		{
			mCurZoom--;
			// Center is kept so zooming stays around the same moment; the edges are recomputed for
			// the new scale.
			setViewPortCenter(mViewPortCenter);
			changed = true;
		} else
		{
			changed = false;
		}

		// False means the most detailed zoom was already active.
		return changed;
	}

	public boolean zoomOut()
	{
		boolean changed;
		if (mCurZoom < mZooms.length - 1)
		{
			mCurZoom++;
			setViewPortCenter(mViewPortCenter);
			changed = true;
		} else
		{
			changed = false;
		}

		return changed;
	}

	public int getZoom()
	{
		return mCurZoom;
	}

	public void setZoom(int zoom)
	{
		if (zoom >= 0 && zoom < mZooms.length)
		{
			mCurZoom = zoom;
			setViewPortCenter(mViewPortCenter);
		}
	}

	public void setMinimalZoom()
	{
		setZoom(mZooms.length - 1);
	}

	/**
	 * An invalid zoom leaves both zoom and center unchanged.
	 */
	public void setZoomAndViewPortCenter(int zoom, long viewPortCenter)
	{
		if (zoom >= 0 && zoom < mZooms.length)
		{
			mCurZoom = zoom;
			setViewPortCenter(viewPortCenter);
		}
	}

	public void setCallbackListener(BatteryGraphCallbackListener listener)
	{
		mCallbackListener = listener;
	}

	public interface BatteryGraphCallbackListener
	{
		public void onNotEnoughData();

		public void onModeChanged(int prev_mode, int next_mode);
	}

	public void dropCacheAndInvalidate()
	{
		// Null forces checkMemCache to load fresh data on the next draw.
		mMemoryCache = null;
		invalidate();
	}

	public static int[] getGradientColors(int mode, int plugged)
	{
		switch (mode)
		{
			case MODE_CHARGE_LEVEL:
			{
				switch (plugged)
				{
					case 0:
						return GRADIENT_PERCENT_UNPLUGGED;
					case 1:
						return GRADIENT_PERCENT_PLUGGED_AC;
					case 2:
						return GRADIENT_PERCENT_PLUGGED_USB;
					default:
						return null;
				}
			}

			case MODE_VOLTAGE:
				switch (plugged)
				{
					case 0:
						return GRADIENT_VOLTAGE_UNPLUGGED;
					case 1:
						return GRADIENT_VOLTAGE_PLUGGED_AC;
					case 2:
						return GRADIENT_VOLTAGE_PLUGGED_USB;
					default:
						return null;
				}

			case MODE_TEMPERATURE:
				switch (plugged)
				{
					case 0:
						return GRADIENT_TEMP_UNPLUGGED;
					case 1:
						return GRADIENT_TEMP_PLUGGED_AC;
					case 2:
						return GRADIENT_TEMP_PLUGGED_USB;
					default:
						return null;
				}

			default:
				return null;
		}
	}

	public static LinearGradient createGradient(RectF rect, int[] colors)
	{
		// Vertical gradient from the rectangle's top to its bottom; null positions spread the
		// colors evenly.
		return new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, colors, null, Shader.TileMode.MIRROR);
	}

	public void nextMode()
	{
		int pos = -1;

		for (int i = 0; i < LIST_MODES.length; i++)
		{
			if (mMode == LIST_MODES[i])
			{
				pos = i;
				break;
			}
		}

		// A mode not in the list leaves pos at -1, which becomes 0; the last mode wraps to the
		// first.
		if (pos < LIST_MODES.length - 1)
			pos++;
		else
			pos = 0;

		setMode(LIST_MODES[pos]);
	}

	public void setMode(int mode)
	{
		mMode = mode;

		// Next mode
		int pos = -1, next;
		for (int i = 0; i < LIST_MODES.length; i++)
		{
			if (mMode == LIST_MODES[i])
			{
				pos = i;
				break;
			}
		}

		if (pos < LIST_MODES.length - 1)
			next = pos + 1;
		else
			next = 0;

		// Reports the new mode and the one a later nextMode call would select.
		if (mCallbackListener != null) mCallbackListener.onModeChanged(mMode, LIST_MODES[next]);

		if (mode == MODE_VOLTAGE)
		{
			float min = BatteryUsageManager.getInstance(getContext()).getMinVoltage();
			float max = BatteryUsageManager.getInstance(getContext()).getMaxVoltage();

			// Round min down and max up to a quarter volt
			min = (float) Math.floor(min * 4f) / 4f;
			max = (float) Math.ceil(max * 4f) / 4f;

			// Equal or inverted bounds, such as no voltage history, fall back to the default
			// range.
			if (max <= min)
			{
				min = VOLTAGE_MIN_DEFAULT;
				max = VOLTAGE_MAX_DEFAULT;
			}

			float step = (max - min) / 6f;
			step = (float) Math.round(step * 4f) / 4f;
			// A zero step would never end the grid loop
			if (step < 0.25f)
			{
				step = 0.25f;
			}

			GRID_SETTINGS[1][0] = min;
			GRID_SETTINGS[1][1] = max;
			GRID_SETTINGS[1][2] = step;
		}

		invalidate();
	}

	public int getMode()
	{
		return mMode;
	}
}
