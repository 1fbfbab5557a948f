/*
 * Saves this device's push token through PodcastPersister on a background AsyncTask, using a user
 * id from the shared DownloadStore. initServices must run before checkRegisterGcm, because the
 * background task reads context and podcastCache. The service gets tokens through onNewToken, and
 * GestionActivity also builds an instance by hand and passes it the fetched token. Each instance
 * keeps its own registered flag, so it attempts only one successful save.
 */
package fun.fenralio.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.podcast.AppDatabase;
import app.podcast.DownloadStore;
import app.podcast.PodcastApi;

import podcast.load.PodcastPersister;

public class GcmInstanceIDListenerService extends FirebaseMessagingService {
    PodcastPersister gcmRegistrar;
    /**
     * Latest token from checkRegisterGcm. The task reads this field when it runs, not a copy taken
     * when it was queued.
     */
    String registrationId = "";

    /**
     * Set only after save returns without throwing, so a failed attempt leaves it false and the
     * next checkRegisterGcm call tries again.
     */
    boolean registered = false;

    PodcastApi tokenStore;
    DownloadStore podcastCache;
    Context context;

    private void registerGcmInBackground() {
        (new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // Returns an empty string on success, or the exception's message on failure.
                String msg = "";
                try {
                    Log.d("DEBUG", "new regId getToken: " + registrationId);
                    // A new persister is built on each attempt, with the user id read from the
                    // store at that moment.
                    gcmRegistrar = new PodcastPersister(context, podcastCache.getUserId(context), podcastCache);
                    gcmRegistrar.save(registrationId);
                    registered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                    Log.e("DEBUG", "ErrorBase: " + msg);
                }

                return msg;
            }
        }).execute(null, null, null);
    }


    @Override
    public void onNewToken(String s) {
        // The service is itself the Context that initServices stores.
        initServices(this);
        checkRegisterGcm(s);
    }

    public void checkRegisterGcm(String token){
        registrationId = token;
        if(!registered)
            registerGcmInBackground();
        else
            Log.i("DEBUG", "checkRegisterGCM already done");
    }

    public void initServices(Context c){
        context = c;
        podcastCache = DownloadStore.getInstance(new AppDatabase(c).getDatabase());
        tokenStore = new PodcastApi(c, podcastCache.getUserId(context));
    }
}
