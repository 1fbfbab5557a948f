/*
 * Subclasses choose only their listener type. Each start() runs one AsyncTask that builds a
 * PromoApiClient from the activity, the key and the API link string resource, and asks it for the
 * zone's campaign off the UI thread. It then reports back on the UI thread. The listener is read
 * only when the task finishes, so it may be set after start() as long as that happens before the
 * answer arrives. With no listener set, the result is dropped. An exception leaves the result null
 * and becomes onError with the exception's message, or "" when it has none.
 */
package loader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.ads.PromoApiClient;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

import fun.fenralio.gtm.R;

/**
 * Fetches the next campaign of a zone from the promo backend in the background and hands it, or
 * the error, to the listener on the UI thread.
 */
abstract class CampaignLoader<L extends CampaignLoader.Listener> {

    /** What each loader's own listener type answers. */
    interface Listener {
        void onError(String error);

        void onLoaded(Campagne campaign);
    }

    /**
     * Stays null until setListener; onPostExecute checks it, so a load with no listener ends
     * silently.
     */
    private L listener = null;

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

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void start() {
        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<String, Void, String> {
        Campagne result = null;
        /**
         * Stays "" when fetchPromo returns null without throwing, so onError can receive an empty
         * message.
         */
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
            if (listener == null) {
                return;
            }
            if (result == null) {
                listener.onError(errorMessage);
            } else {
                listener.onLoaded(result);
            }
        }
    }
}
