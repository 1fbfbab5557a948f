/*
 * Runs HttpClient against a local JDK HttpServer. /gzip records the raw query plus the request
 * body and answers with gzipped JSON text. /fail answers 500 with no body. The tests check form
 * encoding of parameters for POST and GET, the added locale parameter, decompression of the
 * answer, and the single error message for a failed request.
 */
package app.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String received;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gzip", exchange -> {
            // Query and body are joined, so one check covers parameters whether they travel in the
            // URL or in the body.
            received = exchange.getRequestURI().getRawQuery() + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                // The served text contains a line break that the client's result does not: the
                // assertion expects the text without it.
                gzip.write("{\"ok\":\n\"oui\"}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsFormParametersWithTheLocaleAndReadsAGzipAnswer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", "café & thé");
        String answer = new HttpClient(RuntimeEnvironment.getApplication()).fetchWithParams(base + "/gzip", params);
        assertEquals("{\"ok\":\"oui\"}", answer);
        // UTF-8 form encoding: é becomes %C3%A9, & becomes %26 and spaces become +.
        assertTrue(received, received.contains("search=caf%C3%A9+%26+th%C3%A9"));
        // The Robolectric default locale gives _locale=en.
        assertTrue(received, received.contains("_locale=en"));

        HttpClient get = new HttpClient(RuntimeEnvironment.getApplication());
        // With postMethod false the same parameters go out as a GET; the check still holds because
        // received joins query and body.
        get.postMethod = false;
        get.fetchWithParams(base + "/gzip", params);
        assertTrue(received, received.contains("search=caf%C3%A9+%26+th%C3%A9"));
    }

    @Test
    public void aFailingServerGivesOneGenericError() {
        Exception e = assertThrows(Exception.class,
                () -> new HttpClient(RuntimeEnvironment.getApplication()).fetch(base + "/fail"));
        // A 500 comes back as this fixed text, not as the status.
        assertEquals("An error has occured", e.getMessage());
    }
}
