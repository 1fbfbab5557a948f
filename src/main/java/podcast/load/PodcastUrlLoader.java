/*
 * Adds a podcast from a feed address through the API in a background AsyncTask and passes the
 * result or an error message to a callback. There is no loading flag, so each load starts its own
 * task.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.PodcastApi;
import fun.fenralio.objet.Podcast;

public class PodcastUrlLoader {

    PodcastApi service;

    protected Callback callback = null;

    public interface Callback {
        public void onLoaded(Podcast podcast);
        public void onError(String message);
    }

    public PodcastUrlLoader(PodcastApi service) {
        this.service = service;
    }

    public void load(String url) {
        // The address travels as the task parameter, so each task keeps its own even when load is
        // called again.
        new LoadTask().execute(url);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class LoadTask extends AsyncTask<String, Void, String>
    {
        Podcast result;
        boolean failed = false;
        String errorMessage = "";

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                // Any exception is reported through onError; result then stays null but is not
                // passed on.
                result = service.addPodcast(params[0]);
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
