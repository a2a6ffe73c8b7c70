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
 * A class (service) for loading and saving Playlist objects.
 * Intents are used to communicate the loading or saving of the Playlist.
 * Each Intent's "action" is one of the .action constants, and contains at least one "extra" value.
 * When the async processing finishes, related results (or error messages) are broadcast to locally-registered BroadcastReceivers.
 * Each broadcast intent's "action" is one of the broadcast constants, and contains at least one "extra" value.
 * To obtain the status of any loading, saving, or expanding in progress, call getStatus().
 * To get a reference to the Playlist after it's been loaded then expanded, call getCurrentPlaylist().
 */

public class Shoutcastradio_1589795025_9c44b10638_PlaylistManager extends IntentService {

    /**
     * Also passed to super() as the IntentService name, which Android uses to name the worker
     * thread that runs onHandleIntent.
     */
    private static final String TAG = "Shoutcastradio_1589795025_9c44b10638_PlaylistManager";
    private static final String SHARED_PREFS_NAME = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.";
    /**
     * Extras use a shorter prefix than actions. Senders and this service agree on keys only
     * because both use these constants.
     */
    private static final String EXTRA_PREFIX = "com.Renrolix.radio.habibullahapp.PlaylistManager.";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Broadcast actions extend ACTION_PREFIX, so receivers must filter on exactly these strings.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private LocalBroadcastManager localBroadcastManager;
    /**
     * These fields are written on the main thread (onStartCommand, onDestroy) and read on the
     * worker thread (onHandleIntent), hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static so getCurrentPlaylist() works without a service instance. It outlives each service
     * instance.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1589795025_9c44b10638_PlaylistManager() {
        super(TAG);
    }

    /**
     * Create an Intent for loading a Playlist from a file in private storage.
     * Intent must be delivered using context.startService(Intent loadIntent)
     * Result will be broadcast to locally-registered BroadcastReceivers
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589795025_9c44b10638_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so playlists loaded
        // through this intent are never STALE.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    /**
     * Attempts to load a Playlist from the specified file.
     * Calls PlaylistLoader's load method to do the reading.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliseconds) {

        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can mark it CANCELLED while load() runs
        // on the worker thread.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            PlaylistStatus statusToSet = null;

            try {
                long start = System.currentTimeMillis();
                loader.load(this, playlistFilename);

                // Skip if the loading was cancelled or failed
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Check if this playlist is too old
                    long age = start - loader.timestamp;
                    // A negative age means the saved timestamp is later than the start time, so it
                    // is also treated as stale. Example: max 86,400,000 and age 90,000,000 gives
                    // STALE.
                    if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                        // A stale result leaves playlist null, so the caller broadcasts
                        // PLAYLIST_NOT_LOADED carrying STALE.
                        statusToSet = PlaylistStatus.STALE;
                    }

                    // If not stale, this playlist is good to go!  Finalize loading.
                    else {
                        playlist = loader.createPlaylist(this);

                        statusToSet = PlaylistStatus.FRESH;

                        // AudioService is notified here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }

            // Handle exceptions
            } catch (FileNotFoundException e) {
                statusToSet = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                statusToSet = PlaylistStatus.ERROR_LOADING;
            }

            // Null when the loader was cancelled or failed without throwing. The stored status
            // then stays LOADING.
            if (statusToSet != null) {
                setStatus(statusToSet);
            }
        }

        return playlist;
    }

    /**
     * Reads the last status saved by the service, for example for an Activity that needs it.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Returned when no status has ever been stored.
        PlaylistStatus statusToReturn = PlaylistStatus.UNKNOWN;

        // Reads the persisted value, not the instance field, so callers need no reference to the
        // running service.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // The stored string must match a PlaylistStatus constant name. Renaming a constant
                // makes earlier stored values throw here.
                statusToReturn = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return statusToReturn;
    }

    /** Getter for ACTION_PREFIX, which should be unique per application */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isExpanding(ContextWrapper context) {
        // Based on the persisted status. If work stops without reaching a final status, this keeps
        // reporting the last stored one.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is caught here on the main thread because onHandleIntent only receives intents
        // one at a time, after the current one finishes.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /** Returns the most recently loaded or expanded Playlist */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** Sets the current Playlist */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Attempts to save a Playlist to the specified file.
     * Calls PlaylistLoader's save method to do the writing.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {

        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING.
        if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, playlistFilename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);

                // Returning here skips the error status and broadcast below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The status must be set before broadcastError, which copies the status field into the
        // intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /** Changes the service's status and saves it to a file accessible anywhere (e.g., UI or activity) */
    private void setStatus(PlaylistStatus currentStatus) {
        // The field is updated first so broadcasts built right after this call see the new value.
        status = currentStatus;
        saveStatus(PREF_STATUS, currentStatus);
    }

    /** Let any interested parties know about the new saved file */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /** Save the status to a file accessible anywhere */
    private void saveStatus(String flag, PlaylistStatus currentStatus) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(flag, currentStatus.name());
                // commit() writes synchronously. setStatus runs on the worker thread, so the main
                // thread is not blocked.
                editor.commit();
            }
        }
    }

    /** Broadcast an error status, and potentially a playlist filename and/or id */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left running when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Gets called when the service is running and receive an Intent to load, save, cancel, etc.
     * Designed to run asynchronously
     * Communicates status back via broadcast intents
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before validation so the error paths below overwrite it.
                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms is 24 hours. It applies only when the extra is absent, and
                // createLoadIntent always sends 0.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Can't load a Playlist without a filename to load
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }

                // Have a filename, here we go!
                else {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMilliseconds);

                    // Checked after load returns. A playlist already handed to AudioService is
                    // still reported as cancelled here.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }

                    // Not cancelled
                    else {
                        if (playlist != null) {
                            // Broadcast the Playlist
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only on a successful, non-cancelled load
                                // or expand, or through setCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }

                        // If the Playlist couldn't be loaded
                        else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries NOT_FOUND, STALE, ERROR_LOADING, or LOADING if the loader
                            // stopped without throwing.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }

            // End of load intent
            }

            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the current playlist rather than one passed in the intent. If none exists,
                // the result is ERROR_SAVING.
                final Playlist playlist = currentPlaylist;

                savePlaylist(playlist, playlistFilename);
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlistOriginal = currentPlaylist;
                if (playlistOriginal != null) {
                    String playlistId = playlistOriginal.id;
                    Playlist playlistExpanded = null;
                    // A missing resource id defaults to 0. Android's getStringArray throws
                    // Resources.NotFoundException for an invalid id, so all four ids must be
                    // supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. With the flag set, savePlaylist then
                    // rejects it with ERROR_SAVING after a successful expand.
                    final boolean saveAfterExpanding = !"".equals(playlistFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistOriginal.id);
                        return;
                    }

                    else {
                        if (playlistOriginal != null) {
                            final Resources resources = getResources();

                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlistOriginal.id, playlistOriginal.name);

                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Playback state is copied so the expanded playlist resumes at
                                    // the same track and position.
                                    expander.currentIndex = playlistOriginal.currentIndex;
                                    expander.repeatMode = playlistOriginal.repeatMode;
                                    expander.shuffleMode = playlistOriginal.shuffleMode;
                                    expander.position = playlistOriginal.position;

                                    playlistExpanded = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Done expanding, or it got cancelled
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Tell the AudioService to replace playlistOriginal with playlistExpanded after finishing using the Original
                        AudioService.onPlaylistExpanded(playlistOriginal);

                        // Broadcast the expanded Playlist's Id
                        if (playlistExpanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlistExpanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Check if we need to save the expanded file so we don't have to expand it again next time we load it
                        if (saveAfterExpanding) {
                            // savePlaylist replaces EXPANDED with SAVING, then SAVED or
                            // ERROR_SAVING, so the final stored status reflects the save.
                            savePlaylist(playlistExpanded, playlistFilename);
                        }
                    }

                    // Something went wrong expanding the Playlist
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

                // If the Playlist was null before we even got started
                else {
                    // Neither a filename nor an id is available, so the error broadcast carries
                    // only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }
}
