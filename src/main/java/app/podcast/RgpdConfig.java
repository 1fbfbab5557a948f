/*
 * Supplies the consent flow with this app's two consent pages. Each page is built over its include
 * in the activity with the styler's fonts, the launcher icon, the app name as consent text and the
 * stats store. All three banner slots return main_ad, so every banner the base places goes into
 * one view.
 */
package app.podcast;

import fun.fenralio.gtm.R;
import evnelia.AdManagerBase;
import evnelia.EvneLia;
import evnelia.consent.NotreConsentFirst;
import evnelia.consent.NotreConsentSecond;

public class RgpdConfig extends EvneLia {

	public RgpdConfig() {
		super("");
	}

	@Override
	protected AdManagerBase createRegie(String regie) {
		return super.createRegie(regie);
	}

	@Override
	public String getConsentText() {

		return activity.getString(R.string.app_name);
	}

	@Override
	public NotreConsentFirst getNotreConsentFirst() {

		return new RgpdFirstPage(activity.findViewById(R.id.include_block_rgpd_page_1), styler.getRegularFont(), styler.getBoldFont(), activity,
								 getIconResId(), getConsentText(),
								 statsStore);
	}

	@Override
	public NotreConsentSecond getNotreConsentSecond(boolean skipAds) {

		return new RgpdSecondPage(activity.findViewById(R.id.include_block_rgpd_page_2), styler.getRegularFont(), styler.getBoldFont(), activity,
								  getIconResId(), getConsentText(),
								  statsStore, skipAds);
	}

	@Override
	public int getTopBannerId() {

		return R.id.main_ad;
	}

	@Override
	public int getBottomBannerId() {

		return R.id.main_ad;
	}

	@Override
	public int getMiddleBannerId() {

		return R.id.main_ad;
	}
	/**
	 * Not an override; it gives both consent pages the same icon.
	 */
	public int getIconResId() {

		return R.mipmap.ic_launcher;
	}
}
