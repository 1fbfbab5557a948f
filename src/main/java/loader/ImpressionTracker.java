package loader;

import android.content.Context;
import android.os.AsyncTask;

import app.toolkit.HttpClient;

/**
 * Opens a campaign's impression link in the background; an empty link or a failure is ignored.
 */
public class ImpressionTracker {

    private Context context;

    public ImpressionTracker(Context context) {
        this.context = context;
    }

    public void track(final String url) {
        // A null or empty link makes no request at all.
        if (url == null || url.isEmpty())
            return;
        // Fire and forget: nothing is reported back, and a failure only prints its stack trace.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    new HttpClient(context).fetch(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return "";
            }
        }.execute();
    }
}
