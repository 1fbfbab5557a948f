/*
 * Robolectric tests that drive GestionActivity through its menu and screens and check results in
 * views and through PodcastApi calls made as the same device user. Each test starts the app with
 * the support helpers, clicks a menu entry, takes the fragment then shown, waits for its list, and
 * compares the titles of a RecyclerView with an expected ordered list. Tests that need followed
 * podcasts call follow after Ecrans.install and before Host.launch. Notification counts are read
 * back from the server, and the media type is read from the activity's podcastCache.
 */
package fun.fenralio.gtm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.podcast.PodcastApi;
import fragment.AddFragment;
import fragment.ParametreFragment;
import fragment.PodcastFragment;
import fragment.SearchFragment;
import fun.fenralio.objet.Podcast;
import support.Ecrans;
import support.Host;
import ui.fragment.HomeFragment;
import ui.fragment.NotificationFragment;

/** Jobs 5, 6, 7, 8, 11: followed podcasts, search, adding by RSS or iTunes link, settings. */
@RunWith(RobolectricTestRunner.class)
public class EcransRechercheTest {

    /**
     * Device user for every PodcastApi call in this class, so the follows made by follow and the
     * count read by count belong to the same user.
     */
    private static final String USER = "appareil-de-test";

    /**
     * Builds a new client on each call rather than keeping one in a field.
     */
    private static PodcastApi api() {
        return new PodcastApi(RuntimeEnvironment.getApplication(), USER);
    }

    /**
     * Marks each id as a favourite, in the order given; a Podcast with only its id set is all
     * setFavorite receives here.
     */
    private static void follow(String... ids) throws Exception {
        for (String id : ids) {
            Podcast p = new Podcast();
            p.id = id;
            api().setFavorite(p, true);
        }
    }

    /**
     * Follows podcasts 9 and 4, opens the followed list from settings and expects both titles in
     * that order. Two taps on the same row's tv_notif must bring the server's notification count
     * to 1 and then to 2.
     */
    @Test
    public void followedPodcastsAreListedFromSettingsAndTheirNotificationsTurnOffAndOn() throws Exception {
        Ecrans.install();
        follow("9", "4");
        GestionActivity a = Host.launch(new Intent()).get();
        a.findViewById(R.id.menu_rl_setting).performClick();
        Ecrans.shown(a, ParametreFragment.class).getView().findViewById(R.id.ll_podcasts_suivis).performClick();
        View n = Ecrans.shown(a, NotificationFragment.class).getView();
        Ecrans.loaded(n);
        RecyclerView rv = n.findViewById(R.id.rv_list);
        assertEquals(List.of("Les Pages lues", "Santé au quotidien"), Ecrans.titles(rv));
        Ecrans.row(rv, "Les Pages lues").findViewById(R.id.tv_notif).performClick();
        // The count comes from the server, so it is polled after the tap instead of being read
        // once.
        Host.waitFor(() -> count() == 1);
        Ecrans.row(rv, "Les Pages lues").findViewById(R.id.tv_notif).performClick();
        Host.waitFor(() -> count() == 2);
    }

    /**
     * Reads nbNotif through a fresh client and wraps any exception in AssertionError, so count
     * declares no checked exception for the waitFor lambdas, and a failed read fails the test
     * instead of returning a number.
     */
    private static int count() {
        try {
            return api().getNotifCount().nbNotif;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A search with no match must show tv_no_podcast over an empty list, and a matching search
     * must hide it and list exactly one title.
     */
    @Test
    public void searchByTextIsRememberedAndSearchByCategoryListsItsPodcasts() throws Exception {
        GestionActivity a = Ecrans.start();
        a.findViewById(R.id.menu_rl_search).performClick();
        View s = Ecrans.shown(a, SearchFragment.class).getView();
        Ecrans.loaded(s);
        ((EditText) s.findViewById(R.id.et_recherche)).setText("introuvable");
        s.findViewById(R.id.bt_rechercher).performClick();
        Host.waitFor(() -> s.findViewById(R.id.tv_no_podcast).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), Ecrans.titles(s.findViewById(R.id.rv_list)));
        ((EditText) s.findViewById(R.id.et_recherche)).setText("étoiles");
        s.findViewById(R.id.bt_rechercher).performClick();
        Host.waitFor(() -> Ecrans.titles(s.findViewById(R.id.rv_list)).equals(List.of("La Tête dans les étoiles")));
        assertEquals(View.GONE, s.findViewById(R.id.tv_no_podcast).getVisibility());

        // A second activity launched in the same test must show the last query again, which is how
        // remembering the search is checked.
        GestionActivity next = Host.launch(new Intent()).get();
        next.findViewById(R.id.menu_rl_search).performClick();
        View s2 = Ecrans.shown(next, SearchFragment.class).getView();
        assertEquals("étoiles", Ecrans.text(s2, R.id.et_recherche));
        RecyclerView categories = s2.findViewById(R.id.rv_categories);
        // Waits until four categories are shown before any is tapped; tapping Sport must then list
        // its three podcasts in this order.
        Host.waitFor(() -> categories.getAdapter().getItemCount() == 4);
        Ecrans.loaded(s2);
        Ecrans.row(categories, R.id.tv_libelle, "Sport").performClick();
        Host.waitFor(() -> Ecrans.titles(s2.findViewById(R.id.rv_list)).equals(List.of("Le Vestiaire", "Tour de piste", "Foulées")));
    }

    /**
     * A feed that cannot be read must end the attempt with the error toast, and a readable one
     * must open PodcastFragment with the feed's title, the Podcast ajouté toast and its episodes.
     */
    @Test
    public void aPodcastIsAddedByItsRssLinkAndAnUnreadableLinkIsReported() throws Exception {
        GestionActivity a = Ecrans.start();
        a.findViewById(R.id.menu_rl_ajouter).performClick();
        View add = Ecrans.shown(a, AddFragment.class).getView();
        ((EditText) add.findViewById(R.id.et_lien_rss)).setText("https://api.service.example/feeds/flux-casse.xml");
        add.findViewById(R.id.bt_ajouter).performClick();
        // The toast is only read once the progress bar is hidden again, which marks the end of the
        // failed attempt.
        Host.waitFor(() -> add.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Une erreur est survenue", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_lien_rss)).setText("https://api.service.example/feeds/jardins-partages.xml");
        add.findViewById(R.id.bt_ajouter).performClick();
        PodcastFragment f = Ecrans.shown(a, PodcastFragment.class);
        assertEquals("Podcast ajouté", ShadowToast.getTextOfLatestToast());
        assertEquals("Jardins partagés", Ecrans.text(f.getView(), R.id.tv_titre_podcast));
        Host.waitFor(() -> Ecrans.titles(f.getView().findViewById(R.id.rv_list)).contains("Le compost en appartement"));
    }

    @Test
    public void anItunesLinkOpenedWithTheAppAddsAndShowsThatPodcast() throws Exception {
        Ecrans.install();
        // The link comes in an ACTION_VIEW intent, and the numeric id at its end is enough to add
        // the podcast and open it with its title and episodes.
        GestionActivity a = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://itunes.apple.com/fr/podcast/cuisine-facile/id1500000001"))).get();
        PodcastFragment f = Ecrans.shown(a, PodcastFragment.class);
        assertEquals("Cuisine facile", Ecrans.text(f.getView(), R.id.tv_titre_podcast));
        assertEquals("Podcast ajouté", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> !Ecrans.titles(f.getView().findViewById(R.id.rv_list)).isEmpty());

        // The id follows the last "/id", even when the podcast's name begins with "id".
        GestionActivity c = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://itunes.apple.com/fr/podcast/idees-recues-en-cuisine/id1600000102"))).get();
        assertEquals("Idées reçues en cuisine", Ecrans.text(Ecrans.shown(c, PodcastFragment.class).getView(), R.id.tv_titre_podcast));

        // A link without an iTunes id is reported and leaves the home list on screen.
        GestionActivity b = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://itunes.apple.com/fr/podcast/cuisine-facile"))).get();
        Host.waitFor(() -> b.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Une erreur est survenue", ShadowToast.getTextOfLatestToast());
        Ecrans.shown(b, HomeFragment.class);
    }

    /**
     * Follows three podcasts and waits for settings to show 3 as the server's count. Choosing
     * rb_video must store VIDEO in podcastCache, after which the home list must hold only the four
     * expected podcasts. The first of these must open on its single episode.
     */
    @Test
    public void theMediaTypeFilterChangesTheListsAndSettingsShowTheServersNotificationCount() throws Exception {
        Ecrans.install();
        follow("1", "2", "3");
        GestionActivity a = Host.launch(new Intent()).get();
        a.findViewById(R.id.menu_rl_setting).performClick();
        View settings = Ecrans.shown(a, ParametreFragment.class).getView();
        Host.waitFor(() -> Ecrans.text(settings, R.id.tv_nb_notif).equals("3"));
        settings.findViewById(R.id.rb_video).performClick();
        assertEquals("VIDEO", a.podcastCache.getMediaType());

        settings.findViewById(R.id.menu_rl_list).performClick();
        HomeFragment home = Ecrans.shown(a, HomeFragment.class);
        Ecrans.loaded(home.getView());
        // The list is pulled after it loads so the titles compared are those fetched once VIDEO is
        // set.
        Ecrans.pull(home.getView());
        Host.waitFor(() -> Ecrans.titles(home.getView().findViewById(R.id.rv_list)).equals(List.of("L'Heure des débats", "Ciné-club", "Labo en direct", "Tour de piste")));
        Ecrans.tap(Ecrans.list(a), "L'Heure des débats");
        PodcastFragment f = Ecrans.shown(a, PodcastFragment.class);
        Host.waitFor(() -> Ecrans.titles(f.getView().findViewById(R.id.rv_list)).equals(List.of("Faut-il réduire le temps de travail ?")));
    }
}
