package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.utils.MyDownloaderService;
import fun.fenralio.utils.MyPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: a fresh install (a new process: the process-wide stores and
 * singletons are gone, the stores reopen on the new test's database, the device has an id) and waiting for background work to reach the main thread.
 */
public final class Host {

    private Host() {
    }

    public static void freshInstall() throws Exception {
        // Each static field is cleared so the next getInstance builds anew on the new test's
        // database. Each name must match a declared field, or this throws NoSuchFieldException.
        clear(app.podcast.DownloadStore.class, "instance");
        clear(app.toolkit.DatabaseOpener.class, "helper");
        clear(app.toolkit.DatabaseOpener.class, "database");
        clear(fun.fenralio.utils.PlayerManager.class, "instance");
        clear(fun.fenralio.utils.DownloadController.class, "instance");
        system("appareil-de-test");
    }

    /**
     * What the system does for the app's process: the device has an id, the declared content
     * provider is created, and the app's services are created when an activity binds them.
     */
    public static void system(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        // The authority is the one Ads.Launch acquires.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "fun.fenralio.gtm.com.squareup.picasso");
        bindServices();
    }

    private static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Each service is created once per install, and every bindService for its intent gets this
        // same binder.
        for (Class<? extends Service> type : java.util.List.of(MyPlayerService.class, MyDownloaderService.class)) {
            Service service = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                    service.onBind(new Intent(app, type)));
        }
    }

    /** Starts the app as the launcher would and waits until its loading overlay is gone and the list shows. */
    public static ActivityController<GestionActivity> launch(Intent intent) throws InterruptedException {
        ActivityController<GestionActivity> controller = Robolectric.buildActivity(GestionActivity.class, intent).setup();
        GestionActivity activity = controller.get();
        // An adapter that is still null makes the condition throw instead of waiting.
        waitFor(() -> activity.findViewById(R.id.include_page_loading).getVisibility() == android.view.View.GONE
                && ((RecyclerView) activity.findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0);
        return controller;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The fields are static, so the owner is null.
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // 20 ms of looper time per 20 ms sleep keeps the looper close to real time: at most
            // about 20 s of each.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
