package fun.fenralio.gtm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;
import support.Host;

/**
 * The start command (README): the backend stand-in, then the host's part of an app start under
 * Robolectric. GestionActivity goes through its lifecycle and loads; the screen is written to
 * target/ecran.png and its visible texts to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h720dp-xhdpi")
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        // Shows one app start for inspection rather than asserting anything. It starts StubServer
        // and sets the host system under a device name. It builds GestionActivity through its
        // lifecycle and pumps the main looper for a time window. Then it draws the decor view into
        // a bitmap saved as target/ecran.png and prints every visible non-empty text. NATIVE
        // graphics mode is what lets the view draw real pixels.
        StubServer.start();
        Host.system("appareil-de-demonstration");
        GestionActivity activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        // The window is read in milliseconds from the "attente" system property, defaulting to
        // 8000.
        long end = System.currentTimeMillis() + Long.getLong("attente", 8000);
        while (System.currentTimeMillis() < end) {
            // idleFor runs main-looper tasks due within 50 ms, and the sleep gives background
            // threads real time to deliver server replies.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/ecran.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Écran : target/ecran.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        printTexts(screen);
    }

    /**
     * Depth-first walk. A hidden view stops the recursion for its whole subtree, and TextViews
     * with empty text print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
