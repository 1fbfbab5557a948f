/*
 * Shows one podcast episode and drives its playback through the shared PlayerManager. onCreateView
 * builds the screen once, decoding the podcast and episode from Gson JSON arguments, and later
 * calls reuse the cached view. refreshUi repaints every label, chip and visibility from the
 * podcast and emission fields, and the follow button, the category loaders and the player
 * callbacks all change those fields. bindPlayerService runs at creation and on every resume; it
 * installs one listener that feeds progress into the seek bar and forces the player onto this
 * fragment's episode. The player view moves between the inline media frame and a fullscreen
 * dialog, and onPause/onResume unregister and re-register the headset and call-answer receivers
 * and hide or restore that dialog.
 */
package ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ravencorp.ravenesslibrary.audio.MyReceiverAnswer;
import com.ravencorp.ravenesslibrary.audio.MyReceiverHeadset;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.utils.DownloadController;
import fun.fenralio.utils.PlayerManager;

import app.podcast.ViewHelper;
import app.toolkit.TimeUtils;
import app.ui.EmissionViewHolder;
import app.ui.FavoriteButton;
import app.ui.MenuBar;
import app.ui.PlayerControls;
import podcast.load.CategoriesLoader;
import podcast.load.FollowUpdater;
import podcast.load.PodcastByCategoryLoader;

import java.util.ArrayList;

public class EmissionFragment extends Fragment {
    LinearLayout playerLayout;
    DownloadController downloadManager;
    EmissionViewHolder sinceDurationView;
    CategoriesLoader categoriesLoader;

    /**
     * Reloads the podcast after the user files it under a category; its result replaces podcast.
     */
    PodcastByCategoryLoader podcastLoader;
    private MyReceiverHeadset headsetReceiver;
    private MyReceiverAnswer answerReceiver;

    MenuBar menuBar;
    /**
     * Created lazily, either on first fullscreen or when a video first starts; holds playerView
     * while fullscreen is true.
     */
    private Dialog fullscreenDialog;

    View rootView;

    /**
     * Decoded from the arguments in onCreateView, replaced by podcastLoader results and mutated by
     * the follow button, so refreshUi must run after any change.
     */
    public Podcast podcast;
    /**
     * Its duree is overwritten with the player's reported length in seconds once that is known.
     */
    public Emission emission;
    IndicatorSeekBar seekBar;
    PlayerControls playerControls;

    View indicatorView;

    TextView indicatorText;
    TextView titleText;
    TextView emissionTitle;
    TextView descriptionText;
    TextView category1Text;
    TextView category2Text;
    TextView customCategoryText;
    TextView addCategoryText;

    FavoriteButton followButton;
    TextView backText;
    TextView errorText;

    ProgressBar progressBar;
    StyledPlayerView playerView;
    FrameLayout mediaFrame;

    View bufferingView;

    ImageView videoIcon;

    RoundedImageView logoView;

    /**
     * Singleton fetched again by each bindPlayerService call; its service is null until the
     * playback service connects, which several callers check.
     */
    public PlayerManager playerManager;
    /**
     * The single listener this fragment keeps registered; it is replaced on each bind and removed
     * in onPause.
     */
    PlayerManager.PlayerListener playerListener;
    LinearLayout backLayout;

    /**
     * Null until the first category load succeeds; afterwards the picker opens from this cached
     * list.
     */
    Categories categories = null;
    /**
     * True while the user drags the seek bar, so onProgress doesn't move the thumb under the
     * finger.
     */
    boolean seeking = false;

    /**
     * These flags keep register/unregister calls paired, since unregisterReceiver throws for a
     * receiver that isn't registered.
     */
    private boolean headsetRegistered = false;
    private boolean answerRegistered = false;
    /**
     * Stays true across onPause, which only dismisses the dialog, so onResume can put the player
     * view back into it.
     */
    private boolean fullscreen = false;

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    public EmissionFragment() {
    }

    /**
     * Moves the player view out of the dialog and back into the inline media frame; it must be
     * detached first because a view that has a parent can't be added elsewhere.
     */
    private void exitFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mediaFrame.addView(playerView);
        fullscreen = false;
        fullscreenDialog.dismiss();
    }

    private void onVideoReady() {
    }

    /**
     * Builds a full-screen dialog with no title bar whose back key first returns the player view
     * to the inline frame, then runs the dialog's default back handling.
     */
    private void createFullscreenDialog() {
        fullscreenDialog = new Dialog(getGestionActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (fullscreen) exitFullscreen();
                super.onBackPressed();
            }
        };
    }

    /**
     * Reparents the player view into the dialog at full size; any exception is only printed, and
     * if it happens before the flag is set, fullscreen stays false.
     */
    private void enterFullscreen() {
        try {
            if (fullscreenDialog == null) createFullscreenDialog();
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreen = true;
            fullscreenDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts this fragment's episode; for video the view is attached to the service's player and
     * the fullscreen dialog is created once. Any failure is shown as a toast rather than thrown.
     */
    private void startPlayback() {
        try {
            playerManager.play(podcast, emission);

            if (emission.isVideo) {
                // The video surface attaches to the ExoPlayer instance held by the service, so a
                // missing service here ends in the catch below.
                playerView.setPlayer(playerManager.service.player.player);
                if (fullscreenDialog == null) createFullscreenDialog();
                onVideoReady();
            }
            refreshUi();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Showing the toast is guarded too, so a failure there is only printed.
                Toast.makeText(getGestionActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void showCategoryPicker() {
        // Labels are built in the same order as categories.categories, so the dialog's which index
        // selects the matching Categorie.
        ArrayList<String> names = new ArrayList<>();
        for (Categorie cat : categories.categories)
            names.add(cat.libelle);

        CharSequence[] options = names.toArray(new CharSequence[names.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getGestionActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Files the podcast under the chosen category; the progress bar stays visible
                // until podcastLoader's callback hides it.
                podcastLoader.load(podcast, categories.categories[which]);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        builder.create().show();
    }

    private void refreshUi() {
        // Before the service connects, the play/pause state is left as it was.
        if (playerManager.service != null)
            playerControls.setPlaying(playerManager.service.player.isPlaying);

        sinceDurationView.bind(emission);
        backText.setText(podcast.title);
        titleText.setText(podcast.title);
        emissionTitle.setText(emission.title);
        descriptionText.setText(emission.description);

        // An empty logo string loads the grey placeholder directly instead of requesting a URL.
        if (!podcast.logo.equals("")) {
            Picasso.get().load(podcast.logo).placeholder(R.mipmap.note_carre_gris).fit().centerCrop().into(logoView);
        } else {
            Picasso.get().load(R.mipmap.note_carre_gris).fit().centerCrop().into(logoView);
        }

        // The video icon, the player view, the frame and the fullscreen button appear only for
        // video episodes.
        videoIcon.setVisibility(emission.isVideo ? View.VISIBLE : View.GONE);
        playerView.setVisibility(emission.isVideo ? View.VISIBLE : View.GONE);
        mediaFrame.setVisibility(emission.isVideo ? View.VISIBLE : View.GONE);
        playerControls.setFullscreenVisible(emission.isVideo);

        // A duration of zero means the length isn't known yet; onProgress later fills it in from
        // the player and calls refreshUi, which then shows the bar with that maximum.
        if (emission.duree == 0) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setMax(emission.duree);
            seekBar.setVisibility(View.VISIBLE);
        }

        // At most two category chips are shown; further categories are not displayed.
        if (podcast.categories.length >= 1) {
            category1Text.setText(podcast.categories[0].libelle);
            category1Text.setVisibility(View.VISIBLE);
        } else category1Text.setVisibility(View.GONE);

        if (podcast.categories.length >= 2) {
            category2Text.setText(podcast.categories[1].libelle);
            category2Text.setVisibility(View.VISIBLE);
        } else category2Text.setVisibility(View.GONE);

        // An empty user category id means none has been chosen, so the add link is shown instead
        // of a label.
        if (podcast.categorie_user.id.isEmpty()) {
            addCategoryText.setVisibility(View.VISIBLE);
            customCategoryText.setVisibility(View.GONE);
        } else {
            addCategoryText.setVisibility(View.GONE);
            customCategoryText.setVisibility(View.VISIBLE);
            customCategoryText.setText(podcast.categorie_user.libelle);
        }

        followButton.setFollowed(podcast.isFavoris);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so arguments, listeners and receivers are set
        // up only on the first call; later calls just refresh and return it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_emission, container, false);
            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.LIST);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            followButton = new FavoriteButton(rootView.findViewById(R.id.bt_follow), getGestionActivity());
            seekBar = rootView.findViewById(R.id.isb_seek_player);
            titleText = rootView.findViewById(R.id.titre);
            videoIcon = rootView.findViewById(R.id.iv_is_video);
            emissionTitle = rootView.findViewById(R.id.titre_emission);
            descriptionText = rootView.findViewById(R.id.tv_description);
            logoView = rootView.findViewById(R.id.logo);
            backLayout = rootView.findViewById(R.id.ll_back);
            category1Text = rootView.findViewById(R.id.tv_cat1);
            backText = rootView.findViewById(R.id.tv_back);
            category2Text = rootView.findViewById(R.id.tv_cat2);
            customCategoryText = rootView.findViewById(R.id.tv_cat_perso);
            addCategoryText = rootView.findViewById(R.id.tv_add_cat);
            progressBar = rootView.findViewById(R.id.progress_bar);
            bufferingView = rootView.findViewById(R.id.inc_buffering);
            errorText = rootView.findViewById(R.id.tv_error);
            playerView = rootView.findViewById(R.id.player_view);
            playerLayout = rootView.findViewById(R.id.ll_player);
            mediaFrame = rootView.findViewById(R.id.main_media_frame);

            // Inflated without a parent; it becomes the content of the seek bar's floating
            // indicator in onProgressChanged.
            indicatorView = View.inflate(getGestionActivity(), R.layout.indicator_seeker_player, null);
            ViewHelper.setupView(indicatorView, getGestionActivity().getAssetManager());

            titleText.setTypeface(getGestionActivity().getAssetManager().getRegularFont());
            indicatorText = indicatorView.findViewById(R.id.tv_value);
            playerControls = new PlayerControls(rootView.findViewById(R.id.player));
            downloadManager = DownloadController.getInstance(getGestionActivity());

            // Both objects arrive as JSON strings under these argument keys; everything below
            // assumes they decode to non-null objects.
            podcast = new com.google.gson.Gson().fromJson(getArguments().getString("OBJ_PODCAST"), Podcast.class);
            emission = new com.google.gson.Gson().fromJson(getArguments().getString("OBJ_EMISSION"), Emission.class);
            sinceDurationView = new EmissionViewHolder(rootView.findViewById(R.id.ligne_since_duree_view), getGestionActivity());

            seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar, int i) {
                    seeking = true;
                }

                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int i, float v, boolean b) {
                    // Progress is in seconds, because onProgress divides milliseconds by 1000, and
                    // is formatted for the floating label.
                    indicatorText.setText(TimeUtils.formatDuration(i));
                    try {
                        // A failure to set the indicator content is ignored, so dragging
                        // continues.
                        EmissionFragment.this.seekBar.getIndicator().setContentView(indicatorView);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    // The seek happens only on release, with the progress in seconds; clearing
                    // seeking afterwards lets onProgress move the thumb again.
                    playerManager.seek(seekBar.getProgress(), emission);
                    seeking = false;
                }

                @Override
                public void onSectionChanged(IndicatorSeekBar seekBar, int i, String s, boolean b) {

                }
            });

            playerControls.setListener(new PlayerControls.ControlsListener() {
                @Override
                public void onFullscreenClick() {
                    enterFullscreen();
                }

                @Override
                public void onPlayPauseClick() {
                    // Before the service is connected, playback starts when it connects.
                    if (playerManager.service == null) return;
                    if (playerManager.service.player.isPlaying) {
                        try {
                            // Stale buffering and error messages are cleared before pausing.
                            bufferingView.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                            playerManager.pause();
                        } catch (Exception e) {
                            Toast.makeText(getGestionActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startPlayback();
                    }
                    // Reads the state back from the player, so the button shows the real result
                    // even if pause or start failed.
                    playerControls.setPlaying(playerManager.service.player.isPlaying);
                }

                @Override
                public void onCloseClick() {
                    bufferingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    // Stops playback before leaving, so closing this screen ends the episode
                    // rather than leaving it playing.
                    playerManager.stop();
                    getGestionActivity().onBackPressed();
                }

                @Override
                public void onDownloadClick() {
                    downloadManager.download(podcast, emission);
                    // Hidden right after queuing, so the same episode can't be queued again from
                    // this screen.
                    playerControls.setDownloadVisible(false);
                }

                @Override
                public void onShareClick() {
                    getGestionActivity().shareEmission(podcast, emission);
                }

                @Override
                public void onRatingClick() {
                    getGestionActivity().showRatingDialog();
                }
            });

            // Hide the download button when the episode is already downloaded
            if (downloadManager.downloaderService != null)
                playerControls.setDownloadVisible(!downloadManager.downloaderService.hasEmission(emission));

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getGestionActivity().showPodcastFragment(podcast);
                }
            });

            followButton.setListener(new FavoriteButton.ClickListener() {
                @Override
                public void onClick() {
                    // Flips the local state and adjusts the follower count at once, before the
                    // server update, so the screen changes immediately.
                    podcast.isFavoris = !podcast.isFavoris;
                    if (podcast.isFavoris) podcast.nbFavoris++;
                    else podcast.nbFavoris--;

                    FollowUpdater updater = new FollowUpdater(getGestionActivity().podcastService);
                    updater.update(podcast.isFavoris, podcast);
                    refreshUi();
                }
            });

            // Runs after podcast and emission are decoded, since the listener compares the
            // player's episode with emission.id.
            bindPlayerService();

            addCategoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap loads the categories, and the loader's callback then opens the
                    // picker.
                    if (categories == null) {
                        progressBar.setVisibility(View.VISIBLE);
                        // categoriesLoader is assigned further down in this method, before any tap
                        // can arrive.
                        categoriesLoader.load();
                    } else {
                        showCategoryPicker();
                    }
                }
            });

            podcastLoader = new PodcastByCategoryLoader(getGestionActivity().podcastService);
            podcastLoader.setCallback(new PodcastByCategoryLoader.Callback() {
                @Override
                public void onLoaded(Podcast p) {
                    // The reloaded podcast replaces the local copy and carries the new user
                    // category into refreshUi.
                    podcast = p;
                    refreshUi();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(String raison) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getGestionActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                }
            });

            categoriesLoader = new CategoriesLoader(getGestionActivity().podcastService);
            categoriesLoader.setCallback(new CategoriesLoader.Callback() {
                @Override
                public void onLoaded(Categories c) {
                    progressBar.setVisibility(View.GONE);
                    categories = c;
                    showCategoryPicker();
                }

                @Override
                public void onError(String raison) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getGestionActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                }
            });

            // Headset unplug and call answer both stop playback; each receiver is registered here,
            // removed in onPause and registered again in onResume.
            headsetReceiver = new MyReceiverHeadset();
            headsetReceiver.setListener(new MyReceiverHeadset.HeadsetListener() {
                @Override
                public void onUnplugged() {
                    playerManager.stop();
                }
            });
            getGestionActivity().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            headsetRegistered = true;

            answerReceiver = new MyReceiverAnswer();
            answerReceiver.setListener(new MyReceiverAnswer.Listener() {
                @Override
                public void onAnswer() {
                    playerManager.stop();
                }
            });
            getGestionActivity().registerReceiver(answerReceiver, new IntentFilter(Intent.ACTION_ANSWER));
            answerRegistered = true;

            // Both status views start hidden; later player callbacks show them.
            bufferingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
        }

        // Runs on every call, so a returned cached view reflects changes made while it was
        // detached.
        refreshUi();
        refreshMenu();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old container so the next onCreateView can return it
        // into a new one.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops player callbacks while the fragment is paused; bindPlayerService in onResume adds
        // a fresh listener.
        playerManager.removeListener(playerListener);

        if (headsetRegistered) {
            getGestionActivity().unregisterReceiver(headsetReceiver);
        }
        headsetRegistered = false;

        if (answerRegistered) {
            getGestionActivity().unregisterReceiver(answerReceiver);
        }
        answerRegistered = false;

        if (fullscreenDialog != null) {
            // Only hides the dialog; fullscreen stays true so that onResume restores it.
            fullscreenDialog.dismiss();
        }

        super.onPause();

        if (playerView != null) {
            // Forwards the pause to the player view; onStop does the same.
            playerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("MY_DEBUG", "EmisisonFragment.onResume");

        // Binds again in case the player switched to another episode while this screen was away;
        // that playback is then stopped.
        bindPlayerService();
        menuBar.refresh();

        if (!headsetRegistered) {
            getGestionActivity().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            headsetRegistered = true;
        }

        if (!answerRegistered) {
            getGestionActivity().registerReceiver(answerReceiver, new IntentFilter(Intent.ACTION_ANSWER));
            answerRegistered = true;
        }

        // Restore the fullscreen dialog that was dismissed in onPause
        if (fullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            // The view is still a child of the dialog's content, so the removal above is needed
            // before adding it again, or the add would throw.
            fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreenDialog.show();
        }

        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playerView != null) {
            playerView.onPause();
        }
    }

    void bindPlayerService() {
        playerManager = PlayerManager.getInstance(getGestionActivity());

        // Stop the player when it is playing another episode
        if ((playerManager.service != null) && (playerManager.service.player != null) && !playerManager.service.player.emissionId.equals(emission.id)) {
            playerManager.stop();
        }

        // The listener of the previous call is replaced, and onPause removes it.
        playerManager.removeListener(playerListener);
        playerManager.addListener(playerListener = new PlayerManager.PlayerListener() {
            @Override
            public void onProgress(long duration, long position) {
                // Player times are milliseconds, converted to whole seconds: a duration of
                // 3,600,500 ms gives 3600, a position of 125,900 ms gives 125.
                long valueMax = duration / 1000;
                long valueProgress = position / 1000;

                // A positive length that differs from the stored one replaces emission.duree,
                // recomputes the countdown and repaints, which also sets the seek bar maximum; a
                // zero length is ignored.
                if ((valueMax > 0) && (emission.duree != valueMax)) {
                    emission.duree = valueMax;
                    emission.duree_countdown.calculateCountDownForNbSec(valueMax);
                    refreshUi();
                }

                // The thumb moves only when the user isn't dragging and the position is within the
                // current maximum.
                if (!seeking && (valueProgress <= seekBar.getMax())) {
                    seekBar.setProgress(valueProgress);
                }
            }

            @Override
            public void onReady() {
                if (emission.isVideo) {
                    playerView.setPlayer(playerManager.service.player.player);
                }
            }

            @Override
            public void onNotPlaying() {
                // When the player is idle, this screen's episode starts right away, so opening the
                // screen begins playback.
                startPlayback();
            }

            @Override
            public void onPlaying(Podcast currentPodcast, Emission currentEmission) {
                if (playerManager != null) {
                    if ((playerManager.service != null) && (playerManager.service.player != null)) {
                        // Only the same id and the same downloaded file name count as this
                        // episode, so two copies of one id with different file names differ;
                        // anything else is stopped and replaced by this fragment's episode.
                        if (currentEmission.id.equals(emission.id) &&
                                currentEmission.file_name_downloaded.equals(emission.file_name_downloaded)) {
                            if (currentEmission.isVideo) {
                                playerView.setPlayer(playerManager.service.player.player);
                            }
                        } else {
                            playerManager.stop();
                            startPlayback();
                        }
                        playerControls.setFullscreenVisible(currentEmission.isVideo);
                        playerControls.setPlaying(playerManager.service.player.isPlaying);
                    }
                }
            }

            @Override
            public void onPrevious() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onError(String message) {
                // The error label replaces the buffering indicator; onBuffering hides it again.
                bufferingView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBuffering(int percent) {
                Log.i("DEBUG", "value_buffering=" + percent);

                errorText.setVisibility(View.GONE);
                // Below 50 percent the buffering view is shown, and at 50 or more it is hidden: 30
                // shows it, 75 hides it.
                if (percent >= 50) {
                    bufferingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                } else {
                    bufferingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPauseRequested() {
            }

            @Override
            public void onStopRequested() {
                Log.e("DEBUG", "OnPlayerServiceStopListener");
                // For video, a stop request reloads this episode and then pauses it, so the video
                // stays loaded but not playing; audio episodes ignore the request.
                if (emission.isVideo) {
                    startPlayback();
                    bufferingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    try {
                        playerManager.pause();
                    } catch (Exception e2) {
                        Toast.makeText(getGestionActivity(), e2.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStatus(String status, boolean isTransient) {
            }
        });
    }

    public void refreshMenu() {
        menuBar.refresh();
    }
}
