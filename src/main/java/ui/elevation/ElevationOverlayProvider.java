/*
 * Computes a surface color tinted for a given elevation from theme attributes read once at
 * construction. compositeOverlay tints only colors whose opaque form equals the theme surface
 * color. It blends in the overlay color by a fraction derived from elevation and, when an accent
 * color is set, a faint accent. It then restores the alpha of the input.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import color.ColorBlend;

import util.UiUtils;

import theme.ThemeAttributes;

import net.serverdata.newmeeting.R;

public final class ElevationOverlayProvider {
    /**
     * Rounds to 5, the alpha out of 255 given to the accent color before compositing.
     */
    private static final int ACCENT_ALPHA = (int) Math.round(5.1000000000000005d);
    private final boolean elevationOverlayEnabled;
    private final int elevationOverlayAccentColor;
    private final int elevationOverlayColor;
    private final float displayDensity;
    private final int surfaceColor;

    public ElevationOverlayProvider(Context context) {
        TypedValue typedValue = ThemeAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        // The overlay is enabled only when the attribute resolves to a boolean (TypedValue type
        // 18) with nonzero data.
        boolean value = (typedValue == null || typedValue.type != 18 || typedValue.data == 0) ? false : true;
        int overlayColor = UiUtils.resolveColor(context, R.attr.elevationOverlayColor, 0);
        int accentColor = UiUtils.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surface = UiUtils.resolveColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.elevationOverlayEnabled = value;
        this.elevationOverlayColor = overlayColor;
        this.elevationOverlayAccentColor = accentColor;
        this.surfaceColor = surface;
        this.displayDensity = density;
    }

    public final int compositeOverlay(int baseColor, float elevation) {
        // Alpha is forced to 255 before the comparison, so a translucent surface color still
        // matches.
        if (!this.elevationOverlayEnabled || ColorBlend.setAlpha(baseColor, 255) != this.surfaceColor) {
            return baseColor;
        }
        float density = this.displayDensity;
        // Overlay alpha grows logarithmically with elevation, capped at fully opaque
        float overlayAlpha = (density <= 0.0f || elevation <= 0.0f) ? 0.0f : Math.min((((float) Math.log1p(elevation / density)) * 4.5f) + 2.0f, 100.0f) / 100.0f;
        // With density 2 and elevation 8, log1p(4) is about 1.609, and 1.609 times 4.5 plus 2 is
        // about 9.24, so overlayAlpha is about 0.092.
        int alpha = Color.alpha(baseColor);
        int color = this.elevationOverlayColor;
        int overlay = UiUtils.layerColor(ColorBlend.setAlpha(baseColor, 255), color, overlayAlpha);
        // The accent is skipped at zero elevation or when its color resolved to 0, leaving the
        // plain layered color.
        if (overlayAlpha > 0.0f && this.elevationOverlayAccentColor != 0) {
            overlay = ColorBlend.composite(ColorBlend.setAlpha(this.elevationOverlayAccentColor, ACCENT_ALPHA), overlay);
        }
        // The alpha of the input is restored, since the blending worked on its opaque form.
        return ColorBlend.setAlpha(overlay, alpha);
    }

    /**
     * Applies the same rules to the theme surface color, so it is tinted whenever the overlay is
     * enabled.
     */
    public final int surfaceColorForElevation(float elevation) {
        return compositeOverlay(this.surfaceColor, elevation);
    }

    public final boolean isEnabled() {
        return this.elevationOverlayEnabled;
    }
}
