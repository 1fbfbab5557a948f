/*
 * Asks Play for the in-app review flow and launches it when the request succeeds. It stores one
 * outcome (done, success, error code) and hands it to every registered callback. getInstance keeps
 * a single static helper and replaces it when a different activity asks. finish runs when the
 * request or the launch completes. It runs at once if creating the manager throws, so callbacks
 * may be added before or after requestReview.
 */
package evnelia.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.RuntimeExecutionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Play for the in-app review flow and launches it. Callbacks added after the outcome is
 * known get it at once.
 */
public class ReviewHelper {

    /**
     * Static, so it keeps a reference to the last activity that asked until another one replaces
     * it.
     */
    private static ReviewHelper instance;
    private Activity activity;
    private List<ReviewCallback> callbacks = new ArrayList<>();
    private boolean done = false;
    private boolean success = false;
    private int error = 0;

    private ReviewHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One helper per activity: a new activity gets a new helper.
     */
    public static ReviewHelper getInstance(Activity activity) {
        // Activities are compared by reference. Asking again from the same activity returns the
        // same helper with its stored outcome.
        if (instance == null || instance.activity != activity)
            instance = new ReviewHelper(activity);
        return instance;
    }

    public ReviewHelper requestReview() {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(request -> {
                if (request.isSuccessful()) {
                    ReviewInfo info = request.getResult();
                    manager.launchReviewFlow(activity, info).addOnCompleteListener(flow -> {
                        // A successful launch is stored with error code 0.
                        if (flow.isSuccessful()) finish(true, 0);
                        else finish(false, errorCode(flow.getException()));
                    });
                } else {
                    finish(false, errorCode(request.getException()));
                }
            });
        } catch (Exception ex) {
            // A synchronous throw finishes before requestReview returns, so callbacks added
            // afterwards get the outcome through addCallback.
            finish(false, errorCode(ex));
        }
        return this;
    }

    public void addCallback(ReviewCallback callback) {
        callbacks.add(callback);
        // A callback added after the outcome gets it here. One added before gets it from finish.
        // Either way it stays in the list, so a later finish on this helper calls it again.
        if (done)
            deliver(callback);
    }

    private static int errorCode(Exception ex) {
        // Any other exception, or null, gives -1.
        return ex instanceof RuntimeExecutionException ? ((RuntimeExecutionException) ex).getErrorCode() : -1;
    }

    private void finish(boolean success, int error) {
        // The state is stored before delivery, so callbacks added during delivery see done and get
        // the outcome.
        this.done = true;
        this.success = success;
        this.error = error;
        for (ReviewCallback callback : callbacks)
            deliver(callback);
    }

    private void deliver(ReviewCallback callback) {
        if (success)
            callback.onSuccess();
        else
            callback.onFailure(error);
    }
}
