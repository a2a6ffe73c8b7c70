/*
 * Runs CacheStatusTask against a local HTTP server that serves a status line, and HtmlFetchTask
 * against tags that Robolectric's metadata retriever shadow supplies. Each task is started with
 * execute and hands one TrackInfo2, or null on failure, to a listener that appends it to results;
 * the run helper waits for that result and removes it.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private final List<TrackInfo2> results = new ArrayList<>();
    private final InfoLoadTask.Listener listener = results::add;

    /** Runs the task and waits for the one result it hands over on the main thread. */
    private TrackInfo2 run(InfoLoadTask<String> task, String url) throws InterruptedException {
        task.execute(url);
        // Polls up to 1000 times with 10 ms sleeps, about 10 seconds, idling the main looper each
        // time so a result posted there is delivered. A null result is appended too, so it ends
        // the wait and run returns null.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void statusLineIsReadInOrderAndABrokenOrMissingPageGivesNull() throws Exception {
        final String[] page = new String[1];
        final String[] agent = new String[1];
        // Port 0 lets the system choose a free loopback port, which is read back below to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /7.html answers, yet the task is handed the /stream URL, so the checks pass only if
        // it requests the status page on the same host and port.
        server.createContext("/7.html", exchange -> {
            agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String stream = "http://localhost:" + server.getAddress().getPort() + "/stream";
        try {
            // Fields map in order to current, status, peak, max, unique listeners and bitrate;
            // everything after the sixth comma is the song, so its own commas survive in the
            // title.
            page[0] = "<html><body>5,1,9,32,7,128,Artist, Song, Live</body></html>";
            TrackInfo2 info = run(new CacheStatusTask(listener), stream);
            assertTrue(agent[0].startsWith("Mozilla"));
            assertEquals(5, info.currentListeners);
            assertEquals(1, info.status);
            assertEquals(9, info.peakListeners);
            assertEquals(32, info.maxListeners);
            assertEquals(7, info.uniqueListeners);
            assertEquals(128, info.bitrate);
            assertEquals("Artist, Song, Live", info.getSongTitle());

            // Four fields are too few, and five below is not a number; either case should give
            // null.
            page[0] = "<html><body>5,1,9,32</body></html>";
            assertNull(run(new CacheStatusTask(listener), stream));
            page[0] = "<html><body>five,1,9,32,7,128,Song</body></html>";
            assertNull(run(new CacheStatusTask(listener), stream));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the connection fails and the task should still deliver null.
        assertNull(run(new CacheStatusTask(listener), stream));
    }

    @Test
    public void remoteFileGivesItsTagsOrNullWhenItCantBeRead() throws Exception {
        String url = "http://localhost/tune.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tune");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        String broken = "http://localhost/broken.mp3";
        // Keyed by data source, so setting this URL on the retriever throws
        // IllegalArgumentException and the task should report null.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());

        TrackInfo2 info = run(new HtmlFetchTask(listener), url);

        assertEquals("Tune", info.getSongTitle());
        assertEquals("Band", info.artist);
        assertEquals("Record", info.album);
        assertEquals("1999", info.year);
        assertNull(run(new HtmlFetchTask(listener), broken));
    }
}
