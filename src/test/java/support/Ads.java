package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.AdManager;
import app.podcast.AppConfig;
import app.podcast.AppDatabase;
import app.podcast.DownloadStore;
import app.toolkit.FontManager;
import fun.fenralio.gtm.R;
import server.StubServer;

/**
 * The ads layer as the app drives it: the project's gestion layout on a plain activity (the app's
 * own activity is tested elsewhere), the settings store, AppConfig built as the activity builds it,
 * the remote parameters served by the stand-in server.
 */
public final class Ads {

    /**
     * The user name every Launch in these tests is built with.
     */
    public static final String USER = "utilisateur-pub";

    private Ads() {
    }

    /**
     * A plain activity that only inflates the gestion layout, so AppConfig finds its views without
     * the app's own activity running.
     */
    public static class Screen extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gestion);
        }
    }

    /** What AdManager tells the app, in order. */
    public static class Events implements AdManager.AdManagerListener {
        /**
         * Synchronized because callbacks may add from other threads while the test reads or
         * counts.
         */
        public final List<String> said = Collections.synchronizedList(new ArrayList<>());
        public ParamGestionApp params;

        public int count(String what) {
            return Collections.frequency(said, what);
        }

        public void onNativeAdReady(ObjRecyclerViewAbstract nativeView) { said.add("native"); }
        public void onInterClosed() { said.add("inter"); }
        public void onRemoveAdsRequested() { said.add("removeAds"); }
        public void onRatingRequested() { said.add("rating"); }
        /**
         * Recorded under the word "ready", so tests count update requests with count("ready").
         */
        public void onUpdateRequested() { said.add("ready"); }
        /**
         * The field is set before the word is added, so a test that has seen "params" also sees
         * these parameters.
         */
        public void onParamsChanged(ParamGestionApp p) { params = p; said.add("params"); }
        public void onPodcastPromoShown(Campagne param) { said.add("podcastPromo"); }
        public void onConsentChanged(boolean status) { said.add("consent"); }
        public void onNativeAdLoaded(ObjRecyclerViewAbstract orv) { said.add("nativeRow"); }
        public void onClickNative() { said.add("click"); }
    }

    /** Parameters with every format off, no loading screen, no launch minimum. */
    public static ParamGestionApp params() {
        ParamGestionApp p = new ParamGestionApp();
        // Only REGIE_ORDER is filled in; every other field keeps what new ParamGestionApp() gives
        // it.
        p.REGIE_ORDER = "ADMOB;GARLETIA;IRON";
        return p;
    }

    public static void serve(ParamGestionApp p) {
        StubServer.start();
        // Reset comes before setParams so the parameters served are these ones, not what an
        // earlier test left.
        StubServer.reset();
        StubServer.setParams(new Gson().toJson(p));
    }

    public static DownloadStore store() {
        // Each call opens a new AppDatabase; Host.freshInstall clears DownloadStore's instance
        // field between tests.
        return DownloadStore.getInstance(new AppDatabase(RuntimeEnvironment.getApplication()).getDatabase());
    }

    /** One start of the app: counts the launch, shows the screen and builds its ad manager. */
    public static class Launch {
        public final DownloadStore store = store();
        public final Screen screen;
        public final Events events = new Events();
        public final AppConfig ads;

        public Launch(String user) {
            // The host creates the manifest's providers at start (Picasso's gives it its context).
            RuntimeEnvironment.getApplication().getContentResolver()
                    .acquireContentProviderClient("fun.fenralio.gtm.com.squareup.picasso").close();
            // The store is initialized before the screen and AppConfig, which is handed this
            // store.
            store.initialize();
            // setup() creates, starts and resumes the activity, so the layout's views exist when
            // AppConfig is built.
            screen = Robolectric.buildActivity(Screen.class).setup().get();
            ads = new AppConfig(screen.getApplication(), screen, user, false, screen.getString(R.string.link_api_gestion_app),
                    store, new FontManager(screen.getAssets()), events, null);
        }

        public Launch started() {
            // Kept apart from the constructor so a test can prepare things before ads start, e.g.
            // new Launch(USER).started().
            ads.startAds();
            return this;
        }
    }

    /** Lets the main thread and background work run for a while. */
    public static void settle() throws InterruptedException {
        // Ten rounds give 1 s of main-looper time and about 200 ms of real time for background
        // threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets time and background work run until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall-clock time; at 20 ms a round that is up to about 1000 rounds,
        // so up to about 100 s of looper time. A condition that already holds returns at once.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
