// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.garletia.objet;

/**
 * A cross-promotion campaign of the promo backend, read with Gson.
 */
public class Campagne {

    public boolean has;
    public String icone = "", media = "", link = "", link_impression = "";
    public int duree_inter_seconde;
    /** Rating out of 50. */
    public int note;
    public boolean interDesignPopup;
    public PromoNative promo_native = new PromoNative();
    public PromoInter promo_inter = new PromoInter();
    public PromoBanner promo_banner = new PromoBanner();

    public static class PromoNative {
        public String titre = "", description = "", callToAction = "";
    }

    public static class PromoInter {
        public String titre = "", sous_titre = "", titre_description = "", message = "", cta_text = "",
                cta_color_fond = "", cta_color_text = "";
    }

    public static class PromoBanner {
        public String titre = "";
    }
}
