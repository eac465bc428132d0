/*
 * Tests JsonFetcher against a JDK HttpServer on a free loopback port. Each test installs a /reply
 * handler with a fixed body and fetches it. The checks are that the request was a POST and the
 * reply parsed, and that both a non-JSON body and a stopped server give null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class JsonFetcherTest {

    private HttpServer server;
    private String method;
    private String url;

    /** Serves the given body at /reply, and notes the method of the request. */
    private void serve(final String body) {
        server.createContext("/reply", exchange -> {
            method = exchange.getRequestMethod();
            // ISO-8859-1 gives one byte per char, so the announced length matches the bytes
            // written for these ASCII bodies.
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/reply";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsAndParsesTheReply() throws Exception {
        // The newline checks that whitespace between members is accepted.
        serve("{\"name\": \"Tone 1\",\n \"count\": 3}");
        JSONObject reply = JsonFetcher.fetchJson(url);
        assertEquals("POST", method);
        assertEquals("Tone 1", reply.getString("name"));
        assertEquals(3, reply.getInt("count"));
    }

    @Test
    public void failuresGiveNull() {
        serve("<html>not json</html>");
        assertNull(JsonFetcher.fetchJson(url));
        // With the server stopped the second fetch cannot connect and must give null rather than
        // throw.
        server.stop(0);
        assertNull(JsonFetcher.fetchJson(url));
    }
}
