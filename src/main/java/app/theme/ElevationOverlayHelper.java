package app.theme;

import V3.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;

import A.ColorUtils;
import G3.ThemeAttributes;
import O3.MaterialColors;

public class ElevationOverlayHelper {
    /**
     * Rounds to 5. blendOverlay uses it as the alpha, out of 255, of the accent layer.
     */
    private static final int ROUNDED_DP = (int) Math.round(5.1000000000000005d);

    /** Whether we should override a surface's color with a translucent overlay */
    private final boolean enabled;

    /** The color of the elevation overlay */
    private final int overlayColor;

    /** Color layered at a fixed low alpha over the result once an overlay is applied */
    private final int backgroundColor;

    /** The surface color used to determine where to apply the elevation overlay */
    private final int surfaceColor;

    /** The display density value */
    private final float density;

    /**
     * Creates an instance with theme attributes provided by {@code context}.
     *
     * @param context Context used to get theme attribute values with
     */
    public ElevationOverlayHelper(Context context) {
        // Each theme lookup passes false or color 0 as its default. A 0 accent color turns off the
        // accent layer in blendOverlay.
        this(MaterialAttributes.resolveBoolean(context, ThemeAttributes.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, ThemeAttributes.elevationOverlayColor, 0),
                MaterialColors.getColor(context, ThemeAttributes.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, ThemeAttributes.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * Creates an instance with manually set values.
     *
     * @param enabled         Whether to apply elevation overlays
     * @param overlayColor    The color of the elevation overlay
     * @param backgroundColor Color layered over the result at a fixed low alpha
     * @param surfaceColor    Surface color used for overlay blending calculations
     * @param density         Display density used to convert the elevation
     */
    public ElevationOverlayHelper(boolean enabled, int overlayColor, int backgroundColor, int surfaceColor, float density) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.backgroundColor = backgroundColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the input color with a semi-transparent overlay applied based on the elevation. The
     * input source color is used as the base color for the overlay. The opacity of the overlay is
     * based on the returned value of {@link #calculateOverlayAlpha(float)} with the given
     * elevation.
     *
     * @param backgroundColor The base color on which the translucent overlay will be applied.
     * @param elevation       The elevation of the view.
     * @return The new composited color with alpha applied.
     */
    public int blendOverlay(int backgroundColor, float elevation) {
        // Computed first because the accent layer is added only when this fraction is above zero.
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // The base is made opaque before layering so the overlay mixes with the full color. The
        // original alpha is restored on return.
        int compositeOverlay = MaterialColors.layer(ColorUtils.setAlphaComponent(backgroundColor, 255), this.overlayColor, overlayAlphaFraction);
        if (overlayAlphaFraction > 0.0f && this.backgroundColor != 0) {
            int backgroundColorWithAlpha = ColorUtils.setAlphaComponent(this.backgroundColor, ROUNDED_DP);
            compositeOverlay = MaterialColors.layer(compositeOverlay, backgroundColorWithAlpha);
        }
        return ColorUtils.setAlphaComponent(compositeOverlay, backgroundAlpha);
    }

    private boolean isSurfaceAlpha(int backgroundColor) {
        // Only the argument's alpha is forced to 255. surfaceColor is compared as stored, so a
        // translucent surfaceColor never matches.
        return ColorUtils.setAlphaComponent(backgroundColor, 255) == this.surfaceColor;
    }

    /**
     * Calculates the overlay opacity based on the elevation.
     *
     * @param elevation The elevation of the view.
     * @return The opacity as a value 0.0 to 1.0.
     */
    public float calculateOverlayAlpha(float elevation) {
        // A zero or negative density or elevation gives no overlay, and this also avoids dividing
        // by zero.
        if (this.density <= 0.0f || elevation <= 0.0f) {
            return 0.0f;
        }
        float elevationInDp = elevation / this.density;
        // Example: density 2 and elevation 8 px give 4 dp. ln(5) ≈ 1.609, times 4.5 ≈ 7.24, plus 2
        // ≈ 9.24, divided by 100 gives ≈ 0.092. The result is capped at 1.
        return Math.min(((((float) Math.log1p(elevationInDp)) * 4.5f) + 2.0f) / 100.0f, 1.0f);
    }

    /**
     * Applies the computed elevation overlay if {@code backgroundColor}, ignoring its alpha,
     * matches the surface color.
     */
    public int applyElevation(int backgroundColor, float elevation) {
        // The color comes back unchanged when overlays are disabled or it is not the surface
        // color.
        return enabled && isSurfaceAlpha(backgroundColor) ? blendOverlay(backgroundColor, elevation) : backgroundColor;
    }
}
