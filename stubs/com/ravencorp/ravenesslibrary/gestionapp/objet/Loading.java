// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * A row saying more is loading.
 */
public class Loading extends ObjRecyclerViewAbstract {

    @Override
    public int itemType() {
        return 200;
    }
}
