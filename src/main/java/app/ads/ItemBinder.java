/*
 * Static helpers that read an item's view type and bind the item through an ItemViewHolder.
 */
package app.ads;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;

public abstract class ItemBinder {
    public static int getItemType(ObjRecyclerViewAbstract object) {
        return object.itemType();
    }

    public static void bindViewHolder(ItemViewHolder itemHolder, int viewType, ObjRecyclerViewAbstract object) {
        // Only types 102, 103 and 110 are bound. A bind exception is printed, not thrown.
        if (viewType == 102 || viewType == 103 || viewType == 110) {
            try {
                itemHolder.bind(object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
