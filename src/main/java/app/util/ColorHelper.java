package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme colours and colour compositing.
 */
public class ColorHelper {

  /** The theme's colour for attr, or defaultValue when the theme does not set it. */
  public static int getInt(Context context, int attr, int defaultValue) {
    TypedValue value = new TypedValue();
    // References are followed, so a colour given through another attribute still counts. A colour
    // state list does not resolve to a colour int, so it gives defaultValue.
    if (context.getTheme().resolveAttribute(attr, value, true)
        && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
        && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
      return value.data;
    }
    return defaultValue;
  }

  /** overlay drawn with the given alpha (0 to 1) over background. */
  public static int blend(int background, int overlay, float alpha) {
    // The overlay's own alpha is scaled, not replaced. For example, 255 at 0.5 rounds to 128.
    return mix(background, ColorUtils.setAlpha(overlay, Math.round(android.graphics.Color.alpha(overlay) * alpha)));
  }

  /** overlay drawn over background, each with its own alpha. */
  public static int mix(int background, int overlay) {
    // compositeColors takes the foreground first.
    return androidx.core.graphics.ColorUtils.compositeColors(overlay, background);
  }
}
