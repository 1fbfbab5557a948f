/*
 * Base RecyclerView holder for ad rows that keeps the activity and root view; subclasses fill in
 * the row in bind.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    Activity activity;
    public View adView;
    /**
     * Null by default; subclasses set it when they report native clicks.
     */
    protected NativeClickListener clickListener = null;

    public ItemViewHolder(Activity activity, View view) {
        super(view);
        this.activity = activity;
        this.adView = view;
    }

    public abstract void bind(ObjRecyclerViewAbstract object);


    public interface NativeClickListener{
        void onClickNative();
    }
}
