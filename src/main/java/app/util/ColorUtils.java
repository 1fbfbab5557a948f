package app.util;

/**
 * Alpha channel of a colour.
 */
public class ColorUtils {

  /** color with its alpha replaced by alpha (0 to 255). */
  public static int setAlpha(int color, int alpha) {
    // An alpha outside 0 to 255 makes setAlphaComponent throw.
    return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
  }
}
