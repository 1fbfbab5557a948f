package res;

import fun.fenralio.gtm.R;

/**
 * Ids of the app's string resources that the toolkit reads.
 */
public class Strings {

    /**
     * Static and not final: readers get whatever id the field holds when they read it.
     */
    public static int noConnection = R.string.pas_de_connexion;
}
