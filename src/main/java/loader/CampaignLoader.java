package loader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.ads.PromoApiClient;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

import fun.fenralio.gtm.R;

/**
 * Fetches the next campaign of a zone from the promo backend in the background and hands it, or
 * the error, to the subclass on the UI thread.
 */
abstract class CampaignLoader {

    public Context context;
    Activity activity;
    String zone;
    String key;

    CampaignLoader(Activity activity, String zone, String key) {
        this.activity = activity;
        this.context = activity;
        this.zone = zone;
        this.key = key;
    }

    public void start() {
        new LoadTask().execute();
    }

    abstract void onError(String message);

    abstract void onLoaded(Campagne campaign);

    private class LoadTask extends AsyncTask<String, Void, String> {
        Campagne result = null;
        String errorMessage = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                result = new PromoApiClient(activity, key, activity.getString(R.string.link_api_gestion_app)).fetchPromo(zone);
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = ex.getMessage() == null ? "" : ex.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String content) {
            if (result == null) {
                onError(errorMessage);
            } else {
                onLoaded(result);
            }
        }
    }
}
