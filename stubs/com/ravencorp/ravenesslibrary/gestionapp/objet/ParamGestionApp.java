// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

import android.content.Context;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

import java.util.HashMap;

/**
 * The remote parameters of the ads backend, read with Gson; a fresh object holds usable defaults.
 */
public class ParamGestionApp {

    public boolean ADMOB_INTER_AT_LAUNCH, AUTO_PROMO_ACTIVATE, BANNER_ACTIVATE, BANNER_IF_NO_NATIVE_ACTIVATE,
            FACEBOOK_INTER_AT_LAUNCH, GOOGLE_GRPD, INTER_ACTIVATE, IRON_BANNER_ENABLED, IRON_INTER_AT_LAUNCH,
            IRON_INTER_ENABLED, LOADING_BUTTON_NEXT_ENABLE, LOADING_ENABLE, MULTIPLE_NATIVE, NATIVE_ACTIVATE,
            NATIVE_INTER_ACTIVATE, NATIVE_INTER_AT_LAUNCH, OPEN_APP_ACTIVATE, REMOVE_ADS, REWARD_ACTIVATE,
            UPDATE_APP_NATIVE, UPDATE_APP_SPLASH, UPDATE_APP_SPLASH_BLOCK;

    public int ADMOB_MAX_NATIVE, INTER_FIRST, INTER_RECURRENT, INTER_X_SECONDES, LOADING_TIMEOUT, LOADING_TIMEOUT_MIN,
            NB_LAUNCH_MIN_FOR_DISPLAYING_BANNER, NB_LAUNCH_MIN_FOR_DISPLAYING_GRPD, NB_LAUNCH_MIN_FOR_DISPLAYING_INTER,
            NB_LAUNCH_MIN_FOR_DISPLAYING_NATIVE, NB_LAUNCH_WITHOUT_CLICK_PUB, POPUP_PODCAST_FIRST, POPUP_PODCAST_RECURRENT,
            POSITION_FIRST_NATIVE, RATING_FIRST, REMOVE_ADS_FIRST, REMOVE_ADS_RECURRENT;
    /** Launches between two rating prompts; never 0, since the rating schedule divides by it unguarded. */
    public int RATING_RECURRENT = 10;

    /** "TOP", "MIDDLE" or anything else for the bottom. */
    public String BANNIERE_POSITION = "";
    public String IRON_APP_KEY = "";
    /** The networks in the order they are tried, separated by ";": IRON, ADMOB, GARLETIA. */
    public String REGIE_ORDER = "";
    public String UPDATE_APP_TITRE = "", UPDATE_APP_MESSAGE = "", UPDATE_APP_BUTTON = "", UPDATE_APP_CLOSE = "",
            UPDATE_APP_NEW_LINK = "";

    /** The network preferred for each ad format. */
    public String REGIE_BANNER = "", REGIE_INTER = "", REGIE_NATIVE = "";
    /** The AdMob ad units. */
    public String ADMOB_BANNER = "", ADMOB_INTER = "", ADMOB_NATIVE = "", ADMOB_OPEN_APP = "";
    /** Shows the app-open ad where an interstitial would go. */
    public boolean OPEN_APP_INSTEAD_OF_INTER;
    /** Rows between two native ads after the first one. */
    public int POSITION_NEXT_NATIVE;
    /** Consent rules by country code (upper case). */
    public HashMap<String, GrpdPays> GRPD_PAYS = new HashMap<>();

    public NotreGrpdV2 NOTRE_GRPD_V2 = new NotreGrpdV2();
    public Campagne garletia_popup_podcast;

    /** The app's own two-page consent dialog. */
    public static class NotreGrpdV2 {
        public boolean ENABLED;
    }

    public String getAdmobBanner() {
        return ADMOB_BANNER;
    }

    public String getAdmobInter() {
        return ADMOB_INTER;
    }

    public String getAdmobNative() {
        return ADMOB_NATIVE;
    }

    public String getAdmobOpenAd() {
        return ADMOB_OPEN_APP;
    }

    public boolean getOpenAppInsteadOfInter() {
        return OPEN_APP_INSTEAD_OF_INTER;
    }

    public int getPositionNextNative() {
        return POSITION_NEXT_NATIVE;
    }

    public String getRegieBanner() {
        return REGIE_BANNER;
    }

    public String getRegieInter() {
        return REGIE_INTER;
    }

    public String getRegieNative() {
        return REGIE_NATIVE;
    }

    public void setRegieNative(String regie) {
        REGIE_NATIVE = regie;
    }

    public void setRegieInter(String regie) {
        REGIE_INTER = regie;
    }

    /** Whether any network shows an interstitial at launch. */
    public boolean hasAtLaunchGlobal() {
        return ADMOB_INTER_AT_LAUNCH || IRON_INTER_AT_LAUNCH || FACEBOOK_INTER_AT_LAUNCH || NATIVE_INTER_AT_LAUNCH;
    }

    /** The consent rules of the device's country, or none (no popup, personalised) when unknown. */
    public GrpdPays getGrpdPays(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        GrpdPays pays = GRPD_PAYS == null ? null : GRPD_PAYS.get(country);
        return pays != null ? pays : new GrpdPays();
    }
}
