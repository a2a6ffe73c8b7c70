/*
 * Exercises one station's PlaylistManager by handing it intents built from the action and extra
 * strings the screens use, and records the local broadcasts it sends. The @Before receiver appends
 * every result broadcast to received in arrival order, so the tests index it by position. handle()
 * builds a new service, calls onHandleIntent on the test thread and idles the main looper so that
 * broadcasts and status land before the asserts. An expand request seeds the manager's static
 * current playlist and saves it to FILE. Load requests then read that file back, subject to a
 * maximum age.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Station 1's PlaylistManager, driven by the intents its screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Class-name prefix shared by this station's manager class, its array resources and its
     * playlist file name.
     */
    private static final String S = "Shoutcastradio_1589781296_76c622f424";
    private static final String P = "com.Renrolix.radio.habibullahapp.";
    /**
     * Actions and broadcasts are namespaced by both the package and the station class, while
     * extras use only the package prefix, so one set of extra keys serves every station.
     */
    private static final String ACTION = P + S + ".PlaylistManager.action.";
    private static final String BROADCAST = P + S + ".PlaylistManager.broadcast.";
    private static final String EXTRA = P + "PlaylistManager.extra.";
    /**
     * Name of the file the expand request saves and the load requests read, inside getFilesDir().
     */
    private static final String FILE = S + "_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance per test, so this list starts empty in each test.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        // Only these five broadcast actions are captured, so received.size() counts just these and
        // not any other broadcast the manager sends.
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"})
            filter.addAction(BROADCAST + b);
        // IntentFilter matching requires the filter to hold every category of the intent, so
        // DEFAULT is added to accept broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** Runs one intent through a new manager, as the IntentService's worker does. */
    private void handle(Intent intent) {
        // create() runs onCreate so the service has its context; onHandleIntent is then called
        // directly, so the work has finished when it returns.
        Robolectric.buildService(Shoutcastradio_1589781296_76c622f424_PlaylistManager.class, intent).create().get()
                .onHandleIntent(intent);
        // LocalBroadcastManager delivers through a main-looper handler, so received stays empty
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void expand() {
        handle(expandIntent());
    }

    private Intent expandIntent() {
        // The screen hands the manager an empty list, then asks for it to be expanded and saved.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        // This path becomes the playlist id, which expandsTheStationArrays... reads back as the
        // PLAYLIST_ID extra.
        expander.path = S + "/radio_playlist_5";
        // The manager expands the static current playlist, so it must be installed before the
        // request is handled.
        Shoutcastradio_1589781296_76c622f424_PlaylistManager.setCurrentPlaylist(expander.build());
        Intent intent = new Intent(ACTION + "EXPAND", null, app, Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);
        // The four array resources supply the per-track files, titles, descriptions and types,
        // passed by resource id.
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Shoutcastradio_1589781296_76c622f424_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Shoutcastradio_1589781296_76c622f424_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781296_76c622f424_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781296_76c622f424_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // Saving after expanding produces the second broadcast, PLAYLIST_SAVED, and writes FILE.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private Intent load(long maxAge) {
        Intent intent = new Intent(ACTION + "LOAD", null, app, Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // The saved file's timestamp is compared against this limit in milliseconds; a file older
        // than the limit comes back STALE, and 0 lets an hour-old file load.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    private PlaylistStatus status() {
        return Shoutcastradio_1589781296_76c622f424_PlaylistManager.getStatus(app);
    }

    @Test
    public void expandsTheStationArraysSavesThemAndLoadsThemBack() throws Exception {
        assertTrue(Playlist.isExpandable(app, R.array.Shoutcastradio_1589781296_76c622f424_track_types,
                R.array.Shoutcastradio_1589781296_76c622f424_track_files));
        expand();
        // Expansion reports EXPANDED before SAVED, so indexes 0 and 1 depend on that order.
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", received.get(0).getAction());
        assertEquals(S + "/radio_playlist_5", received.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(BROADCAST + "PLAYLIST_SAVED", received.get(1).getAction());
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(new File(app.getFilesDir(), FILE).exists());
        Playlist expanded = Shoutcastradio_1589781296_76c622f424_PlaylistManager.getCurrentPlaylist();

        // Clearing the static playlist means the playlist read after the load can only have come
        // from the file.
        Shoutcastradio_1589781296_76c622f424_PlaylistManager.setCurrentPlaylist(null);
        // 86400000 ms is 24 hours, so the file written a moment ago counts as FRESH.
        handle(load(86400000L));
        assertEquals(BROADCAST + "PLAYLIST_LOADED", received.get(2).getAction());
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = Shoutcastradio_1589781296_76c622f424_PlaylistManager.getCurrentPlaylist();
        // matches compares the items and isSameAs the identity; PlaylistTest shows that removing
        // an item breaks matches but not isSameAs, so both are checked.
        assertTrue(loaded.matches(expanded) && loaded.isSameAs(expanded));
        AudioItem item = loaded.getItem(0);
        // The station's arrays hold one live entry, so the round trip must keep exactly one item.
        assertEquals(1, loaded.size());
        assertEquals("http://localhost:8001/", item.uri);
        assertEquals("Station 1 live", item.title);
        assertTrue(item.type.isLiveStream());
        assertEquals(0, loaded.indexOfUri("http://localhost:8001/"));

        // The screens keep the item in their saved state.
        Parcel parcel = Parcel.obtain();
        // The parcel position is reset to 0 after writing so that CREATOR reads from the start,
        // field by field in the order writeToParcel wrote them.
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(AudioItem.areSame(item, AudioItem.CREATOR.createFromParcel(parcel)));
    }

    @Test
    public void aFileOlderThanTheMaxAgeOrAMissingFileIsNotLoaded() throws Exception {
        expand();
        File file = new File(app.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Moving the timestamp one hour (3600000 ms) into the past makes the one-minute (60000 ms)
        // limit below reject the file as STALE.
        json.put("timestamp", System.currentTimeMillis() - 3600000L);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        handle(load(60000L));
        // The last element is read because expand already added its own broadcasts ahead of this
        // one.
        Intent notLoaded = received.get(received.size() - 1);
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
        assertEquals("STALE", notLoaded.getStringExtra(EXTRA + "STATUS"));
        // A max age of 0 loads the same hour-old file, so 0 turns the age check off.
        handle(load(0L));
        assertEquals(BROADCAST + "PLAYLIST_LOADED", received.get(received.size() - 1).getAction());

        // After the file is deleted, the next load reports NOT_FOUND both as the broadcast STATUS
        // extra and as the manager's stored status.
        assertTrue(file.delete());
        handle(load(0L));
        assertEquals("NOT_FOUND", received.get(received.size() - 1).getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
    }

    @Test
    public void cancelStopsTheLoaderAndTheExpander() throws Exception {
        Intent cancel = new Intent(ACTION + "CANCEL", null, app, Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);
        // One manager instance receives the cancel and the later intents, as a running
        // IntentService would.
        Shoutcastradio_1589781296_76c622f424_PlaylistManager manager =
                Robolectric.buildService(Shoutcastradio_1589781296_76c622f424_PlaylistManager.class).create().get();
        // CANCEL goes through onStartCommand, which IntentService runs as soon as an intent
        // arrives, ahead of any intent still waiting for onHandleIntent.
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(load(0L));
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled LOAD sets CANCELLED_LOADING, and its ERROR is the first captured
        // broadcast.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
        assertEquals(BROADCAST + "ERROR", received.get(0).getAction());
        // An EXPAND queued behind the cancel is reported cancelled once, and nothing else.
        manager.onHandleIntent(expandIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals(2, received.size());

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        // Putting the loader into CANCELLED before load, even for a file that does not exist,
        // leaves it cancelled and makes createPlaylist return null instead of a playlist.
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        loader.load(app, "no_such_file.json");
        assertTrue(loader.isCancelled());
        assertNull(loader.createPlaylist(app));

        // The id-and-name constructor needs no Context; PlaylistTest expands arrays in memory the
        // same way.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name");
        expander.cancel();
        String[] one = {"a"};
        // Four one-element arrays would give one item, so a size of 0 shows that the cancelled
        // expander skipped them while build still returned a playlist.
        assertEquals(0, expander.expand(one, one, one, one).build().size());
        assertTrue(expander.isCancelled());
        assertFalse(expander.isRunning());
    }

    @Test
    public void everyManagerIsDeclaredSoThatAndroidCanStartIt() throws Exception {
        int managers = 0;
        // GET_SERVICES fills PackageInfo.services from the manifest, so a manager class missing
        // from the manifest is not counted.
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (service.name.endsWith("_PlaylistManager")) {
                managers++;
            }
        }
        // The count must equal 35 exactly, so a manager added to or removed from the manifest
        // needs this number changed.
        assertEquals(35, managers);
    }
}
