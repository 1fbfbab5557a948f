/*
 * Supplies an installation auth token and its id asynchronously as Play services Tasks.
 */
package installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationsClient {
    Task<InstallationTokenResult> getAuthToken(boolean sample);

    Task<String> getId();
}
