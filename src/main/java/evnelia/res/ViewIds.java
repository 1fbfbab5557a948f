package evnelia.res;

import fun.fenralio.gtm.R;

/**
 * Views of the generic consent pages and of the promo banner.
 */
public class ViewIds {

    /**
     * acceptPage2Id is tv_consent_ok, while page 1 accepts through tv_consent_accepter.
     */
    public static int contentId = R.id.ll_consent_contenu, messageId = R.id.tv_consent_message,
            acceptPage1Id = R.id.tv_consent_accepter, morePage1Id = R.id.tv_consent_plus,
            acceptPage2Id = R.id.tv_consent_ok, privacyLinkId = R.id.tv_consent_confidentialite,
            checkboxId = R.id.iv_consent_case, BANNER_WEBVIEW = R.id.wv_banniere;
}
