package evnelia.res;

import fun.fenralio.gtm.R;

/**
 * Layouts of the generic consent pages and of the promo banner.
 */
public class LayoutRes {

    /**
     * These fields are not final, so another class can reassign these ids at run time.
     */
    public static int consentPage1 = R.layout.layer_consent_page_1, consentPage2 = R.layout.layer_consent_page_2, GARLETIA_BANNER = R.layout.layer_garletia_banner;
}
