/*
 * Calls each loader and updater the way the app does, as the user auditeur, against the stub
 * backend started and reset before every test. Loaders report through callbacks that set one
 * shared AtomicReference. await waits for that reference and clears it, so each call must be
 * awaited before the next one starts. Failures arrive as text starting with erreur:, so a test can
 * compare an error message directly. The tests cover categories, paged and filtered search,
 * follows and notification settings, episode paging by media type, lookup by ids, adding podcasts
 * from a feed link and through ITunesPodcastLoader, user categories, views and push tokens.
 */
package podcast.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import app.podcast.AppDatabase;
import app.podcast.DownloadStore;
import app.podcast.PodcastApi;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Emissions;
import fun.fenralio.objet.NbNotif;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastEmission;
import fun.fenralio.objet.Podcasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import support.Host;

/** The loaders as the app calls them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    private Application app;
    private DownloadStore store;
    private PodcastApi api;
    /** What the last callback gave: the result, or "erreur: message". */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Reset after start, so each test begins from the stub's initial data.
        StubServer.reset();
        Host.freshInstall();
        app = RuntimeEnvironment.getApplication();
        // The store is a singleton over the app database; the media type and the user id the tests
        // read go through it.
        store = DownloadStore.getInstance(new AppDatabase(app).getDatabase());
        api = new PodcastApi(app, "auditeur");
    }

    private Object await() throws InterruptedException {
        Host.waitFor(() -> answer.get() != null);
        // Taking and clearing the answer makes the next await wait for a fresh callback instead of
        // seeing this one again.
        return answer.getAndSet(null);
    }

    private void failed(String message) {
        answer.set("erreur: " + message);
    }

    private PodcastListLoader podcastLoader() {
        // Empty query and category strings, so the search starts unfiltered.
        PodcastListLoader loader = new PodcastListLoader(api, store, "", "");
        loader.setCallback(new PodcastListLoader.Callback() {
            public void onLoaded(Podcasts podcasts) { answer.set(podcasts); }
            public void onError(String message) { failed(message); }
        });
        return loader;
    }

    private List<String> page(PodcastListLoader loader, int page) throws InterruptedException {
        loader.loadPage(page);
        List<String> ids = new ArrayList<>();
        for (Podcast podcast : ((Podcasts) await()).podcasts) ids.add(podcast.id);
        return ids;
    }

    private Emission[] episodes(String podcastId, int page) throws InterruptedException {
        // Loads one page of a podcast's episodes; the returned array holds that page only.
        EmissionsLoader loader = new EmissionsLoader(api, store, podcastId, "2000-01-01 00:00:00");
        loader.setCallback(new EmissionsLoader.Callback() {
            public void onLoaded(Emissions emissions) { answer.set(emissions); }
            public void onError(String message) { failed(message); }
        });
        loader.load(page);
        return ((Emissions) await()).emissions;
    }

    private Podcast podcast(String id) throws InterruptedException {
        // The episode id is the podcast id followed by 001, so podcast 9 is looked up with episode
        // 9001. Only the podcast is returned.
        PodcastEmissionLoader loader = new PodcastEmissionLoader(api, id, id + "001");
        loader.setCallback(new PodcastEmissionLoader.Callback() {
            public void onLoaded(PodcastEmission podcastEmission) { answer.set(podcastEmission); }
            public void onError(String message) { failed(message); }
        });
        loader.load();
        return ((PodcastEmission) await()).podcast;
    }

    private int notifCount() throws InterruptedException {
        NotificationCountLoader loader = new NotificationCountLoader(api);
        loader.setCallback(new NotificationCountLoader.Callback() {
            public void onLoaded(NbNotif notify) { answer.set(notify); }
            public void onError(String message) { failed(message); }
        });
        loader.load();
        return ((NbNotif) await()).nbNotif;
    }

    private Categorie category(String id) {
        Categorie category = new Categorie();
        category.id = id;
        return category;
    }

    @Test
    public void categoriesComeWithTheirPodcastCounts() throws Exception {
        CategoriesLoader loader = new CategoriesLoader(api);
        loader.setCallback(new CategoriesLoader.Callback() {
            public void onLoaded(Categories categories) { answer.set(categories); }
            public void onError(String message) { failed(message); }
        });
        loader.load();
        List<String> found = new ArrayList<>();
        for (Categorie c : ((Categories) await()).categories) found.add(c.libelle + "=" + c.ttPodcasts);
        // Each category with its podcast count, in this order.
        assertEquals(Arrays.asList("Actualités=3", "Culture=4", "Sciences=4", "Sport=3"), found);
    }

    @Test
    public void searchPutsFollowedPodcastsFirstThenPagesTheRest() throws Exception {
        // Follows 9, then waits until the stub records it, since the update runs in the
        // background.
        new FollowUpdater(api).update(true, podcast("9"));
        Host.waitFor(() -> StubServer.followedPodcasts("auditeur").contains("9"));

        PodcastListLoader loader = podcastLoader();
        // Page one lists the followed podcast 9 first among ten results. Page two holds the other
        // three, thirteen distinct in all, and page three is empty.
        List<String> first = page(loader, 1);
        assertEquals("9", first.get(0));
        assertEquals(10, first.size());
        List<String> second = page(loader, 2);
        assertEquals(3, second.size());
        assertFalse(second.contains("9"));
        assertEquals(13, new java.util.HashSet<>(concat(first, second)).size());
        assertTrue(page(loader, 3).isEmpty());

        // A query narrows page one to podcast 7. Clearing it and choosing category 4 gives 10, 11
        // and 12, which are sorted because their order is not checked.
        loader.setQuery("étoiles");
        assertEquals(Arrays.asList("7"), page(loader, 1));
        loader.setQuery("");
        loader.setCategory(category("4"));
        assertEquals(Arrays.asList("10", "11", "12"), sorted(page(loader, 1)));

        // Once 9 is unfollowed, it no longer leads page one.
        new FollowUpdater(api).update(false, podcast("9"));
        Host.waitFor(() -> StubServer.followedPodcasts("auditeur").isEmpty());
        loader.setCategory(null);
        assertFalse(page(loader, 1).get(0).equals("9"));
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts in place by natural order and returns the same list.
        ids.sort(null);
        return ids;
    }

    @Test
    public void notificationsTurnOffAndOnAndAreCounted() throws Exception {
        Podcast podcast = podcast("3");
        new FollowUpdater(api).update(true, podcast);
        Host.waitFor(() -> StubServer.followedPodcasts("auditeur").contains("3"));
        // A followed podcast adds one to the notification count.
        assertEquals(1, notifCount());

        // UnfollowUpdater with false turns notifications off for podcast 3 while it stays
        // followed, so isFavoris is still true and the count drops to 0. With true they come back
        // on.
        new UnfollowUpdater(api).update(false, podcast);
        Host.waitFor(() -> !podcastQuietly("3").withNotif);
        assertTrue(podcast("3").isFavoris);
        assertEquals(0, notifCount());

        new UnfollowUpdater(api).update(true, podcast);
        Host.waitFor(() -> podcastQuietly("3").withNotif);
        assertEquals(1, notifCount());
    }

    @Test
    public void oneUpdaterSendsEachOfTwoQuickChangesForItsOwnPodcast() throws Exception {
        Podcast a = podcast("3"), b = podcast("9");
        CompletableFuture<Void> hold = new CompletableFuture<>();
        // Blocks the serial AsyncTask executor with a task that waits on hold, so the four updates
        // below queue up behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
        FollowUpdater follow = new FollowUpdater(api);
        follow.update(true, a);
        follow.update(true, b);
        UnfollowUpdater notif = new UnfollowUpdater(api);
        notif.update(false, a);
        notif.update(true, b);
        // Releasing hold lets the queued updates run. The empty task submitted next on the same
        // serial executor finishes only after them, so get() waits for all four.
        hold.complete(null);
        CompletableFuture.runAsync(() -> { }, AsyncTask.SERIAL_EXECUTOR).get();
        // Both follows and both notification changes arrived, each for its own podcast: 3 without
        // notifications, 9 with them.
        assertEquals(Set.of("3", "9"), StubServer.followedPodcasts("auditeur"));
        assertFalse(podcast("3").withNotif);
        assertTrue(podcast("9").withNotif);
    }

    /**
     * Lets podcast() be called inside a Host.waitFor condition, which cannot throw a checked
     * exception.
     */
    private Podcast podcastQuietly(String id) {
        try {
            return podcast(id);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void episodesArePagedAndFilteredByMediaType() throws Exception {
        // With pages of ten, a third page holding three means podcast 7 has 23 episodes, and page
        // 4 is empty.
        assertEquals(10, episodes("7", 1).length);
        assertEquals(3, episodes("7", 3).length);
        assertEquals(0, episodes("7", 4).length);

        // The media type set in the store filters episodes. VIDEO gives only 8003 and 8001 of
        // podcast 8, in that order, and AUDIO gives no video.
        store.setMediaType("VIDEO");
        List<String> videos = new ArrayList<>();
        for (Emission e : episodes("8", 1)) videos.add(e.id + (e.isVideo ? " vidéo" : ""));
        assertEquals(Arrays.asList("8003 vidéo", "8001 vidéo"), videos);
        store.setMediaType("AUDIO");
        for (Emission e : episodes("8", 1)) assertFalse(e.isVideo);
    }

    @Test
    public void podcastAndEpisodeAreFoundByTheirIds() throws Exception {
        PodcastEmissionLoader loader = new PodcastEmissionLoader(api, "7", "7003");
        loader.setCallback(new PodcastEmissionLoader.Callback() {
            public void onLoaded(PodcastEmission podcastEmission) { answer.set(podcastEmission); }
            public void onError(String message) { failed(message); }
        });
        loader.load();
        PodcastEmission found = (PodcastEmission) await();
        assertEquals("La Tête dans les étoiles", found.podcast.title);
        assertEquals("7003", found.emission.id);

        // An unknown podcast id comes back through onError with this exact message.
        loader = new PodcastEmissionLoader(api, "99", "1");
        loader.setCallback(new PodcastEmissionLoader.Callback() {
            public void onLoaded(PodcastEmission podcastEmission) { answer.set(podcastEmission); }
            public void onError(String message) { failed(message); }
        });
        loader.load();
        assertEquals("erreur: Podcast introuvable : 99.", await());
    }

    @Test
    public void aPodcastIsAddedByItsRssLinkWithItsEpisodes() throws Exception {
        PodcastUrlLoader loader = new PodcastUrlLoader(api);
        loader.setCallback(new PodcastUrlLoader.Callback() {
            public void onLoaded(Podcast podcast) { answer.set(podcast); }
            public void onError(String message) { failed(message); }
        });
        // Adding by feed link returns the new podcast, whose episodes can then be loaded by its
        // id.
        loader.load("https://api.service.example/feeds/jardins-partages.xml");
        Podcast added = (Podcast) await();
        assertEquals("Jardins partagés", added.title);
        assertTrue(episodes(added.id, 1).length > 0);

        loader.load("https://api.service.example/feeds/flux-casse.xml");
        // A feed that cannot be read is reported as an error; only the prefix is checked.
        assertTrue(String.valueOf(await()).startsWith("erreur: "));
    }

    @Test
    public void aPodcastIsAddedFromAnItunesLink() throws Exception {
        ITunesPodcastLoader loader = new ITunesPodcastLoader(api, app);
        loader.setCallback(new ITunesPodcastLoader.Callback() {
            public void onLoaded(Podcast podcast) { answer.set(podcast); }
            public void onError(String message) { failed(message); }
        });
        loader.load("https://itunes.apple.com/fr/podcast/cuisine-facile/id1500000001");
        assertEquals("Cuisine facile", ((Podcast) await()).title);
    }

    @Test
    public void theUsersOwnCategoryIsSetAndSearchedBy() throws Exception {
        PodcastByCategoryLoader loader = new PodcastByCategoryLoader(api);
        loader.setCallback(new PodcastByCategoryLoader.Callback() {
            public void onLoaded(Podcast podcast) { answer.set(podcast); }
            public void onError(String message) { failed(message); }
        });
        // Sets podcast 7's own category to 4, so a search by that category then finds 7.
        loader.load(podcast("7"), category("4"));
        assertEquals("4", ((Podcast) await()).categorie_user.id);

        PodcastListLoader search = podcastLoader();
        search.setCategory(category("4"));
        assertTrue(page(search, 1).contains("7"));
    }

    @Test
    public void viewsAndPushTokensReachTheBackend() throws Exception {
        // Views are read before the save, so the check expects one more than whatever count was
        // already there.
        int views = StubServer.views("7003");
        Emission emission = new Emission();
        emission.id = "7003";
        new EmissionSaver(api).save(emission);
        Host.waitFor(() -> StubServer.views("7003") == views + 1);

        // Saving a push token stores it as the user id in the local store and sends it to the stub
        // for auditeur.
        new PodcastPersister(app, "auditeur", store).save("jeton-123");
        Host.waitFor(() -> "jeton-123".equals(store.getUserId(app)));
        assertEquals("jeton-123", StubServer.pushToken("auditeur"));
    }
}
