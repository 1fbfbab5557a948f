/*
 * Marks an emission as viewed through the API in a background AsyncTask; nothing is reported back
 * and failures are only printed.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.PodcastApi;
import fun.fenralio.objet.Emission;

public class EmissionSaver {

    PodcastApi service;
    Emission emission;

    public EmissionSaver(PodcastApi service) {
        this.service = service;
    }

    public void save(Emission emission) {
        this.emission = emission;
        new SaveTask().execute();
    }

    private class SaveTask extends AsyncTask<String, Void, String>
    {
        /**
         * Copied when the task is created in save, so a later save does not change what this task
         * sends.
         */
        Emission emission = EmissionSaver.this.emission;

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                service.markEmissionViewed(emission);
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
