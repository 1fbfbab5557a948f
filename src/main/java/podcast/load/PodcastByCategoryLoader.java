/*
 * Adds a podcast to a category through the API in a background AsyncTask and passes the returned
 * podcast or an error message to a callback. There is no loading flag: each load starts a task,
 * and the pair to send lives in fields shared by all tasks.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.PodcastApi;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;

public class PodcastByCategoryLoader {

    PodcastApi service;
    Podcast podcast;
    Categorie category;

    protected Callback callback = null;

    public interface Callback {
        public void onLoaded(Podcast podcast);
        public void onError(String message);
    }

    public PodcastByCategoryLoader(PodcastApi service) {
        this.service = service;
    }

    /**
     * The task reads podcast and category from these fields when it runs, not when it is created,
     * so two quick calls may both send the second pair.
     */
    public void load(Podcast podcast, Categorie category) {
        this.podcast = podcast;
        this.category = category;
        new LoadTask().execute();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class LoadTask extends AsyncTask<String, Void, String>
    {
        Podcast result = new Podcast();
        boolean failed = false;
        String errorMessage = "";

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                // Any exception from the call, including one from a null argument, is turned into
                // an error message for onError.
                result = service.addPodcastToCategory(podcast, category);
            }
            catch(Exception ex) {
                ex.printStackTrace();
                errorMessage = ex.getMessage();
                failed = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute (String content) {
            try {
                if(errorMessage == null) {
                    errorMessage = "";
                }
                if(failed) {
                    callback.onError(errorMessage);
                }
                else {
                    if(callback!=null) {
                        callback.onLoaded(result);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
