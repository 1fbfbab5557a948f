// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * An item of a list: content (type 0) or an ad row, whose ad object is kept out of the JSON.
 */
public abstract class ObjRecyclerViewAbstract {

    public transient Object adNative;

    public int itemType() {
        return 0;
    }

    public boolean isAd() {
        return false;
    }
}
