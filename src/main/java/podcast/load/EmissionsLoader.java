/*
 * Loads one page of emissions for a podcast through the API in a background AsyncTask and passes
 * the result or an error message to a callback. Podcast id and last update date are fixed at
 * construction. A loading flag, set in load and cleared in onPostExecute, keeps a second task from
 * starting while one is in flight.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.DownloadStore;
import app.podcast.PodcastApi;
import fun.fenralio.objet.Emissions;

public class EmissionsLoader {

    public PodcastApi service;
    DownloadStore settings;
    String pageKey;
    String podcastId = "";
    String lastUpdateDate = "";
    /**
     * Public and read by the task, so it must be set before the task runs to affect that load.
     */
    public boolean byPopularity = false;

    protected Callback callback = null;

    /**
     * Set in load and cleared only in onPostExecute.
     */
    boolean loading = false;

    public interface Callback {
        public void onLoaded(Emissions emits);
        public void onError(String message);
    }

    public EmissionsLoader(PodcastApi service, DownloadStore settings, String podcastId, String lastUpdateDate) {
        this.service = service;
        this.settings = settings;
        this.podcastId = podcastId;
        this.lastUpdateDate = lastUpdateDate;
    }

    public void load(int page) {
        // Stored before the loading check, so a call during a running task changes pageKey without
        // starting a task; e.g. load(2) while page 1 is in flight makes that task fetch page 2 if
        // it has not yet read the key.
        pageKey = String.valueOf(page);
        if(!loading) {
            loading = true;
            new LoadTask().execute();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class LoadTask extends AsyncTask<String, Void, String>
    {
        Emissions result = new Emissions();
        boolean failed = false;
        String errorMessage = "";

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                // Reads pageKey, podcastId, byPopularity and the media type when the task runs, not
                // when load was called.
                result = service.getEmissions(pageKey, podcastId, lastUpdateDate, byPopularity, settings.getMediaType());
            }
            catch(Exception ex) {
                ex.printStackTrace();
                // getMessage may be null; onPostExecute replaces that with an empty string.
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
            // Cleared after the callback, even when it throws, so the next load can start.
            loading = false;
        }
    }
}
