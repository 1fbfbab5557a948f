/*
 * Plays podcast emissions through a StreamPlayer inside a bound service and keeps a media session,
 * an ongoing notification, a Wi-Fi lock and audio focus in step with playback. A client binds
 * through PlayerBinder, registers a PlayerListener and calls play, pause or stop; play stores the
 * current podcast and emission, resets the player, starts the foreground notification and hands
 * off to startPlayback. Media buttons, notification broadcasts, headset unplugging, phone calls
 * and audio focus changes all route back into those same methods. playerState, currentPodcast and
 * currentEmission are the shared state those paths read to decide whether to pause, stop or
 * resume.
 */
package fun.fenralio.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.podcast.PodcastApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ravencorp.ravenesslibrary.audio.MyReceiverHeadset;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import player.PlaybackBase;
import player.StreamPlayer;

import podcast.load.EmissionSaver;

public class MyPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

	AudioManager audioManager;

	public StreamPlayer player;
	Emission currentEmission;
	Podcast currentPodcast;
	/**
	 * Holds STATE_STOPPED, STATE_PLAYING or STATE_PAUSED; isPlaying and the call and focus
	 * handlers read it, while play checks the StreamPlayer's own isPlaying flag instead.
	 */
	int playerState;
	/**
	 * Held while audio plays so the Wi-Fi radio stays up; play and the resume paths acquire it,
	 * and pause, stop, end of stream and a failed start release it.
	 */
	private WifiManager.WifiLock wifiLock;

	/**
	 * Callbacks from the service to the client registered with setListener; progress, ready and
	 * buffering are passed on straight from the StreamPlayer.
	 */
	public interface PlayerListener{
		void onNext();
		void onPrevious();
		void onPauseRequested();
		void onReady();
		void onStopRequested();
		void onProgress(long duration, long position);
		void onStatus(String statusText, boolean isTransient);
		void onError(String msg);
		void onBuffering(int percent);
	}

	protected PlayerListener listener = null;
	private Handler handler;
	TelephonyManager telephonyManager;

	MyReceiverHeadset headsetReceiver;
	CallReceiver callReceiver;

	/**
	 * Id of the last emission saved in onStarted; because it starts empty, the first started
	 * emission with a non-empty id is saved.
	 */
	private String lastEmissionId = "";

	/**
	 * Set when an incoming call pauses playing audio, so the end of the call restarts it; play and
	 * stop both clear it, so a manual action cancels the automatic resume.
	 */
	boolean resumeAfterCall = false;
	/**
	 * Set when losing audio focus stops playback, so regaining focus restarts it; play and stop
	 * clear it in the same way as resumeAfterCall.
	 */
	boolean resumeAfterFocus = false;

	private MediaSessionCompat mediaSession;

	private final MediaSessionCompat.Callback mediaButtonCallback =
	new MediaSessionCompat.Callback() {
		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
				KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event == null) {
					return super.onMediaButtonEvent(mediaButtonEvent);
				}

				int keycode = event.getKeyCode();
				int action = event.getAction();
				Log.d("MY_DEBUG", "onMediaButtonEvent action="+action+" keycode="+keycode);
				// Only the first ACTION_DOWN of a press acts; key-up events and auto-repeats fall
				// through to the superclass.
				if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
					switch (keycode) {
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							Log.d("MPS", "KEYCODE_MEDIA_PLAY_PAUSE");
							Log.d("MY_DEBUG", "onMediaButtonEvent myPlayer="+player+" isPlaying="+isPlaying());
							if (player!=null) {
								// Toggles on playerState rather than on the StreamPlayer flag;
								// resuming calls play with the stored podcast and emission.
								if(isPlaying()){

									if (listener != null) {
										listener.onPauseRequested();
									}

									pause();

								}else{
									try {

										// Before the first play, currentPodcast and
										// currentEmission are null, so play throws here and the
										// catch reports onError instead.
										play(currentPodcast, currentEmission);

									} catch (Exception e) {
										e.printStackTrace();

										 if(listener!=null) {
										 listener.onError("");
										 }

									}
								}
							}
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							Log.d("MPS", "KEYCODE_MEDIA_NEXT");
							if (listener != null) {
								listener.onNext();
							}
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							Log.d("MPS", "KEYCODE_MEDIA_PREVIOUS");
							if (listener != null) {
								listener.onPrevious();
							}
							break;
						// STOP and PAUSE only pause; playback resumes on PLAY or PLAY_PAUSE.
						case KeyEvent.KEYCODE_MEDIA_STOP:
						case KeyEvent.KEYCODE_MEDIA_PAUSE:

							if (listener != null) {
								listener.onPauseRequested();
							}
							pause();

							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							try {

								play(currentPodcast, currentEmission);

							} catch (Exception e) {
								e.printStackTrace();

								if(listener!=null) {
									listener.onError("");
								}

							}
							break;
					}

				}

			}
			return super.onMediaButtonEvent(mediaButtonEvent);
		}
	};

	String logoUrl = "";
	String lastLogoUrl = "-";

	NotificationManagerCompat notificationManager;

	/**
	 * Posts the notification under NOTIFICATION_ID as well as returning it, so showNotification
	 * can ignore the result. It reads the titles of currentPodcast and currentEmission, so it must
	 * run after play has set them.
	 */
	private Notification buildNotification(){
		// From Android O a notification only shows if its channel exists, so the channel is
		// created before building; the channel and builder both turn off sound and vibration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
				NotificationChannel mChannel = new NotificationChannel("channel_playing_podcast", "Playing Podcast", NotificationManager.IMPORTANCE_DEFAULT);
				mChannel.enableVibration(false);
				mChannel.enableLights(false);
				mChannel.setSound(null, null);
				long[] vibrationPattern = new long[]{0};
				mChannel.setVibrationPattern(vibrationPattern);
				nm.createNotificationChannel(mChannel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_playing_podcast")
				.setSmallIcon(R.mipmap.icon_push)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setContentTitle(currentPodcast.title)
				.setContentText(currentEmission.title)
				.setOngoing(true)
				.setPriority(Notification.PRIORITY_HIGH)
				.setWhen(0)
				.setSound(null)
				.setVibrate(new long[]{0});

		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

		notificationBuilder.setChannelId("channel_playing_podcast");

		notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

		Intent playingIntent = new Intent(this, GestionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("TYPE", "PLAYING");
		playingIntent.putExtras(bundle);
		playingIntent.setFlags(
			Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification reopens GestionActivity with TYPE set to PLAYING; SINGLE_TOP
		// reuses the activity when it is already on top rather than stacking a new one.
		PendingIntent pi = PendingIntent.getActivity(this, 1, playingIntent, PendingIntent.FLAG_IMMUTABLE);

		// The button labelled STOP sends BROADCAST_PLAYBACK_PAUSE, which controlReceiver turns
		// into a pause.
		notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "STOP", makeActionIntent(BROADCAST_PLAYBACK_PAUSE)).build());
		notificationBuilder.setContentIntent(pi);

		Notification notification = notificationBuilder.build();

		notificationManager.notify(NOTIFICATION_ID, notification);

		return notification;
	}

    private final IBinder binder = new PlayerBinder();

	public class PlayerBinder extends Binder {
		public MyPlayerService getService() {
			return MyPlayerService.this;
		}
	}

	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	Handler uiHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// A single StreamPlayer serves the whole life of the service; resetPlayer stops it between
		// emissions instead of replacing it.
		player = new StreamPlayer(this);
		playerState = STATE_STOPPED;

		WifiManager wmgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiLock = wmgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "myfuckinglock");

		notificationManager = NotificationManagerCompat.from(this);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


		headsetReceiver = new MyReceiverHeadset();
		// Unplugging a headset stops playback fully rather than pausing it, which also clears both
		// resume flags.
		headsetReceiver.setListener(new MyReceiverHeadset.HeadsetListener() {
			@Override
			public void onUnplugged() {

				stop();

			}
		});

		player.setListener(
			new PlaybackBase.Listener() {
			@Override
			public void onProgress(long duration, long position) {
				if(listener!=null){
					listener.onProgress(duration, position);
				}
			}

			@Override
			public void onReady() {
				if(listener!=null){
					listener.onReady();
				}
			}

			@Override
			public void onBuffering(int percent) {
				if(listener!=null)
					listener.onBuffering(percent);
			}

			@Override
			public void onStopped(String emissionId, long position) {
				// Stores where playback stopped, but only for the emission still current, so a
				// later startPlayback of it begins from that position.
				if ((currentEmission != null) && (currentEmission.id.equals(emissionId))) {
					currentEmission.resumePosition = position;
				}
			}

			@Override
			public void onError(String errorStr, String emissionId, String url) {
				if (errorStr == null)
					errorStr = "";
				Log.i("DEBUG", "OnPlayerServiceErrorListener error=" + errorStr+" onPlayerServiceListener="+listener);
				// Errors with an empty message or the "event playerStopped" message are not passed
				// on; any other message reports a read error status and an empty onError.
				if (listener != null && (!errorStr.equals("event playerStopped")&&!errorStr.equals("")))
				{
					listener.onStatus(getString(R.string.erreur_lecture), true);
					listener.onError("");
				}
			}

			@Override
			public void onEnded(long duration) {
				// End of stream marks the service stopped, releases the Wi-Fi lock and removes the
				// notification and foreground status.
				playerState = STATE_STOPPED;
				if (wifiLock.isHeld())
					wifiLock.release();
				stopNotification();
			}



			@Override
			public void onStarted(long position) {
				try {
				// the emission is saved once per new emission id
				if(!lastEmissionId.equals(currentEmission.id)){
					
						lastEmissionId = currentEmission.id;
						EmissionSaver emissionSaver = new EmissionSaver(new PodcastApi(MyPlayerService.this, "aucun"));
						emissionSaver.save(currentEmission);
					
				}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
				


			}
		}
		);

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, filter);


		callReceiver = new CallReceiver();
		callReceiver.setListener(new CallReceiver.CallListener() {
			@Override
			public void onCallStarted() {
				// Only pauses when actually playing, so a call that arrives during a pause
				// schedules no resume.
				if(playerState==STATE_PLAYING) {
					Log.i("MY_DEBUG", "mMyReceiverCall.OnCallingListener");
					pause();
					resumeAfterCall = true;
				}
			}
			
			@Override
			public void onCallEnded() {

				if (resumeAfterCall) {
					Log.i("MY_DEBUG", "mMyReceiverCall.OnCallingStop");

					// The flag is cleared first so a second call-ended event does not restart
					// playback again; the resume repeats play's lock and foreground steps but goes
					// straight to startPlayback, with no focus request or player reset.
					resumeAfterCall = false;
					if (!wifiLock.isHeld())
						wifiLock.acquire();
					startForegroundNotification();
					startPlayback(currentPodcast, currentEmission);
				}
			}
		});

		// Call-state events need READ_PHONE_STATE; when it is not granted the listener is never
		// registered and calls do not pause playback.
		int permissionCheck = ContextCompat.checkSelfPermission(MyPlayerService.this, Manifest.permission.READ_PHONE_STATE);

		Log.i("MY_DEBUG", "mMyReceiverCall.permission=" + permissionCheck);
		
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			
			telephonyManager.listen(callReceiver, PhoneStateListener.LISTEN_CALL_STATE);

		}

		handler = new Handler();

		// Notification actions built by makeActionIntent arrive as broadcasts with these actions
		// and are handled by controlReceiver.
		IntentFilter broadcastFilter = new IntentFilter();
		broadcastFilter.addAction(BROADCAST_PLAYBACK_STOP);
		broadcastFilter.addAction(BROADCAST_PLAYBACK_PAUSE);
		broadcastFilter.addAction(BROADCAST_PLAYBACK_PLAY);
		broadcastFilter.addAction(BROADCAST_PLAYBACK_PLAY_PAUSE);
		broadcastFilter.addAction(BROADCAST_PLAYBACK_NEXT);
		registerReceiver(controlReceiver, broadcastFilter);

		initMediaSession();

	}

	void initMediaSession() {

		// RemoteReceiver is the session's media-button receiver; on Android M and later an
		// immutable broadcast PendingIntent for ACTION_MEDIA_BUTTON is passed as well.
		ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), RemoteReceiver.class.getName());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
			mediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiver, pi);
		} else {
			mediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiver, null);
		}

		mediaSession.setCallback(mediaButtonCallback);

		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                               MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		// Starts stopped at position 0 while already advertising play, pause, play/pause and stop,
		// so controllers offer those buttons before anything has played.
		PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                               PlaybackStateCompat.ACTION_PLAY |
                               PlaybackStateCompat.ACTION_PAUSE |
                               PlaybackStateCompat.ACTION_STOP)
                    .build();

		mediaSession.setPlaybackState(state);

		// With empty titles the metadata is blank, and since logoUrl "" differs from lastLogoUrl
		// "-" this first call sets the launcher icon as artwork.
		updateMediaSession("", "", true);
		mediaSession.setActive(true);
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		unregisterReceiver(controlReceiver);
		unregisterReceiver(headsetReceiver);
		telephonyManager.listen(callReceiver, PhoneStateListener.LISTEN_NONE);
		audioManager.abandonAudioFocus(this);
		player.stop();
		if (wifiLock.isHeld())
			wifiLock.release();

		mediaSession.release();

		super.onDestroy();
	}

	/**
	 * The podcast title ends up as ARTIST and the emission title as TITLE. When the emission title
	 * is empty, the podcast title is used for both fields. Any exception is caught and logged.
	 */
	void updateMediaSession(String podcastTitle, String episodeTitle, boolean buffering){

		try {

			Log.i("MY_DEBUG", "mediaSession="+mediaSession);

			if (mediaSession != null) {
				String artist = podcastTitle;
				String episode = episodeTitle;
				if(episode.equals("")){
					episode = artist;
				}
				// metadataBuilder is a single field, so values put by earlier calls, such as
				// artwork bitmaps, stay in every later setMetadata.
				metadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, podcastTitle);
				metadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, episode);

				mediaSession.setMetadata(metadataBuilder.build());

				// buffering true reports STATE_STOPPED and false reports STATE_PLAYING; position 1
				// and speed 1.0 are fixed and stamped with elapsedRealtime.
				int playstate = PlaybackStateCompat.STATE_STOPPED;
				if(buffering)
					playstate = PlaybackStateCompat.STATE_STOPPED;
				else
					playstate = PlaybackStateCompat.STATE_PLAYING;

				PlaybackStateCompat.Builder stateBuilder =  new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                               PlaybackStateCompat.ACTION_PLAY |
                               PlaybackStateCompat.ACTION_PAUSE |
                               PlaybackStateCompat.ACTION_STOP);	
				stateBuilder.setState(
					playstate,
					1,
					1.0f,
					SystemClock.elapsedRealtime()
				);
				
				mediaSession.setPlaybackState(
                    stateBuilder.build()
				);

				

				boolean imageHasChanged = false;

                // Example: after init lastLogoUrl is ""; a play with logo "x" first resets it to
                // "-", so "x" differs, is recorded, and the image is fetched.
                if(!lastLogoUrl.equals(logoUrl)) {
                    lastLogoUrl = logoUrl;
                    imageHasChanged = true;
                }else{
					imageHasChanged = false;

				}
				if (imageHasChanged) {
					Log.i("DEBUG", "bluetooth imageHasChanged");
					if (logoUrl.equals("")) {
						
						metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

						metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
						mediaSession.setMetadata(metadataBuilder.build());

					} else {
						// Glide loads the image asynchronously at 500 by 500 and writes ALBUM_ART
						// into the shared builder once it is ready; only ALBUM_ART is replaced, so
						// ART keeps its earlier bitmap.
						Glide.with(this)
							.asBitmap()
							.load(Uri.parse(logoUrl))
							.into(new SimpleTarget<Bitmap>(500, 500) {
								@Override
								public void onResourceReady(Bitmap
                                                          resource, Transition<? super Bitmap> transition) {

									try {
										metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
										mediaSession.setMetadata(metadataBuilder.build());
										
									} catch (Exception e) {
										e.printStackTrace();
									}


								}

							});
					}

				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Action strings for the notification and other broadcast controls; makeActionIntent wraps one
	 * in a broadcast PendingIntent.
	 */
	public static final String BROADCAST_PLAYBACK_STOP = "fun.fenralio.utils.stop";
	public static final String BROADCAST_PLAYBACK_PAUSE = "fun.fenralio.utils.pause";
	public static final String BROADCAST_PLAYBACK_PLAY = "fun.fenralio.utils.play";
	public static final String BROADCAST_PLAYBACK_PLAY_PAUSE = "fun.fenralio.utils.play_pause";
	public static final String BROADCAST_PLAYBACK_NEXT = "fun.fenralio.utils.next";
	public static final String BROADCAST_PLAYBACK_PREVIOUS = "fun.fenralio.utils.previous";

	final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();

				Log.i("MY_DEBUG", "BroadcastReceiver broadcastReceiver action="+action);

				if (action != null) {
					switch (action) {

						case BROADCAST_PLAYBACK_STOP:

							stop();
							

							if (listener != null)
								listener.onStopRequested();
							break;
						case BROADCAST_PLAYBACK_PAUSE:
							pause();
							listener.onPauseRequested();
							break;
						case BROADCAST_PLAYBACK_PLAY:
							break;
						case BROADCAST_PLAYBACK_PLAY_PAUSE:
							try {
								// Toggles on playerState; when resuming, onReady goes to the
								// listener right after play returns, before the player has
								// reported ready itself.
								if (isPlaying()){
									pause();
									listener.onPauseRequested();
								}else {

									play(currentPodcast, currentEmission);
							
									listener.onReady();

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case BROADCAST_PLAYBACK_NEXT:
							Log.i("DEBUG", "BROADCAST_PLAYBACK_NEXT");
							if (listener != null)
								listener.onNext();
							break;
						case BROADCAST_PLAYBACK_PREVIOUS:
							Log.i("DEBUG", "BROADCAST_PLAYBACK_PREVIOUS");
							if (listener != null)
								listener.onPrevious();
							break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Every action uses request code 0, but the intents differ in action, so each action gets its
	 * own PendingIntent.
	 */
	private PendingIntent makeActionIntent(String action) {
		Intent intent = new Intent(action);
		return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	private final static int STATE_PLAYING = 1;
	private final static int STATE_PAUSED = 2;
	private final static int STATE_STOPPED = 0;

	int pendingCount = 0;

	boolean stopRequested = false;
	boolean preparing = false;

	public void setListener(MyPlayerService.PlayerListener playerServiceListener) {
		this.listener = playerServiceListener;
	}

	private final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();


	/**
	 * Must run after currentPodcast and currentEmission are set, because buildNotification reads
	 * their titles.
	 */
	private void startForegroundNotification() {
		startForeground(NOTIFICATION_ID, buildNotification());
	}

    /**
     * The player is stopped on every new play and on stop, so the earlier stream, its progress
     * timer and any reconnect end before play opens the next one.
     */
    private void resetPlayer(){
        playerState = STATE_STOPPED;
        player.stop();
    }

	/**
	 * Marks the state as playing before handing the source to the player; on failure it releases
	 * the lock, sets the state back to stopped and rethrows, so play and the resume paths see the
	 * exception.
	 */
	private void startPlayback(Podcast podcast, Emission emission) {

        try {

			playerState = STATE_PLAYING;

			// Listener calls are posted through the handler created in onCreate, so they run later
			// on that handler's looper rather than inside this call.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener!=null)
						listener.onStatus("", false);
				}
			});

			// An emission with a downloaded file name plays from the local file, otherwise it
			// streams from its link; both begin at the emission's resumePosition.
			if (emission.file_name_downloaded.isEmpty()) {
				player.play(emission.link, emission.id, emission.resumePosition);
			}else {
				player.play(emission.getFullPathFileNameDonwloaded(this), emission.id, emission.resumePosition);
			}
			showNotification();
            
            handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener!=null)
						listener.onBuffering(0);

				}
			});

            // Same titles as play's earlier update, and logoUrl has not changed since then, so the
            // artwork is not fetched a second time.
            updateMediaSession(podcast.title, emission.title, false);

        } catch (Exception e) {

            if (wifiLock.isHeld())
                wifiLock.release();

            playerState = STATE_STOPPED;
		
			e.printStackTrace();

			throw e;
        }
    }

    /**
     * Cancels the posted notification and drops foreground status together, so nothing stays
     * visible once playback halts.
     */
    private void stopNotification(){
		
		notificationManager.cancel(NOTIFICATION_ID);
		
		stopForeground(true);
	}

	private void showNotification() {
		try {
			buildNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also removes the notification and foreground status, so a paused service is no longer in the
	 * foreground.
	 */
	public void pause() {
		playerState = STATE_PAUSED;
		player.pause();

		if (wifiLock.isHeld())
			wifiLock.release();

		stopNotification();

		// Passing buffering=true reports STATE_STOPPED to the session, not STATE_PAUSED. With
		// nothing played yet there is nothing to show.
		if (currentEmission != null)
			updateMediaSession(currentPodcast.title, currentEmission.title, true);
	}

	/**
	 * Reflects the service's own playerState, not the StreamPlayer's isPlaying flag.
	 */
	public boolean isPlaying(){
		boolean ret = false;

		if(playerState==STATE_PLAYING)
			ret = true;

		return ret;
	}

	private void requestAudioFocus() {
		try {
			
			// Uses the stream-type focus request; the result is only logged, so playback goes
			// ahead even when focus is denied.
			int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			Log.i("MY_DEBUG", "MyPlayerServiceAbstract.onAudioFocusChange result=" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Acts only while the StreamPlayer is not playing, so a play call during playback, even for
     * another emission, only requests focus and clears the resume flags.
     */
    public void play(Podcast podcast, Emission emission) {

		requestAudioFocus();

		resumeAfterCall = false;
		resumeAfterFocus = false;

		if (!player.isPlaying) {

			logoUrl = podcast.logo;

			if (!wifiLock.isHeld())
				wifiLock.acquire();

			currentEmission = emission;
			currentPodcast = podcast;
			

			resetPlayer();

			startForegroundNotification();

			// resetPlayer has just set the state to stopped, so it is set to playing again before
			// the session update; startPlayback sets it once more.
			playerState = STATE_PLAYING;

			// forces the artwork to be reloaded
			lastLogoUrl = "-";

			updateMediaSession(podcast.title, emission.title, false);
			
			startPlayback(podcast, emission);
		}
    }

	/**
	 * Zeroes the StreamPlayer's own resumePosition and isPlaying flag before the reset, so the
	 * next play passes its isPlaying check.
	 */
	public void stop() {
		player.resumePosition = 0;
		player.isPlaying = false;

		resumeAfterCall = false;
		resumeAfterFocus = false;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if(listener!=null)
					listener.onStatus("", false);

			}
		});
		
		resetPlayer();

		if (wifiLock.isHeld())
			wifiLock.release();

		stopNotification();

		stopForeground(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start requests carry no command here; START_NOT_STICKY means the system does not
		// recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

		Log.i("MY_DEBUG", "onAudioFocusChange focusChange="+focusChange);

		// Only a full focus gain resumes; every other change, including a transient or duckable
		// loss, stops playback when it is playing.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

			if (resumeAfterFocus) {
				resumeAfterFocus = false;
				if (!wifiLock.isHeld())
					wifiLock.acquire();
				startForegroundNotification();
				startPlayback(currentPodcast, currentEmission);
			}

		} else {


			if (playerState == STATE_PLAYING) {
				stop();
				// Set after stop, because stop clears both resume flags. Example: a transient loss
				// while playing stops playback and sets this flag, and the next AUDIOFOCUS_GAIN
				// calls startPlayback with the same podcast and emission.
				resumeAfterFocus = true;
			}

		}

	}

}
