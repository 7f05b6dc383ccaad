/*
 * Tests the KGRequest/KGHttp client against a loopback HttpServer that setUp starts and tearDown
 * stops. The /echo handler replies with the method, the X-Game header, the content type and the
 * body joined by |, gzipped, so each assertion shows both how the request was encoded and that the
 * gzip reply was decoded. The /fail handler answers 503 with a JSON body and counts its hits.
 * Requests go through run(), which starts them on the current thread and stores what the callback
 * receives, but retries finish later on work threads and have to be waited for.
 */
package com.lorlabex.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorlabex.tools.KGTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/** The engine behind KGRequest: bodies, headers, gzip, error codes and retries. */
@RunWith(RobolectricTestRunner.class)
public class KGHttpTest {

    private HttpServer server;
    private String base;
    /**
     * Counts hits on /fail across retries; one request with retryCount(2) should make 3.
     */
    private final AtomicInteger failures = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // echoes method, a header, content type and body, gzipped
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            String text = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("X-Game") + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8");
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // A length of 0 makes HttpServer send a chunked body, since the gzipped size isn't
            // known in advance.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/fail", ex -> {
            failures.incrementAndGet();
            byte[] text = "{\"error\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            // The body is sent with its exact length, so the client receives the whole error text.
            ex.sendResponseHeaders(503, text.length);
            ex.getResponseBody().write(text);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static KGResponse[] run(KGRequest request) {
        // Two slots in one array, because the anonymous callback can only write into an
        // effectively final variable.
        KGResponse[] result = new KGResponse[2]; // {response, error}
        request.timeout(5000).backOnThread().callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                result[0] = response;
                // The body is read inside the callback, and the tests call string() again on the
                // stored response and expect the same text.
                response.string();
            }

            @Override
            public void onError(KGResponse response) {
                response.string(); // read before the test sees it: the retries report on a work thread
                // Set only after the body has been read, because the retry test polls for this
                // slot from the test thread and then reads the body.
                result[1] = response;
            }
        }).startOnCurrentThread();
        return result;
    }

    @Test
    public void bodiesHeadersAndGzip() throws Exception {
        KGResponse form = run(new KGRequest().url(KGHttp.apiServer(base + "/", "/echo")).post().encode()
                .addHeader("X-Game", "ww2").body(new KGRequestBody().add("name", "a b&c").add("lang", "zh")))[0];
        // encode() percent-encodes the form: the space becomes %20 and the & inside a value %26,
        // so it doesn't split into another field.
        assertEquals("POST|ww2|application/x-www-form-urlencoded; charset=UTF-8|name=a%20b%26c&lang=zh", form.string());

        // No method is set, yet the body makes this a POST with a JSON content type; with no
        // X-Game header, the echo shows null.
        KGResponse json = run(new KGRequest().url(base + "/echo").body(new KGRequestBody().json("{\"k\":1}")))[0];
        assertEquals("POST|null|application/json; charset=UTF-8|{\"k\":1}", json.string());

        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        // Adding a file turns the body into multipart; the checks below look for the field part
        // and the file part with its name and octet-stream type, each ending in CRLF.
        String multipart = run(new KGRequest().url(base + "/echo")
                .body(new KGRequestBody().add("uid", "7").addFile("log", file)))[0].string();
        assertTrue(multipart, multipart.startsWith("POST|null|multipart/form-data; boundary="));
        assertTrue(multipart, multipart.contains("name=\"uid\"\r\n\r\n7\r\n"));
        assertTrue(multipart, multipart.contains("filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile body\r\n"));

        // A GET with no body has no content type and echoes an empty body.
        assertEquals("GET|null|null|", run(new KGRequest().url(base + "/echo").get())[0].string());
    }

    @Test
    public void errorsAreRetriedThenReportedWithTheirBody() throws Exception {
        // retryCount(2) is one try plus two retries, so /fail is hit 3 times.
        KGResponse[] result = run(new KGRequest().url(base + "/fail").get().retryCount(2));
        for (int i = 0; i < 100 && result[1] == null; i++) {
            Thread.sleep(50); // retries run on the work threads
        }
        // The error carries the last 503 and its body.
        assertEquals(503, result[1].code());
        assertEquals("{\"error\":\"busy\"}", result[1].string());
        assertEquals(3, failures.get());

        KGResponse refused = run(new KGRequest().url("http://127.0.0.1:1/none").get())[1];
        // With no connection there is no HTTP status, and the code is -1.
        assertEquals(-1, refused.code());
    }

    @Test
    public void aBodyCutShortIsAnErrorNotAResponse() {
        // This context is registered inside the test, after the server has started.
        server.createContext("/short", ex -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write("{\"items\":[1,2,3,4,5,6,7,8,9,10]}".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // The full gzipped length is declared, but only the first 10 bytes are written, so the
            // body ends early.
            ex.sendResponseHeaders(200, zipped.size());
            ex.getResponseBody().write(zipped.toByteArray(), 0, 10);
            ex.getResponseBody().flush();
            ex.close(); // the connection closes with the body unfinished
        });
        KGResponse[] result = new KGResponse[2]; // {response, error}
        new KGRequest().url(base + "/short").get().timeout(5000).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                result[0] = response;
            }

            @Override
            public void onError(KGResponse response) {
                result[1] = response;
            }
        }).startOnCurrentThread();
        // Unlike run(), there is no backOnThread() here; idling the main looper lets any callback
        // posted there run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The truncated gzip stream never reaches onResponse; it surfaces as an error with code -1
        // despite the 200 status.
        assertNull(result[0]);
        assertEquals(-1, result[1].code());
    }
}
