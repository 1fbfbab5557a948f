// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * An in-house campaign row; adNative holds the Campagne.
 */
public class ObjRecyclerViewGarleTia extends ObjRecyclerViewAbstract {

    @Override
    public int itemType() {
        return 102;
    }

    @Override
    public boolean isAd() {
        return true;
    }
}
