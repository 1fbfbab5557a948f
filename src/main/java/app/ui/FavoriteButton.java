/*
 * Wraps a follow button view. A click anywhere on the root is forwarded to the ClickListener held
 * in the listener field. setFollowed() switches the heart icon, background and label colour
 * between a blue followed look and a grey unfollowed one.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;

public class FavoriteButton {

    public interface ClickListener {
        void onClick();
    }

    View root;
    GestionActivity activity;

    public ClickListener listener = null;

    public ImageView heart;
    public TextView label;

    public FavoriteButton(View root, GestionActivity activity) {
        this.root = root;
        this.activity = activity;

        heart = root.findViewById(R.id.img_favoris);
        label = root.findViewById(R.id.tv_follow);
        label.setTypeface(activity.getAssetManager().getRegularFont());

        // The listener field is read when the click happens, not here, so a listener assigned
        // later through setListener() or the public field is the one called.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
    }

    /**
     * Both branches set the icon, the background and the label colour, so a later call with the
     * other value fully replaces the previous look.
     */
    public void setFollowed(boolean followed) {
        if (followed) {
            heart.setImageResource(R.mipmap.coeur_list_bleu);
            root.setBackgroundResource(R.drawable.bt_follow_bleu);
            label.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
        } else {
            root.setBackgroundResource(R.drawable.bt_follow_gris);
            heart.setImageResource(R.mipmap.coeur_list_gris);
            label.setTextColor(ContextCompat.getColor(activity, R.color.gris_menu_inactif));
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
}
