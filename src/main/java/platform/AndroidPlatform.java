/*
 * Supplies OkHttp's Android TLS support for Android 10 and later by delegating socket work to the
 * first matching adapter from a list filtered when the platform is built. The companion's create
 * returns an instance only when the class-load check for Android at API level Q or above passed,
 * and null otherwise. TLS extension setup and protocol lookup both search the adapter list in
 * order for one that matches the socket. Certificate chain cleaning and cleartext checks go
 * through Android's own facilities, with the base platform as fallback for the cleaner.
 */
package platform;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.CertificateChainCleaner;

/** Android-specific platform routines. */
public final class AndroidPlatform extends Platform {

    public static final Companion companion = new Companion(null);
    /**
     * Computed once when the class loads; both the static isSupported and Companion.isAvailable
     * return this value.
     */
    private static final boolean supported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Adapters usable on this device, in the fixed candidate order; the order decides which
     * adapter wins when several match a socket.
     */
    private final List<SocketAdapter> adapters;

    public AndroidPlatform() {
        // listOfNotNull drops the Android 10 adapter when buildIfSupported returns null; the other
        // three are deferred adapters wrapping factories for the Play provider, Conscrypt and
        // BouncyCastle.
        Iterable candidates = CollectionsKt.listOfNotNull(new SocketAdapter[]{Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())});
        Collection supportedAdapters = new ArrayList();
        Iterator iterator = candidates.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // keep only the adapters usable on this device
            if (((SocketAdapter) element).isSupported()) {
                supportedAdapters.add(element);
            }
        }
        this.adapters = (List) supportedAdapters;
    }

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager x509TrustManager) {
        Intrinsics.checkNotNullParameter(x509TrustManager, "trustManager");
        CertificateChainCleaner certificateChainCleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(x509TrustManager);
        // When the Android builder returns null, the base platform's cleaner is used instead.
        return certificateChainCleaner != null ? certificateChainCleaner : super.buildCertificateChainCleaner(x509TrustManager);
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        Iterator<SocketAdapter> it = this.adapters.iterator();
        SocketAdapter socketAdapter = null;
        // Only the first adapter that matches the socket is used; with no match, no TLS extensions
        // are configured and the call returns quietly.
        while (it.hasNext()) {
            SocketAdapter next = it.next();
            if (next.matchesSocket(sslSocket)) {
                socketAdapter = next;
                break;
            }
        }
        if (socketAdapter != null) {
            socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Iterator<SocketAdapter> it = this.adapters.iterator();
        SocketAdapter socketAdapter = null;
        while (it.hasNext()) {
            SocketAdapter next = it.next();
            if (next.matchesSocket(sslSocket)) {
                socketAdapter = next;
                break;
            }
        }
        // With no matching adapter the result is null.
        if (socketAdapter != null) {
            return socketAdapter.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        // Defers to the system network security policy for this host, so the app's configured
        // cleartext rules decide.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    public static final boolean isSupported() {
        return supported;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Platform create() {
            if (isAvailable()) {
                return new AndroidPlatform();
            }
            // Callers must handle null, which is returned on runtimes that are not Android or are
            // below API level Q.
            return null;
        }

        public final boolean isAvailable() {
            return AndroidPlatform.isSupported();
        }

        /**
         * Public entry used by the static field above; the marker argument is ignored and
         * construction goes to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
