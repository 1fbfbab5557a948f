/*
 * Thin subclass that passes its view, fonts, icon, consent text and store straight to the first
 * consent page base, and does nothing extra when the page is shown.
 */
package app.podcast;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import app.toolkit.SettingsStore;
import evnelia.consent.NotreConsentFirst;

public class RgpdFirstPage extends NotreConsentFirst {

	public RgpdFirstPage(View rootView, Typeface regularFont, Typeface boldFont, Context context, int iconResId, String consentText, SettingsStore store) {

		super(rootView, regularFont, boldFont, context, iconResId, consentText, store);
	}

	@Override
	public void onPageShown() {

	}
}
