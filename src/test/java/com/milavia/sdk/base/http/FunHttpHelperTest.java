/*
 * Runs FunHttpHelper against an HttpServer started on a free local port before each test and
 * stopped after it. The server's three paths echo the request, always answer 500, or answer 503 on
 * the first hit only, so the tests can see fallback to a backup URL, retry, body encoding and
 * failure reporting. Asynchronous sends report through Recorder, whose await drives the main
 * looper so callbacks posted to the UI thread run. Synchronous sends return a FunResponse that
 * each test closes.
 */
package com.milavia.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** FunHttpHelper against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FunHttpHelperTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger flakyHits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system pick a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The echo reply joins method, Content-Type and body, so one string shows what the helper
        // sent.
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Content-Type") + " "
                + FunIOUtil.readString(ex.getRequestBody())));
        server.createContext("/down", ex -> reply(ex, 500, "down"));
        // JUnit makes a new instance for each test, so the counter restarts: each test's first hit
        // gets 503 and later hits get 200.
        server.createContext("/flaky", ex -> reply(ex, flakyHits.incrementAndGet() == 1 ? 503 : 200, "hit " + flakyHits.get()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Headers must be sent before the body, and passing the byte count sets a fixed
        // Content-Length.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Records what reaches the callback, and on which thread. */
    private static final class Recorder implements FunCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onFailure(FunHttpException e) {
            events.add("failure " + e.httpCode() + (ThreadUtil.isUIThread() ? " ui" : " worker"));
        }

        @Override
        public void onResponse(FunResponse response) {
            events.add(response.bodyString() + (ThreadUtil.isUIThread() ? " ui" : " worker"));
        }

        /**
         * Polls for up to 10 s. Idling the main looper runs callbacks posted to the UI thread,
         * while worker-thread callbacks add to the list directly. Exactly one event must arrive.
         */
        String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, events.size());
            return events.get(0);
        }
    }

    @Test
    public void asyncJsonPostFallsBackToTheBackupUrlAndAnswersOnTheUiThread() throws Exception {
        Recorder recorder = new Recorder();
        // /down answers 500, so the echo reply proves the backup URL was used; the JSON body goes
        // out with a UTF-8 charset.
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/down").backupUrls(base + "/echo")
                .post(FunRequestBody.createJsonBody("{\"a\":1}")).toUIThread().build(), recorder);

        assertEquals("POST application/json; charset=utf-8 {\"a\":1} ui", recorder.await());
    }

    @Test
    public void syncCallsSendGetAndFormBodiesAndRetryAfterAFailure() {
        // retryCount(1) allows one more attempt: the first gets 503 and the second gets 200, hence
        // hit 2.
        try (FunResponse retried = FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/flaky").get().retryCount(1).build())) {
            assertTrue(retried.isSuccessful());
            assertEquals("hit 2", retried.bodyString());
        }
        FunFormBody form = new FunFormBody.Builder().add("name", "a b&c").build();
        try (FunResponse posted = FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/echo").post(form).build())) {
            // The space is encoded as %20 and the ampersand as %26, so the ampersand cannot split
            // the pair.
            assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 name=a%20b%26c", posted.bodyString());
        }
    }

    @Test
    public void httpErrorsAndUnreachableHostsReachOnFailure() throws Exception {
        Recorder httpError = new Recorder();
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/down").get().build(), httpError);
        // Without toUIThread the failure is reported on a worker thread, carrying the server's
        // 500.
        assertEquals("failure 500 worker", httpError.await());

        int closedPort;
        // Binding a socket to a free port and then closing it leaves a port that refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        FunHttpHelper.send(new FunRequest.Builder().url("http://127.0.0.1:" + closedPort + "/").get().timeout(2000).toUIThread().build(), refused);
        // With no HTTP answer the code is -1, and toUIThread moves the failure to the UI thread.
        assertEquals("failure -1 ui", refused.await());
    }
}
