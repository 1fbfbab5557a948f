package app.podcast;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import app.toolkit.SettingsStore;
import evnelia.consent.NotreConsentFirst;

/**
 * Consent page 1 with no extra behaviour when shown.
 */
public class RgpdFirstPage extends NotreConsentFirst {

	public RgpdFirstPage(View rootView, Typeface helvetica, Typeface roboto, Context context, int iconResId, String moiMeme, SettingsStore monStore) {

		super(rootView, helvetica, roboto, context, iconResId, moiMeme, monStore);
	}

	/**
	 * Intentionally empty hook; nothing extra happens on display.
	 */
	@Override
	public void onPageShown() {

	}
}
