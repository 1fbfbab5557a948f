/*
 * Wraps a player's control bar. The constructor finds six image buttons and gives each a click
 * handler that forwards to the matching ControlsListener method. Each handler reads the listener
 * field when the click happens, so the listener can be set through setListener() or the public
 * field after construction. The other setters change the view without touching the listener:
 * setPlaying() swaps the play/pause image, and the two visibility setters show or remove the
 * download and fullscreen buttons.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import fun.fenralio.gtm.R;

public class PlayerControls {

    /**
     * Has one callback per button, each taking no arguments; the clicked view is not passed on.
     */
    public interface ControlsListener {
        void onPlayPauseClick();

        void onCloseClick();

        void onDownloadClick();

        void onFullscreenClick();

        void onShareClick();

        void onRatingClick();
    }

    public View root;

    public ControlsListener listener = null;

    private ImageView shareButton, ratingButton, playPauseButton, closeButton, downloadButton, fullscreenButton;

    public PlayerControls(View root) {
        this.root = root;

        shareButton = root.findViewById(R.id.iv_share);
        ratingButton = root.findViewById(R.id.iv_rating);
        playPauseButton = root.findViewById(R.id.iv_play_pause);
        closeButton = root.findViewById(R.id.iv_close);
        downloadButton = root.findViewById(R.id.iv_download);
        fullscreenButton = root.findViewById(R.id.iv_fullscren);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClick();
            }
        });
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRatingClick();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPlayPauseClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCloseClick();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDownloadClick();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFullscreenClick();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button frees its space and the buttons beside it can
     * take it over; the same holds for the fullscreen setter.
     */
    public void setDownloadVisible(boolean isVisible) {
        downloadButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setFullscreenVisible(boolean isVisible) {
        fullscreenButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * true shows the pause image and false shows the play image. The click still goes to
     * onPlayPauseClick() in both states, and the listener decides what to toggle.
     */
    public void setPlaying(boolean playing) {
        if (playing)
            playPauseButton.setImageResource(R.mipmap.pause_player);
        else
            playPauseButton.setImageResource(R.mipmap.play_player);
    }

    public void setListener(ControlsListener controlsListener) {
        listener = controlsListener;
    }
}
