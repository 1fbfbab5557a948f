/*
 * Wraps a podcast and emission in a download record and hands it to the bound MyDownloaderService
 * once storage permission is granted. The service is started and bound when the controller is
 * built, and bound again from each new activity, while the ServiceConnection fills in
 * downloaderService. Without permission the record waits in pendingDownload until retryPending
 * replays it through download.
 */
package fun.fenralio.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

/**
 * Process-wide singleton that starts MyDownloaderService, binds to it, and queues downloads. It
 * holds the latest activity it was given, bound to the service.
 */
public class DownloadController {
	
	/**
	 * The activity used for binding, unbinding and permission checks; getInstance replaces it
	 * whenever it is handed a different one.
	 */
	private GestionActivity activity;
	/**
	 * The last request that was not queued; every download call overwrites it, and only a
	 * successful enqueue or retryPending clears it.
	 */
	private PodcastDownloaded pendingDownload = null;
	/**
	 * Stays null until onServiceConnected runs, so download depends on the bind having completed
	 * first.
	 */
	public MyDownloaderService downloaderService;
	boolean	bound = false;
	
	private static DownloadController instance;
	
	
	/**
	 * Later calls return the existing instance; one that passes a different activity (a new
	 * screen after the old one was destroyed) binds the service again from it and keeps it.
	 */
	public static DownloadController getInstance(GestionActivity activity){
		if(instance==null){
			instance = new DownloadController(activity);
		} else if(instance.activity != activity){
			activity.bindService(new Intent(activity, MyDownloaderService.class), instance.connection, Context.BIND_AUTO_CREATE);
			instance.activity = activity;
		}
		return instance;
	}
	
	private DownloadController(GestionActivity activity){
		
		Intent downloaderServiceIntent = new Intent(activity, MyDownloaderService.class);
		
		activity.startService(downloaderServiceIntent);
		activity.bindService(downloaderServiceIntent, connection, Context.BIND_AUTO_CREATE);
		
		this.activity = activity;
		
	}
	
	/**
	 * One connection is shared by every bind and by unbind, so unbind releases the bind that the
	 * current activity made.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			
			MyDownloaderService.LocalBinder binder = (MyDownloaderService.LocalBinder) service;
			downloaderService = binder.getService();
			bound = true;
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			
			bound = false;
			
		}
	};
	
	public void download(Podcast podcast, Emission emission){
		
		PodcastDownloaded podcastDownloaded = new PodcastDownloaded();
		
		podcastDownloaded.podcast = podcast;
		podcastDownloaded.emission = emission;
		
		pendingDownload = podcastDownloaded;
		
		// Without permission nothing is queued and the request stays in pendingDownload, so
		// retryPending can run it once permission is granted.
		if(activity.checkStoragePermission()){
			// A podcast that is already downloaded or queued is not queued again; pendingDownload
			// still holds it until retryPending clears it.
			if(!downloaderService.isDownloadedOrQueued(podcastDownloaded)) {
				downloaderService.enqueue(pendingDownload);
				pendingDownload = null;
			}
		}
		
	}
	
	public void unbind(){
		try {
			if(connection!=null)
				activity.unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void retryPending() {

        // Read before download runs, because download overwrites pendingDownload; it is cleared
        // afterwards even if download set it again for lack of permission.
        final PodcastDownloaded podcastDownloaded = pendingDownload;

        if (podcastDownloaded != null) {
            download(podcastDownloaded.podcast, podcastDownloaded.emission);
        }

        pendingDownload = null;
    }
	
}
