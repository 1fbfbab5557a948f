/*
 * Binds the loading screen base to this app's layout: views under the given root supply the
 * percent text, the next-button layout and the middle block returned as the next button.
 */
package app.podcast;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.LoadingManager;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import fun.fenralio.gtm.R;

public class LoadingPage extends LoadingManager {

	public LoadingPage(View rootView, Typeface regularFont, Typeface boldFont, ParamGestionApp appInfos, boolean testMode, LoadingListener listener) {
		super(rootView, regularFont, boldFont, appInfos, testMode, listener);
	}

	@Override
	public View getNextButton() {

		return loadingView.findViewById(R.id.ll_block_middle);
	}

	@Override
	public void initViews() {

		// Fills the base's fields from the loading root.
		percentText = (TextView) loadingView.findViewById(R.id.tv_loading_value);
		nextButtonLayout = (LinearLayout) loadingView.findViewById(R.id.ll_button);
	}
}
