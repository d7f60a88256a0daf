// Stand-in for the app's HTTP server, which can't be had here: a small working replacement
// (JDK HttpServer + Gson) that serves the endpoints the app calls, from seed.json and an in-memory store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP front of the stand-in server. Every request (POST, form-encoded, UTF-8) is handed to
 * {@link Store#call}, which answers the envelope
 * {@code {"code":0,"msg":"...","data":...}} or null for an unknown path (HTTP 404).
 *
 * <p>Start from the command line with {@code java -cp <classes>:<gson.jar> server.StubServer [port]}
 * (default port 8080), or in-process with {@code StubServer s = StubServer.start(0); s.baseUrl(); s.stop();}.
 * Each start reloads the seed, so every instance begins from the same data.
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with freshly loaded seed data. */
    public static StubServer start(int port) {
        try {
            Store store = Store.load();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            http.createContext("/", ex -> handle(ex, store));
            http.start();
            return new StubServer(http, pool, store);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    /** Starts on a free port. */
    public static StubServer start() {
        return start(0);
    }

    /** Base URL for Retrofit, with the trailing slash, e.g. http://127.0.0.1:41234/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live data behind this instance (tests may peek, e.g. {@code store().issuedCode(phone)}). */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = 8080;
        if (args.length > 0) {
            port = Integer.parseInt(args[0].trim());
        }
        StubServer s = start(port);
        System.out.println("Stub server (stand-in for the app's server) listening on " + s.baseUrl());
        System.out.println("Seed: " + s.store.seedSource());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void handle(HttpExchange ex, Store store) throws IOException {
        try {
            String path = rawPath(ex.getRequestURI().toString());
            Map<String, String> form = new LinkedHashMap<>();
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (text.trim().startsWith("{") && (ct == null || ct.contains("json"))) {
                    Store.mergeJsonFields(text, form);
                } else {
                    parseForm(text, form);
                }
            }
            String answer = store.call(decode(path), form);
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "404 not found: " + path);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "500 " + e);
        } finally {
            ex.close();
        }
    }

    /** The path of a request target ("/a/b", "//a/b" or "http://host/a/b"), without the query. */
    private static String rawPath(String target) {
        String t = target;
        int q = t.indexOf('?');
        if (q >= 0) t = t.substring(0, q);
        int scheme = t.indexOf("://");
        if (scheme > 0 && scheme < 8) {
            int slash = t.indexOf('/', scheme + 3);
            t = slash < 0 ? "/" : t.substring(slash);
        }
        return t;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
