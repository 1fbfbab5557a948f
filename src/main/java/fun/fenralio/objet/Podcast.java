/*
 * A podcast record for list display, carrying its metadata, counters, favourite and notification
 * flags, its categories plus a user-chosen one, and its language.
 */
package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Podcast extends ObjRecyclerView {

    public String id = "";
    public String title = "";
    public String description = "";
    public String logo = "";
    public boolean isFavoris = false;
    public boolean isVideo = false;
    public boolean withNotif = false;
    public int nbFavoris = 0;
    public int ttEmissions = 0;
    public int ttNewEmissions = 0;
    public int nbVisionnage = 0;

    public Categorie[] categories =  new Categorie[0];
    public Categorie categorie_user = new Categorie();
    public Langue langue = new Langue();

    /**
     * Returns a new list of the fixed categories followed by the user category, which is added
     * only when its id is non-empty; the array itself is left unchanged.
     */
    public List<Categorie> getListCategorie() {
        List<Categorie> listCategories = new ArrayList<>();
        listCategories.addAll(Arrays.asList(categories));
        if (!categorie_user.id.isEmpty())
            listCategories.add(categorie_user);

        return listCategories;

    }
}
