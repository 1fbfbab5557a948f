/*
 * A bound service that runs episode downloads one at a time from an in-memory queue. Clients bind,
 * get the instance through LocalBinder and call enqueue. startNextDownload hands the head of the
 * queue to PodcastDownloader, and each outcome removes that head, clears the busy flag and starts
 * the next. Only completed downloads are recorded in DownloadStore, which is opened in onCreate.
 * The lookup methods check the queue and that store by episode id.
 */
package fun.fenralio.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.podcast.AppDatabase;
import app.podcast.DownloadStore;

import fun.fenralio.objet.Emission;
import fun.fenralio.objet.PodcastDownloaded;

import java.util.ArrayList;

public class MyDownloaderService extends Service {

    private final IBinder binder = new MyDownloaderService.LocalBinder();
    /**
     * While downloading is true, the head item is the one in progress; it leaves the queue only
     * through a listener callback.
     */
    private ArrayList<PodcastDownloaded> downloadQueue = new ArrayList<>();
    /**
     * Keeps startNextDownload from launching a second PodcastDownloader while one is running.
     */
    boolean downloading = false;

    DownloadStore dataStore;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppDatabase appDatabase = new AppDatabase(this);
        dataStore = DownloadStore.getInstance(appDatabase.getDatabase());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it, so a
        // pending queue held only in memory is lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public MyDownloaderService getService() {
            // Return this instance so clients can call public methods
            return MyDownloaderService.this;
        }
    }

    /**
     * Does nothing if the queue is empty or a download is running, so calls from enqueue and from
     * every callback start at most one download.
     */
    private void startNextDownload() {
        if (!this.downloadQueue.isEmpty() && !this.downloading) {
            this.downloading = true;
            new PodcastDownloader(this, this.downloadQueue.get(0), new PodcastDownloader.DownloadListener() {
                @Override
                public void onDownloadCancelled() {
                    Log.i("DEBUG", "MyDownloaderTask.onCancel");
                    // Removing index 0 before clearing the flag and recursing is what advances the
                    // queue; a cancelled or failed item is dropped, not retried.
                    downloadQueue.remove(0);
                    downloading = false;
                    startNextDownload();
                }

                @Override
                public void onDownloadFailed(PodcastDownloaded podcastDownloaded, String message) {
                    Log.i("DEBUG", "MyDownloaderTask.onError:"+ message);
                    downloadQueue.remove(0);
                    downloading = false;
                    startNextDownload();
                }

                @Override
                public void onDownloadCompleted(PodcastDownloaded podcastDownloaded) {
                    Log.i("DEBUG", "MyDownloaderTask.onSuccess");
                    // Only success writes to the store; cancelled and failed items leave no
                    // record.
                    dataStore.addDownloaded(podcastDownloaded);
                    downloadQueue.remove(0);
                    downloading = false;
                    startNextDownload();
                }
            });
        }
    }
    public void enqueue(PodcastDownloaded podcastDownloaded) {
        this.downloadQueue.add(podcastDownloaded);
        startNextDownload();
    }

    /**
     * Wraps the episode in a PodcastDownloaded only to reuse the id comparison in
     * isDownloadedOrQueued.
     */
    public boolean hasEmission(Emission emission) {
        PodcastDownloaded podcastDownloaded = new PodcastDownloaded();
        podcastDownloaded.emission = emission;
        return isDownloadedOrQueued(podcastDownloaded);
    }

    /**
     * Matches on emission id alone with equals; the podcast field is never read, and the queue is
     * checked before the store.
     */
    public boolean isDownloadedOrQueued(PodcastDownloaded podcastDownloaded) {
        // Check queue
        for (PodcastDownloaded item : this.downloadQueue)
            if (item.emission.id.equals(podcastDownloaded.emission.id))
                return true;

        // Check already downloaded
        for (PodcastDownloaded item : dataStore.getDownloads().podcastDownloadeds)
            if (item.emission.id.equals(podcastDownloaded.emission.id))
                return true;

        return false;
    }

    /**
     * Unlike isDownloadedOrQueued, this skips the store, so an episode that has finished
     * downloading returns false.
     */
    public boolean isQueued(Emission emission) {
        // Check queue
        for (PodcastDownloaded item : this.downloadQueue)
            if (item.emission.id.equals(emission.id))
                return true;

        return false;
    }
}
