/*
 * Plays a stream URL through ExoPlayer from a stored resume position and reports its state to the
 * PlaybackBase listener. play() calls startPlayback, which releases any previous player, builds a
 * fresh one with initPlayer, seeks, starts, and runs a 250 ms progress timer that records the last
 * positive position. Player errors go through notifyError to scheduleReconnect, which retries
 * every 5 seconds for up to 2 minutes, but only if playback is still requested and the stream has
 * reached READY since the last play(). The flags isPlayRequested and hasWorkedForRetry, together
 * with reconnectTimer, coordinate these paths. While reconnectTimer is set, the posted onStarted,
 * onEnded and onError callbacks are suppressed.
 */
package player;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

public class StreamPlayer extends PlaybackBase {
    private Context context;


    /**
     * Starts empty; play() compares the incoming id with it to decide whether to replace
     * resumePosition.
     */
    public String emissionId = "";
    /**
     * Position in ms that the next startPlayback seeks to. While it is nonzero, the state-change
     * and loading events skip their onProgress calls.
     */
    public long  resumePosition = 0;
    public ExoPlayer player;
    private Timer progressTimer;
    public String url;
    /**
     * While true, play() does nothing.
     */
    public boolean isPlaying = false;
    /**
     * Set by startPlayback and cleared by stop and pause. Only while it is true does notifyError
     * report errors and scheduleReconnect retry, and a reconnect tick cancels the countdown once
     * it is false.
     */
    boolean isPlayRequested = false;

    /**
     * Written by the progress timer with positive positions only; onPlayerError copies it into
     * resumePosition so a retry resumes near the failure.
     */
    private long lastKnownPosition =0;
    /**
     * Non-null only while a retry countdown runs; it also serves as the flag that suppresses
     * posted callbacks.
     */
    private CountDownTimer reconnectTimer = null;

    private Handler mainHandler;
    /**
     * Set when the player reaches READY, and cleared by play() and when the retry window expires,
     * so retries happen only after the stream has played at least once.
     */
    private boolean hasWorkedForRetry = false;

    private float playbackSpeed = 1.0f;

    public StreamPlayer(Context context) {

        this.context = context;
        // The no-argument Handler binds to the constructing thread's Looper, so the object must be
        // built on such a thread; timer work hops back to it.
        mainHandler = new Handler();

    }


    /**
     * Builds a new ExoPlayer on each call; startPlayback releases the previous one first so only
     * one exists.
     */
    private void initPlayer() {

        Map<String, String> requestHeaders = new HashMap<>();

        // Lets redirects switch between http and https.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(requestHeaders).setAllowCrossProtocolRedirects(true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,httpDataSourceFactory);



        player = new ExoPlayer.Builder(context).setAnalyticsCollector(new PlayerAnalytics()).setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i("DEBUG", "onPlayerStateChanged playWhenReady=" + playWhenReady + " playbackState=" + playbackState);
                if (listener != null && playbackState == Player.STATE_READY) {


                        // The stream has worked, so later errors may retry, and any running
                        // countdown ends because this attempt succeeded.
                        hasWorkedForRetry = true;
                        cancelReconnect();

                    StreamPlayer.this.listener.onReady();

                    Log.e("DEBUG", "event onPlayerStateChanged STATE_READY");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {


                            // reconnectTimer is checked when the runnable runs, not when it is
                            // posted.
                            if (listener != null) {
                                if (reconnectTimer == null) {
                                    listener.onStarted(player.getCurrentPosition());
                                }
                            }
                        }
                    });
                    // Immediate progress is reported only when no resume position is stored.
                    if (resumePosition == 0) {
                        if (player != null) {
                            listener.onProgress(player.getDuration(), player.getCurrentPosition());
                        }
                    }

                    // Buffering is reported as 0 on a fresh start, 50 while buffering and 100 once
                    // ready.
                    StreamPlayer.this.listener.onBuffering(100);

                } else if (listener != null && playbackState == Player.STATE_BUFFERING) {

                    StreamPlayer.this.listener.onBuffering(50);
                    if (resumePosition == 0) {
                        listener.onProgress(player.getDuration(), player.getCurrentPosition());
                    }

                } else if (listener != null && playbackState == Player.STATE_ENDED) {

                    // Marks playback as stopped so a later play() is not ignored.
                    isPlaying = false;
                    // So that a seek after the end only moves the position until play is pressed.
                    player.setPlayWhenReady(false);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (reconnectTimer == null) {
                                    listener.onEnded(player.getDuration());
                                }
                            }
                        }
                    });
                    Log.e("DEBUG", "event onPlayerStateChanged STATE_ENDED");
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.i("DEBUG", "onLoadingChanged isLoading=" + isLoading);
                if (listener != null && resumePosition == 0) {
                    StreamPlayer.this.listener.onProgress(player.getDuration(), player.getCurrentPosition());
                }

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Copying the last positive position makes the reconnect's startPlayback seek back
                // to where the stream failed.
                StreamPlayer.this.isPlaying = false;
                resumePosition = lastKnownPosition;
                notifyError(error.getMessage());
            }
        });

    }




        /**
         * Reports onError only while playback is requested and no countdown runs, then always
         * hands over to scheduleReconnect, which applies its own conditions.
         */
        private void notifyError(final String message) {
        if (isPlayRequested) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("DEBUG", "onPlayerServiceListener.OnPlayerServiceErrorListener=" + message);
                    if (listener != null) {
                        if (reconnectTimer == null) {
                            listener.onError(message, emissionId, url);
                        }
                    }
                }
            });
        }
        scheduleReconnect();
    }


    private void scheduleReconnect() {
        Log.i("DEBUG", "askForPlayingUser=" +isPlayRequested
                +" && hasWorkedForRetry="+hasWorkedForRetry + " && cdtRetry="+reconnectTimer);
        // Requiring a null reconnectTimer keeps a second error from stacking another countdown.
        if (isPlayRequested && hasWorkedForRetry && reconnectTimer == null) {


            // The countdown is built inside a posted runnable, so it is created on mainHandler's
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 120000 ms in 5000 ms steps gives roughly 24 ticks, and each tick is a full
                    // restart of the player.
                    reconnectTimer  = new CountDownTimer(TimeUnit.MINUTES.toMillis(2), TimeUnit.SECONDS.toMillis(5)) {
                        @Override
                        public void onTick(long l) {

                            try {

                                if (isPlayRequested) {
                                    Log.i("DEBUG", "reconnecting ...");
                                    if (listener != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "trying to reconnect ...", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // Passing true keeps this countdown alive and skips the
                                    // onBuffering(0) post.
                                    startPlayback(url, emissionId, true);
                                    isPlaying = true;
                                } else {
                                    // The user paused or stopped, so retrying stops.
                                    cancelReconnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFinish() {
                            Log.i("DEBUG", "CountDownTimer reconnecting onFinish");
                            // The window expired, so further errors won't retry until the stream
                            // reaches READY again.
                            hasWorkedForRetry = false;
                            cancelReconnect();
                        }
                    }.start();
                }
            });


        }
    }




        /**
         * Tears down and rebuilds the player each time; reconnect ticks call it directly with
         * isReconnecting true.
         */
        private void startPlayback(String url, String emissionId, boolean isReconnecting) {
            Log.i("DEBUG", "play(final String url, boolean reconnectMode) url=" + url);
            if (!isReconnecting) {
                cancelReconnect();
            }
            releasePlayer();
            // Seeds lastKnownPosition so that an error before the first timer tick still resumes
            // from the requested start.
            lastKnownPosition = resumePosition;

            this.isPlayRequested= true;

            this.url = url;
            this.emissionId = emissionId;
            initPlayer();

            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

            player.setMediaItem(mediaItem);
            player.prepare();

            // Seeks after prepare; 0 starts from the beginning.
            player.seekTo(resumePosition);
            player.setPlayWhenReady(true);
            if (!isReconnecting) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBuffering(0);
                        }
                    }
                });

            }
            // The progress timer is restarted, since startProgressTimer cancels any previous one.
            startProgressTimer();
        }


        /**
         * The position and emission id are captured before posting, because the player may be
         * released and the emission id changed by the time the runnable runs.
         */
        private void reportProgress() {
            if (player != null) {
                final long  currentPosition = player.getCurrentPosition();
                final String currentEmissionId = emissionId;
                // A negative position is never reported as a stop point.
                if (currentPosition >= 0) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            Log.i("MY_DEBUG", "stopNotByUser onPlayerServiceListener=" + listener + " currentPosition=" + currentPosition);
                            if (listener != null) {
                                listener.onStopped(currentEmissionId, currentPosition);
                            }

                        }
                    });


                }
            }
        }





    /**
     * The Timer thread fires every 250 ms starting immediately, but all player and listener access
     * is posted to mainHandler's thread.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new Timer();

        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (player != null) {
                                // Zero is skipped, so a freshly built player does not overwrite
                                // the saved position before it seeks.
                                if (player.getCurrentPosition() > 0) {
                                    lastKnownPosition = player.getCurrentPosition();
                                }
                            }

                            if (listener != null && player != null) {
                                listener.onProgress(player.getDuration(), player.getCurrentPosition());
                            }


                        }
                    });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    }, 0, 250);

    }


        /**
         * Safe to call repeatedly; it does nothing when no countdown runs.
         */
        private void cancelReconnect () {
            if (reconnectTimer != null) {
                Log.i("DEBUG", "stopCdtReconnect()");
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
        }





       private void cancelProgressTimer () {
            if (progressTimer != null) {
                progressTimer.cancel();
                // purge drops cancelled tasks from the timer's queue before the reference is
                // cleared.
                progressTimer.purge();
                progressTimer = null;
            }
        }



    /**
     * Ignored while already playing. The stored resume position is replaced only for a different
     * emission or when none is stored, so replaying the same emission continues from the pause
     * point.
     */
    public void play(String url, String emissionId, long  resumePosition) {
            Log.i("DEBUG", "play(final String url) isPlaying=" +isPlaying);
            if (!isPlaying) {
                // For example, if the same emission is played again with 30000 stored, the
                // argument is ignored and playback resumes at 30000. A different id takes the
                // argument and stops the old player first.
                if (!emissionId.equals(this.emissionId) || this.resumePosition == 0) {
                    this.resumePosition = resumePosition;
                    this.url = url;
                    this.emissionId = emissionId;
                    // stop releases the player and clears isPlayRequested before startPlayback
                    // sets it again.
                    stop();
                }
                startPlayback(url, emissionId, false);
                this.isPlaying = true;
                // Reset so this new playback must reach READY before errors trigger retries.
                hasWorkedForRetry = false;
            }
        }

    public void restorePosition( long p,String url, String emissionId) {



        // The position is stored for the next startPlayback, so a later play resumes from it;
        // with a player it also seeks immediately.
        resumePosition = p;
        // With no player, the url and id are kept alongside the position.
        if (player == null){
            this.url = url;
            this.emissionId = emissionId;
            return;
        }else {
            player.seekTo(p);
        }


    }


    /**
     * Does not cancel a running countdown itself; the countdown's next tick sees isPlayRequested
     * false and cancels itself.
     */
    public void stop() {
            cancelProgressTimer();
            isPlayRequested = false;
            releasePlayer();
            isPlaying = false;
        }



    /**
     * Reports the stop point, keeps the player but stops playing, and saves the position so a
     * play() for the same emission resumes here.
     */
    public void pause() {

            reportProgress();

            Log.i("DEBUG", "deb myPlayer Pause isPause=" + resumePosition);
            isPlayRequested = false;
            if (listener != null && player != null) {
                listener.onProgress(player.getDuration(), player.getCurrentPosition());
            }
            if (player != null) {
                isPlaying = false;
                resumePosition = player.getCurrentPosition();
                player.setPlayWhenReady(false);
                cancelProgressTimer();
            }

            Log.i("DEBUG", "fin myPlayer Pause isPause=" + resumePosition);
        }




        /**
         * Reports onStopped while the player still exists, then stops and releases it.
         * startPlayback calls this method, so each reconnect tick also triggers an onStopped.
         */
        public void releasePlayer() {

            reportProgress();

            Log.i("DEBUG", "stopNotByUser");
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }

        }



}
