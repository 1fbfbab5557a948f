/*
 * Runs a timed splash screen that polls every 100 ms. Elapsed time and flags set by the caller
 * decide when it signals readiness and when it closes. show() computes the minimum, maximum and
 * doubled deadlines. The mark methods record parameters loaded, interstitial loaded and
 * interstitial closed. Each poll can call onReady once and, when the finish test passes, either
 * reveals a next-button layout or hides the view and calls onClosed.
 */
package app.ads;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.toolkit.FontManager;
import com.flurry.android.FlurryAgent;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

public abstract class LoadingManager {
    private ParamGestionApp params;
    protected LinearLayout nextButtonLayout;
    protected TextView percentText = null;
    protected ProgressBar progressBar = null;
    /**
     * Uses the constructing thread's looper, so the poll runs on that thread.
     */
    private Handler handler = new Handler();
    private boolean debug = false;
    private long startTime, maxTime, minTime, doubleDeadline;
    private boolean paramLoaded = false;
    private boolean interOk = false;
    private boolean maxLoaded = false;
    private boolean interClosed = false;
    private boolean stopped = false;
    private boolean running = false;
    private boolean autoClose;
    LoadingListener listener;
    /**
     * Keeps onReady to at most one call per show.
     */
    private boolean interShown = false;
    protected View loadingView;

    public interface LoadingListener {
        void onReady();
        void onClosed();
    }

    public LoadingManager(View loadingView, Typeface regularFont, Typeface boldFont, ParamGestionApp param, boolean autoClose, LoadingListener listener) {
        this.listener = listener;
        this.params = param;
        this.loadingView = loadingView;
        this.autoClose = autoClose;

        FontManager.applyTypeface(loadingView, regularFont);
        // Even an empty listener makes the view clickable, so it absorbs taps meant for views
        // behind the splash.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // initViews must assign nextButtonLayout before the next line uses it. percentText and
        // progressBar may stay null, since each use checks them.
        initViews();

        nextButtonLayout.setVisibility(View.GONE);
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    private void hideLoading() {
        if (debug)
            Log.i("MY_DEBUG", "MyLoadingAbstract.hide");
        // close_loading is logged only if the view was visible, so a disabled splash does not log
        // it.
        if (loadingView.getVisibility() == View.VISIBLE) {
            FlurryAgent.logEvent("close_loading");
        }
        loadingView.setVisibility(View.GONE);
        listener.onClosed();
    }

    private boolean isInterReady() {
        // Ready when auto-close is set, an interstitial has loaded, or the caller has given up on
        // one.
        if (autoClose) {
            return true;
        } else if (interOk) {
            return true;
        } else if (interClosed) {
            return true;
        }
        return false;
    }

    private boolean isInterClosed() {
        if (maxLoaded) {
            return true;
        } else if (interClosed) {
            return true;
        }
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public void show() {
        running = true;
        startTime = System.currentTimeMillis();
        // The timeout is raised to at least the minimum, so maxTime is never before minTime.
        if (params.LOADING_TIMEOUT < params.LOADING_TIMEOUT_MIN)
            params.LOADING_TIMEOUT = params.LOADING_TIMEOUT_MIN;
        if (params.LOADING_ENABLE) {
            loadingView.setVisibility(View.VISIBLE);
            FlurryAgent.logEvent("open_loading");
            maxTime = startTime + params.LOADING_TIMEOUT * 1000;
            minTime = startTime + params.LOADING_TIMEOUT_MIN * 1000;

        } else {
            // With the splash disabled, the view is never shown and both windows shrink to 100 ms.
            // onReady fires on the first poll, and closing waits at most until the 200 ms double
            // deadline.
            params.LOADING_TIMEOUT_MIN = 1;
            params.LOADING_TIMEOUT = 1;
            maxTime = startTime + params.LOADING_TIMEOUT * 100;
            minTime = startTime + params.LOADING_TIMEOUT_MIN * 100;
        }
        // Twice the timeout after the start.
        doubleDeadline = startTime + 2 * (maxTime - startTime);
        if (progressBar != null) {
            progressBar.setMax((int) (maxTime - startTime));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!stopped) {
                    if (progressBar != null)
                        progressBar.setProgress((int) (System.currentTimeMillis() - startTime));
                    try {
                        // The percentage is elapsed time over the window, capped at 100. A failure
                        // here is only logged, so the poll continues.
                        if (percentText != null)
                        percentText.setText(Math.min(100, 100 * (System.currentTimeMillis() - startTime) / (maxTime - startTime)) + "%");
                    } catch (Exception ex) {
                        Log.e("MY_DEBUG", ex.getMessage());
                    }
                    boolean isMaxLoaded = (System.currentTimeMillis() >= maxTime);
                    boolean isMaxLoadedX2 = (System.currentTimeMillis() >= doubleDeadline);
                    boolean isMinLoaded = (minTime <= System.currentTimeMillis());
                    if (debug)
                        Log.i("MY_DEBUG_MLA", "isMinLoaded= " + isMinLoaded + " isMaxLoaded=" + isMaxLoaded + " isMaxLoadedX2=" + isMaxLoadedX2);

                    if (debug)
                        Log.i("MY_DEBUG_MLA", "paramLoaded=" + paramLoaded + " isInterOk=" + isInterReady() + " isInterClosed=" + isInterClosed());

                    // onReady fires at the timeout, or earlier once the minimum time has passed
                    // and the interstitial is ready.
                    if (!interShown && (isMaxLoaded || (isMinLoaded && isInterReady()))) {
                        listener.onReady();
                        interShown = true;
                    }
                    // Finishing needs the minimum time, then either the timeout or loaded
                    // parameters with a ready interstitial, then either a closed interstitial or
                    // the double deadline. Example: minimum 3 s, timeout 10 s, and an interstitial
                    // shown at launch and never closed; the splash finishes at 20 s.
                    if ((isMaxLoaded || (paramLoaded && isInterReady())) && isMinLoaded && (isInterClosed() || isMaxLoadedX2)) {
                        if (percentText != null)
                            percentText.setText("100%");
                        if (progressBar != null) {
                            progressBar.setProgress(progressBar.getMax());
                        }

                        // Shows the next layout instead of closing only when both loading and the
                        // next button are enabled, with the getNextButton view hidden. Tapping the
                        // layout hides the splash.
                        if (params.LOADING_BUTTON_NEXT_ENABLE && params.LOADING_ENABLE) {
                            nextButtonLayout.setVisibility(View.VISIBLE);
                            View nextButton = getNextButton();
                            nextButton.setVisibility(View.GONE);
                        } else {
                            hideLoading();
                        }

                        // running turns false and no further poll is posted, which ends the loop.
                        running = false;
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        }, 100);
    }

    public abstract View getNextButton();

    public abstract void initViews();

    /**
     * Each mark method only sets its flag, and no flag is ever reset, so a flag set before show()
     * still counts.
     */
    public void markMaxLoaded() {
        maxLoaded = true;
    }

    public void markInterOk() {
        interOk = true;
    }

    public void markInterClosed() {
        interClosed = true;
    }

    public void markParamLoaded() {
        paramLoaded = true;
    }
}
