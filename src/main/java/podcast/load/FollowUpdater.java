package podcast.load;

import android.os.AsyncTask;

import app.podcast.PodcastApi;
import fun.fenralio.objet.Podcast;

public class FollowUpdater {

    PodcastApi service;
    Podcast podcast;
    boolean favorite;

    public FollowUpdater(PodcastApi service) {
        this.service = service;
    }

    /**
     * Each task keeps the values it was made with, so a second call before it runs does not change
     * what the first task sends. Nothing is reported back.
     */
    public void update(boolean favorite, Podcast podcast) {
        this.favorite = favorite;
        this.podcast = podcast;
        new UpdateTask().execute();
    }

    private class UpdateTask extends AsyncTask<String, Void, String>
    {
        Podcast podcast = FollowUpdater.this.podcast;
        boolean favorite = FollowUpdater.this.favorite;

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                service.setFavorite(podcast, favorite);
            }
            catch(Exception ex) {
                // Errors are printed only; callers are never told the update failed.
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute (String content) {
        }
    }
}
