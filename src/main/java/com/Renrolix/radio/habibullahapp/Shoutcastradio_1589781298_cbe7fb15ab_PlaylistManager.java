/*
 * Background service that loads a playlist from a file, expands the current playlist from four
 * string-array resources and saves playlists, reporting outcomes through local broadcasts.
 * Requests arrive as intents whose actions are built from getActionPrefix() and whose extras use
 * EXTRA_PREFIX. LOAD, EXPAND and SAVE run one at a time on the IntentService worker thread, while
 * CANCEL is caught in onStartCommand on the main thread. Progress is recorded as a PlaylistStatus
 * in both the status field and shared preferences, so readStatus and the is... helpers can query
 * it from any ContextWrapper. A static field holds the loaded or expanded playlist, which later
 * EXPAND and SAVE requests read.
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
 * This is an {@link IntentService} subclass for handling different actions of playlists.
 * <p>
 * Use the {@link #createLoadIntent} helper method to build a load request.
 */
public class Shoutcastradio_1589781298_cbe7fb15ab_PlaylistManager extends IntentService {
    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.Renrolix.radio.exampleapp.PlaylistManager.extra.";

    /**
     * Shared by all actions and broadcasts, so receivers match on this prefix plus a suffix, e.g.
     * prefix + "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
        return "com.Renrolix.radio.exampleapp.Shoutcastradio_1589781298_cbe7fb15ab.PlaylistManager.";
    }

    /**
     * Set in onCreate; every broadcast method sends through it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives service instances. It is set by successful load and expand broadcasts
     * and by setCurrentPlaylist, and read as the source for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1589781298_cbe7fb15ab_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1589781298_cbe7fb15ab_PlaylistManager");
    }

    /**
     * Creates an intent that asks this service to load the playlist stored in the given file.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(context, Shoutcastradio_1589781298_cbe7fb15ab_PlaylistManager.class).setAction(
                getActionPrefix() + "action.LOAD");
        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        // A max age of 0 means the saved playlist is never treated as stale
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * These volatile fields are shared between the worker thread running onHandleIntent and the
     * main thread running onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL start command and not cleared in this class, so it stays true for the
     * rest of this service instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the data is
     * fresh enough. Otherwise it returns null, with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING, or left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Age is measured from when loading started, not when it finished.
                long start = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Check if playlist has expired and needs to be refreshed
                    long age = start - loader.timestamp;

                    // With maxAgeMillis 86400000 and a timestamp 90000000 ms before start, the age
                    // exceeds the limit, giving STALE. A negative age, from a timestamp later than
                    // start, is also stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Loading succeeded - use the loaded playlist
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is notified before onHandleIntent sends the loaded
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, returning UNKNOWN when none is stored. valueOf
     * throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.Renrolix.radio.exampleapp.Shoutcastradio_1589781298_cbe7fb15ab.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }

        return result;
    }

    /**
     * Each helper reads the persisted status once, so the answer can change as soon as the worker
     * thread moves on.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    /**
     * Success sets SAVED and broadcasts the filename. A null playlist, a null or empty filename,
     * or an IOException from save ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean isSaved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    isSaved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!isSaved) {
            // The playlist could not be saved
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first because the broadcast methods read it right after this call.
     * commit() writes synchronously, so readStatus sees the new value at once.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        persistStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same preferences file name as readStatus, so the two must change together.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.Renrolix.radio.exampleapp.Shoutcastradio_1589781298_cbe7fb15ab.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers must set the failing status before calling.
     * Filename and playlist ID extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left running; only a pending or running load is asked to stop by
     * setting its state to CANCELLING.
     */
    @Override
    public void onDestroy() {
        // Try to cancel loading or expanding
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // Cancel the loader or writer
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLING;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // Cancel the expander
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order.
        if (intent != null) {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // Without the extra, the maximum age defaults to 86400000 ms, which is 24 hours.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                    // even if a playlist came back. An expander left over from an earlier EXPAND
                    // also counts here.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The playlist could not be loaded
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static playlist set by an earlier load or by
                // setCurrentPlaylist; with none, it fails at once.
                Playlist originalPlaylist = currentPlaylist;
                Playlist expanded = null;

                if (originalPlaylist == null) {
                    // No playlist was provided to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = originalPlaylist.id;

                    // All four resource IDs must be supplied. 0 is not a valid resource ID, so
                    // getStringArray throws Resources.NotFoundException for a missing extra.
                    final int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    // A null filename passes the empty check. With SAVE_AFTER_EXPANDING true and
                    // no FILENAME, the save still runs and savePlaylist reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

                    // Captured once, so the outcome checks below see the same value as the branch
                    // taken here.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                    } else {
                        // Expand the playlist
                        if (originalPlaylist != null) {
                            Resources res = getResources();

                            if (res != null) {
                                expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);

                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    expander.description = originalPlaylist.description;
                                    expander.category = originalPlaylist.category;
                                    expander.author = originalPlaylist.author;
                                    expander.imageUrl = originalPlaylist.imageUrl;
                                    // The new playlist copies the original's id, name,
                                    // description, category, author and image URL, and builds its
                                    // tracks from the four arrays.
                                    expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    if (cancelledBeforeExpanding) {
                        // The cancellation has already been reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is given the original playlist; the expanded one becomes
                        // current when the broadcast below is sent.
                        AudioService.onPlaylistExpanded(originalPlaylist);
                        broadcastPlaylistExpanded(expanded);
                        // Receivers get PLAYLIST_EXPANDED before any PLAYLIST_SAVED for the same
                        // request.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // savePlaylist sets SAVING again when its inputs are valid. With no current
                // playlist or no filename, it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // This command will be handled in onStartCommand()
            }
        }
    }

    /**
     * Replaces the static current playlist before broadcasting, so receivers calling
     * getCurrentPlaylist get the expanded one.
     */
    private void broadcastPlaylistExpanded(Playlist expanded) {
        if (expanded != null) {
            Intent intent = new Intent();
            intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expanded;
            intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expanded.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start request, before super queues the intent for
        // onHandleIntent. A null intent yields a null action.
        final String action = intent != null ? intent.getAction() : null;

        // CANCEL is handled here, not in the queue, where it would wait until the running job
        // ended.
        if ((getActionPrefix() + "action.CANCEL").equals(action)) {
            // Cancel status when the cancel command is called
            cancelled = true;

            // Try to cancel loading or expanding
            if (loader != null) {
                // Cancel the loader or writer
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLING;
            }

            if (expander != null) {
                // Cancel the expander
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The STATUS extra tells receivers why loading failed, e.g. STALE, NOT_FOUND or ERROR_LOADING
     * as set by loadPlaylist.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sets the static current playlist before sending, as broadcastPlaylistExpanded does.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
            intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
