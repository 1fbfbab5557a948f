package installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.g_2;

/**
 * Returns asynchronous tasks for the installation's auth token and its ID.
 */
public interface InstallationsClient {
    Task<g_2> getAuthToken(boolean sample);

    Task<String> getId();
}
