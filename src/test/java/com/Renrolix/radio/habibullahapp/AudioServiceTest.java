/*
 * Drives AudioService under Robolectric the way the screens do: the service is bound with START
 * and reached through its binder, commands go through startCommand, and results are read from the
 * collected local broadcasts and the service's getters. ShadowMediaPlayer plays each uri from the
 * media info registered for it. Preparing and reaching the end of a track happen only when idle()
 * moves the paused main looper's clock forward. The last test runs the station's playlist manager
 * service by hand to load a saved playlist that a PLAY command asks for.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.Renrolix.radio.habibullahapp.AudioService.PlayerState;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService as the screens drive it: bound with START, controlled by startService, read back through the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.Renrolix.radio.habibullahapp.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    // Never connected to: ShadowMediaPlayer plays them from the media info set up below.
    private final String station1 = "http://localhost:8001/;stream.mp3";
    private final String station2 = "http://localhost:8002/;stream.mp3";
    private ServiceController<AudioService> controller;
    private AudioService service;

    @Before
    public void setUp() {
        // MediaInfo takes a duration and a preparation delay in milliseconds: each station lasts
        // an hour and takes 500 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station1), new ShadowMediaPlayer.MediaInfo(3600000, 500));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station2), new ShadowMediaPlayer.MediaInfo(3600000, 500));

        IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        filter.addAction(P + "broadcast.POSITION_CHANGED");
        filter.addAction(P + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(P + "broadcast.TRACK_CHANGED");
        filter.addAction(P + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        // The START intent carries player type 3, the same value send() puts in every play
        // request.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 3);
        controller = Robolectric.buildService(AudioService.class, bind).create();
        // The test keeps the service instance held by the binder's serviceRef and calls all later
        // methods on it.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).serviceRef.get();
    }

    @After
    public void tearDown() {
        // Destroying the service at the end releases its player and foreground state before the
        // next test.
        controller.destroy();
    }

    @Test
    public void playsAStationAndFollowsPauseNextPreviousAndStop() {
        service.setPlaylist(playlist("radio", station1, "Station one", station2, "Station two"));
        // playerType is set directly as well, so it does not depend on the bind extra.
        service.playerType = 3;
        send(service.getPlayAction(), 0);

        // Straight after the play command only Preparing has been broadcast, because the 500 ms
        // preparation delay has not passed on the paused clock.
        assertEquals(Arrays.asList(PlayerState.Preparing), states());
        assertEquals("Station one", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Moving the clock 1500 ms passes the 500 ms preparation and about one second of playback,
        // which the position check below relies on.
        idle(1500);
        assertEquals(Arrays.asList(PlayerState.Preparing, PlayerState.Playing), states());
        assertTrue(service.isPlaying() && service.isStreaming() && service.hasCurrentTrack());
        assertTrue(last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", -1) >= 1000);

        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 0);
        assertEquals(PlayerState.Playing, service.getState());

        // Clearing here means states() afterwards sees only the broadcasts caused by next.
        broadcasts.clear();
        send(service.getNextAction(), -1);
        assertNotNull(last("TRACK_CHANGED"));
        assertEquals("Station two", service.getNowPlayingText());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        // 600 ms is just over the 500 ms preparation delay, enough for Station two to reach
        // Playing.
        idle(600);
        assertEquals(Arrays.asList(PlayerState.Preparing, PlayerState.Playing), states());
        send(service.getPreviousAction(), -1);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals("Station one", service.getNowPlayingText());

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        assertEquals(PlayerState.Stopped, service.getPlaylist().playerState);
        assertFalse(service.hasCurrentTrack());
        // A stopped service reports position -1 and drops its foreground notification.
        assertEquals(-1, service.getPosition());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void anUnreachableStreamGivesTheErrorBroadcast() {
        String gone = "http://localhost:8099/;stream.mp3";
        // addException makes setting this data source throw, so playback fails before it starts
        // preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("Connection refused"));
        service.setPlaylist(playlist("radio", gone, "Lost station"));
        send(service.getPlayAction(), 0);

        // The error text is the unable_to_play_track string filled in with the track title.
        assertEquals(app.getString(R.string.unable_to_play_track, "Lost station"),
                last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(service.isStopped());
        assertFalse(service.hasCurrentTrack());
        // After the failure the service is expected to stop itself as well as its player.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFinishedTrackMovesOnByTheRepeatRuleAndTheLastOneStops() {
        // These files last 1000 ms with no preparation delay, so idle(1500) is enough for a track
        // to finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/a.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/b.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Playlist list = playlist("files", "file:///sdcard/a.wav", "A", "file:///sdcard/b.wav", "B");
        service.setPlaylist(list);
        // With ONE_TRACK, track B at index 1 ends and plays again, so the index stays 1 and
        // playback goes on.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        idle(1500);
        assertEquals(1, list.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());

        // With OFF, the end of the last track stops the service, since no track follows index 1.
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        idle(1500);
        assertTrue(service.isStopped());

        // With ALL_TRACKS, the end of index 1 wraps around to index 0.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 1);
        idle(1500);
        assertEquals(0, list.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aPlayForAListItDoesNotHoldHasTheStationsManagerLoadItAndPlaysIt() throws IOException {
        // What the screen's download-then-play leaves: the saved list, and a PLAY that reloads it.
        String file = "Shoutcastradio_1589781296_76c622f424_playlist.json";
        new Playlist.PlaylistLoader(playlist("radio", station1, "Station one", station2, "Station two")).save(app, file);
        // The service holds no playlist with id "radio", so this PLAY carries a PendingIntent that
        // asks the manager to load the saved file; the TITLE extra is what becomes the now-playing
        // text.
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.PLAYER_TYPE", 3)
                .putExtra(P + "extra.PLAYLIST_ID", "radio")
                .putExtra(P + "extra.TITLE", "Downloaded")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                        Shoutcastradio_1589781296_76c622f424_PlaylistManager.createLoadIntent(app, file), 0));
        controller.withIntent(play).startCommand(0, 1);
        // After the manager has loaded the list, the service is expected to start track 1 of it
        // and to be in Preparing, before any idle time.
        runManager();

        assertEquals("radio", service.getPlaylist().id);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Downloaded", service.getNowPlayingText());
        assertEquals(PlayerState.Preparing, service.getState());

        // A screen that hands over its own list calls the waiting play off.
        send(service.getStopAction(), -1);
        Playlist screens = playlist("other", station2, "Station two");
        service.setPlaylist(screens);
        controller.withIntent(play).startCommand(0, 2);
        // Turning autoplay off before the manager runs cancels the waiting play, and the screen's
        // own list stays in place.
        service.setAutoPlay(false);
        runManager();
        assertEquals(screens, service.getPlaylist());
        assertTrue(service.isStopped());

        // A stopped service drops a list its manager has just expanded, so the next screen hands over the new one.
        AudioService.onPlaylistExpanded(screens);
        // idle(0) runs work posted to the main thread without moving the clock forward.
        idle(0);
        assertNull(service.getPlaylist());
    }

    /** Runs the intent the service started through the station's manager, as its worker does. */
    private void runManager() {
        // Sending the PendingIntent shows up in Robolectric as a recorded service start, and this
        // takes it from that record.
        Intent load = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on the test thread, so the load finishes before
        // runManager returns.
        Robolectric.buildService(Shoutcastradio_1589781296_76c622f424_PlaylistManager.class, load).create().get()
                .onHandleIntent(load);
        idle(0);
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index sends a bare command, such as pause, next or stop, with no track or
        // player type extras.
        if (index >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", index).putExtra(P + "extra.PLAYER_TYPE", 3);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every message that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The states of the STATE_CHANGED broadcasts so far, as the screens' receivers read them. */
    private List<PlayerState> states() {
        List<PlayerState> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(P + "broadcast.STATE_CHANGED")) {
                // The STATE extra holds the enum constant's name, which valueOf turns back into a
                // PlayerState.
                states.add(PlayerState.valueOf(intent.getStringExtra(P + "extra.STATE")));
            }
        }
        return states;
    }

    /**
     * This returns the most recent broadcast with that action name, or null when there was none.
     */
    private Intent last(String name) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(P + "broadcast." + name)) {
                found = intent;
            }
        }
        return found;
    }

    /** A list of live streams (uri, title pairs), as a station's expander builds it. */
    private static Playlist playlist(String id, String... uriTitles) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, id);
        for (int i = 0; i < uriTitles.length; i += 2) {
            // Each pair adds a one-track expansion with an empty third value; the uri prefix picks
            // the type, "stream" for http uris and "file" otherwise.
            expander.expand(new String[] {uriTitles[i]}, new String[] {uriTitles[i + 1]}, new String[] {""},
                    new String[] {uriTitles[i].startsWith("http") ? "stream" : "file"});
        }
        return expander.build();
    }
}
