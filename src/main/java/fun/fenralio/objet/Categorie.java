/*
 * A category item for list display; toString returns the label, and the podcast count is kept as
 * text.
 */
package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

public class Categorie extends ObjRecyclerView {
    public String id = "";
    public String libelle = "";
    public String ttPodcasts = "0";

    @Override
    public String toString() {
        return this.libelle;
    }
}
