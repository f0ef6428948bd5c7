/*
 * Exercises the ContentUpload plugin end to end. Each test writes bytes to the app's files dir and
 * passes their FileProvider content URI, with a signed URL pointing at a local HttpServer, to
 * uploadFile through WebSide. It then checks the plugin's answers against what the server
 * recorded. A request to /held blocks on the release latch before reading the body, so a large
 * upload stays running long enough to be cancelled, and /denied answers 403. stop counts the latch
 * down before stopping the server, so a handler still waiting is let go.
 */
package com.tortero.wl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ContentUploadPluginTest {
    /**
     * Written on the server's handler thread and read on the test thread, hence a concurrent map;
     * keys are method, query, type, length and body.
     */
    private final Map<String, Object> received = new ConcurrentHashMap<>();
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private WebSide web;

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, which outlives one test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.put("method", exchange.getRequestMethod());
            received.put("query", exchange.getRequestURI().getQuery());
            received.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            received.put("length", exchange.getRequestHeaders().getFirst("Content-Length"));
            try (InputStream body = exchange.getRequestBody()) {
                if (exchange.getRequestURI().getPath().equals("/held")) release.await();
                received.put("body", body.readAllBytes());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A length of -1 means the response has no body; only the status code reaches the
            // plugin.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/denied") ? 403 : 200, -1);
            exchange.close();
        });
        server.start();
        web = new WebSide();
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        // The signature query must reach the server unchanged, while the plugin resolves with the
        // URL minus it, as the first test checks by splitting on '?'.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path + "?X-Signature=abc";
    }

    private Uri file(byte[] bytes) throws Exception {
        // Every call rewrites the same upload.bin, so a test holds one upload file at a time.
        File file = new File(web.activity.getFilesDir(), "upload.bin");
        Files.write(file.toPath(), bytes);
        return FileProvider.getUriForFile(web.activity, "com.tortero.wl.fileprovider", file);
    }

    private String upload(Uri uri, String path, String uploadId) {
        return web.post("ContentUpload", "uploadFile", "{\"filePath\":\"" + uri + "\",\"signedUrl\":\"" + url(path)
            + "\",\"uploadId\":\"" + uploadId + "\"}");
    }

    @Test
    public void uploadPutsTheContentReportsProgressAndResolvesTheUrl() throws Exception {
        byte[] bytes = new byte[20000];
        // A fixed seed yields the same 20000 bytes on each run, so the body comparison is
        // repeatable.
        new Random(7).nextBytes(bytes);
        Uri uri = file(bytes);
        // This listener's callbackId collects every uploadProgress event, read later through
        // answers().
        String listener = web.post("ContentUpload", "addListener", "{\"eventName\":\"uploadProgress\"}");

        JSONObject answer = web.await(upload(uri, "/files/a", "u1"));

        assertTrue(answer.getBoolean("success"));
        assertEquals(url("/files/a").split("\\?")[0], answer.getJSONObject("data").getString("url"));
        assertEquals("PUT", received.get("method"));
        assertEquals("X-Signature=abc", received.get("query"));
        assertEquals(web.activity.getContentResolver().getType(uri), received.get("type"));
        assertEquals("20000", received.get("length"));
        assertArrayEquals(bytes, (byte[]) received.get("body"));
        List<JSONObject> events = web.answers(listener);
        // Each event must carry this upload's id and a strictly rising percentage, and the last
        // one must be exactly 100.
        int last = 0;
        for (JSONObject event : events) {
            assertEquals("u1", event.getJSONObject("data").getString("uploadId"));
            int progress = event.getJSONObject("data").getInt("progress");
            assertTrue(progress > last);
            last = progress;
        }
        assertEquals(100, last);
    }

    @Test
    public void uploadRejectsMissingParametersAndFailedResponses() throws Exception {
        // Only signedUrl is given, with no filePath or uploadId, so the plugin answers with its
        // missing-parameters error.
        JSONObject missing = web.call("ContentUpload", "uploadFile", "{\"signedUrl\":\"" + url("/a") + "\"}");
        assertEquals("Missing required parameters", missing.getJSONObject("error").getString("message"));

        JSONObject denied = web.await(upload(file(new byte[100]), "/denied", "u2"));
        assertFalse(denied.getBoolean("success"));
        assertEquals("Upload failed with response code: 403", denied.getJSONObject("error").getString("message"));
    }

    @Test
    public void uploadRejectsUrisWithNoSizeOrNoFile() throws Exception {
        // The first URI names an authority with no provider; the second uses the app's
        // FileProvider with a path it does not map to a file. Both must fail with the plugin's
        // generic upload error prefix.
        for (String uri : new String[] {"content://com.tortero.wl.none/a", "content://com.tortero.wl.fileprovider/none/a"}) {
            String message = web.await(upload(Uri.parse(uri), "/a", "u3")).getJSONObject("error").getString("message");
            assertTrue(message, message.startsWith("Error uploading file: "));
        }
    }

    @Test
    public void cancelUploadStopsThatUploadAndRejectsUnknownOnes() throws Exception {
        // 32 << 20 is 33554432 bytes; with /held the server stalls before reading, so the upload
        // is still in flight when cancelUpload arrives.
        String upload = upload(file(new byte[32 << 20]), "/held", "big");
        assertTrue(web.call("ContentUpload", "cancelUpload", "{\"uploadId\":\"big\"}").getBoolean("success"));
        // Releasing the latch lets the held request finish, so the pending uploadFile call can
        // settle and await sees its rejection.
        release.countDown();
        assertEquals("Upload cancelled", web.await(upload).getJSONObject("error").getString("message"));

        assertEquals("Missing uploadId parameter",
            web.call("ContentUpload", "cancelUpload", "{}").getJSONObject("error").getString("message"));
        // Reusing the cancelled id now fails, which shows the cancelled upload is no longer
        // tracked by the plugin.
        assertEquals("Upload task not found",
            web.call("ContentUpload", "cancelUpload", "{\"uploadId\":\"big\"}").getJSONObject("error").getString("message"));
    }

    @Test
    public void cancelAllUploadsStopsRunningUploads() throws Exception {
        String upload = upload(file(new byte[32 << 20]), "/held", "big");
        // Same held-upload setup as above, but stopped by cancelling everything instead of naming
        // the id.
        assertTrue(web.call("ContentUpload", "cancelAllUploads", "{}").getBoolean("success"));
        release.countDown();
        assertEquals("Upload cancelled", web.await(upload).getJSONObject("error").getString("message"));
    }
}
