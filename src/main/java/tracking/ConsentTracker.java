package tracking;

import android.app.Activity;
import android.os.AsyncTask;

import app.ads.PromoApiClient;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

/**
 * Loads the remote parameters from the ads backend in the background and hands them, or the
 * error, to the listener on the UI thread.
 */
public class ConsentTracker {

    /**
     * What the last load gave: data is the key the parameters were answered for ("" until
     * then); the promo loaders use it as their key.
     */
    public Response response = new Response();
    /**
     * Null until setListener; onPostExecute calls it without a check, so it must be set before the
     * answer arrives.
     */
    private ConsentListener listener = null;
    private Activity activity;
    private String key;
    private String baseUrl;

    public interface ConsentListener {
        void onError(String msg);

        void onParamsLoaded(ParamGestionApp p);
    }

    public static class Response {
        public String data = "";
    }

    public ConsentTracker(Activity activity, String key, String baseUrl) {
        this.activity = activity;
        this.key = key;
        this.baseUrl = baseUrl;
    }

    public void setListener(ConsentListener listener) {
        this.listener = listener;
    }

    public void start() {
        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<String, Void, String> {
        ParamGestionApp result = null;
        String errorMessage = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread, against the base URL given to the constructor.
                result = new PromoApiClient(activity, key, baseUrl).fetchParams();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Keeps the message non-null, so onError gets "" rather than null.
                errorMessage = ex.getMessage() == null ? "" : ex.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String content) {
            // A null result goes to onError, with "" as the message when nothing was thrown.
            if (result == null) {
                listener.onError(errorMessage);
            } else {
                // Set only on success and before the listener runs, so onParamsLoaded already sees
                // the key.
                response.data = key;
                listener.onParamsLoaded(result);
            }
        }
    }
}
