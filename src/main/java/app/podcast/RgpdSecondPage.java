/*
 * Same pass-through for the second consent page, which also forwards the skipAds flag to its base;
 * showing the page triggers nothing extra here.
 */
package app.podcast;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import app.toolkit.SettingsStore;
import evnelia.consent.NotreConsentSecond;

public class RgpdSecondPage extends NotreConsentSecond {

	public RgpdSecondPage(View rootView, Typeface regularFont, Typeface boldFont, Context context, int iconResId, String consentText, SettingsStore store,
	                      boolean skipAds) {

		super(rootView, regularFont, boldFont, context, iconResId, consentText, store, skipAds);
	}

	@Override
	public void onPageShown() {

	}
}
