/*
 * Plugs this app's pieces into the AdManager base. It supplies RgpdConfig as the ad and consent
 * manager, a LoadingPage built over the loading include, and a GarleTiaInterLayer for each
 * campaign. It also gives the resource ids for the launcher icon and the update block. Every view
 * it hands out is looked up in, or built on, the activity given at construction, and fonts come
 * from the shared FontManager.
 */
package app.podcast;

import android.app.Activity;
import android.app.Application;

import app.ads.AdManager;
import app.ads.LoadingManager;
import app.toolkit.FontManager;
import app.toolkit.SettingsStore;
import garletia.view.GarleTiaInterAbstract;
import evnelia.EvneLia;
import evnelia.EvneLia.RewardListener;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import fun.fenralio.gtm.R;

public class AppConfig extends AdManager {

	public AppConfig(Application appli, Activity act, String adsKey, boolean isNotifier, String baseUrl, SettingsStore store, FontManager helper,
	                 AdManagerListener listener, RewardListener rewardListener) {

		super(appli, act, adsKey, isNotifier, baseUrl, store, helper, listener, rewardListener, "https://privacy.example/privacypolicy", "YOUR_ADMOB_PUBLISHER_ID", null);
	}

	@Override
	public String getAdsKey() {
		return activity.getString(R.string.app_name);
	}

	@Override
	public EvneLia createAdsManager() {

		return new RgpdConfig();
	}

	@Override
	public LoadingManager createLoadingManager(final ParamGestionApp paramGestionApp, final boolean testPassed,
	                                           final LoadingManager.LoadingListener loadingListener) {

		// The loading root is looked up in the activity's current layout, so that layout must
		// already be set when the base asks for this manager.
		return new LoadingPage(activity.findViewById(R.id.include_page_loading), helper.getRegularFont(), helper.getBoldFont(),
							   paramGestionApp, testPassed, loadingListener);
	}

	@Override
	public void onRewardChanged(final boolean test) {

	}

	/**
	 * The launcher icon, shown on the update block.
	 */
	@Override
	public int getIconResId() {

		return R.mipmap.ic_launcher;
	}

	@Override
	public int getUpdateViewId() {

		return R.id.include_block_page_update_app;
	}

	@Override
	public GarleTiaInterAbstract createCampaignView(final Campagne theCampagne) {

		return new GarleTiaInterLayer(theCampagne, activity, helper);
	}
}
