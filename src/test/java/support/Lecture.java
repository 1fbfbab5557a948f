package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.warkiz.widget.IndicatorSeekBar;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.utils.MyPlayerService;
import fun.fenralio.utils.PlayerManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import server.StubServer;

/** Playback, downloads and push as the user and the system drive them in the running app. */
public final class Lecture {

    private Lecture() {
    }

    /** A fresh install with the stand-in server, the given permissions granted beforehand. */
    public static void fresh(String... permissions) throws Exception {
        StubServer.start();
        StubServer.reset();
        // Granted before the install so the app holds them from its first start; with none given,
        // nothing is granted.
        if (permissions.length > 0) {
            shadowOf(app()).grantPermissions(permissions);
        }
        Host.freshInstall();
    }

    /** Leaves nothing playing for the next test. */
    public static void end(GestionActivity activity) {
        // The service is null when the player never bound, and then nothing is stopped.
        if (activity != null && service(activity) != null) {
            service(activity).stop();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static MyPlayerService service(GestionActivity activity) {
        return PlayerManager.getInstance(activity).service;
    }

    /** The row of the shown list whose title is that text, or null. */
    public static View row(GestionActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        if (list == null) {
            return null;
        }
        // Only 4000 px tall, so rows further down are not children and give null.
        Ecrans.layout(list, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.titre);
            // Titles that are not shown are skipped. Returning null instead of throwing lets tap
            // wait for the row.
            if (t != null && t.isShown() && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row with that title (inside it, the view with that id when one is given). */
    public static void tap(GestionActivity activity, String title, int... inside) throws InterruptedException {
        Host.waitFor(() -> row(activity, title) != null);
        View row = row(activity, title);
        (inside.length > 0 ? row.findViewById(inside[0]) : row).performClick();
        // Gives the work started by the click 200 ms to run.
        idle(200);
    }

    /** Waits until the view with that id shows on the screen, and gives it. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V shown(GestionActivity activity, int id) throws InterruptedException {
        Host.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return (V) activity.findViewById(id);
    }

    /** Lets the app run (main looper and clock) for that long. */
    public static void idle(long millis) throws InterruptedException {
        // Bounded by Host.waitFor, so an idle of 20 s or more fails with "timed out".
        long end = System.currentTimeMillis() + millis;
        Host.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** A finger put down on the seek bar at that value and lifted there. */
    public static void drag(IndicatorSeekBar bar, float value) {
        // The ends are inset by 8 dp. Example: width 1000, density 2, max 100, value 50 gives r =
        // 16 and x = 16 + 968 × 0.5 = 500.
        float r = 8 * bar.getResources().getDisplayMetrics().density;
        float x = r + (bar.getWidth() - 2 * r) * value / bar.getMax();
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, with no move in between: a tap at that
        // value.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * A media key pressed on a headset or in a car: the system's media service hands it to the
     * app's active media session through the session's callback binder.
     */
    public static void press(MyPlayerService service, int keyCode) throws Exception {
        // Reaches the platform session through the private fields mediaSession and mCbStub.
        Object session = ((MediaSessionCompat) field(service, "mediaSession")).getMediaSession();
        Object binder = field(session, "mCbStub");
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Sent as if from package "android" with uid 1000, Android's system uid. Only the key down
        // is delivered.
        binder.getClass().getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class,
                ResultReceiver.class).invoke(binder, "android", 0, 1000, key, 0, null);
        idle(300);
    }

    /** Whether the player service keeps the wifi on. */
    public static boolean wifi(MyPlayerService service) throws Exception {
        // Reads the private wifiLock field, so a rename breaks this.
        return ((WifiManager.WifiLock) field(service, "wifiLock")).isHeld();
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when no notification with that id is posted.
        return shadowOf(nm).getNotification(id);
    }

    public static String text(Notification n, String key) {
        // A missing extra gives the text "null", never null itself.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** What the system hands the activity when the user taps a notification that opens it. */
    public static Intent opened(PendingIntent tap) {
        return shadowOf(tap).getSavedIntent();
    }
}
