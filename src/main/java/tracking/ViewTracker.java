package tracking;

import android.app.Activity;
import android.os.AsyncTask;

import app.ads.PromoApiClient;

/**
 * Sends the user's consent answer ("1" accepted, "0" refused, "-1" shown) to the ads backend in
 * the background; a failure is ignored.
 */
public class ViewTracker {

    private Activity activity;
    private String key;
    private String baseUrl;

    public ViewTracker(Activity activity, String key, String baseUrl) {
        this.activity = activity;
        this.key = key;
        this.baseUrl = baseUrl;
    }

    /**
     * Each call sends one answer in a new background task; nothing reports back, and a failure
     * only prints its stack trace.
     */
    public void track(final String answer) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // A new client for every answer, built from the same key and base URL.
                    new PromoApiClient(activity, key, baseUrl).sendResponse(answer);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return "";
            }
        }.execute();
    }
}
