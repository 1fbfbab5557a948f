// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * A content item of a list.
 */
public class ObjRecyclerView extends ObjRecyclerViewAbstract {

    public ObjRecyclerView() {
    }
}
