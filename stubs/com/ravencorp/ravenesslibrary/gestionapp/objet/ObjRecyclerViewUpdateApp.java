// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * The update-app row; adNative holds the remote parameters with its texts.
 */
public class ObjRecyclerViewUpdateApp extends ObjRecyclerViewAbstract {

    @Override
    public int itemType() {
        return 103;
    }

    @Override
    public boolean isAd() {
        return true;
    }
}
