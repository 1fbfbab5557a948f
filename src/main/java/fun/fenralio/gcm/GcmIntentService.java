/*
 * Turns incoming push messages into notifications. Each entry of the data map is copied into a
 * Bundle. On Android 8 and later the "new_podcast" channel is set up first. A message whose TYPE
 * is NEW_EMISSION becomes a notification that opens GestionActivity with the same extras.
 * GestionActivity.handleIntent then reads TYPE, ID_PODCAST and ID_EMISSION from those extras to
 * load and show the episode. Any exception is printed and swallowed, so a bad payload only drops
 * its notification.
 */
package fun.fenralio.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;

import app.podcast.AppDatabase;
import app.podcast.DownloadStore;

import java.util.Map;

public class GcmIntentService extends FirebaseMessagingService {

    /**
     * Assigned both in createNotificationChannel (Android 8 and later only) and in
     * onMessageReceived, so it is set on every version before showNewPodcastNotification uses it.
     */
    private NotificationManager notificationManager;
    DownloadStore podcastCache;

    private void createNotificationChannel() {
        try{
            // Channels exist only from API 26, so older devices skip this. Their notifications
            // rely on the per-notification settings set in the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Must match the channel id passed to the NotificationCompat.Builder in
                // showNewPodcastNotification. On Android 8 and later, a notification on an
                // unregistered channel is not shown.
                String CHANNEL_ONE_ID = "new_podcast";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        getString(R.string.new_podcast),
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(true);
                // No sound, plus a zero-length vibration pattern with vibration disabled: the
                // channel posts quietly but may use lights.
                notificationChannel.setSound(null,null);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //new podcast emission while app running
    private void showNewPodcastNotification(Bundle bundle){

        // SINGLE_TOP sends the intent to a running GestionActivity's onNewIntent instead of
        // starting a second copy.
        Intent i = new Intent(this, GestionActivity.class);
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ID_EMISSION must be a decimal integer. A missing or non-numeric value throws, the catch
        // in onMessageReceived handles it, and nothing is posted. For example, "42" gives 300042,
        // and a repeat for episode 42 replaces that notification. Values above 2147183647 overflow
        // to negative ids.
        int notificationId = Integer.valueOf(bundle.getString("ID_EMISSION")) + 300000;
        // The notification id is also the request code, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_IMMUTABLE);

        // setOnlyAlertOnce keeps a replaced notification with the same id from alerting again.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "new_podcast")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setWhen(0L)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentTitle(getString(R.string.notif_new_podcast, bundle.getString("TITRE_PODCAST")))
                        .setOnlyAlertOnce(true);
        // Priority, lights and vibration here apply only below Android 8. From Android 8 on, the
        // channel's settings take precedence.
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setContentText(bundle.getString("TITRE_EMISSION"))
                .setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        mBuilder.setVibrate(new long[] { 0L });
        notificationManager.notify(notificationId, mBuilder.build());

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("GCM_DEBUG", "Received: " + remoteMessage.getFrom());
        Bundle bundle = new Bundle();

        // All values are stored as strings, which is why ID_EMISSION is parsed above and read with
        // getString everywhere.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()){
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Log.i("GCM_DEBUG", "Received: " + bundle.toString());

        try{
            // The channel is created on every message, before any notify call.
            createNotificationChannel();
            podcastCache = DownloadStore.getInstance(new AppDatabase(this).getDatabase());
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A message with an empty data map posts nothing. CODE_APP is only logged.
            if (!remoteMessage.getData().isEmpty()) {
                String codeApp = bundle.getString("CODE_APP", "");
                String type = bundle.getString("TYPE", "");

                Log.i("GCM_DEBUG", "Received: CODE_APP="+codeApp+"  type='"+type+"'");
                // Only NEW_EMISSION produces a notification. Every other TYPE is received and then
                // ignored.
                if (type.equals("NEW_EMISSION")) {
                    showNewPodcastNotification(bundle);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
