/*
 * Adds a podcast from an iTunes page address: a background task takes the id from the address,
 * queries the iTunes lookup service, reads the feed address of the first result and asks the API
 * to add that feed. The added podcast or an error message goes to the callback in onPostExecute.
 * There is no loading flag, so each load call starts its own task.
 */
package podcast.load;

import android.content.Context;
import android.os.AsyncTask;

import json.JsonParser;
import app.podcast.PodcastApi;
import app.toolkit.HttpClient;
import fun.fenralio.objet.ITunes;
import fun.fenralio.objet.Podcast;

public class ITunesPodcastLoader {

    PodcastApi service;
    Context context;

    protected Callback callback = null;

    public interface Callback {
        public void onLoaded(Podcast podcast);
        public void onError(String message);
    }

    public ITunesPodcastLoader(PodcastApi service, Context context) {
        this.service = service;
        this.context = context;
    }

    /**
     * Expects an address containing "/id" followed by the numeric id; the text after the last
     * "/id" is used as the lookup id.
     */
    public void load(String url) {
        new LoadTask().execute(url);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class LoadTask extends AsyncTask<String, Void, String>
    {
        /**
         * Stays null unless addPodcast returns; on any failure onError is called instead of
         * onLoaded.
         */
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
                // The greedy pattern splits off everything up to the last "/id"; e.g. a path
                // ending in "/show/id123456" gives "123456" at index 1. With no "/id", index 1 is
                // missing and the exception goes to onError.
                String json = new HttpClient(context).fetch("https://itunes.apple.com/lookup?id=" + params[0].split(".*/id")[1] + "&entity=podcast");
                ITunes itunes = new JsonParser().fromJson(json, ITunes.class);
                // An empty results array throws here and is reported through onError like any
                // other failure.
                result = service.addPodcast(itunes.results[0].feedUrl);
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
