/*
 * A view that removes its own background and draws pinCount underline segments in a row, placing
 * each typed character above its segment. Segment width comes either from the width alone
 * (negative pinSpacing, where pins and gaps are equally wide) or from a fixed density-scaled gap.
 * Copy/paste menus and long clicks are suppressed; each click moves the cursor to the end and then
 * forwards to the listener stored by setOnClickListener. The view starts disabled.
 */
package ch.garmevio.battery.core.remote_devices.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.n;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class PinEditText extends n {

	private Paint linePaint;
	private Paint textPaint;

	private float pinWidth;
	private float pinSpacing;

	private int pinCount;
	float baselineOffset;
	private View.OnClickListener clickListener;

	public PinEditText(Context context) {
		super(context);
		pinSpacing = -1;
		pinWidth = 1;
		pinCount = 4;
		baselineOffset = 8.0f;

		init(context, null);
	}

	public PinEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		pinSpacing = -1;
		pinWidth = 1;
		pinCount = 4;
		baselineOffset = 8.0f;

		init(context, attrs);
	}

	public PinEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pinSpacing = -1;
		pinWidth = 1;
		pinCount = 4;
		baselineOffset = 8.0f;

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Delete native background
		setBackgroundResource(0);

		// Update dimensions
		float density = context.getResources().getDisplayMetrics().density;
		// The default of -1 stays negative after scaling, which keeps onDraw in equal-width mode;
		// the constructors set these defaults before init, because init scales them.
		pinSpacing *= density;

		// Init paint
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(4f);

		// Init text paint
		textPaint = new Paint(this.getPaint());
		textPaint.setColor(Color.WHITE);

		// 8 units become 8 × density pixels between the line and the text baseline, e.g. 16 px at
		// density 2.
		baselineOffset *= density;

		// Disable copy paste
		super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}

			public boolean onActionItemClicked(ActionMode mode,
					MenuItem item) {
				return false;
			}
		});

		// Keep the cursor at the end and forward clicks
		super.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PinEditText.this.setSelection(getText().length());
				if(clickListener!=null) clickListener.onClick(v);
			}
		});

		// Disable long click
		super.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				PinEditText.this.setSelection(getText().length());
				// Returning true consumes the long click, so no selection is shown.
				return true;
			}
		});

		// Set state
		setEnabled(false);
	}
	/**
	 * Stores the listener instead of installing it, so the internal cursor-moving handler is never
	 * replaced.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener=l;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		CharSequence text = getText();
		int textLen = text.length();
		float[] textWidths = new float[textLen];

		this.getPaint().getTextWidths(text, 0, textLen, textWidths);

		// Calculate width of a single pin and spacing
		int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
		if (pinSpacing < 0) {
			// Integer division: with availableWidth 700 and 4 pins, 700 / 7 = 100, so segments
			// start at offsets 0, 200, 400 and 600.
			pinWidth = (availableWidth / (pinCount * 2 - 1)); // Assume 1 pin, 1
																// space, 1 pin,
																// 1 space, 1
																// pin
		} else {
			// With a fixed gap of 16 px and width 700, each pin is (700 − 48) / 4 = 163 px.
			pinWidth = (availableWidth - (pinSpacing * (pinCount - 1)))
					/ pinCount;
		}

		int paddingLeft = getPaddingLeft();
		int bottom = getHeight() - getPaddingBottom();

		// Draw pins as lines
		for (int i = 0; i < pinCount; i++) {
			canvas.drawLine(paddingLeft, bottom, paddingLeft + pinWidth,
					bottom, linePaint);
			if (getText().length() > i) {
				// Centers the character by subtracting half of a measured character width from the
				// segment's midpoint, then raises it by baselineOffset above the line.
				canvas.drawText(text, i, i + 1, paddingLeft + pinWidth / 2
						- textWidths[0] / 2, bottom - baselineOffset,
						textPaint);
			}
			if (pinSpacing < 0) {
				paddingLeft = (int) (paddingLeft + pinWidth * 2);// pin space pin, ...
			} else {
				paddingLeft = (int) (paddingLeft + pinWidth + pinSpacing);
			}
		}
	}
	/**
	 * Returns the pin count as a float.
	 */
	public float getChartNum(){
		return pinCount;
	}
}
