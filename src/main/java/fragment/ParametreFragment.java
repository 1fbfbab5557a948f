/*
 * Settings screen whose state lives in the activity's podcastCache. The radio group starts from
 * the stored media type and writes a new one on each change. The count text first shows the cached
 * number. A NotificationCountLoader then fetches the backend's number, stores it in the cache and
 * shows it. Views and listeners are built once; every onCreateView reuses them and calls refresh.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.NbNotif;

import app.podcast.ViewHelper;
import app.ui.MenuBar;
import podcast.load.NotificationCountLoader;

/**
 * Settings: the media type listed (audio and video, audio, video), the notification count and the
 * entry to the followed podcasts.
 */
public class ParametreFragment extends Fragment {
    View rootView;
    RadioGroup mediaTypeGroup;
    TextView notifCountText;
    MenuBar menuBar;

    NotificationCountLoader notifCountLoader;

    public ParametreFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Shows the stored count at once, then the one the backend answers.
     */
    public void refresh() {
        // The cached count shows at once, and load replaces it later through the loader's
        // callback.
        menuBar.refresh();
        notifCountText.setText(getGestionActivity().podcastCache.getNotifCount());
        // The request is asynchronous. Only its onLoaded changes the screen or the cache.
        notifCountLoader.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_parametre, container, false);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.SETTING);
            notifCountText = rootView.findViewById(R.id.tv_nb_notif);
            mediaTypeGroup = rootView.findViewById(R.id.rg_type_media);

            // Matching is exact and case-sensitive. Any value other than AUDIO or VIDEO, including
            // AUDIO_VIDEO, selects the combined button.
            String mediaType = getGestionActivity().podcastCache.getMediaType();
            if (mediaType.equals("AUDIO"))
                mediaTypeGroup.check(R.id.rb_audio);
            else if (mediaType.equals("VIDEO"))
                mediaTypeGroup.check(R.id.rb_video);
            else
                mediaTypeGroup.check(R.id.rb_audio_video);

            // The listener is set after the initial check. Restoring the stored choice therefore
            // writes nothing back to the cache.
            mediaTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The else branch covers rb_audio_video and any other id, storing AUDIO_VIDEO.
                    if (checkedId == R.id.rb_audio)
                        getGestionActivity().podcastCache.setMediaType("AUDIO");
                    else if (checkedId == R.id.rb_video)
                        getGestionActivity().podcastCache.setMediaType("VIDEO");
                    else
                        getGestionActivity().podcastCache.setMediaType("AUDIO_VIDEO");
                }
            });

            notifCountLoader = new NotificationCountLoader(getGestionActivity().podcastService);
            notifCountLoader.setCallback(new NotificationCountLoader.Callback() {
                @Override
                public void onLoaded(NbNotif n) {
                    // The cache is updated before the display, so the next refresh shows this
                    // number straight away.
                    getGestionActivity().podcastCache.setNotifCount(n.nbNotif);
                    notifCountText.setText(n.getNbNotif());
                }

                @Override
                public void onError(String message) {
                }
            });

            // The whole followed-podcasts row is the tap target, not only its text.
            rootView.findViewById(R.id.ll_podcasts_suivis).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getGestionActivity().showNotifFragment();
                }
            });
        }

        // Runs on every onCreateView, first included, so each showing rereads the cache and asks
        // the backend again.
        refresh();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept view so a later onCreateView can hand it to a new container.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the menu bar is refreshed on resume. The count is refetched only through refresh.
        menuBar.refresh();
    }
}
