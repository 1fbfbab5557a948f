/*
 * Shows the podcast the shared PlayerManager reports as playing, in a row view. bind() registers a
 * listener. On onPlaying() it makes the row visible, sets the title and logo, and points the row's
 * click at the emission screen for that podcast and emission. On onProgress() it writes the
 * formatted position. unbind() relies on the player and listener fields that bind() sets, so it
 * has to run after bind().
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.toolkit.TimeUtils;
import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.utils.PlayerManager;

public class PlayerRow {

    View root;
    GestionActivity activity;
    PlayerManager player;
    PlayerManager.PlayerListener listener;

    TextView title, position;
    RoundedImageView logo;

    public PlayerRow(View root, GestionActivity activity) {
        this.root = root;
        this.activity = activity;

        title = root.findViewById(R.id.tv_libelle);
        position = root.findViewById(R.id.tv_position);
        logo = root.findViewById(R.id.logo);
    }

    /**
     * Registers the row with the player manager until unbind() removes it again.
     */
    public void bind() {
        // Stored so that unbind() removes the listener from the same manager it was added to.
        player = PlayerManager.getInstance(activity);

        // The listener is kept in a field so unbind() can pass this same instance to
        // removeListener().
        player.addListener(listener = new PlayerManager.PlayerListener() {
            @Override
            public void onPlaying(Podcast podcast, Emission emission) {

                root.setVisibility(View.VISIBLE);

                title.setText(podcast.title);

                // A non-empty logo is loaded as a URL with the grey image as placeholder. An empty
                // one loads the grey image resource directly.
                if (!podcast.logo.equals(""))
                    Picasso.get().load(podcast.logo).placeholder(R.mipmap.note_carre_gris).fit().centerCrop().into(logo);
                else
                    Picasso.get().load(R.mipmap.note_carre_gris).fit().centerCrop().into(logo);

                // The click handler is replaced on each onPlaying() call, so a tap opens the
                // podcast and emission from the latest call.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showEmissionFragment(podcast, emission);
                    }
                });
            }

            // The remaining player events leave the row unchanged.
            @Override public void onPauseRequested() { }
            @Override public void onBuffering(int percent) { }
            @Override public void onStopRequested() { }
            @Override public void onNext() { }
            @Override public void onError(String message) { }
            @Override public void onPrevious() { }
            @Override public void onNotPlaying() { }
            @Override public void onReady() { }
            @Override public void onStatus(String message, boolean isTransient) { }
            @Override public void onProgress(long duration, long position) {
                // position is divided by 1000 before formatting, so 125000 is passed as 125.
                // PlayerRow.this.position names the TextView field, which the long parameter of
                // the same name would otherwise hide.
                PlayerRow.this.position.setText(TimeUtils.formatDuration(position / 1000));
            }
        });
    }

    public void unbind() {
        player.removeListener(listener);
    }
}
