package app.podcast;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import app.toolkit.SettingsStore;
import evnelia.consent.NotreConsentSecond;

/**
 * Consent page 2; skipAds is forwarded unchanged to the base page.
 */
public class RgpdSecondPage extends NotreConsentSecond {

	public RgpdSecondPage(View rootView, Typeface helvetica, Typeface roboto, Context mainAct, int iconResId, String cool, SettingsStore monStore,
	                      boolean skipAds) {

		super(rootView, helvetica, roboto, mainAct, iconResId, cool, monStore, skipAds);
	}

	/**
	 * Intentionally empty hook; nothing extra happens on display.
	 */
	@Override
	public void onPageShown() {

	}
}
