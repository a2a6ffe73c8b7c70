/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches by action to
 * loadPlaylist, expandPlaylist or savePlaylist. Each step records a PlaylistStatus both in the
 * volatile field and in shared preferences, so other components can read it through the static
 * getStatus helpers. The loaded or expanded playlist is kept in a static field, so an expand or
 * save request works on whatever the last successful load or expand left there. Cancel requests
 * are handled on the main thread in onStartCommand, which flags the running loader or expander;
 * the worker checks those flags once the operation returns.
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

public class Shoutcastradio_1589781298_a91cd22f89_PlaylistManager extends IntentService {
    private static final String PREFIX = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781298_a91cd22f89.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.Renrolix.radio.sampleapp.PlaylistManager.";

    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * The status is stored as an enum name under PREFS_STATUS in this private preferences file;
     * getStatus reads it back from any ContextWrapper.
     */
    public static final String PREFS_NAME = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781298_a91cd22f89.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance for the life of the process; it is replaced
     * only after a successful load or expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    // PlaylistLoader used to load a playlist
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    // PlaylistExpander used to expand a playlist
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    // Local Broadcast Manager Instance
    private LocalBroadcastManager broadcaster;
    // Tracks playlist manager status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Is job cancelled ?
    private volatile boolean cancelled = false;

    /**
     * A max age of 0 disables the freshness check in loadPlaylist, so the file is accepted however
     * old it is; intents built without this extra fall back to the one-day default in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Create the Intent and add the filename extra
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589781298_a91cd22f89_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);

        return intent;
    }

    /**
     * The simple class name is passed to IntentService, which uses it to name its worker thread.
     */
    public Shoutcastradio_1589781298_a91cd22f89_PlaylistManager() {
        super(Shoutcastradio_1589781298_a91cd22f89_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Save a reference to the broadcast manager
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the load operation if in progress, unless saving
        if (status != PlaylistStatus.SAVING) {
            // While status is SAVING, the playlistLoader field holds the loader created by
            // savePlaylist, so it is left untouched and the save can finish.
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Cancel the expand operation if in progress
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // The expander is cancelled whatever the status, including during a save that follows
            // an expand.
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as soon as the intent arrives, before IntentService queues it. A
     * cancel therefore takes effect while a long load or expand is still running, instead of
     * waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                // Set cancelled to true
                cancelled = true;

                // Cancel the load or expand operation if in progress
                if (playlistLoader != null) {
                    // The flags set here are read by onHandleIntent after loadPlaylist or
                    // expandPlaylist returns.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still queued and reaches onHandleIntent, where its branch does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the single worker thread, so intents are processed in arrival order and never
     * overlap. The playlistLoader and playlistExpander fields are replaced by each job.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist = null;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // Get filename and max age extras
                String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 h) default applies only when the extra is absent;
                // createLoadIntent always sends 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);

                // Verify the filename is valid
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Load the playlist
                playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after the load returns, so a load that finished but was cancelled still
                // reports CANCELLED_LOADING and currentPlaylist is not replaced.
                // AudioService.onPlaylistLoaded may already have run inside loadPlaylist at this
                // point.
                if (cancelled ||
                        (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Check that the playlist was loaded
                if (playlist != null) {
                    // Make a playlist loaded broadcast
                    if (playlist != null) {
                        Intent completedIntent = new Intent();
                        completedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        completedIntent.putExtra(EXTRA_FILENAME, filename);
                        completedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        broadcaster
                                .sendBroadcast(completedIntent);
                    }
                } else {
                    // Carries the status name so receivers can tell the cases apart. For example,
                    // a file two days old loaded with the one-day default sends STATUS "STALE",
                    // and a missing file sends "NOT_FOUND".
                    Intent completedIntent = new Intent();
                    completedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    completedIntent.putExtra(EXTRA_STATUS, status.name());
                    completedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(completedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist
                Playlist currentPlaylist = Shoutcastradio_1589781298_a91cd22f89_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = currentPlaylist.id;

                // Get the extras
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent
                        .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent
                        .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent
                        .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // A null filename passes this test, because "".equals(null) is false. savePlaylist
                // then rejects it and reports ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }

                // Expand the playlist
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    playlist = expandPlaylist(currentPlaylist, filesResId, titlesResId,
                            descriptionsResId, trackTypesResId);
                }
                // After the expand, only the expander's own cancel flag is consulted.
                if ((playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }
                if (playlist != null) {
                    // AudioService.onPlaylistExpanded below receives the snapshot taken before
                    // expansion, not the new playlist.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Perform any miscellaneous expand actions
                    AudioService.onPlaylistExpanded(currentPlaylist);

                    // Make a playlist expanded broadcast
                    if (playlist != null) {
                        Intent completedIntent = new Intent();
                        completedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Through the instance reference this assigns the static field, not the
                        // shadowing local, so later expand and save requests see the expanded
                        // playlist.
                        this.currentPlaylist = playlist;
                        completedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(completedIntent);
                    }

                    // Save the playlist after expanding, if required
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static currentPlaylist holds; if no load or expand has
                // succeeded yet, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Get filename extra
                String filename = intent
                        .getStringExtra(EXTRA_FILENAME);

                // Save the current playlist
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }

    }

    // Loads the playlist from the specified filename
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns a playlist only when the loader finished without being cancelled or failing and
        // the file passes the age check; in every other case it returns null.
        Playlist playlist = null;

        // Initialize a new PlaylistLoader
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return null;
        }

        try {
            // Get the current date and time
            final long currentTimeMillisecs = System.currentTimeMillis();

            // Open the file
            playlistLoader.load(this, filename);

            // If the loader ends cancelled or failed without throwing, no status is set here and
            // the status stays LOADING.
            if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                // Get the last modified date and time
                long lastModifiedMillisecs = playlistLoader.timestamp;

                // Check the max age
                long timeElapsed = currentTimeMillisecs - lastModifiedMillisecs;
                // && binds tighter than ||, so a max age of 0 or less accepts any age. Example:
                // max age 86400000 and a timestamp two hours old give an elapsed time of 7200000,
                // which is accepted as FRESH. A timestamp in the future gives a negative elapsed
                // time and is marked STALE.
                if (maxAgeMillisecs <= 0 || timeElapsed >= 0
                        && timeElapsed <= maxAgeMillisecs) {

                    // Load the playlist
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // Perform any miscellaneous load actions
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    // A stale file is not turned into a playlist, so the caller gets null and
                    // sends NOT_LOADED.
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException nfe) {
            // This catch must stay before the IOException catch, because FileNotFoundException is
            // a subclass of IOException.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            // Set an error status
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    // Expands an existing playlist using the supplied data resources
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId,
                                    int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;

        // Check parameter(s)
        if (playlist == null) {
            return null;
        }

        // Get the resources
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }

        // Initialize a new PlaylistExpander
        playlistExpander = new Playlist.PlaylistExpander(
                playlist.id, playlist.title);
        if (playlistExpander == null) {
            return null;
        }

        // Expand the playlist using the audio item resources
        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] trackTypes = resources.getStringArray(trackTypesResId);
        // The source playlist's description, image URL, author and link are copied onto the
        // expander before expand and build run.
        playlistExpander.description = playlist.description;
        playlistExpander.imageUrl = playlist.imageUrl;
        playlistExpander.author = playlist.author;
        playlistExpander.link = playlist.link;

        expandedPlaylist = playlistExpander.expand(files, titles, descriptions,
                trackTypes).build();

        return expandedPlaylist;
    }

    // Saves the current playlist with the specified filename
    private void savePlaylist(Playlist playlist, String filename) {
        // Verify the parameters
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Initialize a new PlaylistLoader
            setStatus(PlaylistStatus.SAVING);
            // Replaces the playlistLoader field with a loader that wraps the playlist to save.
            // onDestroy leaves this loader alone while status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }

            // Save the current playlist
            try {
                // Success returns early. An IOException, or a null playlist or empty filename,
                // falls through to ERROR_SAVING and an error broadcast.
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // Set an error status
                e.printStackTrace();
            }
        }

        // Set an error status
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename is attached to the error broadcast only when it is non-null.
        broadcastError(filename, null);
    }

    /**
     * Every status change is written to preferences synchronously on the calling thread, so
     * getStatus sees it as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        // Set the status for this instance and save the status to preferences
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    // Broadcasts a playlist saved message
    private void broadcastPlaylistSaved(String filename) {
        // Create the Intent
        Intent intent = new Intent();
        // LocalBroadcastManager delivers only to receivers registered with it in the same process.
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Add the specified extras
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    // Broadcasts an error message
    private void broadcastError(String filename, String playlistId) {
        // Create the Intent
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Add the specified extras
        intent.putExtra(EXTRA_STATUS, status.name());
        // The status extra reflects the status set just before each call, so receivers can tell
        // loading, expanding, saving and cancel errors apart.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    // CONVENIENCE METHODS

    // Saves the specified status to preferences
    private void saveStatus(String key, PlaylistStatus status) {
        // Load the preference for this item
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }

        // Save the status
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes to disk synchronously, which keeps the stored status in step with the
        // volatile field.
        if (editor != null) {
            editor.putString(key, status.name());

            // Commit the changes
            editor.commit();
        }
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Gets the playlist manager status.
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Load the preferences if they exist
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFS_STATUS)) {
            // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
            // name; saveStatus only ever writes status.name().
            status = PlaylistStatus.valueOf(preferences.getString(PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    // Checks if the playlist manager is expanding
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    // Checks if the playlist manager is loading or expanding
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        // Based on the stored status, so this stays true after a load that ended cancelled or
        // failed without throwing, since that path leaves LOADING in place.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    // Checks if the playlist manager is saving or expanding
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
