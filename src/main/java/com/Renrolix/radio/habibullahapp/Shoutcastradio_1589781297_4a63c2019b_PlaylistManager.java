/*
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * request changes a status that setStatus writes to private shared preferences, so other
 * components can read it through readStatus and the isLoading, isExpanding and isWorking helpers.
 * A load puts its result in the static lastPlaylist, an expand rebuilds lastPlaylist from
 * string-array resources and may then save it, and a save writes lastPlaylist to a file. Cancel
 * requests are handled in onStartCommand on the main thread by setting a volatile flag and
 * cancelling the current loader or expander, which the worker checks after its long steps.
 * Outcomes go out as local broadcasts carrying the filename, the playlist id or the status name.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a worker thread
 * and reports the outcome through local broadcasts.
 */
public class Shoutcastradio_1589781297_4a63c2019b_PlaylistManager extends IntentService {

    /**
     * The broadcast actions and the request actions below are all built from getPrefix(). The
     * extra keys use fixed strings instead.
     */
    public static final String BROADCAST_SAVED = 
                        Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_LOADED = 
                        Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = 
                        Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_EXPANDED = 
                        Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = 
                        Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "broadcast.ERROR";
    /**
     * These action strings are private, and in this class createLoadIntent is the only method that
     * builds a request, for ACTION_LOAD.
     */
    private static final String ACTION_LOAD =
            Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND =
            Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE =
            Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL =
            Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix() + "action.CANCEL";
    /**
     * The FILENAME and PLAYLIST_ID keys are read from requests and also written into outgoing
     * broadcasts. STATUS carries a PlaylistStatus constant name.
     */
    public static final String EXTRA_FILENAME =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long in milliseconds. Zero or a negative value turns off the age check in
     * loadPlaylist, and onHandleIntent uses 86400000 (24 hours) when the extra is absent.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four keys hold the ids of string arrays read by the expand action. Each must be
     * present, because a missing one defaults to 0 and is passed to getStringArray as is.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * In this class the only key written to this preferences file is STATUS.
     */
    private static final String PREFERENCES_NAME =
            "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager";
    /**
     * Static, so it is shared across service instances and with callers through getLastPlaylist
     * and setLastPlaylist. It is the input of expand and save and the output of load and expand.
     */
    private static Playlist lastPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy cancel these on the main thread while the
     * worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader playlistIo;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status set. The error and not-loaded broadcasts send its name,
     * and onDestroy reads it so that a running save is not cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and not cleared anywhere in this class, so it affects every later
     * request handled by this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate. Every broadcast in this class is sent through it.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1589781297_4a63c2019b_PlaylistManager() {
        super(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an explicit ACTION_LOAD intent with a max age of 0, which makes loadPlaylist accept
     * the file whatever its stored timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns a playlist only when the loader finished without being cancelled or failing and the
     * file's age fits the limit. Otherwise it returns null, and the status says why: STALE,
     * NOT_FOUND or ERROR_LOADING, or still LOADING if the loader was cancelled or failed without
     * throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        playlistIo = new Playlist.PlaylistLoader();

        if(null != playlistIo) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // read against the timestamp the loader reports.
                long timeCreated = System.currentTimeMillis();

                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                playlistIo.load(this, filename);

                if(!playlistIo.isCancelled() && !playlistIo.hasFailed()) {
                    long age = timeCreated - playlistIo.timestamp;

                    // Example: with a limit of 86400000 and a timestamp 3600000 ms before
                    // timeCreated, age is 3600000 and the file is accepted. A timestamp later than
                    // timeCreated gives a negative age and counts as STALE unless the limit is 0
                    // or less.
                    if(0 >= maxAgeMilliSecs || (0 <= age && age <= maxAgeMilliSecs)) {
                        playlist = playlistIo.createPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only on a fresh load, and before onHandleIntent
                        // stores the playlist in lastPlaylist or broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // reads the last status stored in the shared preferences
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet. A stored name that matches no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.PREFERENCES_NAME, Context.MODE_PRIVATE);

        if(null != preferences) {
            String statusName;

            if(preferences.contains("STATUS")) {
                statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Called from the static initializers of the constants above, so it must not depend on
     * instance state.
     */
    public static String getPrefix() {
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.";
    }

    /**
     * Lets callers replace the playlist that the expand and save actions work on.
     */
    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * Sets SAVED and sends BROADCAST_SAVED only when the write returns normally. A null playlist,
     * a null or empty filename, or an IOException each end as ERROR_SAVING, with a BROADCAST_ERROR
     * carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if(null != playlist) {
            if(!(null == filename || "".equals(filename))) {
                setStatus(PlaylistStatus.SAVING);

                // A loader wrapping the playlist replaces playlistIo. The SAVING status set just
                // above is what stops onDestroy from cancelling it.
                playlistIo = new Playlist.PlaylistLoader(playlist);

                if(null == playlistIo) return;

                try {
                    playlistIo.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                } catch (IOException e) { e.printStackTrace(); }
            }
        }

        if(saved) broadcastSaved(filename);
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field first, so a broadcast built right after carries the new status name, then
     * persists it for other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Carries the filename so that receivers can match the save to their request.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // the status is kept in the shared preferences so that it can be read from other components
    private void saveStatus(String key, PlaylistStatus status) {
        // commit() blocks until the value is written, which is acceptable because setStatus is
        // reached from the worker thread here.
        SharedPreferences preferences = getSharedPreferences(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        if(null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();

            if (null != editor) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every error broadcast includes the current status name so receivers can tell which step
     * failed. Filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_STATUS, status.name());

        if(null != filename) intent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME, filename);
        if(null != playlistId) intent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLastPlaylist() { return lastPlaylist; }

    /**
     * Reads the persisted status, so it also reflects work done by another instance of this
     * service.
     */
    static boolean isExpanding(ContextWrapper caller) {
        return readStatus(caller) == PlaylistStatus.EXPANDING;
    }

    /**
     * Also counts EXPANDING as loading.
     */
    static boolean isLoading(ContextWrapper caller) {
        PlaylistStatus status = Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.readStatus(caller);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while saving or expanding. A plain LOADING status returns false here.
     */
    static boolean isWorking(ContextWrapper caller) {
        PlaylistStatus status = Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.readStatus(caller);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before any intent is handled, because every broadcast helper uses
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone during a save so the file write can finish. A pending or
        // running expander is cancelled whatever the status.
        if(PlaylistStatus.SAVING != status) {
            if(null != playlistIo && (playlistIo.isPending() || playlistIo.isRunning()))
                playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(null != expander && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread for one queued intent at a time. Each branch sets its starting
        // status first, so readStatus callers see the work in progress.
        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME);
                // The 86400000 default applies only when the extra is absent. createLoadIntent
                // always sends 0.
                final long maxAgeMillis = intent.getLongExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                                                                86400000L);

                // A null or empty filename ends as ERROR_LOADING without creating a loader.
                if (!(null == filename || "".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // A cancel that arrives during the load turns any result into
                    // CANCELLED_LOADING and leaves lastPlaylist unchanged.
                    if (!cancelled &&
                            !(null != playlistIo && playlistIo.isCancelled()) &&
                            !(null != expander && expander.isCancelled())) {
                        if (null != playlist) {
                            if (null != playlist) {
                                Intent playlistIntent = new Intent();

                                playlistIntent.setAction(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.BROADCAST_LOADED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // lastPlaylist is set before the broadcast is sent, so a receiver
                                // can fetch it with getLastPlaylist and match it by the id in the
                                // intent.
                                lastPlaylist = playlist;

                                playlistIntent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME, filename);
                                playlistIntent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(playlistIntent);
                            }
                        } else {
                            // A null playlist without a cancel means NOT_FOUND, STALE,
                            // ERROR_LOADING, or a loader that failed while the status stayed
                            // LOADING. The status name tells receivers which one.
                            Intent notLoadedIntent = new Intent();

                            notLoadedIntent.setAction(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.BROADCAST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from four parallel string arrays named by resource id,
                // copying id, name, description, image, author and category from lastPlaylist.
                // With no lastPlaylist it ends as ERROR_EXPANDING with neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Playlist oldPlaylist = lastPlaylist;

                if (null != oldPlaylist) {
                    String playlistId = oldPlaylist.id;
                    int filesResId = intent.getIntExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename (extra absent) does not,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ?
                            false :
                            intent.getBooleanExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before the expander is created returns at once with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else {
                        if (null != oldPlaylist) {
                            Resources res = getResources();

                            if (null != res) {
                                expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);

                                if (null != expander) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    expander.description = oldPlaylist.description;
                                    expander.imageUrl = oldPlaylist.imageUrl;
                                    expander.author = oldPlaylist.author;
                                    expander.category = oldPlaylist.category;

                                    // If the expander is cancelled during expand, the check below
                                    // reports CANCELLED_EXPANDING even when a playlist was built,
                                    // and lastPlaylist keeps the old one.
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    if (!(null != expander && expander.isCancelled())) {
                        if (null != playlist) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService receives the old playlist, not the expanded one, and is
                            // notified before lastPlaylist is replaced.
                            AudioService.onPlaylistExpanded(oldPlaylist);

                            if (null != playlist) {
                                Intent expandedIntent = new Intent();

                                expandedIntent.setAction(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.BROADCAST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                lastPlaylist = playlist;

                                expandedIntent.putExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }

                            // Saving runs after the broadcast, so receivers get BROADCAST_EXPANDED
                            // first. The status then moves from EXPANDED to SAVING to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) savePlaylist(playlist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever lastPlaylist currently holds. If it is null, the save ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(lastPlaylist, intent.getStringExtra(Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier intent. The cancel intent is still passed to super
        // and later reaches onHandleIntent, which does nothing with it.
        if(null != intent) {
            String action = intent.getAction();

            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(null != playlistIo)
                    playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if(null != expander)
                    expander.cancel();
                // Stopping the service leads to onDestroy, which repeats the cancellation of the
                // expander and, unless a save is running, of the loader.
                stopSelf();
            }
        }

        // super queues the intent for onHandleIntent on the worker thread and returns
        // IntentService's restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
