/*
 * Runs playlist work on the IntentService worker thread, one request at a time. A load request
 * reads a stored playlist file and accepts it only if it is young enough. An expand request
 * rebuilds the current playlist from four string-array resources and can save the result. A save
 * request writes the current playlist to a file. The playlist in use is a static field that other
 * components read and replace through the static accessors, and each step records a PlaylistStatus
 * in a volatile field and in private SharedPreferences. Results go out as local broadcasts
 * carrying the filename, playlist id or status name.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1589788588_7966b776b3_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names are built on this prefix, and getActionPrefix exposes it so other
     * code can match them.
     */
    private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.";
    private static final String ACTION_LOAD    = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND  = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE    = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL  = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX         = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_ERROR          = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED   = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED   = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED    = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Extras use a prefix of their own, separate from the actions, so senders and receivers must
     * use these exact keys.
     */
    private static final String EXTRA_PREFIX             = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME           = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS  = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID       = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID      = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID        = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS             = EXTRA_PREFIX + "STATUS";

    /**
     * The preferences file and key are shared by saveStatus and readStatus, which lets status be
     * read without a running service.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager";
    private static final String STATUS_KEY                 = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it is shared with callers of getCurrentPlaylist and setCurrentPlaylist and
     * outlives a destroyed service while the process lives.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
     * objects while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a cancel request sets this and nothing clears it, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1589788588_7966b776b3_PlaylistManager() {
        super("Shoutcastradio_1589788588_7966b776b3_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * ContextWrapper without a service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here, on the main thread, because IntentService runs queued
            // intents one by one and a cancel would otherwise wait behind the job it means to
            // stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    // The loader is stopped by setting its state directly, while the expander has
                    // a cancel method.
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // stopSelf leads to onDestroy, which cancels anything still pending or running.
                stopSelf();
            }
        }

        // The cancel intent is still queued to onHandleIntent, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while status is SAVING, so a save that is writing through
        // playlistFile is not cancelled on shutdown.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the limit is 86400000 ms, that is 24 hours; createLoadIntent
                // passes 0 instead.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                    // rather than NOT_LOADED.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // A null result carries the status that loadPlaylist left behind, such as
                    // STALE, NOT_FOUND or ERROR_LOADING.
                    if (playlist == null) {
                        Intent bIntent = new Intent();
                        bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bIntent.putExtra(EXTRA_STATUS, status.name());
                        bIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(bIntent);
                    }
                    else {
                        if (playlist != null) {
                            Intent bIntent = new Intent();
                            bIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist get the loaded one.
                            currentPlaylist = playlist;
                            bIntent.putExtra(EXTRA_FILENAME, filename);
                            bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(bIntent);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps the whole expansion on one object even if setCurrentPlaylist
                // replaces the static field meanwhile.
                final Playlist currentPlaylist = Shoutcastradio_1589788588_7966b776b3_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    Playlist expandedPlaylist = null;
                    String playlistId = currentPlaylist.id;
                    // Callers must supply all four array resource ids; each missing extra defaults
                    // to 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save needs the flag set and a filename other than "". A null filename
                    // still passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = ((! "".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that came in before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                // The expander constructor takes only id and title, so the
                                // remaining metadata is copied across by hand.
                                expander.description = currentPlaylist.description;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                expander.author = currentPlaylist.author;
                                expander.copyright = currentPlaylist.copyright;
                                expandedPlaylist = expander
                                                       .expand
                                                           (files
                                                           ,titles
                                                           ,descriptions
                                                           ,trackTypes)
                                                       .build();
                            }
                        }
                    }

                    // A cancel that arrives during expand is checked before the null test, so it
                    // reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the broadcast and before the static
                        // playlist is replaced.
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (expandedPlaylist != null) {
                            Intent bIntent = new Intent();
                            bIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static one before sending, just
                            // as on load.
                            Shoutcastradio_1589788588_7966b776b3_PlaylistManager.currentPlaylist = expandedPlaylist;
                            bIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bIntent);
                        }

                        // The save runs only after the EXPANDED broadcast has gone out, and it
                        // moves status on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The save writes whatever static playlist is current; a null playlist or missing
                // filename ends as ERROR_SAVING with an error broadcast.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled with onStartCommand().
            }
        }
    }

    /**
     * Returns UNKNOWN when the key was never written. Otherwise the stored text must be an exact
     * PlaylistStatus constant name, as setStatus writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
            final String statusString = sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusString);
        }

        return playlistStatus;
    }

    /**
     * Builds an explicit intent aimed at this service with the LOAD action and the filename extra.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, (Uri) null, context, Shoutcastradio_1589788588_7966b776b3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 accepts the playlist file whatever its age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Returns the playlist only when the file was read and is fresh enough, setting status to
     * FRESH. Otherwise it returns null and leaves status as STALE, NOT_FOUND or ERROR_LOADING, or
     * as LOADING if the loader was cancelled or failed.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // add to the file's age.
                long nowMillisecs = System.currentTimeMillis();
                this.playlistFile.load(this, filename);

                // Nothing to return if reading was cancelled or failed.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    return playlist;
                }

                long ageMillisecs = nowMillisecs - playlistFile.timestamp;
                // The test parses as max <= 0 || (age >= 0 && age <= max). For example, with max
                // 86400000 a file written 3600000 ms ago is fresh, one written 90000000 ms ago is
                // stale, and one with a future timestamp (age below 0) is also stale.
                if (maxAgeMillisecs <= 0l || ageMillisecs >= 0l && ageMillisecs <= maxAgeMillisecs) {
                    playlist = playlistFile.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about fresh playlists; a stale one never reaches
                    // it.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException error) {
                error.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // The status is SAVING before this assignment, so onDestroy will not mark this new
            // loader cancelled while it writes.
            if ((playlistFile = new Playlist.PlaylistLoader(playlist)) != null) {
                try {
                    this.playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException error) {
                    error.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field feeds the status extra in broadcasts, and the persisted copy serves readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    private void saveStatus(String statusKey, PlaylistStatus newStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusKey, newStatus.name());
                // commit writes synchronously, so a readStatus call right after setStatus sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * The error broadcast always carries the current status name, and it adds the filename and
     * playlist id only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent bIntent = new Intent();
        bIntent.setAction(BROADCAST_ERROR);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            bIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(bIntent);
    }

    /**
     * Sent only after the write succeeded and status is SAVED.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent bIntent = new Intent();
        bIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bIntent);
    }

}
