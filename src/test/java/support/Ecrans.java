package support;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import server.StubServer;

/** The app's screens as a user reaches them: a new install started by the launcher, taps on rows and buttons. */
public final class Ecrans {

    private Ecrans() {
    }

    /** A new process on a fresh install, with the stand-in server on its seed data. */
    public static void install() throws Exception {
        // The server is reset before the install, so the new process starts on the seed data.
        StubServer.start();
        StubServer.reset();
        Host.freshInstall();
    }

    /** The remote parameters the stand-in server is seeded with. */
    public static com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp params() throws Exception {
        // The path is resolved against the working directory.
        return new com.google.gson.Gson().fromJson(java.nio.file.Files.readString(java.nio.file.Path.of("stubs/server/data/params.json")),
                com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp.class);
    }

    public static void serve(com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp p) {
        // Unlike Ads.serve this neither starts nor resets the server, so the server must already
        // be running, as it is after install.
        StubServer.setParams(new com.google.gson.Gson().toJson(p));
    }

    /** Installs and starts the app, waiting for the home list. */
    public static GestionActivity start() throws Exception {
        install();
        return Host.launch(new Intent()).get();
    }

    /** The fragment on screen once it is of that type. */
    public static <T extends Fragment> T shown(GestionActivity a, Class<T> type) throws InterruptedException {
        // Both checks are needed: until the transaction has run, the container can still hold the
        // previous fragment, or the new one before it is resumed.
        Host.waitFor(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main))
                && a.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main).isResumed());
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main));
    }

    /** The list of the screen shown, laid out tall enough for every row to be bound. */
    public static RecyclerView list(GestionActivity a) {
        // 20000 px tall so every row is a laid-out child; only children are seen by titles and
        // row.
        RecyclerView rv = a.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main).getView().findViewById(R.id.rv_list);
        layout(rv, 20000);
        return rv;
    }

    public static void layout(View v, int height) {
        // Always 1080 px wide, with exact specs, so the size does not depend on the parent.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    /** The titles of the rows laid out (podcasts, episodes; ad rows have none). */
    public static List<String> titles(RecyclerView rv) {
        // Laid out again so rows added since the last call are children too.
        layout(rv, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.titre);
            // Rows without a titre view, such as ad rows, are skipped.
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    /** The row whose title is that text. */
    public static View row(RecyclerView rv, String title) {
        return row(rv, R.id.titre, title);
    }

    /** The row whose view of that id shows that text. */
    public static View row(RecyclerView rv, int id, String title) {
        layout(rv, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // The first matching child wins when several rows show the same text.
            if (t != null && t.getText().toString().equals(title)) return rv.getChildAt(i);
        }
        throw new AssertionError("pas de ligne « " + title + " » parmi " + titles(rv));
    }

    public static void tap(RecyclerView rv, String title) {
        row(rv, title).performClick();
    }

    /** Waits until the screen's list is no longer loading (a refresh asked meanwhile is ignored by the app). */
    public static void loaded(View screen) throws InterruptedException {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe);
        Host.waitFor(() -> !swipe.isRefreshing());
    }

    /** The user pulls the list down: the layout's refresh listener runs, as at the end of the gesture. */
    public static void pull(View screen) throws Exception {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe);
        // Reads the private listener by its field name, since no public getter exists. Calling
        // onRefresh directly does not set the refreshing state. With no listener set, this throws
        // a NullPointerException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    public static String text(View root, int id) {
        // Throws if no view has that id, or if the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under that view, for checks on what a screen says. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree; empty texts are skipped; the
        // order is depth-first.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
