/*
 * Builds a widget icon bitmap in two passes. composeBase decodes a battery frame for the screen
 * density, paints the fill image cropped to the charge level and tinted by the palette, rotates it
 * for single-row widgets, and writes the area left for overlays into outBounds. drawOverlay then
 * picks text lines from the layout mode, splits that area between text and a secondary battery
 * icon, shrinks the font to fit and draws both. renderWithOverlay must run composeBase first,
 * because drawOverlay relies on the bounds it fills in; renderSimple passes no event, so the level
 * defaults to 0.8 and the default color theme is used.
 */
package app.overlay;

import app.R;

import battery.BatteryEvent;

import theme.BatteryColor;

import ch.garmevio.battery.core.tools.ColorFilters;

import app.geometry.Palette;

import app.info2.ActionUnit;
import app.info2.DeviceInfo;

import app.counter.CounterReader;

import app.format.ValueFormatter;
import app.format.NumberFormatter;

import app.model.WidgetConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the scalable icon for a widget: composes the battery image (filling according to
 * level), then overlays the chosen info. When splitting text/icon, the text goes to the right
 * of the icon or above it.
 */
public abstract class IconRenderer
{
    /**
     * Draws onto the mutable bitmap from composeBase, with bounds being the overlay area that
     * composeBase reported. When useSpitBounds is false, all of bounds goes to text and no
     * secondary icon is decoded or drawn.
     */
    public static void drawOverlay(Bitmap bmp, Context context, WidgetConfig cfg, BatteryEvent ev, float level, boolean useSpitBounds, Rect bounds)
    {
        Paint textPaint = new Paint();
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 1. Compile the text lines
        List<String> strings = new ArrayList<>();
        if( cfg.layoutMode == LAYOUT_BATTERY_ONLY )
        {
            // level is a 0..1 fraction, so for example 0.734 becomes 73 and the single line reads
            // 73%.
            final int value = Math.round(level * 100.f);
            strings.add(value + "%");
        }
        else if( cfg.layoutMode != LAYOUT_NOTHING )
        {
            // Line length limit passed to wrapText; widgets whose row count is not 1 get 13
            // characters instead of 15.
            int maxCharsPerLine = 15;
            if( cfg.rows != 1 )
                maxCharsPerLine = 13;
            if( cfg.layoutMode == LAYOUT_DEVICE_INFO )
            {
                DeviceInfo deviceInfo = new DeviceInfo(cfg.themeIndex, context, ev);
                strings.addAll(TextLayout.wrapText(deviceInfo.getTitle(), maxCharsPerLine));
                // The formatted counter value follows the wrapped title, so a title of up to three
                // lines gives up to four entries.
                strings.add(NumberFormatter.format(CounterReader.read(context, deviceInfo.getCounterType(), ev)));
            }
            if( cfg.layoutMode == LAYOUT_ACTION )
            {
                ActionUnit action = new ActionUnit(cfg.themeIndex, context);
                strings.addAll(TextLayout.wrapText(action.getTitle(), maxCharsPerLine));
                strings.add(ValueFormatter.format(context, cfg.themeIndex, ev));
            }
            if( cfg.layoutMode == LAYOUT_ERROR )
            {
                strings.add("Device removed");
                strings.add(".'");
            }
        }

        // 2. Calculation of layout zones: baseTextBounds, baseImageBounds, baseLineRects
        Rect baseTextBounds;
        Rect baseITextBounds;
        if( useSpitBounds )
        {
            if( strings.size() > 0 )
            {
                switch (cfg.getOrientation())
                {
                    case 1:     // icon on the left, text on the right
                        // The icon zone is the left 40% and the text zone the right 70%, so the
                        // two overlap by 10% of the width; for example, width 100 gives icon 0–40
                        // and text 30–100.
                        baseITextBounds = new Rect(bounds.left, bounds.top, Math.round(bounds.left + bounds.width() * .4f), bounds.bottom);

                        baseTextBounds = new Rect(Math.round(bounds.right - bounds.width() * .7f), bounds.top, bounds.right, bounds.bottom);
                        break;

                    case 2:     // text above, icon below
                        // Height is split into one share per text line plus 1.5 shares for the
                        // icon; with height 140 and 2 lines, lineHeight is 40, text gets 80 px and
                        // the icon the remaining 60.
                        int lineHeight = Math.round(bounds.height() / (strings.size() + 1.5f));
                        baseTextBounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.top + lineHeight * strings.size());
                        baseITextBounds = new Rect(bounds.left, baseTextBounds.bottom, bounds.right, bounds.bottom);
                        // Each zone is then extended into the other by 10% of the width, so text
                        // and icon overlap slightly.
                        baseTextBounds.bottom += baseTextBounds.width() * 10 / 100;
                        baseITextBounds.top -= baseITextBounds.width() * 10 / 100;
                        break;
                    default:
                        // Any other orientation leaves both zones null, so nothing is drawn over
                        // the base image.
                        baseTextBounds = null;
                        baseITextBounds = null;
                }
            }
            else
            {
                // With no text lines, the whole region is given to the icon.
                baseITextBounds = new Rect(bounds);
                baseTextBounds = null;
            }
        }
        else
        {
            baseTextBounds = new Rect(bounds);
            baseITextBounds = null;
        }

        // 2.2. Compute baseLineRects by text size
        List<Rect> baseLineRects = new ArrayList<>();
        int textBorder = 0;
        if( baseTextBounds != null )
        {
            // Each line gets 1.5 units of the zone height and the font is 80% of one unit, then
            // capped by the whole bounds: 38% of the height if wider than tall, else 33% of the
            // width. Example: an 80 px zone with 2 lines gives hh≈26.7 and textSize≈21.3.
            final float hh = baseTextBounds.height() / (strings.size() * 1.5f);

            float textSize = hh * 0.8f;
            if( bounds.width() > bounds.height() )
            {
                if( textSize > bounds.height() * 0.38f )
                    textSize = (float) bounds.height() * 0.38f;
            }
            else
            {
                if( textSize > bounds.width() * 0.33f )
                    textSize = (float) bounds.width() * 0.33f;
            }

            textPaint.setTextSize(textSize);

            // Adjust the size
            float maxW = 0;
            for(String str : strings)
            {
                Rect textBounds = new Rect();
                textPaint.getTextBounds(str, 0, str.length(), textBounds);
                if( textBounds.width() > maxW )
                    maxW = textBounds.width();
            }

            float scale1 = 1000;
            if( maxW > baseTextBounds.width() )
            {
                if( baseTextBounds.width() > 0 )
                    scale1 = baseTextBounds.width() / maxW;
            }
            float scale2 = 1000;
            if( maxW > bounds.width() * .75f )
                scale2 = bounds.width() * .75f / maxW;

            if( scale1 < 100 || scale2 < 100 )
                textSize *= Math.min(scale1, scale2);
            textPaint.setTextSize(textSize);

            // Gap between lines handed to layoutRects, two thirds of the final font size.
            textBorder = (int) (textSize * .667f);

            // Lines are measured again at the final size; layoutRects then moves these
            // baseline-relative rects into place.
            for(String str : strings)
            {
                Rect textBounds = new Rect();
                textPaint.getTextBounds(str, 0, str.length(), textBounds);
                baseLineRects.add(textBounds);
            }
        }

        Rect baseImageBounds = null;
        Bitmap batt2 = null;
        if( useSpitBounds )
        {
            // 1. Select an icon
            batt2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_01);
            // 2. Moving the icon along the baseImageBounds, taking into account the aspect ratio
            if( batt2 != null && baseITextBounds != null && batt2.getWidth() > 0 && batt2.getHeight() > 0 )
            {
                // The image keeps its aspect ratio: if it is taller relative to the zone, height
                // limits, otherwise width. Example: a 50x100 image (ar 2) in an 80x120 zone gives
                // 60x120, then 36x72 after the 60% reduction.
                final float ar = (float) batt2.getHeight() / batt2.getWidth();
                if( ar > (float) baseITextBounds.height() / baseITextBounds.width() )
                    baseImageBounds = new Rect(0, 0, Math.round((float) baseITextBounds.height() / ar), baseITextBounds.height());
                else
                    baseImageBounds = new Rect(0, 0, baseITextBounds.width(), Math.round((float) baseITextBounds.width() * ar));

                // 3. Reduce the size to 60% (coefficient 0.6)
                baseImageBounds.right = Math.round(baseImageBounds.right * .6f);
                baseImageBounds.bottom = Math.round(baseImageBounds.bottom * .6f);

                // Centers the scaled icon on its zone.
                baseImageBounds.offset(baseITextBounds.centerX() - baseImageBounds.centerX(), baseITextBounds.centerY() - baseImageBounds.centerY());
            }
        }

        // Centers each line horizontally and stacks the lines vertically centered in the text
        // zone.
        if( baseTextBounds != null && strings.size() > 0 )
            TextLayout.layoutRects(baseTextBounds, textBorder, baseLineRects);

        // Draw the main image
        Canvas canvas = new Canvas(bmp);
        if( batt2 != null && baseImageBounds != null )
        {
            // Drawing a battery icon
            canvas.drawBitmap(batt2, null, baseImageBounds, textPaint);
        }

        // The shadow is set only after the icon is drawn, so it applies to the text alone.
        textPaint.setShadowLayer(4, 2, 2, Color.BLACK);
        // With center alignment, x is the rect center and the rect bottom serves as the baseline.
        for(int i = 0; i < strings.size() && i < baseLineRects.size(); i++)
            canvas.drawText(strings.get(i), baseLineRects.get(i).centerX(), baseLineRects.get(i).bottom, textPaint);
    }

    /**
     * Values compared with cfg.layoutMode; any other value yields no text lines.
     */
    private static final int LAYOUT_BATTERY_ONLY = 0;
    private static final int LAYOUT_DEVICE_INFO = 2;
    private static final int LAYOUT_ACTION = 3;
    private static final int LAYOUT_ERROR = 7;
    private static final int LAYOUT_NOTHING = 5;

    /**
     * Full rendering with layout: base battery background + text/icon overlay.
     */
    public static Bitmap renderWithOverlay(Context context, WidgetConfig cfg, BatteryEvent ev, Palette palette)
    {
        // Fill level used when there is no battery event.
        float level = 0.8f;
        boolean useSplitBounds = false;
        if (ev != null)
        {
            level = ev.getLevel();
            // A nonzero icon state switches on the split text/icon layout.
            useSplitBounds = ev.getIconState() != 0;
        }

        Rect bounds = new Rect();
        Bitmap bmp = composeBase(context, cfg, level, palette, bounds);
        // composeBase returns null when the fill image cannot be decoded.
        if (bmp == null) return null;
        drawOverlay(bmp, context, cfg, ev, level, useSplitBounds, bounds);
        return bmp;
    }

    /**
     * Rendering without a battery event: default level and palette, text only.
     */
    public static Bitmap renderSimple(Context context, WidgetConfig cfg)
    {
        return renderWithOverlay(context, cfg, null, null);
    }

    /**
     * Base rendering: bitmap background + image level according to charge.
     */
    private static Bitmap composeBase(Context context, WidgetConfig cfg, float level, Palette palette, Rect outBounds)
    {
        // Density picks the resource set and the vertical offset of the fill image; single-column
        // widgets use the vertical variants.
        final int dpi = Tools.getDensityDpi();
        final boolean vertical = cfg.columns == 1;

        Bitmap bmp1;
        Bitmap batt1;
        int shiftBattImg;
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // The frame must be mutable so the Canvas can draw on it.
        opt.inMutable = true;

        if( dpi == DisplayMetrics.DENSITY_LOW )    // Ldpi, ~ 120
        {
            bmp1 = BitmapFactory.decodeResource(context.getResources(), vertical ? R.drawable.battery_phone_120_v : R.drawable.battery_phone_120, opt);
            batt1 = BitmapFactory.decodeResource(context.getResources(), vertical ? R.drawable.battery_phone2_120_v : R.drawable.battery_phone2_120);
            shiftBattImg = 15;
        }
        else if( dpi == DisplayMetrics.DENSITY_MEDIUM )        // Mdpi, ~ 160
        {
            bmp1 = BitmapFactory.decodeResource(context.getResources(), vertical ? R.drawable.battery_phone_160_v : R.drawable.battery_phone_160, opt);
            batt1 = BitmapFactory.decodeResource(context.getResources(), vertical ? R.drawable.battery_phone2_160_v : R.drawable.battery_phone2_160);
            shiftBattImg = 22;
        }
        else                                    // Other densities
        {
            bmp1 = BitmapFactory.decodeResource(context.getResources(), vertical ? R.drawable.battery_phone_240_v : R.drawable.battery_phone_240, opt);
            batt1 = BitmapFactory.decodeResource(context.getResources(), vertical ? R.drawable.battery_phone2_240_v : R.drawable.battery_phone2_240);
            shiftBattImg = 30;
        }

        final Canvas canvas = new Canvas(bmp1);

        if( batt1 == null )
            return null;

        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // Crops the bottom level fraction of the fill image and draws it at the same rows shifted
        // down by shiftBattImg; for example, height 200 and level 0.8 give l=160, source rows
        // 40–200, destination 40+shift to 200+shift.
        final int l = Math.round(batt1.getHeight() * level);
        final Rect srcRect = new Rect(0, batt1.getHeight() - l, batt1.getWidth(), batt1.getHeight());
        final Rect dstRect = new Rect(srcRect);
        dstRect.offset(0, shiftBattImg);

        if( palette == null )
            palette = BatteryColor.DefaultColorTheme.get();
        final int color = palette.getColor(level);
        // Tints the fill with the palette color chosen for this level.
        paint.setColorFilter(ColorFilters.getColorFilter(color, true));
        canvas.drawBitmap(batt1, srcRect, dstRect, paint);
        paint.setColorFilter(null);

        if( cfg.rows == 1 )
        {
            Matrix matrix = new Matrix();
            // Single-row widgets get the frame turned 90 degrees about its center; the unrotated
            // bitmap is recycled and replaced.
            matrix.setRotate(90, bmp1.getWidth() / 2.f, bmp1.getHeight() / 2.f);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(), bmp1.getHeight(), matrix, true);
            bmp1.recycle();
            bmp1 = rotatedBitmap;
        }

        // Two rows: the overlay area spans the full width and the fill image's drawn rows.
        // Otherwise it is a band as wide as the fill image height, ending shiftBattImg from the
        // right edge.
        if( cfg.rows == 2 )
        {
            outBounds.left = 0;
            outBounds.right = bmp1.getWidth();
            outBounds.top = shiftBattImg;
            outBounds.bottom = shiftBattImg + batt1.getHeight();
        }
        else
        {
            outBounds.top = 0;
            outBounds.bottom = bmp1.getHeight();
            outBounds.right = bmp1.getWidth() - shiftBattImg;
            outBounds.left = outBounds.right - batt1.getHeight();
        }

        // Recycled only after its height has been read for outBounds.
        batt1.recycle();

        return bmp1;
    }
}
