/*
 * Runs the app's ad flow under Robolectric against a stub backend. Each test builds ad parameters
 * with Ads.params, publishes them with Ads.serve, starts a launch for Ads.USER and waits on the
 * main looper with Ads.until. The first test follows a launch interstitial from its countdown to
 * its close. It also checks that the loading page stays up until the interstitial is dismissed.
 * The second test feeds the loaded ads into Rows, a NativeAdapter over twenty content rows, and
 * checks where the ad rows land, what the promo and native holders show, and that an impression is
 * counted only for a promo row that was bound.
 */
package garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ads.ItemViewHolder;
import app.ads.NativeAdViewHolder;
import app.ads.NativeAdapter;
import app.ads.PromoViewHolder;
import app.toolkit.AdConfig;
import fun.fenralio.gtm.R;
import server.StubServer;
import support.Ads;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class GarleTiaTest {

    @Before
    public void install() throws Exception {
        // Starts each test from a fresh install, so nothing one test stored is seen by the next.
        Host.freshInstall();
    }

    @Test
    public void launchInterstitialCountsDownThenClosesAndEndsTheLoading() throws Exception {
        ParamGestionApp p = Ads.params();
        p.LOADING_ENABLE = true;
        p.LOADING_TIMEOUT = 5;
        p.LOADING_TIMEOUT_MIN = 1;
        p.INTER_ACTIVATE = true;
        p.REGIE_INTER = "GARLETIA";
        p.AUTO_PROMO_ACTIVATE = true;
        p.ADMOB_INTER_AT_LAUNCH = true;
        Ads.serve(p);
        // The params go to the stub server and also into the local store before the launch starts.
        Ads.store().setGestionApp(p);
        // started() returns the launch, whose screen, events and ads fields are read below.
        Ads.Launch launch = new Ads.Launch(Ads.USER).started();
        // Blocks until the interstitial dialog is shown; getLatestDialog stays null until one
        // appears.
        Ads.until(() -> ShadowDialog.getLatestDialog() != null);

        // Campaign 101: five seconds before it can be closed.
        Dialog inter = ShadowDialog.getLatestDialog();
        assertEquals("Météo Express", ((TextView) inter.findViewById(R.id.tv_titre)).getText().toString());
        View close = inter.findViewById(R.id.bt_close);
        CircularProgressIndicator countdown = inter.findViewById(R.id.circular_progress_indicator);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Worked numbers: two seconds into the five-second wait, the indicator shows 3 and the
        // close button is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", countdown.getProgressText());
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Four more seconds bring the total to six, past the wait, so the button shows and the
        // indicator hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        // The impression for campaign 101 reaches the server once, while the loading page behind
        // the dialog is still visible.
        Ads.until(() -> StubServer.impressions("101") == 1);
        assertEquals(View.VISIBLE, launch.screen.findViewById(R.id.include_page_loading).getVisibility());

        // Closing with back dismisses the dialog. Only after that does the launch report ready and
        // hide the loading page, with one interstitial event in all.
        inter.onBackPressed();
        assertFalse(inter.isShowing());
        Ads.until(() -> launch.events.said.contains("ready"));
        assertEquals(View.GONE, launch.screen.findViewById(R.id.include_page_loading).getVisibility());
        assertEquals(1, launch.events.count("inter"));
    }

    @Test
    public void nativeRowsComeInTheListAtTheirPositionsAndPromoRowsCountTheirImpression() throws Exception {
        ParamGestionApp p = Ads.params();
        p.REGIE_ORDER = "GARLETIA;ADMOB;IRON";
        p.NATIVE_ACTIVATE = true;
        p.MULTIPLE_NATIVE = true;
        p.REGIE_NATIVE = "GARLETIA";
        p.AUTO_PROMO_ACTIVATE = true;
        // AdMob unit name; the native row's title checked at the end contains it.
        p.ADMOB_NATIVE = "unite-native";
        p.ADMOB_MAX_NATIVE = 2;
        // First ad row at index 2, then every fourth index: 2, 6, 10, 14.
        p.POSITION_FIRST_NATIVE = 2;
        p.POSITION_NEXT_NATIVE = 4;
        Ads.serve(p);
        Ads.Launch launch = new Ads.Launch(Ads.USER).started();
        // Two campaigns from the promo network, then two AdMob ads; the others fail and the chain ends.
        Ads.until(() -> launch.ads.getAdItems().size() == 4);
        // Lets pending work finish, so the count is checked again once nothing more can arrive.
        Ads.settle();
        assertEquals(4, launch.ads.getAdItems().size());

        // Twenty content rows. setParams then mixes the four loaded ads in, giving 24.
        Rows rows = new Rows(launch.screen, 20);
        rows.setParams(launch.ads.getParam(), launch.ads);
        assertEquals(24, rows.getItemCount());
        int[] types = new int[24];
        for (int i = 0; i < 24; i++) types[i] = rows.getItemViewType(i);
        for (int i = 0; i < 24; i++) {
            // Rows 2 and 6 hold the two promo campaigns (type 102) and rows 10 and 14 the two
            // AdMob ads (type 110); every other row is content (type 0).
            int expected = i == 2 || i == 6 ? 102 : i == 10 || i == 14 ? 110 : 0;
            assertEquals("row " + i, expected, types[i]);
        }

        // Binding row 6, the second promo row, shows campaign 102 and reports its impression.
        // Campaign 101 at row 2 is never bound, so its count stays zero.
        RecyclerView.ViewHolder promo = rows.createViewHolder(rows.recycler(), 102);
        rows.bindViewHolder(promo, 6);
        assertEquals("Radios en direct", ((TextView) promo.itemView.findViewById(R.id.tv_titre)).getText().toString());
        assertEquals("Découvrir", ((TextView) promo.itemView.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        Ads.until(() -> StubServer.impressions("102") == 1);
        assertEquals(0, StubServer.impressions("101"));

        // The title carries the unit name set above, so a match on unite-native shows the AdMob ad
        // was bound in this row.
        RecyclerView.ViewHolder admob = rows.createViewHolder(rows.recycler(), 110);
        rows.bindViewHolder(admob, 14);
        assertTrue(((TextView) admob.itemView.findViewById(R.id.tv_titre)).getText().toString().contains("unite-native"));
    }

    /** A list as the app's adapters build it: content rows, ad rows mixed in by NativeAdapter. */
    static class Rows extends NativeAdapter {
        /**
         * Used to inflate rows and as the context each holder is built with.
         */
        final Activity activity;

        Rows(Activity activity, int contentRows) {
            // Starts with empty params; the test later calls setParams with the launch's own
            // params and ads.
            super(new ParamGestionApp(), list(activity));
            this.activity = activity;
            // Plain content rows; only their count matters to the position checks.
            for (int i = 0; i < contentRows; i++) items.add(new ObjRecyclerView());
        }

        /**
         * A vertical list handed to the adapter as its RecyclerView; recycler() returns it as the
         * parent for createViewHolder.
         */
        static RecyclerView list(Activity activity) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            return list;
        }

        RecyclerView recycler() {
            return recyclerView;
        }

        @Override
        public int getItemCount() {
            // Counts the inherited items list, so after setParams the count includes the ad rows
            // placed into it: 20 content rows plus 4 ads gives 24.
            return items.size();
        }

        private View inflate(ViewGroup parent, int layout) {
            // attachToRoot is false because RecyclerView adds row views to the list itself.
            return LayoutInflater.from(activity).inflate(layout, parent, false);
        }

        /**
         * Native rows use the cell_ads_admob layout; banner and promo rows share cell_ads.
         */
        public View createNativeLayout(ViewGroup parent) {
            return inflate(parent, R.layout.cell_ads_admob);
        }

        public View createBannerLayout(ViewGroup parent) {
            return inflate(parent, R.layout.cell_ads);
        }

        public View createPromoLayout(ViewGroup parent) {
            return inflate(parent, R.layout.cell_ads);
        }

        public ItemViewHolder createNativeHolder(View v, int viewType) {
            // The empty anonymous body makes a subclass of NativeAdViewHolder over the native
            // layout's views; one slot is passed as null.
            return new NativeAdViewHolder(activity, v, (ImageView) v.findViewById(R.id.native_icon_image), (TextView) v.findViewById(R.id.tv_titre),
                    (TextView) v.findViewById(R.id.tv_description), (TextView) v.findViewById(R.id.tv_sponsored),
                    v.findViewById(R.id.native_ad_call_to_action), null, (NativeAdView) v.findViewById(R.id.una)) {
            };
        }

        public ItemViewHolder createBannerHolder(View v, int viewType) {
            // The holder gets an AdConfig for Ads.USER and the app's management API link. Its icon
            // is fixed to the launcher icon and its sponsored label to Podcasts.
            return new PromoViewHolder(activity, v, new AdConfig(activity, Ads.USER, activity.getString(R.string.link_api_gestion_app)),
                    (ImageView) v.findViewById(R.id.native_icon_image), null, (TextView) v.findViewById(R.id.tv_titre),
                    (TextView) v.findViewById(R.id.tv_description), (TextView) v.findViewById(R.id.tv_sponsored),
                    v.findViewById(R.id.native_ad_call_to_action), (RelativeLayout) v.findViewById(R.id.rl_view),
                    (RelativeLayout) v.findViewById(R.id.rl_image)) {
                public int getIconResId() {
                    return R.mipmap.ic_launcher;
                }

                public String getSponsoredLabel() {
                    return "Podcasts";
                }
            };
        }

        public ItemViewHolder createPromoHolder(View v, int viewType) {
            // Promo rows reuse the banner holder, so both kinds bind through the same
            // PromoViewHolder.
            return createBannerHolder(v, viewType);
        }
    }
}
