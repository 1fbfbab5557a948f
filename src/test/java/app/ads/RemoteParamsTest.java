/*
 * Follows remote parameters across starts. A first launch receives served parameters and builds
 * its ads from them. After Host.freshInstall, the store gives the same values back. A launch with
 * an empty key, which the backend refuses, still sets its ads up from the stored values, emits no
 * params event, and still reports consent.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Ads;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class RemoteParamsTest {

    @Before
    public void install() throws Exception {
        Host.freshInstall();
    }

    @Test
    public void parametersAreLoadedStoredAndReadBackAtTheNextStart() throws Exception {
        ParamGestionApp served = Ads.params();
        // A string, an int and a nested flag are changed so that each kind is checked after the
        // round trip through storage.
        served.REGIE_ORDER = "IRON;ADMOB;GARLETIA";
        served.INTER_FIRST = 4;
        served.NOTRE_GRPD_V2.ENABLED = true;
        Ads.serve(served);

        Ads.Launch first = new Ads.Launch(Ads.USER).started();
        Ads.until(() -> first.events.params != null);
        assertEquals("IRON;ADMOB;GARLETIA", first.events.params.REGIE_ORDER);
        // ads is non-null once the parameters have set the ads up.
        assertNotNull(first.ads.ads);
        assertEquals(4, first.ads.getParam().INTER_FIRST);

        // The next start (a new process) reads them from the database, before any answer.
        Host.freshInstall();
        ParamGestionApp stored = Ads.store().getGestionApp();
        assertEquals("IRON;ADMOB;GARLETIA", stored.REGIE_ORDER);
        assertEquals(4, stored.INTER_FIRST);
        assertTrue(stored.NOTRE_GRPD_V2.ENABLED);

        // When the backend refuses (no key), the stored parameters set the ads up.
        Ads.Launch second = new Ads.Launch("").started();
        Ads.until(() -> second.ads.ads != null);
        assertEquals("IRON;ADMOB;GARLETIA", second.ads.ads.param.REGIE_ORDER);
        // No params event shows the values came from storage, not from a new answer.
        assertFalse(second.events.said.contains("params"));
        assertTrue(second.events.said.contains("consent"));
    }
}
