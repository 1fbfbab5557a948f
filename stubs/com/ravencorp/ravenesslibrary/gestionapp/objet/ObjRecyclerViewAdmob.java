// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * An AdMob native ad row; adNative holds the NativeAd.
 */
public class ObjRecyclerViewAdmob extends ObjRecyclerViewAbstract {

    @Override
    public int itemType() {
        return 110;
    }

    @Override
    public boolean isAd() {
        return true;
    }
}
