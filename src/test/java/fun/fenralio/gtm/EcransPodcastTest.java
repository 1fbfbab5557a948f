/*
 * End-to-end screen tests of GestionActivity against StubServer data. Ecrans.start launches the
 * app and Ecrans.tap picks a list row by its title. Ecrans.shown checks which fragment is current,
 * and Host.waitFor polls for asynchronous results. episode(), toTheEnd() and icon() are shared
 * helpers for reaching an episode, triggering a next-page load and reading an ImageView's resource
 * id. The tests cover podcast paging and reloads, retries after network loss, episode controls,
 * video fullscreen, follows, a user's own category, state kept across a reinstall, and CountDown
 * text.
 */
package fun.fenralio.gtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import fragment.ParametreFragment;
import fragment.PodcastFragment;
import server.StubServer;
import support.Ecrans;
import support.Host;
import ui.fragment.EmissionFragment;
import ui.fragment.HomeFragment;
import ui.fragment.NotificationFragment;

/** Jobs 2, 3, 4, 12, 13, 14: a podcast's screen and an episode's screen, reached from the home list. */
@RunWith(RobolectricTestRunner.class)
public class EcransPodcastTest {

    /**
     * The user id under which the server's follow and consent records are queried in these tests.
     */
    private static final String USER = "appareil-de-test";

    @Test
    public void aPodcastShowsItsEpisodesPageByPageAndReloadsWhenPulled() throws Exception {
        GestionActivity a = Ecrans.start();
        Ecrans.tap(Ecrans.list(a), "La Tête dans les étoiles");
        PodcastFragment f = Ecrans.shown(a, PodcastFragment.class);
        assertEquals("La Tête dans les étoiles", Ecrans.text(f.getView(), R.id.tv_titre_podcast));
        RecyclerView rv = f.getView().findViewById(R.id.rv_list);
        // The first page holds 10 episodes, newest first.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("Épisode 23 : les comètes de l'hiver", Ecrans.titles(rv).get(0));
        // Binding the last row asks for the next page: 23 episodes come as 10, 20, 23.
        Host.waitFor(() -> Ecrans.titles(rv).size() == 23);
        assertEquals("Épisode 1 : bienvenue dans le ciel", Ecrans.titles(rv).get(22));
        // The progress bar hides when no load is running, so the pull starts a clean reload back
        // to the first page of 10.
        Host.waitFor(() -> f.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Ecrans.pull(f.getView());
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aNextPageLostWithTheNetworkIsAskedAgainAndAnEmptyReloadEmptiesTheList() throws Exception {
        GestionActivity a = Ecrans.start();
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after being cut.
        NetworkInfo on = cm.getActiveNetworkInfo();
        View home = Ecrans.shown(a, HomeFragment.class).getView();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Pass 0 reaches the end offline, so the next page fails. The network is restored, and
        // pass 1 reaches the end again so the page is asked again. The home list ends with 13
        // titles.
        for (int i = 0; i < 2; i++) {
            toTheEnd(home.findViewById(R.id.rv_list));
            Ecrans.loaded(home);
            shadowOf(cm).setActiveNetworkInfo(on);
        }
        assertEquals(13, Ecrans.titles(Ecrans.list(a)).size());

        Ecrans.tap(Ecrans.list(a), "La Tête dans les étoiles");
        View p = Ecrans.shown(a, PodcastFragment.class).getView();
        RecyclerView rv = p.findViewById(R.id.rv_list);
        View bar = p.findViewById(R.id.progress_bar);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 2; i++) {
            toTheEnd(rv);
            Host.waitFor(() -> bar.getVisibility() == View.GONE);
            shadowOf(cm).setActiveNetworkInfo(on);
        }
        // Row 10 is the first row of the second page; with episodes 23 down to 1, that is episode
        // 23 - 10 = 13.
        assertEquals("Épisode 13 : le Soleil", Ecrans.titles(rv).get(10));

        Host.waitFor(() -> bar.getVisibility() == View.GONE);
        // With media type VIDEO this podcast reloads to no rows. The list must become empty and
        // the adapter must report it through onChanged.
        a.podcastCache.setMediaType("VIDEO");
        boolean[] told = {false};
        // Registered before the pull so a whole-list change from the reload is captured.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { told[0] = true; }
        });
        Ecrans.pull(p);
        Ecrans.loaded(p);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(told[0]);
    }

    @Test
    public void anEpisodeShowsItsDetailsPlaysAndPausesSharesRatesAndCloses() throws Exception {
        GestionActivity a = Ecrans.start();
        View v = episode(a, "L'Économie en clair", "Pourquoi les prix montent-ils ?");
        assertEquals("Pourquoi les prix montent-ils ?", Ecrans.text(v, R.id.titre_emission));
        assertEquals("Dans cet épisode : « Pourquoi les prix montent-ils ? ».", Ecrans.text(v, R.id.tv_description));
        assertEquals("L'Économie en clair", Ecrans.text(v, R.id.titre));
        assertEquals("Actualités", Ecrans.text(v, R.id.tv_cat1));
        assertEquals("Sciences", Ecrans.text(v, R.id.tv_cat2));
        // Audio episodes hide the fullscreen button; the video test expects it visible.
        assertEquals(View.GONE, v.findViewById(R.id.iv_fullscren).getVisibility());
        // The player service, once bound, starts the episode; the control then offers pause.
        Host.waitFor(() -> icon(v, R.id.iv_play_pause) == R.mipmap.pause_player);
        // Each tap switches the control: pause, then play (the 2-second tone may already have
        // ended, and then the first tap starts it again and the second pauses it).
        v.findViewById(R.id.iv_play_pause).performClick();
        // The set check needs the two taps to leave different icons, in either order.
        int first = icon(v, R.id.iv_play_pause);
        v.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(Set.of(R.mipmap.play_player, R.mipmap.pause_player), new java.util.HashSet<>(java.util.List.of(first, icon(v, R.id.iv_play_pause))));

        v.findViewById(R.id.iv_share).performClick();
        // Sharing starts an ACTION_SEND activity, read back from the activity's shadow.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("J'écoute « L'Économie en clair - Pourquoi les prix montent-ils ? » avec l'application Podcasts "
                + "https://play.google.com/store/apps/details?id=fun.fenralio.gtm", share.getStringExtra(Intent.EXTRA_TEXT));

        v.findViewById(R.id.iv_rating).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals("Vous aimez cette application ?", Ecrans.text(rating.getWindow().getDecorView(), R.id.title));
        // "No" only dismisses the rating dialog.
        rating.findViewById(R.id.rating_button_no).performClick();
        assertFalse(rating.isShowing());

        v.findViewById(R.id.iv_close).performClick();
        Ecrans.shown(a, PodcastFragment.class);
    }

    @Test
    public void aVideoEpisodeGoesFullscreenAndComesBack() throws Exception {
        GestionActivity a = Ecrans.start();
        View v = episode(a, "Ciné-club", "Les films de l'hiver");
        View player = v.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_fullscren).getVisibility());
        // The fullscreen dialog is made when the bound player starts the video.
        Host.waitFor(() -> ((com.google.android.exoplayer2.ui.StyledPlayerView) player).getPlayer() != null);
        v.findViewById(R.id.iv_fullscren).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // Fullscreen moves the player view into the dialog, out of main_media_frame; back puts it
        // back.
        assertTrue(player.getParent() != v.findViewById(R.id.main_media_frame));
        full.onBackPressed();
        assertFalse(full.isShowing());
        assertTrue(player.getParent() == v.findViewById(R.id.main_media_frame));
    }

    @Test
    public void theVideoPlayingGoesFullscreenFromANewScreenOfItsEpisode() throws Exception {
        GestionActivity a = Ecrans.start();
        View v = episode(a, "Ciné-club", "Les films de l'hiver");
        Host.waitFor(() -> ((com.google.android.exoplayer2.ui.StyledPlayerView) v.findViewById(R.id.player_view)).getPlayer() != null);
        // Back returns to the podcast list while the video keeps its player. Reopening the episode
        // builds a new EmissionFragment whose fullscreen button must work with that player.
        a.onBackPressed();
        Ecrans.tap(Ecrans.shown(a, PodcastFragment.class).getView().findViewById(R.id.rv_list), "Les films de l'hiver");
        Ecrans.shown(a, EmissionFragment.class).getView().findViewById(R.id.iv_fullscren).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void followingFromTheListHeartAndFromTheEpisodeButtonReachesTheServer() throws Exception {
        GestionActivity a = Ecrans.start();
        RecyclerView home = Ecrans.list(a);
        // Each tap on the heart toggles the follow: the first adds podcast 5 on the server, the
        // second removes it.
        Ecrans.row(home, "Ciné-club").findViewById(R.id.ll_favoris).performClick();
        Host.waitFor(() -> StubServer.followedPodcasts(USER).equals(Set.of("5")));
        assertEquals(R.mipmap.coeur_list_bleu, icon(Ecrans.row(home, "Ciné-club"), R.id.img_favoris));
        Ecrans.row(home, "Ciné-club").findViewById(R.id.ll_favoris).performClick();
        Host.waitFor(() -> StubServer.followedPodcasts(USER).isEmpty());

        View v = episode(a, "L'Économie en clair", "Pourquoi les prix montent-ils ?");
        v.findViewById(R.id.bt_follow).performClick();
        Host.waitFor(() -> StubServer.followedPodcasts(USER).equals(Set.of("3")));
        assertEquals(R.mipmap.coeur_list_bleu, icon(v, R.id.img_favoris));
        v.findViewById(R.id.bt_follow).performClick();
        Host.waitFor(() -> StubServer.followedPodcasts(USER).isEmpty());
    }

    @Test
    public void theUsersOwnCategoryIsChosenOnTheEpisodeScreen() throws Exception {
        GestionActivity a = Ecrans.start();
        View v = episode(a, "L'Économie en clair", "Pourquoi les prix montent-ils ?");
        assertEquals(View.GONE, v.findViewById(R.id.tv_cat_perso).getVisibility());
        v.findViewById(R.id.tv_add_cat).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The fourth entry (index 3) is expected to be "Sport".
        shadowOf(picker).clickOnItem(3);
        Host.waitFor(() -> v.findViewById(R.id.tv_cat_perso).getVisibility() == View.VISIBLE);
        assertEquals("Sport", Ecrans.text(v, R.id.tv_cat_perso));
        // Once a category is chosen, the add button gives way to the chosen category.
        assertEquals(View.GONE, v.findViewById(R.id.tv_add_cat).getVisibility());
    }

    @Test
    public void aPodcastOpenedAgainShowsTheFollowAndOwnCategoryChosenMeanwhile() throws Exception {
        GestionActivity a = Ecrans.start();
        View v = episode(a, "L'Économie en clair", "Pourquoi les prix montent-ils ?");
        // Follow and category are chosen without waiting in between; both results are awaited
        // together afterwards.
        v.findViewById(R.id.bt_follow).performClick();
        v.findViewById(R.id.tv_add_cat).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Host.waitFor(() -> v.findViewById(R.id.tv_cat_perso).getVisibility() == View.VISIBLE
                && StubServer.followedPodcasts(USER).equals(Set.of("3")));

        a.findViewById(R.id.menu_rl_list).performClick();
        // Pulling reloads the home list so its heart reflects the follow. Opening a different
        // episode of the same podcast shows that the follow and the category belong to the
        // podcast.
        Ecrans.pull(Ecrans.shown(a, HomeFragment.class).getView());
        Host.waitFor(() -> icon(Ecrans.row(Ecrans.list(a), "L'Économie en clair"), R.id.img_favoris) == R.mipmap.coeur_list_bleu);
        View again = episode(a, "L'Économie en clair", "La dette publique en cinq questions");
        assertEquals(R.mipmap.coeur_list_bleu, icon(again, R.id.img_favoris));
        assertEquals("Sport", Ecrans.text(again, R.id.tv_cat_perso));
    }

    @Test
    public void followsAndNotificationChoicesOutliveARestartOnceThePushTokenIsTheUserId() throws Exception {
        GestionActivity a = Ecrans.start();
        // Waits until the push token has replaced the device id as the user id before following.
        Host.waitFor(() -> !USER.equals(a.podcastCache.getUserId(a)));
        for (String title : List.of("Ciné-club", "Les Pages lues")) {
            Ecrans.row(Ecrans.list(a), title).findViewById(R.id.ll_favoris).performClick();
        }
        Host.waitFor(() -> StubServer.followedPodcasts(USER).size() == 2);
        a.findViewById(R.id.menu_rl_setting).performClick();
        Ecrans.shown(a, ParametreFragment.class).getView().findViewById(R.id.ll_podcasts_suivis).performClick();
        View n = Ecrans.shown(a, NotificationFragment.class).getView();
        Ecrans.loaded(n);
        // Turns notifications on for Ciné-club; after the reinstall the settings count must show
        // 1.
        Ecrans.row(n.findViewById(R.id.rv_list), "Ciné-club").findViewById(R.id.tv_notif).performClick();

        Host.freshInstall();
        GestionActivity b = Host.launch(new Intent()).get();
        RecyclerView home = Ecrans.list(b);
        // After the reinstall, the two followed podcasts must come first in the home list, in
        // either order.
        assertEquals(Set.of("Ciné-club", "Les Pages lues"), new java.util.HashSet<>(Ecrans.titles(home).subList(0, 2)));
        assertEquals(R.mipmap.coeur_list_bleu, icon(Ecrans.row(home, "Les Pages lues"), R.id.img_favoris));
        b.findViewById(R.id.menu_rl_setting).performClick();
        View settings = Ecrans.shown(b, ParametreFragment.class).getView();
        Host.waitFor(() -> Ecrans.text(settings, R.id.tv_nb_notif).equals("1"));
    }

    @Test
    public void ratingYesMarksTheAppRatedAndOpensItsStorePage() throws Exception {
        GestionActivity a = Ecrans.start();
        a.showRatingDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_button_yes).performClick();
        // The yes button sets the flag isIntroShown returns, then opens the store page.
        assertTrue(a.podcastCache.isIntroShown());
        assertEquals("market://details?id=fun.fenralio.gtm", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void anEpisodesAgeShowsItsLargestUnitAndItsDurationWholeHours() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        fun.fenralio.objet.CountDown d = new fun.fenralio.objet.CountDown();
        // 90000 s is 25 h, one day and one hour, so the age shows the largest unit ("1 jours") and
        // the duration shows whole hours as "25 h ". 86700 s is 24 h plus 300 s, giving "24 h 5 m
        // ". 40 days gives "1 mois" and 59 s gives seconds only. 0 gives empty text for both.
        d.calculateCountDownForNbSec(90000);
        assertEquals("il y a 1 jours", d.getTextAffichage(c));
        assertEquals("25 h ", d.getTextAffichageDuree(c));
        d.calculateCountDownForNbSec(86700);
        assertEquals("24 h 5 m ", d.getTextAffichageDuree(c));
        d.calculateCountDownForNbSec(40L * 24 * 3600);
        assertEquals("il y a 1 mois", d.getTextAffichage(c));
        d.calculateCountDownForNbSec(59);
        assertEquals("il y a 59 secondes", d.getTextAffichage(c));
        assertEquals("59", d.getTextAffichageDuree(c));
        d.calculateCountDownForNbSec(0);
        assertEquals("", d.getTextAffichage(c) + d.getTextAffichageDuree(c));
    }

    /** Opens a podcast from the home list, then one of its episodes. */
    static View episode(GestionActivity a, String podcast, String title) throws Exception {
        Ecrans.tap(Ecrans.list(a), podcast);
        PodcastFragment f = Ecrans.shown(a, PodcastFragment.class);
        RecyclerView rv = f.getView().findViewById(R.id.rv_list);
        // Waits for at least one row so the title lookup does not run on an empty list.
        Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        Ecrans.tap(rv, title);
        return Ecrans.shown(a, EmissionFragment.class).getView();
    }

    /** The user scrolls a list down to its end, back up and down again: its last row is shown anew. */
    static void toTheEnd(RecyclerView rv) {
        // The list is laid out 300 high so later rows sit off screen. Scrolling down, up and down
        // again binds the last row once more, which asks for the next page.
        Ecrans.layout(rv, 300);
        for (int dy : new int[]{99999, -99999, 99999}) rv.scrollBy(0, dy);
    }

    static int icon(View root, int id) {
        // Returns the resource id the drawable was created from, to compare with R.mipmap
        // constants; fails if the view is not an ImageView.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
