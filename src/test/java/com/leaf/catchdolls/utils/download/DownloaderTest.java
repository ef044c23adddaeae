/*
 * Runs Downloader against a local MockWebServer and records each callback, in order, as a string
 * in events. A test starts the download and waits until a callback arrives. It then checks the
 * saved file, the final progress and status, and which callbacks fired. The cases are a full
 * download, a 404 that fails without progress, and a throttled download cancelled part way.
 */
package com.leaf.catchdolls.utils.download;

import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks are appended in arrival order, which the tests rely on: the last two entries of a
     * full download must be progress 100 and then finished.
     */
    private final List<String> events = new ArrayList<>();
    private final Downloader.Callback callback = new Downloader.Callback() {
        @Override
        public void onDownloadProgress(String url, int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onDownloadFinished(String url) {
            events.add("finished");
        }

        @Override
        public void onDownloadFailed(String url, Exception e) {
            events.add("failed");
        }
    };
    /**
     * 20000 bytes, each set to its index cast to byte, so a short, shifted or reordered file fails
     * the byte comparison.
     */
    private final byte[] apk = new byte[20000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsWithProgressThenFinishes() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        File saveTo = tmp.newFile("game.apk");
        Downloader downloader = new Downloader(server.url("/game.apk").toString(), saveTo, callback);
        downloader.start();
        // The download runs asynchronously; the test waits for the finished callback before
        // reading the file.
        waitUntil(() -> events.contains("finished"));

        assertArrayEquals(apk, Files.readAllBytes(saveTo.toPath()));
        assertEquals("finished", events.get(events.size() - 1));
        assertEquals("progress 100", events.get(events.size() - 2));
        // The first callback must be a progress report.
        assertTrue(events.get(0).startsWith("progress "));
        assertEquals(100, downloader.getProgress());
        assertEquals(Downloader.STATUS_FINISH, downloader.getStatus());
    }

    @Test
    public void missingFileFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        Downloader downloader = new Downloader(server.url("/none.apk").toString(), tmp.newFile(), callback);
        downloader.start();
        waitUntil(() -> !events.isEmpty());

        // A 404 yields exactly one failed callback and no progress reports.
        assertEquals("[failed]", events.toString());
        assertEquals(Downloader.STATUS_FAILED, downloader.getStatus());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // the whole body would take about a second to arrive
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)).throttleBody(2000, 100, TimeUnit.MILLISECONDS));
        File saveTo = tmp.newFile("slow.apk");
        Downloader downloader = new Downloader(server.url("/slow.apk").toString(), saveTo, callback);
        downloader.start();
        // At 2000 bytes per 100 ms, the 20000-byte body comes in ten chunks; cancel follows the
        // first callback, well before the last chunk.
        waitUntil(() -> !events.isEmpty());
        downloader.cancel();

        // Sleeps past the full transfer time, so a cancel that did not take effect would have
        // completed the file; the idle then delivers any callbacks still queued before the checks.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Downloader.STATUS_CANCELED, downloader.getStatus());
        // The file holds only part of the body.
        assertTrue(saveTo.length() < apk.length);
        assertTrue(events.toString(), !events.contains("finished") && !events.contains("failed"));
    }
}
