/*
 * Holds the language list and resolves a code to one of its entries.
 */
package fun.fenralio.objet;

import android.content.Context;

import fun.fenralio.gtm.R;

public class Langues {
    public Langue[] langues = new Langue[0];

    /**
     * Builds a new entry with code "all" and a localized label; it is not taken from the list, and
     * its id stays empty.
     */
    public static Langue getLangueAll(Context context) {
        Langue langue = new Langue();
        langue.code = "all";
        langue.libelle = context.getString(R.string.all_langage);
        return langue;
    }


    /**
     * Tries an exact code match first, then falls back to the "en" entry, and throws only when
     * neither exists, including when the list is empty.
     */
    public Langue findLangue(String lang) throws Exception {
        for (Langue langue : this.langues) {
            if (langue.code.equals(lang))
                return langue;
        }
        for (Langue langue : this.langues) {
            if (langue.code.equals("en"))
                return langue;
        }
        throw new Exception("Not language found");
    }
}
