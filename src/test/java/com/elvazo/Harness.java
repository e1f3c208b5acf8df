package com.elvazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Shared test helper: runs the main looper until a condition holds, and serves HTTP on this machine. */
public final class Harness {
    /** path -> answer; a path with no answer gets 404. */
    private static final Map<String, byte[]> ROUTES = new ConcurrentHashMap<>();
    /** path -> the last request body it got. */
    public static final Map<String, String> BODIES = new ConcurrentHashMap<>();
    /** path -> the last query string it got ("null" for none). */
    public static final Map<String, String> QUERIES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private Harness() {
    }

    /** Runs the main looper (its clock too: posted and delayed work) until cond holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the main looper's clock by ms, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Serves body at path (under the app URL that the build points at 127.0.0.1) and returns its full URL. */
    public static synchronized String serve(String path, byte[] body) throws Exception {
        URI app = URI.create(System.getProperty("elvazo.app.url"));
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", app.getPort()), 0);
            server.createContext("/", exchange -> {
                String p = exchange.getRequestURI().getPath();
                QUERIES.put(p, String.valueOf(exchange.getRequestURI().getRawQuery()));
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    in.transferTo(buf);
                    BODIES.put(p, buf.toString(StandardCharsets.UTF_8));
                }
                byte[] answer = ROUTES.get(p);
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (answer != null) {
                        out.write(answer);
                    }
                }
            });
            server.start();
        }
        ROUTES.put(path, body);
        return "http://127.0.0.1:" + app.getPort() + path;
    }

    public static String serve(String path, String body) throws Exception {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }
}
