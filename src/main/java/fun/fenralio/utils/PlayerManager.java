/*
 * Keeps one shared connection to MyPlayerService and relays its playback events to any number of
 * listeners. getInstance builds the manager once, and building it starts and binds the service.
 * When binding completes, the connection callback stores the service, installs a single forwarding
 * listener and tells every registered listener whether something is playing. Commands such as
 * play, pause, seek and stop reach the service only once bound is true. Calls made before the
 * connection arrives are dropped or only logged.
 */
package fun.fenralio.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager {
    /**
     * Adds the two initial-state callbacks to the service listener, so one object receives both
     * the forwarded service events and the playing or not-playing snapshot.
     */
    public interface PlayerListener extends MyPlayerService.PlayerListener {
        void onNotPlaying();

        void onPlaying(Podcast podcast, Emission emission);
    }

    static PlayerManager instance;

    private Context context;
    public MyPlayerService service;
    /**
     * Receivers of forwarded events. Null entries are tolerated because every loop over this list
     * skips them.
     */
    List<PlayerListener> listeners = new ArrayList<>();
    /**
     * Set when the service connection arrives and cleared on disconnect. It guards every command
     * sent to service.
     */
    boolean bound = false;
    private Handler handler;
    Intent serviceIntent;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get MyService instance
            MyPlayerService.PlayerBinder binder = (MyPlayerService.PlayerBinder) service;
            PlayerManager.this.service = binder.getService();
            bound = true;

            // The service holds a single listener, so this forwarder fans each event out to all
            // entries of listeners, in list order. The list is read at each event, so listeners
            // added after binding are reached too.
            PlayerManager.this.service.setListener( new MyPlayerService.PlayerListener() {
                @Override
                public void onProgress(long duration, long position) {
                    for (PlayerListener listener : listeners) {
                        if (listener != null)
                            listener.onProgress(duration, position);
                    }
                }

                @Override
                public void onReady() {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onReady();
                    }
                }

                @Override
                public void onBuffering(int progress) {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onBuffering(progress);
                    }
                }

                @Override
                public void onPrevious() {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onPrevious();
                    }
                }

                @Override
                public void onStatus(String status, boolean isTransient) {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onStatus(status, isTransient);
                    }
                }

                @Override
                public void onPauseRequested() {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onPauseRequested();
                    }
                }

                @Override
                public void onStopRequested() {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onStopRequested();
                    }
                }

                @Override
                public void onNext() {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onNext();
                    }
                }

                @Override
                public void onError(String error) {
                    for (PlayerListener l : listeners) {
                        if (l != null)
                            l.onError(error);
                    }
                }
            });

            // Tells the listeners already registered the current state, since they may have been
            // added before binding and got nothing from addListener.
            if ( PlayerManager.this.service.isPlaying() ) {
                for ( PlayerListener l : listeners ) {
                    if ( l != null )
                        l.onPlaying( PlayerManager.this.service.currentPodcast, PlayerManager.this.service.currentEmission );
                }
            } else {
                for ( PlayerListener l : listeners ) {
                    if ( l != null )
                        l.onNotPlaying();
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
            Log.e("DEBUG", "onServiceDisconnected");
        }
    };

    int playState = 0;


    /**
     * Starting the service before binding keeps it running on its own, so releasing the binding in
     * destroy does not by itself stop it.
     */
    private PlayerManager(Context context) {
        this.context = context;

        this.handler = new Handler();

        this.serviceIntent = new Intent(this.context, MyPlayerService.class);
        this.context.startService(this.serviceIntent);
        this.context.bindService(this.serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Only the first caller's context is kept. Later calls return the same instance even when they
     * pass a different context.
     */
    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }
        return instance;
    }


    /**
     * When already bound, the new listener is told the current state at once. Otherwise
     * onServiceConnected tells it later, so either way it learns whether something is playing.
     */
    public void addListener(PlayerListener listener) {
        this.listeners.add(listener);
        if ( this.bound ) {
            if ( this.service.isPlaying() ) {
                listener.onPlaying( this.service.currentPodcast, this.service.currentEmission );
            } else {
                listener.onNotPlaying();
            }
        }
    }

    public void removeListener(PlayerListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Only unbinds; it does not stop the started service. A failing unbind, such as unbinding
     * twice, is printed instead of thrown.
     */
    public void destroy() {
        Log.i("MY_DEBUG", "MyPlayer.destroy");
        try {
            if ( this.serviceConnection != null )
            this.context.unbindService(this.serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pause() {
        if ( bound ) {
            this.service.pause();
        }
    }


    /**
     * While unbound the request is only logged, not queued, so a play issued before the connection
     * has no effect.
     */
    public void play(Podcast podcast, Emission emission) {
        this.playState = 1;
        if ( bound ) {
            this.service.play(podcast, emission);
        } else {
            Log.e("DEBUG", "play: not mBound");
        }
    }

    /**
     * The position is multiplied by 1000 before it reaches restorePosition, so 90 becomes 90000;
     * the emission's link and id go with it. Nothing happens when unbound or when the service has
     * no player.
     */
    public void seek(long position, Emission emission ) {
        if ( bound ) {
            if ( this.service != null && this.service.player != null )
                this.service.player.restorePosition(position * 1000, emission.link, emission.id );
        }
    }

    /**
     * After stopping, every listener receives onProgress(0, 0) so progress displays reset to zero.
     */
    public void stop() {
        if ( bound ) {
            this.service.stop();
            for ( PlayerListener l : listeners ) {
                if ( l != null ) {
                    l.onProgress( 0, 0 );
                }
            }
        } else {
            Log.e("DEBUG", "stop: not mBound");
        }
    }
}
