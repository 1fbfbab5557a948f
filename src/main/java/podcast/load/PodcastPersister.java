/*
 * Registers a push identifier through the API in a background task and then stores it as the user
 * id in the settings. It builds its own PodcastApi from the context and app id, and nothing is
 * reported back.
 */
package podcast.load;

import android.content.Context;
import android.os.AsyncTask;

import app.podcast.DownloadStore;
import app.podcast.PodcastApi;

public class PodcastPersister {

    PodcastApi service;
    DownloadStore settings;
    String identifier;

    public PodcastPersister(Context context, String appId, DownloadStore settings) {
        this.settings = settings;
        service = new PodcastApi(context, appId);
    }

    public void save(String identifier) {
        // The task reads identifier when it runs, so a second save before then may make both tasks
        // send the newer value.
        this.identifier = identifier;
        new SaveTask().execute();
    }

    private class SaveTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                // A null identifier makes the task do nothing.
                if(identifier != null) {
                    service.setGcmRegisterId(identifier);
                    // Reached only if setGcmRegisterId returned without throwing, so a failed
                    // registration leaves the stored user id unchanged.
                    settings.setUserId(identifier);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute (String content) {
        }
    }
}
