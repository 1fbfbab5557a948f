/*
 * Sends a podcast's notification setting through the API in a background AsyncTask; failures are
 * only printed.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.PodcastApi;
import fun.fenralio.objet.Podcast;

public class UnfollowUpdater {

    PodcastApi service;
    Podcast podcast;
    boolean favorite;

    public UnfollowUpdater(PodcastApi service) {
        this.service = service;
    }

    /**
     * Sends the flag to setNotifEnabled; each task keeps the values it was made with. Nothing is
     * reported back.
     */
    public void update(boolean favorite, Podcast podcast) {
        this.favorite = favorite;
        this.podcast = podcast;
        new UpdateTask().execute();
    }

    private class UpdateTask extends AsyncTask<String, Void, String>
    {
        /**
         * Copied at task creation, after update has set the fields, which fixes the values for
         * this task.
         */
        Podcast podcast = UnfollowUpdater.this.podcast;
        boolean favorite = UnfollowUpdater.this.favorite;

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                service.setNotifEnabled(podcast, favorite);
            }
            catch(Exception ex) {
                // The caller is not told about the failure.
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute (String content) {
        }
    }
}
