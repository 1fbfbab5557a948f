package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: a fresh install (the process-wide stores are reopened on the new
 * test's database, the device has an id) and waiting for background work to reach the main thread.
 */
public final class Host {

    private Host() {
    }

    public static void freshInstall() throws Exception {
        clear(app.podcast.DownloadStore.class, "instance");
        clear(app.toolkit.DatabaseOpener.class, "helper");
        clear(app.toolkit.DatabaseOpener.class, "database");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "appareil-de-test");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
