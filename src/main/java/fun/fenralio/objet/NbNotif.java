/*
 * Holds a notification count and exposes it as a decimal string for display.
 */
package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

public class NbNotif extends ObjRecyclerView {
    public int nbNotif = 0;

    public String getNbNotif() {
        return String.valueOf(nbNotif);
    }
}
