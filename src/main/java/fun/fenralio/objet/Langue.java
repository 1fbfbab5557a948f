/*
 * A language item for list display, with identifier, code and label.
 */
package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

public class Langue extends ObjRecyclerView {
    public String id = "";
    public String code = "";
    public String libelle = "";
}
