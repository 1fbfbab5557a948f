package app.resources;

/**
 * Theme attributes read by the contrast helper, pointed at the app's own attributes.
 */
public class R {

  public static int overlayEnabled = fun.fenralio.gtm.R.attr.overlayEnabled;
  public static int overlayColor = fun.fenralio.gtm.R.attr.overlayColor;
  public static int overlayTintColor = fun.fenralio.gtm.R.attr.overlayTintColor;
  public static int overlayTargetColor = fun.fenralio.gtm.R.attr.overlayTargetColor;
}
