/*
 * Gives a view the regular font from the given FontManager through its static applyTypeface.
 */
package app.podcast;

import android.view.View;

import app.toolkit.FontManager;

public abstract class ViewHelper {

	public static void setupView(View theView, FontManager helper) {

		FontManager.applyTypeface(theView, helper.getRegularFont());
	}
}
