/*
 * Declares the base type that holds one optional listener and the callback interface a player uses
 * to report readiness, buffering, progress, stop, end and errors.
 */
package player;

public abstract class PlaybackBase {
    /**
     * Null means no callbacks; StreamPlayer checks it before each call.
     */
    Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }



    public interface Listener {
        void onReady();
        void onBuffering(int percent);
        void onStopped(String emissionId, long position);
        void onError(String errorDescription, String emissionId, String url);
        void onEnded(long duration);
        void onStarted(long position);
        void onProgress(long totalDuration, long currentPosition);
    }
}
