/*
 * Runs playlist work one queued intent at a time on a worker thread: loading a saved playlist from
 * a file, expanding the current playlist from string-array resources, and saving it. Each step
 * records a PlaylistStatus in a volatile field and in private SharedPreferences, so other
 * components can poll progress through the static helpers, and reports the outcome by local
 * broadcast. The loaded or expanded playlist is kept in the static currentPlaylist, which the
 * expand and save actions read, so a load or setCurrentPlaylist must come first. A cancel intent
 * is acted on in onStartCommand, while earlier work may still be running.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1589781298_a5677203ee_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file that holds the persisted status; getStatus and
     * saveStatus both open it under this name.
     */
    private static final String PREFS_NAME                       = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager";
    private static final String PREF_STATUS                      = "STATUS";
    private static final String ACTION_PLAYLIST_LOAD             = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND           = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE             = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.SAVE";
    private static final String ACTION_PLAYLIST_CANCEL           = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED        = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED    = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED      = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED         = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR         = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_PLAYLIST_FILES_RES_ID      = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_TITLES_RES_ID     = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PLAYLIST_TYPES_RES_ID      = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING       = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_FILENAME          = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
    /**
     * Maximum age in milliseconds of a saved playlist; a value of zero or less turns off the
     * staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE                    = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID                = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS                     = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";
    /**
     * Default maximum age for a load intent without EXTRA_MAX_AGE: 24 × 60 × 60 × 1000 = 86400000
     * ms.
     */
    private static final int    ONE_DAY_MILLISECS                = 86400000;

    private android.support.v4.content.LocalBroadcastManager    broadcaster;
    /**
     * These fields are written on the worker thread and read from onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader  loader;
    private volatile Playlist.PlaylistExpander   expander;
    private volatile PlaylistStatus          status   = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and never cleared in this instance; load and expand handling check
     * it.
     */
    private volatile boolean                 cancelled;
    /**
     * Static, so it outlives any one service instance; set after a successful load or expand, read
     * by the expand and save actions.
     */
    private static Playlist currentPlaylist;


    /**
     * Appends a dot to PREFS_NAME; the status itself is stored under PREFS_NAME without the dot.
     */
    public static String getPrefsName () {
        return PREFS_NAME + ".";
    }

    /**
     * Returns UNKNOWN when no status has been saved; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus (ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() { return Shoutcastradio_1589781298_a5677203ee_PlaylistManager.currentPlaylist; }
    static void setCurrentPlaylist(Playlist pl) { Shoutcastradio_1589781298_a5677203ee_PlaylistManager.currentPlaylist = pl; }

    static boolean isExpanding (ContextWrapper cw) {
        return Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a load or an expand is under way, going by the persisted status rather than any
     * live service.
     */
    static boolean isLoadingOrExpanding (ContextWrapper cw) {
        PlaylistStatus status = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Uses a max age of 0, so loadPlaylist skips the staleness check and accepts a saved playlist
     * of any age.
     */
    static Intent createLoadIntent (Context context, String filename) {
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, context, Shoutcastradio_1589781298_a5677203ee_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }


    public Shoutcastradio_1589781298_a5677203ee_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Shoutcastradio_1589781298_a5677203ee_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so it must exist before any intent is
        // handled.
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy () {
        // When the status is SAVING, the loader is the one savePlaylist created to write the file,
        // so it is left alone; otherwise a pending or running load is marked cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null
                    && (this.loader.isPending() || this.loader.isRunning())){
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;         }
            }
        // An active expander is cancelled whatever the status.
        if (this.expander != null
                && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * IntentService method
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The action string selects the branch; an unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            Playlist localPlaylist;

            if (Shoutcastradio_1589781298_a5677203ee_PlaylistManager.ACTION_PLAYLIST_LOAD.equals(action)) {
                // The status is persisted before any work, so isLoadingOrExpanding reports the
                // load at once.
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME);
                // Intents without the extra get ONE_DAY_MILLISECS; createLoadIntent always passes
                // 0.
                final long maxAge = intent.getLongExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_MAX_AGE, Shoutcastradio_1589781298_a5677203ee_PlaylistManager.ONE_DAY_MILLISECS);
                localPlaylist   = null;
                // A null or empty filename ends the load with ERROR_LOADING; the error broadcast
                // carries the filename only when it is not null.
                if (filename != null && ! "".equals(filename)) {
                    localPlaylist = this.loadPlaylist(filename, maxAge);
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }

                // Cancellation is checked after loading, so a playlist loaded while a cancel
                // arrived is discarded rather than broadcast; a cancelled expander from an earlier
                // expand in this instance also counts.
                if (this.cancelled
                        || (this.loader != null && this.loader.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }

                // A null result covers stale, not found, I/O error or a loader that reported
                // failure without throwing; the status sent tells which, and in the last case it
                // is still LOADING.
                if (localPlaylist == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME, filename);
                    this.broadcaster.sendBroadcast(broadcastIntent);
                }
                else {
                    if (localPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only on success, so a failed load keeps the
                        // previous playlist.
                        Shoutcastradio_1589781298_a5677203ee_PlaylistManager.currentPlaylist = localPlaylist;
                        broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME, filename);
                        broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_ID, localPlaylist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (Shoutcastradio_1589781298_a5677203ee_PlaylistManager.ACTION_PLAYLIST_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist in currentPlaylist; sourcePlaylist keeps the
                // unexpanded one for AudioService.
                localPlaylist   = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.currentPlaylist;
                final Playlist sourcePlaylist = localPlaylist;
                String playlistID = null;

                if (localPlaylist != null) {
                    playlistID = localPlaylist.id;
                    // Missing resource IDs default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException, so all four extras are needed.
                    final int filesResId = intent.getIntExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME);
                    // Saving after expansion needs the extra set and a non-empty filename; a null
                    // filename passes this test and savePlaylist then ends with ERROR_SAVING.
                    final boolean save = (!("".equals(filename)) && intent.getBooleanExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received earlier stops the expand before any resources are read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, localPlaylist.id);
                        localPlaylist = null;
                        return;
                    }
                    else if (localPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander gets the id and name, then description, image URL,
                            // author and link are copied over so the built playlist keeps them.
                            this.expander = new Playlist.PlaylistExpander(localPlaylist.id, localPlaylist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(typesResId);
                                this.expander.description = localPlaylist.description;
                                this.expander.imageUrl = localPlaylist.imageUrl;
                                this.expander.author = localPlaylist.author;
                                this.expander.link = localPlaylist.link;
                                localPlaylist = this.expander.expand(files, titles, descriptions, types).build();
                            }
                            else {
                                localPlaylist = null;
                            }
                        }
                        else { localPlaylist = null; }
                    }
                    else { localPlaylist = null; }

                    // A cancel that arrived during expand overrides its result; the saved
                    // playlistID is used because localPlaylist may be null by now.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistID);
                        return;
                    }

                    if (localPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the source playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        if (localPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so
                            // receivers calling getCurrentPlaylist see the expanded playlist.
                            Shoutcastradio_1589781298_a5677203ee_PlaylistManager.currentPlaylist = localPlaylist;
                            broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_ID, localPlaylist.id);
                            this.broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs on the same worker thread, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (save) {
                            this.savePlaylist(localPlaylist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistID);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither filename nor ID.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if (Shoutcastradio_1589781298_a5677203ee_PlaylistManager.ACTION_PLAYLIST_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING when it
                // is null or the filename is null or empty.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.currentPlaylist, intent.getStringExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME));
            }
            else if (Shoutcastradio_1589781298_a5677203ee_PlaylistManager.ACTION_PLAYLIST_CANCEL.equals(action)) {}
        }
    }

    /**
     * Handles ACTION_PLAYLIST_CANCEL right away, before queued intents reach onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Shoutcastradio_1589781298_a5677203ee_PlaylistManager.ACTION_PLAYLIST_CANCEL.equals(action)) {
                // The flag is never cleared, so later load and expand intents handled by this
                // instance end as cancelled; save intents do not check it.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;                 }
                if (this.expander != null) { this.expander.cancel(); }
                this.stopSelf(); // stop immediately
            }
        }
        // The intent, cancel included, is still passed on, and onHandleIntent later receives it in
        // queue order.
        return super.onStartCommand(intent, flags, startId);
    }


    // Internal methods

    /***
     * Loads the playlist from the given file; a playlist older than maxAge
     * (when maxAge is positive) is reported as stale and not returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null unless the load finishes without cancellation or failure and the saved
        // timestamp is within maxAge; the status records which case occurred.
        Playlist playlist   = null;
        this.loader         = new Playlist.PlaylistLoader();
        if (this.loader == null) { return playlist; }
        try {
            // The time is taken before loading, so the load's own duration does not count toward
            // the age.
            long time   = System.currentTimeMillis(); // in milliseconds
            this.loader.load(this, filename);
            if (! this.loader.isCancelled() && ! this.loader.hasFailed()) {
                long savedTime  = this.loader.timestamp;
                long age        = time - savedTime;
                // Example: with maxAge 86400000 and a file saved 90000000 ms ago, age exceeds
                // maxAge, giving STALE; a timestamp in the future (age below 0) is also stale;
                // maxAge 0 accepts any age.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    this.setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = this.loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only on the fresh path.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        }
        catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }



    /**
     * Writes the playlist through a PlaylistLoader that wraps it, and reports SAVED or
     * ERROR_SAVING by status and by broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);

        // Replacing the loader field means onDestroy and a cancel now act on this save loader, not
        // on an earlier load loader.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) { return; }
        try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
        }
        catch(IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }


    // Broadcast convenience methods

    private void broadcastError (String filename, String playlistID) {
        Intent broadcastIntent  = new Intent();
        broadcastIntent.setAction(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling, since its name is what tells receivers the kind
        // of error.
        broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_ID, playlistID);
        }
        this.broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved (String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.EXTRA_PLAYLIST_FILENAME, filename);
        this.broadcaster.sendBroadcast(broadcastIntent);
    }


    // Internal convenience methods

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.PREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(Shoutcastradio_1589781298_a5677203ee_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the new status is stored
                // before the next step runs.
                editor.commit();
            }
        }
    }


}
