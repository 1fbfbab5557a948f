package evnelia.review;

/**
 * Outcome of an in-app review request.
 */
public interface ReviewCallback {
    void onSuccess();

    /**
     * error is the Play error code, or -1 when the failure carries none.
     */
    void onFailure(int error);
}
