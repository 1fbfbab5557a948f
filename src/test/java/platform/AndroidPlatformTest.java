/*
 * Checks AndroidPlatform under Robolectric with a default SSL socket. Configuring TLS extensions
 * with no protocols leaves nothing selected, cleartext to a host is allowed, and a certificate
 * chain cleaner can be built from the default trust manager.
 */
package platform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {

    @Test
    public void leavesSocketsNoAdapterMatchesAndAsksThePolicy() throws Exception {
        AndroidPlatform platform = new AndroidPlatform();
        SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
        // The socket is unconnected and the protocol list is empty, so no protocol ends up
        // selected.
        platform.configureTlsExtensions(socket, "example.org", java.util.Collections.emptyList());
        assertNull(platform.getSelectedProtocol(socket));
        assertTrue(platform.isCleartextTrafficPermitted("example.org"));

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the default system trust store.
        factory.init((KeyStore) null);
        assertNotNull(platform.buildCertificateChainCleaner((X509TrustManager) factory.getTrustManagers()[0]));
    }
}
