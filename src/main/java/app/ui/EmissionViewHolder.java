/*
 * Looks up the views of an emission row once in the constructor, then fills them from an Emission
 * on each bind() call, so the same views can be reused for different items. bind() writes the
 * publish countdown text, the view count and the formatted duration, and colours the publish text
 * by the emission's isNew flag.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;

public class EmissionViewHolder {

    View root;
    GestionActivity activity;

    public Marker marker = null;

    public LinearLayout durationLayout;
    public TextView timeAgo, duration, viewCount;

    public EmissionViewHolder(View root, GestionActivity activity) {
        this.root = root;
        this.activity = activity;

        durationLayout = root.findViewById(R.id.ll_duree);
        timeAgo = root.findViewById(R.id.il_y_a);
        duration = root.findViewById(R.id.duree);
        viewCount = root.findViewById(R.id.nb_visionnage);

        // Only the duration and view count get the regular font here; timeAgo keeps whatever font
        // its layout gives it.
        duration.setTypeface(activity.getAssetManager().getRegularFont());
        viewCount.setTypeface(activity.getAssetManager().getRegularFont());
    }

    public void bind(Emission emission) {
        timeAgo.setText(emission.date_publish_countdown.getTextAffichage(activity));
        viewCount.setText(String.valueOf(emission.nbVisionnage));
        duration.setText(String.valueOf(emission.duree_countdown.getTextAffichageDuree(activity)));
        // A duration of 0 hides the whole duration block instead of showing a zero value.
        durationLayout.setVisibility(emission.duree == 0 ? View.GONE : View.VISIBLE);

        if (emission.isNew)
            timeAgo.setTextColor(ContextCompat.getColor(activity, R.color.orange));
        else
            timeAgo.setTextColor(ContextCompat.getColor(activity, R.color.gris_list_emissions));
    }

    public interface Marker {

    }

}
