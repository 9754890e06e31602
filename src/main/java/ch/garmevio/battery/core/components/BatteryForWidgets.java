package ch.garmevio.battery.core.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitAdditional;
import ch.garmevio.battery.core.adapters.InfoUnitEstimation;
import ch.garmevio.battery.core.estimate.Estimate;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.battery.core.tools.AdditionalInformation;
import ch.garmevio.battery.core.widgets.WidgetConfiguration;
import ch.garmevio.common.heavy.ColorFilters;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renders a battery widget image: a background with a fill tinted by charge level, optional
 * rotation, a plug icon and text labels, all drawn into one mutable bitmap.
 */
public class BatteryForWidgets {

	/**
	 * Pixel distance from the top of each background image to where the fill image starts, one per
	 * density set.
	 */
	private static final int FILLING_TOP_LPDI_VERSION = 15;
	private static final int FILLING_TOP_MPDI_VERSION = 22;
	private static final int FILLING_TOP_HPDI_VERSION = 30;

	/**
	 * With no battery information the sample shows an 80% charge, unplugged, at normal font scale.
	 */
	public static Bitmap drawBitmapPreviewSample(Context context, WidgetConfiguration configuration) {
		return drawBitmap(context, configuration, null, 1.f);
	}

	public static Bitmap drawBitmap(Context context, WidgetConfiguration configuration,
	                                BatteryInformation batteryInformation, float scaleFontSize) {

		// Prepare parameters for drawing
		float chargeLevel = batteryInformation != null ? batteryInformation.getChargeLevel() : 0.8f;
		// Any nonzero plugged value counts as charging; the outlet icon is drawn only then.
		boolean plugged = batteryInformation != null && batteryInformation.getPlugged() != 0;

		// Load bitmaps
		int fillingTop;
		Bitmap bitmapSource = null;
		Bitmap bitmapFills = null;
		Canvas canvas = null;

		int dpi = Tools.getDpi();
		boolean isShort = configuration.mStyle == 1;
		// Loads image source for battery
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The background is drawn onto, so it must decode as mutable. The fill is only read and is
		// decoded without options.
		options.inMutable = true;

		// Low and medium density have their own images; every other density uses the hdpi set.
		if (dpi == DisplayMetrics.DENSITY_LOW) {
			bitmapSource = BitmapFactory.decodeResource(context.getResources(), isShort ? R.drawable.widget_ldpi_back_short : R.drawable.widget_ldpi_back_long, options);
			bitmapFills = BitmapFactory.decodeResource(context.getResources(), isShort ? R.drawable.widget_ldpi_fill_short : R.drawable.widget_ldpi_fill_long);
			fillingTop = FILLING_TOP_LPDI_VERSION;
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			bitmapSource = BitmapFactory.decodeResource(context.getResources(), isShort ? R.drawable.widget_mdpi_back_short : R.drawable.widget_mdpi_back_long, options);
			bitmapFills = BitmapFactory.decodeResource(context.getResources(), isShort ? R.drawable.widget_mdpi_fill_short : R.drawable.widget_mdpi_fill_long);
			fillingTop = FILLING_TOP_MPDI_VERSION;
		} else {
			bitmapSource = BitmapFactory.decodeResource(context.getResources(), isShort ? R.drawable.widget_hdpi_back_short : R.drawable.widget_hdpi_back_long, options);
			bitmapFills = BitmapFactory.decodeResource(context.getResources(), isShort ? R.drawable.widget_hdpi_fill_short : R.drawable.widget_hdpi_fill_long);
			fillingTop = FILLING_TOP_HPDI_VERSION;
		}
		// If loaded successfully
		if (bitmapSource != null && bitmapFills != null) {
			canvas = new Canvas(bitmapSource);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);

			// The magic numbers (font setup)
			float textSize = bitmapSource.getWidth() / (configuration.mInfoUnitType == 0 ? 5.f : 7.f);
			float textSizeOutletBase = textSize * 1.5f;
			textSize *= scaleFontSize;

			// Calculating filling which is shown over battery
			int fillingHeight = Math.round(bitmapFills.getHeight() * chargeLevel);
			int fillingBottom = bitmapSource.getHeight() - bitmapFills.getHeight() - fillingTop;
			// construct source and destination rect, its X always is 0
			// Y pos here depends on height to show
			Rect fillingSrcRect = new Rect(0, bitmapFills.getHeight() - fillingHeight, bitmapFills.getWidth(),
					bitmapFills.getHeight());
			Rect fillingDstRect = new Rect(fillingSrcRect);
			fillingDstRect.offset(0, fillingTop);
			// now precalculate color filter and set it
			int fillingColor = SettingsCustomSchemes.Manager.getCurrent().getColor(chargeLevel);
			ColorFilter cf = (ColorFilters.getColorFilter(fillingColor, true));
			paint.setColorFilter(cf);
			// draw this tinted bitmap on first canvas
			canvas.drawBitmap(bitmapFills, fillingSrcRect, fillingDstRect, paint);
			// decrease used memory
			bitmapFills.recycle();
			// Cleared so the outlet and the text are not tinted with the fill colour.
			paint.setColorFilter(null);


			// Rotate if needed
			if (configuration.mOrientation == 1) {
				Matrix mtx = new Matrix();
				mtx.setRotate(90f, bitmapSource.getWidth() / 2, bitmapSource.getHeight() / 2);
				Bitmap newBmp = Bitmap.createBitmap(bitmapSource, 0, 0, bitmapSource.getWidth(),
						bitmapSource.getHeight(), mtx, true);
				canvas = new Canvas(newBmp);
				bitmapSource.recycle();
				bitmapSource = newBmp;
			}


			// Setup Paint for text
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);

			// Rectangle where all content belongs to
			Rect rectParent = new Rect(0, 0, bitmapSource.getWidth(), bitmapSource.getHeight());

			// Filling top is specific sample because our battery have bulges on the top
			if (configuration.mOrientation == 1) {
				// After the rotation fillingTop lies on the right and fillingBottom on the left.
				rectParent.left += fillingBottom;
				rectParent.right -= fillingTop;
			} else if (configuration.mOrientation == 2) {
				rectParent.top += fillingTop;
				rectParent.bottom -= fillingBottom;
			}

			// Prepare Text strings
			String labelPercentage = null;
			String labelName[] = new String[3];
			String labelValue = null;

			// Measure text which we going to draw
			Rect rectPercentage = null;
			Rect rectsName[] = new Rect[3];
			Rect rectValue = null;
			// draw percent as text
			if (configuration.mInfoUnitType == 0) {
				labelPercentage = Math.round(chargeLevel * 100) + "%";
				// Measure text
				rectPercentage = new Rect();
				paint.getTextBounds(labelPercentage, 0, labelPercentage.length(), rectPercentage);
			} else if (configuration.mInfoUnitType != 5) {
				// Maximum characters per name line; the rotated layout is wider and allows more.
				int spaceSplitNumber = configuration.mOrientation == 1 ? 15 : 12;
				// If showing estimations
				if (configuration.mInfoUnitType == 2) {
					// text prepare
					InfoUnit infoUnit = new InfoUnitEstimation(configuration.mInfoUnitCode, context, batteryInformation);
					labelName = splitName(infoUnit.name, spaceSplitNumber);
					labelValue = Tools.formatHHMM_ExtraShortNames(Estimate.getTimeEstimation(context,
							infoUnit.code, batteryInformation));
				}
				// If showing additional information
				if (configuration.mInfoUnitType == 3) {
					InfoUnit infoUnit = new InfoUnitAdditional(configuration.mInfoUnitCode, context);
					labelName = splitName(infoUnit.name, spaceSplitNumber);
					labelValue = AdditionalInformation.getInformation(context, configuration.mInfoUnitCode,
							batteryInformation);
				}
				// measure text for every part
				for (int i = 0; i < labelName.length; i++) {
					if (labelName[i] != null) {
						rectsName[i] = new Rect();
						paint.getTextBounds(labelName[i], 0, labelName[i].length(), rectsName[i]);
					}
				}
				rectValue = new Rect();
				paint.getTextBounds(labelValue, 0, labelValue.length(), rectValue);
			}
			
			// Load bitmap and setup rectangle for outlet
			Bitmap bitmapOutlet = null;
			Rect rectOutlet = null;
			if (plugged) {
				bitmapOutlet = BitmapFactory.decodeResource(context.getResources(), R.drawable.for_battery_outlet);
				// Outlet height grows with surface area to the power 0.6 and doubles when no text
				// is shown. For example, base 42 and area 4 give 42 × 2.297 ≈ 96 px. Width keeps
				// the icon's aspect ratio and is multiplied before dividing, so integer division
				// loses less.
				int textSizeOutlet = (int) (textSizeOutletBase
						* (configuration.mInfoUnitType == 5 ? 2.f : 1.f) * Math
						.pow(configuration.getSurfaceArea(), 0.6));
				int bitmapOutletWidth = bitmapOutlet.getWidth() * textSizeOutlet / bitmapOutlet.getHeight();
				rectOutlet = new Rect(0, 0, bitmapOutletWidth, textSizeOutlet);
			}
			
			// calculate pads, paddings and other
			int pad_horisontal = (int) (textSize / 3.f);
			int pad_vertical = (int) (textSize / 1.5);

			// Setup rectangle bounds
			int chargeOutletPosition = configuration.getChargeOutletPosition();
			// Position 1 puts the outlet beside the text. The name and value lines are first boxed
			// together, the widest line by their summed heights. That box is centred next to the
			// outlet with a double gap, and then the lines are stacked inside it. Position 2
			// stacks everything in one column, and null rects take no space.
			if (chargeOutletPosition == 1) {
				if (configuration.mInfoUnitType == 0) {
					layoutHorizontal(rectParent, pad_horisontal, rectOutlet, rectPercentage);
				} else {
					// "name+value" group
					Rect rectsRight[] = {
							new Rect(0, 0, getMaxRectRight(rectsName[0], rectsName[1], rectsName[2], rectValue),
									summHeights(pad_vertical, rectsName[0], rectsName[1], rectsName[2], rectValue)) };
					layoutHorizontal(rectParent, pad_horisontal * 2, rectOutlet, rectsRight[0]);
					layoutVertical(rectsRight[0], pad_vertical, rectsName[0], rectsName[1], rectsName[2], rectValue);
				}
			}
			if (chargeOutletPosition == 2) {
				layoutVertical(rectParent, pad_vertical, rectPercentage, rectsName[0], rectsName[1], rectsName[2],
						rectValue, rectOutlet);
			}

			// now draw bitmap/strings according to rectangles

			// draw outlet
			if (bitmapOutlet != null && rectOutlet != null) {
				// Drawn before any shadow layer is set, so the icon gets no shadow.
				canvas.drawBitmap(bitmapOutlet, null, rectOutlet, paint);
			}

			// draw percent if needed
			if (labelPercentage != null && rectPercentage != null) {
				paint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
				// Text is centred on its rect, and its baseline sits on the rect bottom.
				canvas.drawText(labelPercentage, rectPercentage.centerX(), rectPercentage.bottom, paint);
			}

			// draw name and value if needed
			for (int i = 0; i < labelName.length; i++) {
				if (labelName[i] != null && rectsName[i] != null) {
					paint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
					canvas.drawText(labelName[i], rectsName[i].centerX(), rectsName[i].bottom, paint);
				}
			}
			if (labelValue != null && rectValue != null) {
				paint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
				canvas.drawText(labelValue, rectValue.centerX(), rectValue.bottom, paint);
			}
		} else {
			// If either decode fails, the result is null.
			bitmapSource = null;
		}

		return bitmapSource;
	}

	// Splits the name into exactly 3 parts (missing ones are null), using
	// space as delimiter and dash for words longer than 'maxCharCount'.
	// Neighbouring parts are joined until no more than 3 remain,
	// and parts still longer than 'maxCharCount' are truncated with an ellipsis
	private static String[] splitName(String name, int maxCharCount) {
		// split by spaces
		List<String> items = new ArrayList<String>(Arrays.asList(name.split(" ")));
		// split too long parts by dash
		for (int i = items.size() - 1; i >= 0; i--) {
			// Walks backwards so the pieces inserted at i are not revisited and earlier indices
			// stay valid. Pieces that are still too long are not split again; the truncation step
			// handles them.
			if (items.get(i).length() > maxCharCount) {
				List<String> dashSplit = Arrays.asList(items.get(i).split("-"));
				items.remove(i);
				items.addAll(i, dashSplit);
			}
		}
		// join the shortest pair of neighbouring parts while there are more than 3 of them
		while (items.size() > 3) {
			// find min str length when two strings joined
			int minPos = 0;
			// The pair length ignores the joining space, and ties go to the leftmost pair. At 12
			// chars, "Time to full charge at current rate" becomes "Time to full", "charge at",
			// "current rate".
			int minValue = items.get(minPos).length() + items.get(minPos + 1).length();
			for (int i = 0; i < items.size() - 1; i++) {
				int len = items.get(i).length() + items.get(i + 1).length();
				if (len < minValue) {
					minPos = i;
					minValue = items.get(i).length() + items.get(i + 1).length();
				}
			}
			// join 2 strings to one
			String newStr = items.get(minPos) + " " + items.get(minPos + 1);
			// Removing the higher index first keeps minPos pointing at the left part.
			items.remove(minPos + 1);
			items.remove(minPos);
			items.add(minPos, newStr);
		}
		// Truncate parts that are longer than the limit
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).length() > maxCharCount) {
				// The result is maxCharCount characters plus the ellipsis.
				items.set(i, items.get(i).substring(0, maxCharCount) + "\u2026");
			}
		}
		// Fill array of strings with nulls
		while (items.size() < 3) {
			items.add(null);
		}
		// now create array of strings
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Uses right rather than width, since text bounds start near x 0. Returns 0 when every rect is
	 * null.
	 */
	private static int getMaxRectRight(Rect... rects) {
		int maxRight = 0;
		for (int i = 0; i < rects.length; i++) {
			if (rects[i] != null && rects[i].right > maxRight) {
				maxRight = rects[i].right;
			}
		}
		return maxRight;
	}

	/**
	 * Adds one gap between each pair of present rects: three 20 px rects with 18 px gaps give 96.
	 * With none present the result is -space.
	 */
	private static int summHeights(int space, Rect... rects) {
		int sumHeights = 0;
		int notNullCount = 0;
		for (int i = 0; i < rects.length; i++) {
			if (rects[i] != null) {
				sumHeights += rects[i].height();
				notNullCount++;
			}
		}
		return sumHeights + (notNullCount - 1) * space;
	}

	// sets elements inside parent horizontally
	// elements with null in rects array - will be ignored
	private static void layoutHorizontal(Rect parent, int space, Rect... rects) {
		// Rects are moved in place and keep their size. They are centred as a group in parent,
		// each also centred vertically.
		int fullWidth = 0;
		int count = 0;
		for (int i = 0; i < rects.length; i++) {
			if (rects[i] != null) {
				fullWidth += rects[i].width();
				if (count++ != 0) {
					fullWidth += space;
				}
			}
		}
		int offset = (parent.width() - fullWidth) / 2;
		for (int i = 0; i < rects.length; i++) {
			if (rects[i] != null) {
				rects[i].set(parent.left + offset, parent.top + (parent.height() - rects[i].height()) / 2, parent.left
						+ offset + rects[i].width(), parent.top + (parent.height() + rects[i].height()) / 2);
				offset += rects[i].width() + space;
			}
		}
	}

	// sets elements inside parent vertically
	// elements with null in rects array - will be ignored
	private static void layoutVertical(Rect parent, int space, Rect... rects) {
		// Rects are moved in place and keep their size. They are centred as a group in parent,
		// each also centred horizontally.
		int fullHeight = 0;
		int count = 0;
		for (int i = 0; i < rects.length; i++) {
			if (rects[i] != null) {
				fullHeight += rects[i].height();
				if (count++ != 0) {
					fullHeight += space;
				}
			}
		}
		int offset = (parent.height() - fullHeight) / 2;
		for (int i = 0; i < rects.length; i++) {
			if (rects[i] != null) {
				rects[i].set(parent.left + (parent.width() - rects[i].width()) / 2, parent.top + offset, parent.left
						+ (parent.width() + rects[i].width()) / 2, parent.top + offset + rects[i].height());
				offset += rects[i].height() + space;
			}
		}
	}

}
