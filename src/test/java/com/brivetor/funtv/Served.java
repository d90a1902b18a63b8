package com.brivetor.funtv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The server that answers the tests: one MockWebServer for the sandbox, whose address becomes AppManager.HOST
 * before any screen's class builds its URLs from it. Each test says what an API path answers ("vodlist" for
 * /api/app/2.0/vodlist?...); any path ending in .png answers a small image.
 */
public final class Served {
    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static MockWebServer server;
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    /** The paths asked, doubled slashes made single. */
    public static final List<String> ASKED = new CopyOnWriteArrayList<>();

    /** Starts the server once, forgets earlier answers, and returns its address as "127.0.0.1:port". */
    public static String start() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath().replaceAll("/+", "/");
                    ASKED.add(path);
                    if (path.endsWith(".png")) {
                        return new MockResponse().setBody(new Buffer().write(PNG));
                    }
                    String body = ANSWERS.get(path.replaceFirst("^/api/app/2\\.0/", "").replaceFirst("\\?.*", ""));
                    return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        ANSWERS.clear();
        ASKED.clear();
        AppManager.HOST = "http://127.0.0.1:" + server.getPort();
        AppManager.sToken = "t1";
        return "127.0.0.1:" + server.getPort();
    }

    public static void answer(String name, String json) {
        ANSWERS.put(name, json);
    }

    /** Runs the main looper, letting the network answer, until done holds (five seconds at most). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
