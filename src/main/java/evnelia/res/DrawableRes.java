package evnelia.res;

import fun.fenralio.gtm.R;

/**
 * Images of the generic consent page's checkbox.
 */
public class DrawableRes {

    /**
     * These fields are not final, so another class can reassign these ids at run time.
     */
    public static int checkedDrawable = R.drawable.case_cochee, uncheckedDrawable = R.drawable.case_vide;
}
