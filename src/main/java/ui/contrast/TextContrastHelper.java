/*
 * Adjusts text colors for elevation: when enabled and a color's opaque form equals the target
 * color, an overlay is blended over it with an alpha that grows with elevation, a faint tint may
 * be mixed in, and the original alpha is restored. Settings come from resources in the Context
 * constructor or are passed to the other constructor.
 */
package ui.contrast;

import android.content.Context;
import android.graphics.Color;

import app.resources.R;
import app.util.ColorHelper;
import app.util.ColorUtils;
import app.util.ResourceUtils;

/**
 * Blends an elevation-dependent overlay into colors that match the configured target color.
 */
public class TextContrastHelper {
  /**
   * Math.round gives 5, so the tint is mixed in with alpha 5 out of 255.
   */
  private static final int CONTRAST_ALPHA = (int) Math.round(5.1000000000000005);

  private final boolean enabled;
  private final int overlayColor;
  private final int tintColor;
  private final int targetColor;
  private final float density;

  public TextContrastHelper(Context context) {
    this(
        ResourceUtils.getBoolean(context, R.overlayEnabled, false),
        ColorHelper.getInt(context, R.overlayColor, Color.TRANSPARENT),
        ColorHelper.getInt(context, R.overlayTintColor, Color.TRANSPARENT),
        ColorHelper.getInt(context, R.overlayTargetColor, Color.TRANSPARENT),
        context.getResources().getDisplayMetrics().density);
  }

  public TextContrastHelper(
      boolean enabled, int overlayColor, int tintColor, int targetColor, float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.tintColor = tintColor;
    this.targetColor = targetColor;
    this.density = density;
  }

  /**
   * Forces alpha to 0xff before comparing, so only the color channels decide, provided the target
   * itself is opaque.
   */
  private boolean matchesTarget(int color) {
    return ColorUtils.setAlpha(color, 0xff) == targetColor;
  }

  /**
   * Uses the ratio of elevation to density; e.g. elevation 8 at density 2 gives log1p(4) ≈ 1.609,
   * times 4.5 ≈ 7.24, plus 2 is 9.24, over 100 an alpha of about 0.092. Zero or negative elevation
   * or density gives 0.
   */
  public float computeAlpha(float elevationDp) {
    if (density <= 0 || elevationDp <= 0) {
      return 0f;
    }

    // Grows logarithmically with elevation, capped at 1.
    return Math.min((4.5f * (float) Math.log1p(elevationDp / density) + 2f) / 100f, 1f);
  }

  public int blendOverlay(int backgroundColor, float elevationDp) {
    float alpha = computeAlpha(elevationDp);
    // The blend runs on the opaque color and the saved alpha is put back at the end, so a
    // translucent input stays just as translucent.
    int originalAlpha = Color.alpha(backgroundColor);
    int blended = ColorHelper.blend(ColorUtils.setAlpha(backgroundColor, 0xff), overlayColor, alpha);
    // The tint is mixed in only when some overlay was applied and the tint color is not exactly
    // transparent.
    if (alpha > 0 && tintColor != Color.TRANSPARENT) {
      blended = ColorHelper.mix(blended, ColorUtils.setAlpha(tintColor, CONTRAST_ALPHA));
    }
    return ColorUtils.setAlpha(blended, originalAlpha);
  }

  public int adjustColor(int textColor, float elevationDp) {
    // Colors that do not match, or any color when disabled, come back unchanged.
    return enabled && matchesTarget(textColor) ? blendOverlay(textColor, elevationDp) : textColor;
  }

  public int adjustDefaultColor(float elevationDp) {
    // The target color matches itself whenever it is opaque, so this returns the overlaid target
    // when enabled.
    return adjustColor(targetColor, elevationDp);
  }

  public boolean isEnabled() {
    return enabled;
  }
}
