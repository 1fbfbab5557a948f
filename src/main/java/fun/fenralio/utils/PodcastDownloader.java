/*
 * Downloads one podcast episode to a local file in the background and shows its progress in a
 * notification. The constructor does all the setup: it takes a Wi-Fi lock, creates two silent
 * notification channels on Android 8 and later, registers a receiver for the notification's cancel
 * action and starts the task. The task streams the HTTP body to disk, and its progress updates
 * refresh the progress notification. When it completes or is cancelled, a final notification
 * replaces the progress one, the DownloadListener is told, the receiver is unregistered and the
 * Wi-Fi lock is released.
 */
package fun.fenralio.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.PodcastDownloaded;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PodcastDownloader {

    private Context context;
    private NotificationManager notificationManager;
    private PodcastDownloaded download = null;
    private PendingIntent contentIntent;
    /**
     * Both ids are derived from the emission id, so each download has its own pair of
     * notifications and its progress updates replace one another.
     */
    private int progressNotificationId;
    private int completedNotificationId;
    /**
     * Held from construction until the task either finishes or is cancelled; both end handlers
     * release it.
     */
    private WifiManager.WifiLock wifiLock;
    private DownloadTask downloadTask;
    private DownloadListener callback = null;


    /**
     * One of these is called per download, on the main thread, from either onCancelled or
     * onPostExecute, because AsyncTask runs only one of those two.
     */
    public interface DownloadListener {
        void onDownloadCancelled();
        void onDownloadFailed(PodcastDownloaded download, String message);
        void onDownloadCompleted(PodcastDownloaded download);
    }


    /**
     * Starts the download immediately, so callers need nothing more than the constructor. The
     * callback must be non-null because the end handlers call it directly.
     */
    public PodcastDownloader(Context context, PodcastDownloaded download, DownloadListener callback) {
        //Pour garder la connexion WIFI pendant le téléchargement...
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "lock_download");
        this.wifiLock.acquire();

        this.callback = callback;
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.download = download;
        try {
            // Channels exist only from Android 8 (API 26); on older versions NotificationCompat
            // ignores the channel id. Sound, lights and vibration are turned off so the frequent
            // progress updates stay silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel("channel_download_podcast", this.context.getString(R.string.download_podcast), NotificationManager.IMPORTANCE_DEFAULT);

                chan.enableVibration(false);
                chan.enableLights(false);
                chan.setSound(null, null);
                chan.setVibrationPattern(new long[]{0});
                this.notificationManager.createNotificationChannel(chan);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Second channel, used only by showCompletedNotification, with the same silent
                // settings.
                NotificationChannel chan2 = new NotificationChannel("channel_download_podcast_end", this.context.getString(R.string.download_completed), NotificationManager.IMPORTANCE_DEFAULT);
                chan2.enableVibration(false);
                chan2.setSound(null, null);
                chan2.enableLights(false);
                chan2.setVibrationPattern(new long[]{0});
                this.notificationManager.createNotificationChannel(chan2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Matches the broadcast fired by the Cancel button that showProgressNotification adds.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cancel");
        this.context.registerReceiver(cancelReceiver, intentFilter);

        startDownload();
    }


    /**
     * cancel(true) also interrupts the worker thread, and the task then ends in onCancelled
     * instead of onPostExecute.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && (action.equals("cancel"))) {
                downloadTask.cancel(true);
            }
        }
    };



    private void startDownload() {
        // Strips \ / : * ? " < > | and # from both titles, joins them with " - " and appends the
        // URL's extension. For example, podcast "A/B", episode "Ep #3?" and a link ending in x.mp3
        // give "AB - Ep 3.mp3".
        this.download.emission.file_name_downloaded = this.download.podcast.title.replaceAll("[\\\\/:*?\"<>|]", "").replace("#", "") + " - " + this.download.emission.title.replaceAll("[\\\\/:*?\"<>|]", "").replace("#", "") + "." + MimeTypeMap.getFileExtensionFromUrl(download.emission.link);

        // Tapping either notification opens GestionActivity with TYPE set to OPEN_PAGE_DOWNLOADED.
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new one.
        Bundle b = new Bundle();
        b.putString("TYPE", "OPEN_PAGE_DOWNLOADED");
        Intent notificationIntent = new Intent(this.context, GestionActivity.class);
        notificationIntent.putExtras(b);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // pending intent
        this.contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // An emission id of "42" gives 100042 for progress and 200042 for the final notification.
        // A non-numeric id makes parseInt throw NumberFormatException out of the constructor.
        this.progressNotificationId = Integer.parseInt(this.download.emission.id) + 100000;
        this.completedNotificationId = Integer.parseInt(this.download.emission.id) + 200000;

        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so
        // several downloads can proceed at the same time.
        this.downloadTask = new DownloadTask(this.context);
        this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Reposted under the same id at each progress step. Ongoing keeps it from being swiped away,
     * and setOnlyAlertOnce stops each update from alerting again.
     */
    private void showProgressNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context,"channel_download_podcast");
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0)
                .setSound( null )
                .setOngoing(true)
                .setContentTitle(this.download.emission.title)
                .setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentText(message)
                .setContentIntent(this.contentIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{0});
        // The Cancel button broadcasts the "cancel" action caught by cancelReceiver.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        Intent cancelIntent = new Intent("cancel");
        builder.addAction(new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, this.context.getString(R.string.cancel),
                PendingIntent.getBroadcast(this.context.getApplicationContext(), 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT)).build());
        try {
            this.notificationManager.notify(this.progressNotificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the progress notification first, then posts a dismissable one under the second id
     * and on the second channel.
     */
    private void showCompletedNotification(String message) {
        try {
            this.notificationManager.cancel(this.progressNotificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context,"channel_download_podcast_end");
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0)
                .setSound(null)
                .setAutoCancel(true)
                .setContentTitle(this.download.emission.title)
                .setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentText(message)
                .setContentIntent(this.contentIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{0});

        try {
            this.notificationManager.notify(this.completedNotificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(String... arg0) {
            // -1 means the size is not known yet; onProgressUpdate shows it as ?%.
            publishProgress(-1);

            InputStream inputStream = null;
            OutputStream out = null;

            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(download.emission.link).build();
                Response response = okHttpClient.newCall(request).execute();

                inputStream = response.body().byteStream();
                // A status outside 200–299 becomes an IOException such as "HTTP 404", whose text
                // becomes the failure message.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                byte[] dataBuffer = new byte[4096];
                int bytesRead;

                inputStream = new BufferedInputStream(inputStream);

                Log.i("MY_DEBUG", "emission path=" + download.emission.getFullPathFileNameDonwloaded(context));
                out = new FileOutputStream(download.emission.getFullPathFileNameDonwloaded(context));

                long totalBytesRead = 0;
                // Stays -1 when the server sends no length. In that case no percentage is ever
                // published and the notification keeps showing ?%.
                long contentLength = -1;
                try {
                    contentLength = response.body().contentLength();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int percentProgress = -1;
                while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                    totalBytesRead += bytesRead;
                    out.write(dataBuffer, 0, bytesRead);
                    int percent;
                    // For a 1,000,000-byte body, after 10,000 bytes percent is 10,000 × 100 /
                    // 1,000,000 = 1. The multiplication is done on a long, so large files do not
                    // overflow.
                    if (contentLength > 0) {
                        percent = (int) ((totalBytesRead * 100) / contentLength);
                        // Only a changed value is published, so a 4096-byte chunk that leaves the
                        // percentage unchanged triggers no notification update.
                        if (percent != percentProgress) {
                            publishProgress(percent);
                            percentProgress = percent;
                        }
                    }
                }

                out.flush();
                out.close();
                inputStream.close();

            } catch (Exception ex) {
                // Any failure returns its text instead of throwing; onPostExecute treats a
                // non-null result as a failed download.
                ex.printStackTrace();
                return ex.toString();
            } finally {
                // After the success path these streams are already closed, and closing them again
                // is harmless; errors on close are ignored here.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
            // null is the success signal read by onPostExecute.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs in place of onPostExecute after cancel(true). It resets the file name that
         * startDownload set, then notifies, releases the lock and unregisters the receiver.
         */
        @Override
        protected void onCancelled(String result) {
            PodcastDownloader.this.download.emission.file_name_downloaded = "";
            PodcastDownloader.this.showCompletedNotification(this.context.getString(R.string.downloading_canceled));
            PodcastDownloader.this.callback.onDownloadCancelled();
            wifiLock.release();
            try {
                this.context.unregisterReceiver(cancelReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // A non-null result is the exception text from doInBackground. The file name is reset
            // and that text is passed to onDownloadFailed.
            if (result != null) {
                PodcastDownloader.this.download.emission.file_name_downloaded = "";
                PodcastDownloader.this.showCompletedNotification(this.context.getString(R.string.downloading_failed));
                PodcastDownloader.this.callback.onDownloadFailed(PodcastDownloader.this.download, result);
            } else {
                PodcastDownloader.this.showCompletedNotification(this.context.getString(R.string.download_completed));
                PodcastDownloader.this.callback.onDownloadCompleted(PodcastDownloader.this.download);
            }
            try {
                this.context.unregisterReceiver(cancelReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wifiLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            String progress_text = "?";
            // -1, posted at the start of doInBackground, is shown as "?"; any other value is shown
            // as a number followed by %.
            if (values[0] == -1) {
                progress_text = "?";
            } else {
                progress_text = String.valueOf(values[0]);
            }
            PodcastDownloader.this.showProgressNotification(this.context.getString(R.string.downloading_in_progress, progress_text + "%"));
        }
    }

}
