/*
 * Draws a battery whose fill height, tint, percentage text and charging icon follow values pushed
 * in through setters, plus bubbles rising through the fill. The battery picture is rendered once
 * into an off-screen bitmap and reused until a setter, a resize or setEnabled discards it.
 * calculateSizes must run, through onSizeChanged, before drawing, since every rect comes from it.
 * A worker thread moves the bubbles every 30 ms, and a Handler on the view's constructing thread
 * prunes them, starts new waves and invalidates. Synchronized methods guard the bubble list
 * between the two threads.
 */
package ch.garmevio.battery.core.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.tools.ColorFilters;
import ch.garmevio.common.tools.Tools;

import app.geometry.Palette;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class BatteryView extends View {
  /**
   * Message codes sent by BubbleThread to ThreadHandler; each one is handled on the handler's
   * thread.
   */
  private static final int MSG_REMOVE_BUBBLES = 0;
  private static final int MSG_INVALIDATE = 1;
  private static final int MSG_THREAD_ENDED = 2;

  private Bitmap mBatteryBack;
  private Bitmap mBatteryFillBottom;
  private Bitmap mBatteryFillMiddle;
  private Bitmap mBatteryFillTop;
  private Bitmap mBatteryOver;
  private Bitmap mBitmapCharging;
  private Bitmap mBitmapBubble;
  private Paint mPaint;
  private Rect mBatteryBackRect;
  private Rect mBatteryOverRect;
  private Rect mBatteryFillBottomRect;
  /**
   * Where the fill's top cap sits at full charge; with _Lowest, its place at zero, it bounds the
   * cap's travel, which the level scales linearly.
   */
  private Rect mBatteryFillTopRect_Highest;
  private Rect mBatteryFillTopRect_Lowest;
  private Rect mBubblesRect;
  private Rect mReflectionShaderRect;
  private Rect mBitmapChargingRect;
  private float mTextSize;
  private float mTextX, mTextY;
  private int mBubbleBaseSize;
  private int mBubblesRectVerticalAmplitude;
  /**
   * Floor for the fill's top edge: renderBatteryToBitmap lifts the cap so its top lands one pixel
   * above this line when a low level would put it lower.
   */
  private int rectTop_topStop;
  /**
   * Fill level, kept within MIN..MAX by setValue.
   */
  private float mValue;
  private boolean mShowPercents = true;
  private String mText = "";
  /**
   * 0 means unplugged; any other value shows the charging icon and selects the longer idle
   * timeout.
   */
  private int mDevicePlugged;
  private boolean mCutBottomReflection;
  private boolean mCustomColor;
  private int mCustomColorValue;
  private Palette mCustomColorScheme;
  private OnChangeListener mOnChangeListener;
  private boolean mChangeByHand;
  /**
   * Used by the worker thread (moveAll) and the handler thread (add, remove, draw); each access
   * goes through a method synchronized on this view.
   */
  private List<Bubble> mBubbleList = new Vector<BatteryView.Bubble>();
  private Random mRandom = new Random();
  private static final float MIN = 0f;
  private static final float MAX = 1f;
  private static final boolean FILL_PROPORTIONALLY = true;
  private BubbleThread mBubbleThreadInstance;
  /**
   * Cached rendering of the static battery at mBatteryBackRect's size; null means it is rendered
   * again on the next draw.
   */
  private Bitmap mDrawBatteryBuffer;
  /**
   * Built during construction, so its messages run on the looper of the thread that creates the
   * view; invalidate and the worker's list changes are carried out there.
   */
  private Handler mHandler = new ThreadHandler(this);
  /**
   * Idle times of 1 and 3 minutes after which, once no bubble is left, the worker is stopped; the
   * plugged one applies while mDevicePlugged is nonzero.
   */
  private static final long STOP_BUBBLE_THREAD_TIMEOUT_UNPLUGGED = 1 * 60 * 1000;
  private static final long STOP_BUBBLE_THREAD_TIMEOUT_PLUGGED = 3 * 60 * 1000;
  /**
   * Time of the last notifyAboutUserAction call, compared against the timeouts above.
   */
  private long mLastUserAction;
  private boolean mBubblesEnabled;

  public BatteryView(Context context) {
    this(context, null);
  }

  @TargetApi(11)
  public BatteryView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setFocusable(true);
    setFocusableInTouchMode(true);

    mPaint = new Paint();
    mPaint.setFilterBitmap(true);
    mPaint.setAntiAlias(true);

    final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BatteryView);
    // Styleable index 0 selects the bitmap set: 1 picks the small set, and any other value picks
    // the normal set.
    int size = a.getInt(0, 0);

    switch (size) {
    case 1:
      loadSmallBitmaps(context);
      break;

    default:
      try {
        loadNormalBitmaps(context);
      }
      catch (Throwable e) { // fall back to the small bitmaps if the normal ones can't be loaded
        // The fallback catches any Throwable, errors included; references to a partly decoded
        // normal set are dropped before the small set is decoded.
        mBatteryBack = null;
        mBatteryFillBottom = null;
        mBatteryFillMiddle = null;
        mBatteryFillTop = null;
        mBatteryOver = null;
        loadSmallBitmaps(context);
      }
      break;
    }

    // Styleable index 1 turns on the faded bottom reflection, laid out in calculateSizes and
    // applied in renderBatteryToBitmap.
    mCutBottomReflection = a.getBoolean(1, false);
    a.recycle();

    mBitmapCharging = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charging);
    mBitmapBubble = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_for_battery);

    // bubbles
    notifyAboutUserAction();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // turn off hardware acceleration
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  private void loadNormalBitmaps(Context ctx) {
    mBatteryBack = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.battery_back);
    mBatteryFillBottom = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.battery_fill_bottom);
    mBatteryFillMiddle = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.battery_fill_middle);
    mBatteryFillTop = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.battery_fill_top);
    mBatteryOver = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.battery_over);
  }

  private void loadSmallBitmaps(Context ctx) {
    mBatteryBack = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_battery_back);
    mBatteryFillBottom = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_battery_fill_bottom);
    mBatteryFillMiddle = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_battery_fill_middle);
    mBatteryFillTop = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_battery_fill_top);
    mBatteryOver = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_battery_over);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    calculateSizes(w, h);
  }

  /**
   * Derives every drawing rect from the view size and the back bitmap's aspect ratio, centring the
   * battery in the view. Fill, text, icon and bubble positions are fixed fractions of the back
   * rect's height, written over 749. The cached rendering is discarded because its size may
   * change.
   */
  private void calculateSizes(int width, int height) {
    mDrawBatteryBuffer = null;

    int image_width = mBatteryBack.getWidth();
    int image_height = mBatteryBack.getHeight();
    float view_aspect = (float) width / height;
    float image_aspect = (float) image_width / image_height;
    Rect visible_rect;
    if (view_aspect > image_aspect) { // fit battery to the height
      // When cutting, the battery is laid out for a height 750/540 times taller, so its lower part
      // runs past the view. For example, a 400x300 view with image aspect 0.5 gives height 416,
      // width 208 and left edge 96.
      if (mCutBottomReflection)
        height = height * 750 / 540;

      image_width = Math.round(height * image_aspect);
      visible_rect = new Rect((width - image_width) / 2, 0, (width + image_width) / 2, height);
      if (mCutBottomReflection) {
        // Fade band in view coordinates: with height 416 it runs from 288 to 299, ending about
        // where the original 300-pixel view ends.
        int top = visible_rect.top + visible_rect.height() * 520 / 750;
        int bottom = visible_rect.top + visible_rect.height() * 540 / 750;
        mReflectionShaderRect = new Rect(visible_rect.left, top, visible_rect.right, bottom);
      }
      else
        mReflectionShaderRect = null;
    }
    else { // fit battery to the width
      // Fitting to the width never fades a reflection, even when cutting was requested.
      image_height = Math.round(width / image_aspect);
      visible_rect = new Rect(0, (height - image_height) / 2, width, (height + image_height) / 2);
      mReflectionShaderRect = null;
    }

    mBatteryBackRect = new Rect(visible_rect);
    // The overlay keeps the back's width but takes the over bitmap's own height ratio, so it may
    // cover only the upper part.
    mBatteryOverRect = new Rect(mBatteryBackRect.left, mBatteryBackRect.top, mBatteryBackRect.right,
        mBatteryBackRect.top + mBatteryBackRect.height() * mBatteryOver.getHeight() / mBatteryBack.getHeight());
    // The fill width follows the bitmaps' width ratio, and gap centres it inside the back rect.
    int bottom_width = mBatteryBackRect.width() * mBatteryFillBottom.getWidth() / mBatteryBack.getWidth();
    int gap = (mBatteryBackRect.width() - bottom_width) / 2;
    mBatteryFillBottomRect = new Rect();
    mBatteryFillBottomRect.left = mBatteryBackRect.left + gap;
    mBatteryFillBottomRect.right = mBatteryBackRect.right - gap;
    // With a back rect 749 pixels high, the fill bottom spans 452..655. The top cap spans 452..520
    // at zero and 10..78 at full, a travel of 442 pixels.
    mBatteryFillBottomRect.top = mBatteryBackRect.top + mBatteryBackRect.height() * 452 / 749;
    mBatteryFillBottomRect.bottom = mBatteryBackRect.top + mBatteryBackRect.height() * 655 / 749;
    mBatteryFillTopRect_Highest = new Rect();
    mBatteryFillTopRect_Highest.left = mBatteryBackRect.left + gap;
    mBatteryFillTopRect_Highest.right = mBatteryBackRect.right - gap;
    mBatteryFillTopRect_Highest.top = mBatteryBackRect.top + mBatteryBackRect.height() * 10 / 749;
    mBatteryFillTopRect_Highest.bottom = mBatteryBackRect.top + mBatteryBackRect.height() * 78 / 749;
    mBatteryFillTopRect_Lowest = new Rect();
    mBatteryFillTopRect_Lowest.left = mBatteryBackRect.left + gap;
    mBatteryFillTopRect_Lowest.right = mBatteryBackRect.right - gap;
    mBatteryFillTopRect_Lowest.top = mBatteryBackRect.top + mBatteryBackRect.height() * 452 / 749;
    mBatteryFillTopRect_Lowest.bottom = mBatteryBackRect.top + mBatteryBackRect.height() * 520 / 749;
    // On the same scale the floor line is at 384.
    rectTop_topStop = mBatteryBackRect.top + mBatteryBackRect.height() * 384 / 749;
    mTextSize = (float) mBatteryBackRect.width() / 7.5f;
    // Text is one 7.5th of the battery width, but never smaller than 15 dp.
    if (Tools.pxToDp(mTextSize) < 15) {
      float size_dp = 15;
      mTextSize = Tools.dpToPx(size_dp);
    }
    mTextX = mBatteryBackRect.exactCenterX();
    mTextY = mBatteryBackRect.top + mBatteryBackRect.height() * 0.43f;

    // Bitmap charging
    int charging_w = Math.round((float) mBatteryBackRect.width() / 5.6f);
    // The charging icon is 1/5.6 of the battery width and keeps its own aspect ratio. It is
    // centred across the battery, with its top at 48% of the height.
    int charging_h = charging_w * mBitmapCharging.getHeight() / mBitmapCharging.getWidth();
    int charging_left = mBatteryBackRect.left + (mBatteryBackRect.width() - charging_w) / 2;
    int charging_top = mBatteryBackRect.top + Math.round(mBatteryBackRect.height() * 0.48f);
    mBitmapChargingRect = new Rect(charging_left, charging_top, charging_left + charging_w, charging_top + charging_h);

    // Bubble
    mBubblesRect = new Rect();
    // The bubble area is the fill bottom narrowed by 3% of its width on each side. Its top is
    // overwritten by drawBubbles on every draw with the fill surface.
    mBubblesRect.left = mBatteryFillBottomRect.left + (int) ((float) mBatteryFillBottomRect.width() * 0.03);
    mBubblesRect.right = mBatteryFillBottomRect.right - (int) ((float) mBatteryFillBottomRect.width() * 0.03);
    mBubblesRect.top = 0;
    mBubblesRect.bottom = mBatteryBackRect.top + mBatteryBackRect.height() * 485 / 749;
    // Bubble starts may shift up or down by half the cap's height; the base size is a twentieth of
    // the battery width.
    mBubblesRectVerticalAmplitude = mBatteryFillTopRect_Lowest.height() / 2;
    mBubbleBaseSize = mBatteryBackRect.width() / 20;
  }

  /**
   * The disabled look draws the fill untinted, so the cached rendering must be rebuilt.
   */
  @Override
  public void setEnabled(boolean state) {
    mDrawBatteryBuffer = null;
    super.setEnabled(state);
  }

  /**
   * A set Palette takes precedence over the single custom colour, which takes precedence over the
   * default scheme.
   */
  private int getBatteryColor(float value) {
    if (mCustomColorScheme != null)
      return mCustomColorScheme.getColor(value);
    else if (mCustomColor)
      return mCustomColorValue;
    else
      // default
      return ColorScheme.getDefault().getColor(value);
  }

  /**
   * Synchronized so the worker can't move bubbles while they are drawn. Layers go battery, text,
   * icon, then bubbles, so bubbles are painted over the rest.
   */
  @Override
  synchronized protected void onDraw(Canvas canvas) {
    drawBattery(canvas);
    drawText(canvas);
    drawCharge(canvas);
    drawBubbles(canvas);
  }

  /**
   * Renders the back, the tinted fill (bottom, stretched middle, top cap) and the overlay into a
   * bitmap the size of the back rect, then fades the reflection band. Returns null while the back
   * rect is empty.
   */
  private Bitmap renderBatteryToBitmap(int w, int h) {
    Bitmap result = null;
    if (mBatteryBackRect.width() == 0 || mBatteryBackRect.height() == 0)
      return null;
    result = Bitmap.createBitmap(mBatteryBackRect.width(), mBatteryBackRect.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    // Translating lets the view-space rects be drawn on the buffer unchanged.
    canvas.translate(-mBatteryBackRect.left, -mBatteryBackRect.top);

    canvas.drawBitmap(mBatteryBack, null, mBatteryBackRect, mPaint); // Back
    // When disabled, no filter is set and the fill bitmaps keep their own colours.
    if (isEnabled()) {
      int color = getBatteryColor(mValue);
      ColorFilter filter = ColorFilters.getColorFilter(color, true);
      mPaint.setColorFilter(filter);
    }
    canvas.drawBitmap(mBatteryFillBottom, null, mBatteryFillBottomRect, mPaint); // Fill Bottom
    Rect top_rect = new Rect(mBatteryFillTopRect_Lowest); // Fill Top
    // The cap offset scales linearly with the level: on the 749 scale, level 0.2 gives
    // round(442*0.2) = 88, moving the cap top from 452 to 364.
    int offset = Math.round((mBatteryFillTopRect_Lowest.top - mBatteryFillTopRect_Highest.top) * getValue());
    // At level 0 the top would stay at 452, below the floor at 384, so offset becomes 69 and the
    // top lands at 383. Every level below about 0.15 shows this same minimal fill.
    if (top_rect.top - offset > rectTop_topStop) { // fill reaches at least up to rectTop_topStop
      offset = top_rect.top - rectTop_topStop + 1;
    }
    top_rect.offset(0, -offset);
    canvas.drawBitmap(mBatteryFillTop, null, top_rect, mPaint);
    // The middle strip is stretched from the cap's bottom to the fill bottom's top, so the column
    // looks continuous at any level.
    Rect middle_rect = new Rect(top_rect); // Fill Middle
    middle_rect.top = top_rect.bottom;
    middle_rect.bottom = mBatteryFillBottomRect.top;
    canvas.drawBitmap(mBatteryFillMiddle, null, middle_rect, mPaint);
    // Cleared so the overlay and the later text, icon and bubbles are not tinted.
    mPaint.setColorFilter(null);
    canvas.drawBitmap(mBatteryOver, null, mBatteryOverRect, mPaint); // Battery Over

    if (mReflectionShaderRect != null) {
      // The band is converted to buffer coordinates, and one extra row is included at its bottom.
      int left = mReflectionShaderRect.left - mBatteryBackRect.left;
      int right = mReflectionShaderRect.right - mBatteryBackRect.left;
      int top = mReflectionShaderRect.top - mBatteryBackRect.top;
      int bottom = mReflectionShaderRect.bottom - mBatteryBackRect.top + 1;
      int height = bottom - top;
      for (int y = top; y < bottom; y++) {
        // The multiplier falls linearly from 255 on the band's first row toward 0 on its last.
        // Each pixel's own alpha is scaled by it, and its colour is kept.
        float alpha_f = 1f - (float) (y - top) / height;
        int alpha = (int) (alpha_f * 255);
        new String();
        for (int x = left; x < right; x++) {
          try {
            int pixel = result.getPixel(x, y);
            pixel = Color.argb(Color.alpha(pixel) * alpha / 255, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
            result.setPixel(x, y, pixel);
          }
          catch (Exception e) {
          }
        }
      }
    }
    return result;
  }

  private void drawBattery(Canvas canvas) {

    // Rebuilt lazily; changes to size, level, colour or enabled state null the buffer.
    if (mDrawBatteryBuffer == null) {
      mDrawBatteryBuffer = renderBatteryToBitmap(getWidth(), getHeight());
    }

    // Still null while the back rect is empty; the battery is then skipped for this frame and
    // rendered on a later one.
    if (mDrawBatteryBuffer != null)
      canvas.drawBitmap(mDrawBatteryBuffer, null, mBatteryBackRect, mPaint);
  }

  private void drawText(Canvas canvas) {
    // mPaint is shared, so the text settings are reapplied on each draw; mText stays empty until
    // setValue is first called.
    if (mShowPercents) {
      mPaint.setColor(0xFFFFFFFF);
      mPaint.setTextSize(mTextSize);
      mPaint.setTextAlign(Paint.Align.CENTER);
      mPaint.setFakeBoldText(true);
      canvas.drawText(mText, mTextX, mTextY, mPaint);
    }
  }

  private void drawCharge(Canvas canvas) {
    if (mDevicePlugged != 0)
      canvas.drawBitmap(mBitmapCharging, null, mBitmapChargingRect, mPaint);
  }

  private void drawBubbles(Canvas canvas) {
    // Finds the fill surface as the rendering does, but without the floor clamp. It puts
    // mBubblesRect's top at the middle of the cap, so bubble y 0 is the surface and 1 is the
    // area's bottom.
    Rect top_rect = new Rect(mBatteryFillTopRect_Lowest); // Fill Top
    int max_offset = mBatteryFillTopRect_Lowest.top - mBatteryFillTopRect_Highest.top;
    top_rect.offset(0, -Math.round(max_offset * getValue()));
    mBubblesRect.top = top_rect.bottom - top_rect.height() / 2;
    drawBubbles(canvas, mBubblesRect);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // In hand mode the finger sets the level: the fill top follows it between its lowest and
    // highest places.
    if (mChangeByHand && isEnabled() && mBatteryFillTopRect_Lowest != null) {
      // A finger at the cap's lowest top gives 0 and at its highest top gives 1; setValue clamps
      // points outside that. On the 749 scale, a touch 221 pixels above 452 gives 221/442 = 0.5.
      int range = mBatteryFillTopRect_Lowest.top - mBatteryFillTopRect_Highest.top;
      setValue((mBatteryFillTopRect_Lowest.top - ev.getY()) / range);
      // Every event is consumed, so a drag keeps updating the level.
      return true;
    }
    switch (ev.getAction()) {
    // Outside hand mode only a press adds bubbles; they are moved by the worker when it is
    // running.
    case MotionEvent.ACTION_DOWN:
      addBubbles(3);
      return true;
    }

    return false;
  }

  /**
   * Sets the battery fill level, ranged from 0.0f (fully discharged) to 1.0f (fully charged).
   * 
   * @param value
   *          float from 0.0f to 1.0f
   */
  public void setValue(float value) {
    // Fill height and colour depend on the level, so the cached rendering is discarded.
    mDrawBatteryBuffer = null;
    if (value < MIN) {
      value = MIN;
    }

    mValue = (value > MAX) ? MAX : value;

    // The text shows the rounded percent, so 0.456 gives 46%.
    mText = Math.round(mValue * 100) + "%";

    invalidate();
    // The listener hears every call, even when the clamped level is unchanged.
    if (mOnChangeListener != null)
      mOnChangeListener.onChanged(mValue);
  }

  /**
   * Called with the new level on every setValue, including those made by hand.
   */
  public interface OnChangeListener {
    void onChanged(float value);
  }

  public void setOnChangeListener(OnChangeListener listener) {
    mOnChangeListener = listener;
  }

  /**
   * When true, touching the battery sets its level instead of starting bubbles.
   */
  public void setChangeByHandMode(boolean changeByHand) {
    mChangeByHand = changeByHand;
  }

  /**
   * Renders the battery again, e.g. after the colour scheme's colours changed.
   */
  public void refresh() {
    mDrawBatteryBuffer = null;
    invalidate();
  }

  /**
   * Stops the bubble animation and drops the cached drawing; called when the view goes away.
   */
  public void release() {
    // Only the worker is stopped; bubbles already in the list are kept.
    stopBubbleThread();
    mDrawBatteryBuffer = null;
  }

  /**
   * Returns the fill level between 0.0f (discharged) to 1.0f (fully charged)
   */
  public float getValue() {
    return mValue;
  }

  /**
   * 0 = not plugged in, any other value shows the charging icon
   */
  public void setDevicePlugged(int value) {
    // The plugged state also picks which idle timeout ThreadHandler applies.
    mDevicePlugged = value;
    invalidate();
  }

  // battery status is not used
  public void setBatteryStatus(int value) {
  }

  /**
   * Forces battery to use given color instead of default color scheme.
   * 
   * @param useCustomColor
   *          if true custom color value is used, if false default color scheme is used
   * @param color
   *          color to be set if useCustomColor = true
   */
  public void setCustomColor(boolean useCustomColor, int color) {
    // Has no visible effect while a Palette is set, since getBatteryColor checks the Palette
    // first.
    mDrawBatteryBuffer = null;
    mCustomColor = useCustomColor;
    mCustomColorValue = color;
    invalidate();
  }

  /**
   * Sets visibility of percentage drawn over.
   */
  public void setShowPercents(boolean show) {
    mShowPercents = show;
    invalidate();
  }

  /**
   * Sets color scheme that takes precedence over the custom color.
   */
  public void setColorScheme(Palette scheme) {
    mDrawBatteryBuffer = null;
    mCustomColorScheme = scheme;
    invalidate();
  }

  /**
   * Each new bubble reads mBubblesRect and mValue when created, so it gets the current level's
   * speed.
   */
  private synchronized void addBubbles(int number) {
    for (int i = 0; i < number; i++)
      mBubbleList.add(new Bubble(mBubbleBaseSize));
  }

  private synchronized void removeBubbles() {
    // Walks backwards, so removing by index doesn't skip the next element.
    for (int i = mBubbleList.size() - 1; i >= 0; i--) {
      if (mBubbleList.get(i).canRemove()) {
        mBubbleList.remove(i);
      }
    }
  }

  private synchronized void drawBubbles(Canvas canvas, Rect rect) {
    for (Bubble b : mBubbleList) {
      b.draw(canvas, rect);
    }
  }

  /**
   * Called from the worker thread; the lock keeps it apart from drawing and from the handler's
   * list changes.
   */
  private synchronized void moveAll() {
    for (Bubble b : mBubbleList)
      b.move();
  }

  /**
   * Resets counter for battery idle time.
   */
  public void notifyAboutUserAction() {
    // The argument passed on is ignored; the window's visibility decides. This restarts a worker
    // that the idle timeout stopped.
    mLastUserAction = System.currentTimeMillis();
    if (mBubblesEnabled)
      onWindowVisibilityChanged(getVisibility());
  }

  /**
   * Enables or disables bubble animation.
   * 
   * @param enable
   */
  public void setBubbles(boolean enable) {
    // Setting false doesn't interrupt the worker; its loop sees the flag on its next pass and
    // ends. Setting true starts a worker if the window is visible.
    mBubblesEnabled = enable;
    onWindowVisibilityChanged(getVisibility());
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    // The parameter isn't used. Starting doesn't check mBubblesEnabled, but a worker started while
    // bubbles are disabled leaves its loop at once.
    boolean visible = (getWindowVisibility() == View.VISIBLE);
    if (visible)
      startBubbleThread();
    else
      stopBubbleThread();
  }

  private void startBubbleThread() {
    // At most one worker is tracked; a start while one is tracked does nothing.
    if (mBubbleThreadInstance == null) {
      mBubbleThreadInstance = new BubbleThread(this);
      mBubbleThreadInstance.start();
    }
  }

  public void stopBubbleThread() {
    if (mBubbleThreadInstance != null) {
      // Forgets the worker at once, so a later start can create a new one; the interrupt ends the
      // old one's sleep or loop.
      mBubbleThreadInstance.interrupt();
      mBubbleThreadInstance = null;
    }
  }

  /**
   * Handles worker messages on the view's thread and holds the view weakly, so queued messages
   * don't keep it alive.
   */
  static class ThreadHandler extends Handler {

    WeakReference<BatteryView> _batteryView;

    ThreadHandler(BatteryView batteryView) {
      _batteryView = new WeakReference<BatteryView>(batteryView);
    }

    @Override
    public void handleMessage(Message msg) {
      BatteryView batteryView = _batteryView.get();
      if (batteryView != null) {
        switch (msg.what) {
        case MSG_REMOVE_BUBBLES:
          batteryView.removeBubbles();
          // The idle time is checked only once the list is empty, so a wave always finishes before
          // the worker stops or new bubbles start.
          if (batteryView.mBubbleList.size() == 0) {
            boolean thread_timeout = false;
            // Unplugged views stop after 1 minute of idleness, plugged ones after 3.
            if (batteryView.mDevicePlugged == 0) {
              if (System.currentTimeMillis() - batteryView.mLastUserAction > STOP_BUBBLE_THREAD_TIMEOUT_UNPLUGGED) {
                thread_timeout = true;
              }
              else {
                thread_timeout = false;
              }
            }
            else { // charging
              if (System.currentTimeMillis() - batteryView.mLastUserAction > STOP_BUBBLE_THREAD_TIMEOUT_PLUGGED) {
                thread_timeout = true;
              }
              else {
                thread_timeout = false;
              }
            }
            if (thread_timeout) {
              batteryView.stopBubbleThread();
            }
            else {
              // start a varying number (0-3) of new bubbles
              int nBubblesToStart = (int) (System.currentTimeMillis() % 4);
              // A wave of 0 leaves the list empty, so the next pass tries again.
              batteryView.addBubbles(nBubblesToStart);
            }
          }
          break;
        case MSG_INVALIDATE:
          batteryView.invalidate();
          break;
        case MSG_THREAD_ENDED:
          // Clears the field only if it still names the ending thread, so a worker started since
          // then isn't forgotten.
          if (batteryView.mBubbleThreadInstance == msg.obj)
            batteryView.mBubbleThreadInstance = null;
        }
      }
    }
  }

  /**
   * Advances every bubble and asks the handler to prune and redraw. It repeats once per pass with
   * a 30 ms sleep, until interrupted or bubbles are disabled.
   */
  static class BubbleThread extends Thread {

    WeakReference<BatteryView> _batteryView;

    BubbleThread(BatteryView batteryView) {
      _batteryView = new WeakReference<BatteryView>(batteryView);
    }

    @Override
    public void run() {
      BatteryView batteryView = _batteryView.get();
      if (batteryView != null) {
        try {
          while (!Thread.interrupted() && batteryView.mBubblesEnabled) {
            batteryView.moveAll();

            // send message to remove bubbles that finished their move
            Message msg = batteryView.mHandler.obtainMessage();
            msg.what = MSG_REMOVE_BUBBLES;
            batteryView.mHandler.sendMessage(msg);

            // send message to invalidate the bubbles
            msg = batteryView.mHandler.obtainMessage();
            msg.what = MSG_INVALIDATE;
            batteryView.mHandler.sendMessage(msg);

            Thread.sleep(30);
          }
        }
        catch (InterruptedException ex) {
        }
        finally {
          // Always reports its end, including after an interrupt, so the view can drop its
          // reference.
          Message msg = batteryView.mHandler.obtainMessage();
          msg.what = MSG_THREAD_ENDED;
          msg.obj = this;
          batteryView.mHandler.sendMessage(msg);
        }
      }
    }
  }

  /**
   * Position is kept as fractions of mBubblesRect: xPos runs across, and yPos runs from the fill
   * surface (0) down to the area's bottom (1).
   */
  private class Bubble {
    public float xPos;
    public float yPos;
    public float yPosEnd;
    public float speed;
    public float size;
    public int alpha;

    public Bubble(float initSize) {
      xPos = mRandom.nextFloat();
      // start position deviation is largest in the middle and zero at the edges
      float amplitude_in_float;
      if (mBubblesRect != null) {
        // The amplitude as a fraction of the area's current height, which drawBubbles last set
        // from the fill level.
        amplitude_in_float = (float) mBubblesRectVerticalAmplitude / (float) mBubblesRect.height();
      } else {
        amplitude_in_float = 0f;
      }
      // sqrt(1 - 2|x-0.5|) is 1 at the centre and 0 at the edges; at xPos 0.25 it is about 0.71 of
      // the amplitude.
      float y_pos_deviation = FloatMath.sqrt(1 - Math.abs(xPos - 0.5f) * 2) * amplitude_in_float;
      float offsetRandomFloat = (float) mRandom.nextFloat();
      float direction = mRandom.nextBoolean() ? 1f : -1f;
      float y_pos_offset = offsetRandomFloat * y_pos_deviation * direction;
      // Start and end share the same offset, so each bubble rises exactly one area height.
      yPos = 1f + y_pos_offset;
      yPosEnd = 0f + y_pos_offset;
      // Base speed is 0.003..0.006 of the area height per pass. At level 0.5 it doubles, and for
      // levels under 0.1 it is capped at ten times the base.
      speed = ((float) mRandom.nextFloat()) * 0.003f + 0.003f;
      speed /= Math.max(0.1f, mValue); // bubbles move faster at a low battery level
      // Size is 0.75 to 1.25 times the base; the same random draw sets the offset, so bubbles that
      // start lower are larger.
      size = (0.25f + offsetRandomFloat / 4 * direction + 0.75f) * initSize;
      alpha = 100;
    }

    public void move() {
      // While rising, a bubble grows 0.2% per pass and becomes more opaque near the surface, with
      // alpha 255*(1-yPos) and at least 100.
      if (yPos > yPosEnd) {
        yPos -= speed;
        size *= 1.002f;
        alpha = Math.max((int) (255f * (1f - Math.max(yPos, 0f))), 100);
      }
      else {
        // At its end a bubble swells 2.5% and fades by 10 per pass. From 255 it reaches 0 after 26
        // passes, when canRemove lets it be pruned.
        size *= 1.025f;
        alpha = Math.max(0, alpha - 10);
      }
    }

    public boolean canRemove() {
      return (alpha == 0);
    }

    public void draw(Canvas canvas, Rect rect) {
      // Converts the fractions to pixels within the given area; mPaint's alpha is restored
      // afterwards since the paint is shared.
      int x = rect.left + (int) (rect.width() * xPos);
      int y = rect.top + (int) (rect.height() * yPos);
      RectF rectBubble = new RectF(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f);
      mPaint.setAlpha(alpha);
      canvas.drawBitmap(mBitmapBubble, null, rectBubble, mPaint);
      mPaint.setAlpha(255);
    }
  }
}
