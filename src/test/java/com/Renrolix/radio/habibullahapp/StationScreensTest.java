/*
 * Runs the station activities end to end under Robolectric, opened from Activity_000 or by class
 * name. AudioService and AudioCacheService are created in the test and bound through the shadow
 * application, and runStartedServices replays each service a screen starts. Setup maps bindService
 * for the START and PLAY audio actions and for the cache to the real service binders. It also
 * gives the stream URI a one-hour duration so the shadow MediaPlayer can prepare it. The tests
 * cover each station's listed and saved stream, playback controls and the notification, releasing
 * bindings on early exit, mode buttons and menu items, and the track info dialog with and without
 * a reachable server.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import shoutcast.ShoutcastServer;

/** The station screens as a user runs them: from the launcher, with the services and the Shoutcast stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationScreensTest {
    private static final String P = "com.Renrolix.radio.habibullahapp.";
    /** Station 16 in the launcher. */
    private static final String SCREEN = "Shoutcastradio_1589795342_21ab0d7358";
    /**
     * Station n's stream uses port 8000 + n formatted as 80%02d, so station 16 is 8016.
     */
    private static final String STREAM = "http://localhost:8016/";

    private final Application app = RuntimeEnvironment.getApplication();
    private ShoutcastServer server;
    private ServiceController<AudioService> audioController;
    private ServiceController<AudioCacheService> cacheController;
    private AudioService audio;

    @Before
    public void bindServices() {
        audioController = Robolectric.buildService(AudioService.class).create();
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        audio = audioController.get();
        AudioCacheService cache = cacheController.get();
        // Bindings are registered per intent, so each audio action the screens bind with needs its
        // own entry; both entries return the same AudioService binder.
        for (String action : new String[] {"START", "PLAY"}) {
            Intent intent = new Intent(P + "audio.action." + action, null, app, AudioService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, AudioService.class), audio.onBind(intent));
        }
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class), cache.onBind(cacheIntent));
        // MediaInfo(3600000, 100) gives the stream a one-hour duration and a 100 ms preparation
        // delay; without it the shadow player has no data for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 100));
    }

    @After
    public void stopServices() {
        if (server != null) {
            // server is null when the port was already taken, so only a server this test started
            // is stopped.
            server.stop();
        }
        audioController.destroy();
        cacheController.destroy();
        // Registering null for audio_cache.dat keeps a cache from this test out of static state in
        // the next one.
        AudioCacheService.registerCache("audio_cache.dat", null);
    }

    @Test
    public void everyStationOpensFromTheLauncherAndListsItsOwnStream() throws Exception {
        Activity_000 launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // Positions 0 to 16 open stations 1 to 17; position 17 is the store row that LauncherTest
        // covers.
        for (int n = 1; n <= 17; n++) {
            list.performItemClick(null, n - 1, n - 1);
            ActivityController<Activity> screen = open(shadowOf(launcher).getNextStartedActivity());
            TrackAdapter adapter = (TrackAdapter) ((RecyclerView) screen.get().findViewById(R.id.recycler)).getAdapter();
            assertEquals(screen.get().getClass().getSimpleName(), 1, adapter.getItemCount());
            assertEquals(String.format("http://localhost:80%02d/", n), adapter.getItem(0).uri);
            assertEquals("Station " + n + " live", adapter.getItem(0).title);
            // Opening a screen is enough for it to save a playlist file named after its class.
            File saved = new File(app.getFilesDir(), screen.get().getClass().getSimpleName() + "_playlist.json");
            assertTrue(saved.exists());
            // The saved list is known by its screen's path, the id the screen and the service compare.
            Playlist savedList = Playlist.fromJson(new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getJSONObject("playlist"));
            // The id must start with the class name plus /radio_playlist_, the same form as the
            // expander path in PlaylistManagerTest.
            assertTrue(saved + " " + savedList.id, String.valueOf(savedList.id).startsWith(screen.get().getClass().getSimpleName() + "/radio_playlist_"));
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void tappingTheTrackPlaysItAndTheControlsWork() throws Exception {
        ActivityController<Activity> screen = open(new Intent().setClassName(app, P + SCREEN));
        ((TrackAdapter.OnTrackClickListener) screen.get()).onTrackClick(0);
        // The tap only starts services; after runStartedServices replays them, the audio service
        // must be Playing.
        runStartedServices();
        assertEquals(AudioService.PlayerState.Playing, audio.getState());
        // The notification opens the station again.
        Intent fromNotification = shadowOf(shadowOf(audio).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(P + SCREEN, fromNotification.getComponent().getClassName());
        assertTrue(fromNotification.getBooleanExtra("fromNotification", false));

        // recreate runs a configuration change; the new activity must rebind and show the
        // still-playing track, a non-zero time and the pause button.
        screen.recreate();
        runStartedServices();
        Activity activity = screen.get();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(AudioService.PlayerState.Playing, audio.getState());
        assertEquals("Station 16 live", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        // The looper time advanced in runStartedServices is what moves the shown time past 0:00.
        assertNotEquals("0:00", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        // Each button only sends the service a command, so runStartedServices must run before the
        // new state shows.
        activity.findViewById(R.id.pause).performClick();
        runStartedServices();
        assertEquals(AudioService.PlayerState.Paused, audio.getState());
        activity.findViewById(R.id.stop).performClick();
        runStartedServices();
        assertEquals(AudioService.PlayerState.Stopped, audio.getState());
    }

    @Test
    public void aScreenLeftBeforeItsServicesConnectReleasesBoth() throws Exception {
        Activity_000 launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int n = 1; n <= 17; n++) {
            list.performItemClick(null, n - 1, n - 1);
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            Class<Activity> screenClass = screenClass(intent);
            // The count before this screen is taken so that the difference isolates this screen's
            // unbinds.
            int unbound = shadowOf(app).getUnboundServiceConnections().size();
            // The looper is not idled between these steps, so the screen is destroyed before any
            // posted connection callback runs; it must still unbind both the audio and the cache
            // connections, hence + 2.
            Robolectric.buildActivity(screenClass, intent).create().start().stop().destroy();
            assertEquals(screenClass.getSimpleName(), unbound + 2, shadowOf(app).getUnboundServiceConnections().size());
            // Services the short-lived screen started are drained so they do not carry into the
            // next station's count.
            runStartedServices();
        }
    }

    @Test
    public void theOptionsMenuAndTheModeButtonsDoTheirJobs() throws Exception {
        Activity_000 launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int n = 1; n <= 17; n++) {
            list.performItemClick(null, n - 1, n - 1);
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            String name = intent.getComponent().getClassName().substring(P.length());
            // The screen saves its list; a saved list of three streams is then what it loads.
            open(intent).pause().stop().destroy();
            Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
            loader.load(app, name + "_playlist.json");
            Playlist saved = loader.createPlaylist(app);
            for (String more : new String[] {"2", "3"}) {
                saved.items.add(new AudioItem(saved.getItem(0).uri + more, "Track " + more, "", AudioItem.TrackType.STREAM));
            }
            for (AudioItem item : saved.items) {
                // Each of the three URIs needs media info, or the shadow player cannot prepare the
                // added tracks.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.uri), new ShadowMediaPlayer.MediaInfo(3600000, 100));
            }
            // A loader wrapping the grown playlist saves it under the screen's file name, so the
            // next open loads three tracks.
            new Playlist.PlaylistLoader(saved).save(app, name + "_playlist.json");
            ActivityController<Activity> screen = open(intent);
            Activity activity = screen.get();
            ((TrackAdapter.OnTrackClickListener) activity).onTrackClick(2);
            runStartedServices();

            // Shuffle toggles on and then off; repeat then cycles through one track, all tracks
            // and off, each step confirmed by its toast.
            press(activity, R.id.indicator_shuffle, R.string.audio_shuffle_is_on);
            assertEquals(name, Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
            press(activity, R.id.indicator_shuffle, R.string.audio_shuffle_is_off);
            assertEquals(name, Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
            press(activity, R.id.indicator_repeat, R.string.repeating_current_song);
            assertEquals(name, Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeatMode);
            press(activity, R.id.indicator_repeat, R.string.repeating_all_songs);
            // Next from the last track wraps to the first under repeat all.
            activity.findViewById(R.id.next).performClick();
            runStartedServices();
            assertEquals(name, 0, audio.getPlaylist().getCurrentIndex());
            press(activity, R.id.indicator_repeat, R.string.repeat_is_off);
            assertEquals(name, Playlist.RepeatMode.OFF, audio.getPlaylist().repeatMode);
            screen.pause().stop().destroy();
        }

        Activity activity = open(new Intent().setClassName(app, P + SCREEN)).get();
        // Nothing is playing right after opening, so goto_current_track shows the no_current_track
        // toast.
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        // Share is offered only when the screen allows it; refresh only for a list its manager expands.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNull(menu.findItem(R.id.share));
        // Refresh gives its menu item an action view while its EXPAND request is pending; running
        // the started manager clears it.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        // peek leaves the intent queued, so runStartedServices still handles it.
        Intent expand = shadowOf(app).peekNextStartedService();
        assertEquals(P + SCREEN + ".PlaylistManager.action.EXPAND", expand.getAction());
        runStartedServices();
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }

    @Test
    public void trackInfoShowsTheStationStatus() throws Exception {
        try {
            // If port 8000 is already bound, BindException leaves server null and the test uses
            // whatever is listening there, without stopping it in @After.
            server = new ShoutcastServer(8000, 17, new File("target/stub-files"));
            server.start();
        } catch (BindException alreadyRunning) {
            server = null;
        }
        ActivityController<Activity> screen = open(new Intent().setClassName(app, P + SCREEN));
        // The status text must contain the formatted bitrate 64, the online status and a maximum
        // of 32 listeners.
        TextView status = trackInfo(screen.get(), View.VISIBLE).findViewById(R.id.shoutcast_text);
        assertTrue(status.getText().toString(), status.getText().toString().contains(
                screen.get().getString(R.string.metadata_bitrate, 64)));
        assertTrue(status.getText().toString().contains(screen.get().getString(R.string.metadata_status_online)));
        assertTrue(status.getText().toString().contains(screen.get().getString(R.string.metadata_max_listeners, 32)));

        // The dialog and its text come back after a rotation.
        screen.recreate();
        // recreate builds a new dialog, so the latest dialog is fetched again and compared with
        // the earlier text.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals(status.getText().toString(), ((TextView) again.findViewById(R.id.shoutcast_text)).getText().toString());
    }

    @Test
    public void trackInfoOfAnUnreachableStationShowsOnlyTheTrack() throws Exception {
        // No server is started in this test, so the status lookup fails and the dialog hides the
        // status text while still showing the track title.
        ActivityController<Activity> screen = open(new Intent().setClassName(app, P + SCREEN));
        Dialog dialog = trackInfo(screen.get(), View.GONE);
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().startsWith("Station 16 live"));
    }

    private static void press(Activity activity, int button, int toast) {
        activity.findViewById(button).performClick();
        // The class name is the assertion message, so a failure inside a loop names the station.
        assertEquals(activity.getClass().getSimpleName(), activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses "Track info" in the track's context menu and waits for the dialog with the status shown or not. */
    private Dialog trackInfo(Activity activity, int statusVisibility) throws Exception {
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
        // Polls up to 50 times at 100 ms, about 5 s, sleeping for real so work off the main thread
        // can finish, then idling so its posted result can update the dialog.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()
                    && dialog.findViewById(R.id.shoutcast_text).getVisibility() == statusVisibility) {
                return dialog;
            }
        }
        // On timeout the latest dialog is returned anyway, and the caller's assertions report the
        // mismatch.
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> screenClass(Intent intent) throws ClassNotFoundException {
        // The component's class name, set by the launcher or by setClassName, is loaded as the
        // activity class to build.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private ActivityController<Activity> open(Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible; the services started along the
        // way are then replayed.
        ActivityController<Activity> screen = Robolectric.buildActivity(screenClass(intent), intent).setup();
        runStartedServices();
        return screen;
    }

    /** Runs the services that the screen started, as Android would: its PlaylistManager and AudioService. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent started;
        // Loops until no started service is left, so services started while another was being
        // handled are run too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Started services other than the managers and AudioService are taken off the queue
            // and ignored.
            String name = started.getComponent().getClassName();
            if (name.endsWith("_PlaylistManager")) {
                // The manager class is known only by name, so it is built and its onHandleIntent,
                // protected in IntentService, is reached by reflection.
                Class<? extends Service> manager = (Class<? extends Service>) Class.forName(name);
                IntentService service = (IntentService) Robolectric.buildService(manager, started).create().get();
                Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, started);
            } else if (name.equals(AudioService.class.getName())) {
                // Start commands go to the one AudioService instance the bindings also return, so
                // the started path and the bound path act on the same state.
                audio.onStartCommand(started, 0, 1);
            }
            // 200 ms of looper time after each service lets its posted work and broadcasts run
            // before the next service is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // A final second of looper time lets delayed work, such as the 100 ms player preparation,
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
