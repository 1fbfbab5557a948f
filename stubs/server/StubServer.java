// Stand-in for the app's backend servers: one HTTPS server on 127.0.0.1:443 answering for
// api.service.example (podcast backend, feeds, audio, images), gestion.service.example
// (ads/promo backend) and itunes.apple.com (lookup), told apart by the Host header.
// Tests call start() / reset() and read the per-user state through the static accessors;
// "java -cp target/classes:<gson jar> server.StubServer" runs it on its own. Its JSON goes
// through Gson.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {

    static final String API_HOST = "api.service.example";
    static final String ADS_HOST = "gestion.service.example";
    static final String ITUNES_HOST = "itunes.apple.com";

    /** Reads and writes every JSON of the server: whole numbers read as Long, nulls written. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().create();

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final int AUDIO_CHUNK = 3200;

    private static HttpsServer server;
    private static ExecutorService workers;
    private static Assets assets;
    private static volatile PodcastBackend podcasts;
    private static volatile PromoBackend promo;
    private static volatile ITunesLookup itunes;

    /** One answer: status, content type, body and, for redirects, the target. */
    record Reply(int status, String type, byte[] body, String location) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body, null);
        }

        static Reply json(Object value) {
            return text("application/json; charset=utf-8", GSON.toJson(value));
        }

        static Reply text(String type, String body) {
            return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(String message) {
            return json(Map.of("error", message));
        }
    }

    /** A refused request: answered as {"error": message} with HTTP 200. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }

    private StubServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        // Running alone, the server also fetches feeds from itself (podcast/add), so its own
        // JVM needs the same name and trust settings as the app's.
        defaultProperty("jdk.net.hosts.file", "target/server/hosts");
        defaultProperty("javax.net.ssl.trustStore", keystorePath());
        defaultProperty("javax.net.ssl.trustStorePassword", keystorePassword());
        defaultProperty("javax.net.ssl.trustStoreType", "PKCS12");
        start();
        System.out.println("Serveur de test à l'écoute sur " + address() + ":" + port()
                + " (" + API_HOST + ", " + ADS_HOST + ", " + ITUNES_HOST + ")");
        Thread.currentThread().join();
    }

    /** Loads the seed data and listens on 127.0.0.1:443; does nothing if already started. */
    public static synchronized void start() {
        if (relay("start") != NOT_RELAYED || server != null) {
            return;
        }
        load();
        try {
            SSLContext tls = sslContext();
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName(address()), port()), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", StubServer::exchange);
            workers = Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "serveur-de-test");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(workers);
            // Started from a daemon thread, the JDK's dispatcher thread is a daemon too, so
            // the server never keeps a test or run JVM alive.
            Thread starter = new Thread(s::start, "serveur-de-test-demarrage");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception ex) {
            throw new IllegalStateException("Serveur de test : démarrage impossible sur le port " + port(), ex);
        }
    }

    /** Stops listening (tests rarely need it; start() works again afterwards). */
    public static synchronized void stop() {
        if (relay("stop") != NOT_RELAYED || server == null) {
            return;
        }
        server.stop(0);
        workers.shutdownNow();
        server = null;
    }

    /** Reloads the seed data and forgets every user's state, tokens, consents and counters. */
    public static synchronized void reset() {
        if (relay("reset") == NOT_RELAYED) {
            load();
        }
    }

    /** The push token last registered by user/set_gcm_register_id for that key, or null. */
    public static String pushToken(String key) {
        Object relayed = relay("pushToken", key);
        return relayed != NOT_RELAYED ? (String) relayed : loaded().pushToken(key);
    }

    /** Ids of the podcasts that key follows, in the order followed. */
    @SuppressWarnings("unchecked")
    public static Set<String> followedPodcasts(String key) {
        Object relayed = relay("followedPodcasts", key);
        return relayed != NOT_RELAYED ? (Set<String>) relayed : loaded().followed(key);
    }

    /** View count of one episode (emission/add_vue), -1 for an unknown id. */
    public static int views(String emissionId) {
        Object relayed = relay("views", emissionId);
        return relayed != NOT_RELAYED ? (Integer) relayed : loaded().views(emissionId);
    }

    /** The consent answer last sent by grpd/add_response for that key, or null. */
    public static String consentAnswer(String key) {
        Object relayed = relay("consentAnswer", key);
        return relayed != NOT_RELAYED ? (String) relayed : loadedPromo().consentAnswer(key);
    }

    /** Impressions counted for one campaign id (promo/impression/{id}). */
    public static int impressions(String campaignId) {
        Object relayed = relay("impressions", campaignId);
        return relayed != NOT_RELAYED ? (Integer) relayed : loadedPromo().impressions(campaignId);
    }

    /** Clicks counted for one campaign id (promo/click/{id}). */
    public static int clicks(String campaignId) {
        Object relayed = relay("clicks", campaignId);
        return relayed != NOT_RELAYED ? (Integer) relayed : loadedPromo().clicks(campaignId);
    }

    /** The bytes served at that path (/feeds/, /media/, /images/), or null when there is none. */
    public static byte[] asset(String path) {
        Object relayed = relay("asset", path);
        if (relayed != NOT_RELAYED) {
            return (byte[]) relayed;
        }
        loaded();
        Reply reply = assets.get(path);
        return reply == null ? null : reply.body();
    }

    /** Replaces the remote parameters answered by param/get (until reset()). */
    public static void setParams(String json) {
        if (relay("setParams", json) == NOT_RELAYED) {
            loadedPromo().setParams(GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }));
        }
    }

    // --- one state per JVM ---------------------------------------------------------------
    // A test framework may load this class again in its own class loader (Robolectric does);
    // every public call is then passed to the copy of the system class loader, which owns
    // the socket and the store.

    private static final Object NOT_RELAYED = new Object();

    private static Object relay(String name, Object... args) {
        Class<?> home;
        try {
            home = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException ex) {
            return NOT_RELAYED;
        }
        if (home == StubServer.class) {
            return NOT_RELAYED;
        }
        try {
            for (Method m : home.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new IllegalStateException("méthode absente : " + name);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException r) {
                throw r;
            }
            throw new IllegalStateException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // --- configuration and seed data -----------------------------------------------------

    /** The store, loaded on first use when a test reads it before start(). */
    private static synchronized PodcastBackend loaded() {
        if (podcasts == null) {
            load();
        }
        return podcasts;
    }

    private static PromoBackend loadedPromo() {
        loaded();
        return promo;
    }

    private static void load() {
        Path data = Path.of(System.getProperty("stubserver.data", "stubs/server/data"));
        if (!Files.isDirectory(data)) {
            throw new IllegalStateException("Serveur de test : dossier de données introuvable : "
                    + data.toAbsolutePath() + " (propriété stubserver.data)");
        }
        assets = new Assets(data);
        podcasts = new PodcastBackend(data, assets);
        promo = new PromoBackend(data);
        itunes = new ITunesLookup(data);
    }

    /** The address the hosts file gives the three names (127.0.0.1 unless it says otherwise). */
    private static String address() {
        try {
            return Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file", "target/server/hosts")))
                    .get(0).trim().split("\\s+")[0];
        } catch (Exception ex) {
            return "127.0.0.1";
        }
    }

    private static int port() {
        return Integer.getInteger("stubserver.port", 443);
    }

    private static String keystorePath() {
        return System.getProperty("stubserver.keystore", "target/server/keystore.p12");
    }

    private static String keystorePassword() {
        return System.getProperty("stubserver.keystore.password", "changeit");
    }

    private static void defaultProperty(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = keystorePassword().toCharArray();
        Path file = Path.of(keystorePath());
        if (!Files.isRegularFile(file)) {
            throw new IllegalStateException("keystore introuvable : " + file.toAbsolutePath()
                    + " (le créer avec stubs/server/certs.sh)");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // --- HTTP ----------------------------------------------------------------------------

    private static void exchange(HttpExchange ex) {
        try (ex) {
            Reply reply;
            try {
                reply = route(ex);
            } catch (Failure f) {
                reply = Reply.error(f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.error("Erreur interne du serveur : " + e);
            }
            send(ex, reply);
        } catch (IOException e) {
            // The client went away; nothing to answer.
        }
    }

    private static Reply route(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = params(ex);

        Reply asset = assets.get(path);
        if (asset != null) {
            return asset;
        }
        if (path.startsWith("/api/") && (host.equals(API_HOST) || host.equals(ADS_HOST))) {
            List<String> segments = Arrays.stream(path.substring(5).split("/", -1))
                    .map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toList();
            return host.equals(API_HOST) ? podcasts.handle(segments, params) : promo.handle(segments, params);
        }
        if (host.equals(ITUNES_HOST) && path.equals("/lookup")) {
            return itunes.lookup(params);
        }
        return new Reply(404, "text/plain; charset=utf-8",
                ("Introuvable : " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Query-string and form-body parameters together (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        // The app labels its plain form bodies "Content-Encoding: gzip"; trust the bytes instead.
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        var headers = ex.getResponseHeaders();
        headers.set("Content-Type", reply.type());
        if (reply.location() != null) {
            headers.set("Location", reply.location());
        }
        byte[] body = reply.body();
        int status = reply.status();
        boolean binary = reply.type().startsWith("audio/") || reply.type().startsWith("image/");
        if (reply.type().startsWith("audio/")) {
            headers.set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                int total = body.length;
                int from = m.group(1).isEmpty() ? Math.max(0, total - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
                int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(m.group(2)));
                if (from >= total || from > to) {
                    headers.set("Content-Range", "bytes */" + total);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                headers.set("Content-Range", "bytes " + from + "-" + to + "/" + total);
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (!binary && accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            headers.set("Content-Encoding", "gzip");
        }
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            headers.set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!reply.type().startsWith("audio/")) {
                out.write(body);
                return;
            }
            // Audio goes out at a steady rate, as over a modest network link (64 kB/s, four
            // times the tone's own rate), so a player's position follows the data as it arrives.
            for (int at = 0; at < body.length; at += AUDIO_CHUNK) {
                out.write(body, at, Math.min(AUDIO_CHUNK, body.length - at));
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
    }
}
