/*
 * Fetches the notification count through getNotifCount in a background AsyncTask and passes the
 * result or an error message to a callback in onPostExecute. A loading flag, set in load and
 * cleared after the callback, drops load calls made while a task runs.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.PodcastApi;
import fun.fenralio.objet.NbNotif;

public class NotificationCountLoader {

    public PodcastApi service;

    protected Callback callback = null;

    /**
     * True from load until onPostExecute, blocking overlapping loads.
     */
    boolean loading = false;

    public interface Callback {
        public void onLoaded(NbNotif notify);
        public void onError(String message);
    }

    public NotificationCountLoader(PodcastApi service) {
        this.service = service;
    }

    public void load() {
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
        NbNotif result = new NbNotif();
        boolean failed = false;
        String errorMessage = "";

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                result = service.getNotifCount();
            }
            catch(Exception ex) {
                ex.printStackTrace();
                // getMessage may be null; onPostExecute turns that into an empty string.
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
