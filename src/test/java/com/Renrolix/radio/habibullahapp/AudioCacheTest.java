/*
 * Runs AudioCacheService, FileDownloader and the cache loader and saver together against a
 * ShoutcastServer on a free local port, which serves the temporary folder. Robolectric records
 * calls to startService without running them, so await() builds and starts each recorded service
 * in turn. It also idles the main looper and returns the first collected local broadcast with the
 * wanted action. Every test first calls startCache(), which binds the service, selects the shared
 * index file and waits for its load result. It then empties the broadcast list, so later awaits
 * see only broadcasts produced by the test itself. tearDown destroys every service the test ran
 * and stops the server.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import shoutcast.ShoutcastServer;

/**
 * The audio cache run as Android runs it: AudioCacheService started by intent (and bound, as a screen
 * does, to select its cache file), the services it starts run in turn, FileDownloader fetching from the
 * Shoutcast stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * This prefix goes in front of every action and extra name below, for example P +
     * "extra.FROM_URI".
     */
    private static final String P = "com.Renrolix.radio.habibullahapp.";
    /**
     * This is the shared cache index file that startCache selects. setUp unregisters it so that
     * each test starts like a fresh process.
     */
    private static final String INDEX = "audio_cache.dat";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver fills this list and await() scans it from the start; clearing it is the only
     * way to stop an older matching broadcast from satisfying a later await.
     */
    private final List<Intent> heard = new ArrayList<>();
    /**
     * Every service controller started by a test, whether by startCache, by await or by hand, is
     * kept here so tearDown can destroy it.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent);
        }
    };
    private ShoutcastServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Opening a socket on port 0 lets the system choose a free port; the socket is closed at
        // once so the server can bind that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ShoutcastServer(port, 0, served.getRoot());
        server.start();
        // A new process: no cache map is registered yet.
        AudioCacheService.registerCache(INDEX, null);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ERROR",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.SAVED", "AudioCache.broadcast.LOADED",
                "AudioCache.broadcast.ALREADY_IN_CACHE",
                "AudioCacheLoader.broadcast.FILE_NOT_FOUND", "FileDownloader.broadcast.PROGRESS",
                "FileDownloader.broadcast.ERROR"}) {
            filter.addAction(P + action);
        }
        // An IntentFilter only matches an intent if it has every category the intent carries, so
        // adding the default category lets intents that carry it still reach the receiver.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only local broadcasts arrive here; the autoplay PendingIntent is sent as an ordinary
        // broadcast, so the tests read it from the application's recorded broadcast list instead.
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);
    }

    @After
    public void tearDown() {
        // Services left running would go on hearing the next test's broadcasts.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        // Stopping the server frees the port and the served folder before TemporaryFolder deletes
        // them.
        server.stop();
    }

    private String url(String name) {
        return "http://localhost:" + port + "/files/" + name;
    }

    /** Starts the cache service as a screen does: bound, with the shared cache file selected and loaded. */
    private ServiceController<AudioCacheService> startCache(String loaded) {
        // create().bind() brings the service up the way a screen's bind would, without a start
        // command, so the first started command in each test is the test's own request.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class,
                new Intent(P + "AudioCache.action.START")).create().bind();
        services.add(controller);
        // Selecting the index starts a load, which the service does through another service;
        // await() runs that service, and the result is LOADED when the file exists and
        // FILE_NOT_FOUND when it does not.
        controller.get().selectCache(INDEX);
        await(loaded);
        heard.clear();
        return controller;
    }

    private Intent request(String action, String uri) {
        // A cache request needs only its action and the FROM_URI extra naming the file's remote
        // uri.
        return new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri);
    }

    /**
     * Runs the services started meanwhile, as Android would, and idles the main looper until a broadcast
     * of action arrives (services may answer from their worker threads).
     */
    private Intent await(String action) {
        // The 10 second limit is measured in wall-clock time because replies come from real worker
        // threads and the server, not only from the paused main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Intent started;
            // Each recorded start is replayed by building the named Service class with the same
            // intent and calling startCommand with flags 0 and start id 1, so a service that
            // starts another service has that one run on the next round.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    services.add(Robolectric.buildService(type, started).create().startCommand(0, 1));
                } catch (ClassNotFoundException ex) {
                    throw new AssertionError(ex);
                }
            }
            // Broadcasts that worker threads hand to the main thread are only delivered once the
            // paused main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // Scanning the whole list means the earliest matching broadcast is returned, even one
            // that arrived before this call.
            for (Intent intent : heard) {
                if (intent.getAction().equals(P + action)) {
                    return intent;
                }
            }
            try {
                // The short sleep gives worker threads and the server time to make progress before
                // the next round.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        fail("no " + action + " broadcast; heard " + heard);
        // This is never reached, because fail() throws; it is only there because the method must
        // return a value.
        return null;
    }

    /** Downloads tone.wav (made by the stand-in) through the service; returns its uri. */
    private String download(ServiceController<AudioCacheService> cache, PendingIntent autoplay) {
        String uri = url("tone.wav");
        // AUTOPLAY is true only when a PendingIntent is given, so download(cache, null) asks for
        // no autoplay.
        cache.withIntent(request("DOWNLOAD", uri).putExtra(P + "extra.AUTOPLAY", autoplay != null)
                .putExtra(P + "extra.AUTOPLAY_INTENT", autoplay)).startCommand(0, 2);
        await("AudioCache.broadcast.DOWNLOADED");
        return uri;
    }

    @Test
    public void downloadFetchesTheFileIntoTheCacheReportsProgressAndStartsTheAutoplayIntent() throws Exception {
        ServiceController<AudioCacheService> cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        // The service sends this PendingIntent as an ordinary broadcast, which Robolectric records
        // on the application; the last assertion reads it from there.
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 1, new Intent(P + "test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);

        String uri = download(cache, autoplay);

        File source = new File(served.getRoot(), "tone.wav");
        // The progress broadcast arrived before DOWNLOADED and is still in the list; await returns
        // the earliest one, and the test expects its byte count to equal the whole file length.
        Intent progress = await("FileDownloader.broadcast.PROGRESS");
        assertEquals(source.length(), progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(source.length(), progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        AudioCacheService service = cache.get();
        File cached = new File(service.getItemPath(uri));
        // The cached file is expected directly inside the service's cache directory, not in a
        // subfolder.
        assertEquals(new File(service.getCacheDirectory()), cached.getParentFile());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(cached.toPath()));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(uri).state);
        assertTrue(service.isCached(uri));
        // get(0) works because the autoplay intent is the only ordinary broadcast this test
        // produces.
        assertEquals(P + "test.AUTOPLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void theSavedCacheMapIsLoadedWhenTheServiceStartsAnew() {
        ServiceController<AudioCacheService> cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        String uri = download(cache, null);
        // Waiting for SAVED makes sure the index file is written before the service is destroyed.
        await("AudioCache.broadcast.SAVED");
        String path = cache.get().getItemPath(uri);
        // Removing the controller first keeps tearDown from destroying this service a second time.
        services.remove(cache);
        cache.destroy();
        // Clearing the registered map forces the next service to read the index from disk instead
        // of reusing the map already in memory.
        AudioCacheService.registerCache(INDEX, null);

        // The index file now exists, so startup is expected to report LOADED instead of
        // FILE_NOT_FOUND.
        AudioCacheService again = startCache("AudioCache.broadcast.LOADED").get();

        CacheItem item = again.getItem(uri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        assertEquals(path, again.getItemPath(uri));
        assertTrue(new File(path).exists());
    }

    @Test
    public void aStationCacheFileIsMergedIntoTheSharedOneOnce() throws Exception {
        // This uri is never fetched; it only goes into the old station map as a pinned entry.
        String uri = "http://localhost/old.mp3";
        AudioCacheMap old = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        old.setItemPinned(uri, true);
        // The station file is written with AudioCacheSaver into the app's private files, where the
        // merge reads it by name.
        AudioCacheSaver.write(old, app.openFileOutput("Station_cache.dat", Context.MODE_PRIVATE));
        AudioCacheService cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND").get();

        cache.loadAndMergeCache("Station_cache.dat");

        // The LOADED broadcast carries the name of the merged file, which tells it apart from the
        // load of the shared index.
        assertEquals("Station_cache.dat", await("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(cache.isCached(uri));
        // A second merge of the same file is expected to start no loader service, which shows the
        // merge happens only once.
        cache.loadAndMergeCache("Station_cache.dat");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDownloadEndingAfterAnotherCacheFileWasSelectedIsRecordedInItsOwnFile() throws Exception {
        ServiceController<AudioCacheService> cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 1, new Intent(P + "test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);
        String uri = url("tone.wav");
        cache.withIntent(request("DOWNLOAD", uri).putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", autoplay)).startCommand(0, 2);
        // The FileDownloader start is taken from the recorded list here, before any await, so it
        // cannot run until the cache file has been switched.
        Intent fetch = shadowOf(app).getNextStartedService();
        cache.get().selectCache("other_cache.dat");
        // Switching files saves the shared index, and waiting for SAVED makes sure that save
        // happens before the download ends.
        await("AudioCache.broadcast.SAVED");

        // The held-back download runs only now, after the switch.
        services.add(Robolectric.buildService(FileDownloader.class, fetch).create().startCommand(0, 1));

        assertEquals(uri, await("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        // The map now selected, other_cache.dat, has no entry for the uri.
        assertFalse(cache.get().hasItem(uri));
        // The shared index is read straight from disk to show the finished download was written to
        // it.
        assertTrue(AudioCacheLoader.read(app.openFileInput(INDEX)).isCached(uri));
        assertEquals(P + "test.AUTOPLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aFailedDownloadGivesAnErrorAndCachesNothing() {
        ServiceController<AudioCacheService> cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        String uri = url("missing.mp3");

        cache.withIntent(request("DOWNLOAD", uri)).startCommand(0, 2);

        Intent error = await("AudioCache.broadcast.ERROR");
        // The error broadcast names the failed uri in extra.FILE, while other broadcasts use
        // FROM_URI.
        assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
        assertNotNull(error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        AudioCacheService service = cache.get();
        assertEquals(CacheItem.CacheState.ERROR, service.getItem(uri).state);
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getItemPath(uri)).exists());
    }

    @Test
    public void aRequestForACachedFileLeavesTheForegroundAndALaterFailureIsStillSaved() {
        ServiceController<AudioCacheService> cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        String uri = download(cache, null);
        await("AudioCache.broadcast.SAVED");
        heard.clear();

        // Start ids 3 and 4 follow id 2 used by download(), so each command has its own start id.
        cache.withIntent(request("DOWNLOAD", uri)).startCommand(0, 3);

        assertEquals(uri, await("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
        assertTrue(shadowOf(cache.get()).isForegroundStopped());
        cache.withIntent(request("DOWNLOAD", url("missing.mp3"))).startCommand(0, 4);
        assertNotNull(await("AudioCache.broadcast.ERROR"));
        assertNotNull(await("AudioCache.broadcast.SAVED"));
        assertTrue(shadowOf(cache.get()).isForegroundStopped());
    }

    @Test
    public void aCancelReachingTheDownloadersQueueStartsNoDownload() {
        Intent cancel = new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", url("tone.wav"));
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, cancel).create();
        services.add(downloader);
        // The IntentService's worker is handed each intent after onStartCommand has acted on it.
        downloader.get().onHandleIntent(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        // With the looper idled, an empty list means no broadcast of any action was sent.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        ServiceController<AudioCacheService> cache = startCache("AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        String uri = download(cache, null);
        File cached = new File(cache.get().getItemPath(uri));

        cache.withIntent(request("DELETE", uri)).startCommand(0, 3);

        Intent deleted = await("AudioCache.broadcast.DELETED");
        assertEquals(cached.getAbsolutePath(), deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(cached.exists());
        assertFalse(cache.get().isCached(uri));
        assertEquals(CacheItem.CacheState.READY, cache.get().getItem(uri).state);
    }
}
