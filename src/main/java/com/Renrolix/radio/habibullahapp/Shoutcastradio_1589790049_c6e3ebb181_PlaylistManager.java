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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Shoutcastradio_1589790049_c6e3ebb181_PlaylistManager
        extends IntentService {

    // for shared preferences to store status
    private static final String PREFS_KEY =
            "com.Renrolix.radio.demostation.Shoutcastradio_1589790049_c6e3ebb181.PlaylistManager";
    /**
     * Key inside the PREFS_KEY preferences file where the status is stored as the enum constant's
     * name. getStatus reads it back with valueOf, so only PlaylistStatus names may be written
     * here.
     */
    private static final String PREFS_NAME = "STATUS";

    // broadcast actions
    public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /**
     * Each action is getActionPrefix() plus a suffix, so receivers have to match the full prefixed
     * string, not the suffix alone.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * These three actions are private constants, unlike ACTION_LOAD. Cancel is acted on in
     * onStartCommand, not when it reaches the worker queue.
     */
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    /**
     * Extra keys use their own fixed prefix and are not built from getActionPrefix().
     */
    public static final String FILENAME = "com.Renrolix.radio.demostation.PlaylistManager.extra.FILENAME";
    /**
     * Value in milliseconds. Zero or a negative value turns the age check off. When the extra is
     * absent, onHandleIntent uses one day (24 * 60 * 60 * 1000 = 86,400,000 ms).
     */
    public static final String MAX_AGE = "com.Renrolix.radio.demostation.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PLAYLIST_ID = "com.Renrolix.radio.demostation.PlaylistManager.extra.PLAYLIST_ID";
    public static final String FILES_ID = "com.Renrolix.radio.demostation.PlaylistManager.extra.FILES_RES_ID";
    public static final String TRACK_TYPES_ID = "com.Renrolix.radio.demostation.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String TITLES_ID = "com.Renrolix.radio.demostation.PlaylistManager.extra.TITLES_RES_ID";
    public static final String DESCS_ID = "com.Renrolix.radio.demostation.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String STATUS = "com.Renrolix.radio.demostation.PlaylistManager.extra.STATUS";
    private static final String SAVE_AFTER_EXPANDING =
            "com.Renrolix.radio.demostation.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    /**
     * Static, so it is shared by every instance of the service. It is written on the worker thread
     * and through setCurrentPlaylist, and the field is not volatile.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread. Once set, it stays true for this service instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, read by broadcastError and onDestroy. getStatus reads the
     * persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1589790049_c6e3ebb181_PlaylistManager() {
        // Name of the worker thread that IntentService runs onHandleIntent on.
        super("Shoutcastradio_1589790049_c6e3ebb181_PlaylistManager");
    }

    /**
     * Creates an {@link Intent} that can be used to load a playlist from given
     * filename.
     *
     * @param context  the {@link Context} from which this is being called.
     * @param filename the name of the file to be loaded as a playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // create an intent to start PlaylistManager with intent action LOAD
        Intent loadIntent = new Intent(ACTION_LOAD,
                null,
                context,
                Shoutcastradio_1589790049_c6e3ebb181_PlaylistManager.class);
        // set filename extra to be the filename to be loaded
        loadIntent.putExtra(FILENAME, filename);
        // set maximum age to 0 so that age will not be checked
        loadIntent.putExtra(MAX_AGE, 0L);
        return loadIntent;
    }


    // load a playlist from file unless it is older than the given maximum age
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // default this to null and return it if something goes wrong
        Playlist loadedPlaylist = null;

        // create the store object from which we will load
        playlistStore = new Playlist.PlaylistLoader();

        if (playlistStore != null) {
            try {
                // Time is taken before open(), so the time spent opening the file does not count
                // toward its age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                // Returns null and leaves the status as the caller set it (LOADING).
                // onHandleIntent reports a cancel through playlistStore.isCancelled().
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // nothing to load
                    return loadedPlaylist;
                }

                long fileTime = playlistStore.timestamp;
                // A negative age means the file time is later than now; it is treated as stale.
                // Example: maxAge 86,400,000 and age 90,000,000 gives STALE and null.
                long fileAge = now - fileTime;
                // if playlist is too old then don't load it
                if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                    // set the playlist status to stale and don't load
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // load playlist into memory
                    loadedPlaylist = playlistStore.createPlaylist(this);
                    // set loading status to complete
                    setStatus(PlaylistStatus.FRESH);
                    // persist the loaded playlist in the audio service
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                }
            } catch (FileNotFoundException e) {
                // if file not found, set loading status to not found
               setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                // Only the status is set here. The caller broadcasts the outcome, because the
                // returned playlist is null.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null for stale, not found, I/O error, cancel or failed open. Callers tell these cases
        // apart by the status.
        return loadedPlaylist;
    }

    /**
     * Call this method to find out what state the playlist is in.
     *
     * @return returns the stored {@link PlaylistStatus}
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // set the playlist status to shared preferences value, or if
        // no value, leave as is (UNKNOWN).
        SharedPreferences statusState = contextWrapper.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // Mode 0 is private mode. An absent key leaves the result UNKNOWN.
        if (statusState != null && statusState.contains(PREFS_NAME)) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name.
            playlistStatus = PlaylistStatus.valueOf(statusState.getString(PREFS_NAME, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * Call this method to get string for action prefix.
     *
     * @return returns a string
     */
    public static String getActionPrefix() {
        // Ends with a dot so the suffixes appended in the constants form dotted names.
        return "com.Renrolix.radio.demostation.Shoutcastradio_1589790049_c6e3ebb181.PlaylistManager.";
    }

    /**
     * Call this method to set the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Only replaces the static field; no status is stored and nothing is broadcast.
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or a null playlist, ends as ERROR_SAVING. A null filename is
        // sent without a FILENAME extra.
        if (playlist == null || filename == null || "".equals(filename)) {
            // if the playlist or file name given is invalid then set not saved status & broadcast an error message
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // set status to saving
        setStatus(PlaylistStatus.SAVING);

        // create the store object that writes the playlist
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, filename);

                // set saved status
                setStatus(PlaylistStatus.SAVED);
                // Sent only when save() returned without throwing.
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                // if error, set not_saved status
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }

        }
    }

    private void broadcastPlaylistSaved(String filename) {
        // broadcast playlist saved event
        Intent loaded = new Intent();
        loaded.setAction(ACTION_PLAYLIST_SAVED);
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        // set the saved file name as extra
        loaded.putExtra(FILENAME, filename);
        // Local broadcast, so it reaches only receivers registered with LocalBroadcastManager in
        // this process.
        broadcastManager.sendBroadcast(loaded);
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        // The field is set before persisting, so a broadcastError that follows sends this same
        // status.
        status = playlistStatus;
        // store playlist status
        saveStatus(PREFS_NAME, playlistStatus);
    }

    private void broadcastError(String filename, String plId) {
        Intent error = new Intent();
        error.setAction(ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // The enum name, so receivers can convert it back with PlaylistStatus.valueOf.
        error.putExtra(STATUS, status.name());
        // add filename or playlist id
        if (filename != null) {
            error.putExtra(FILENAME, filename);
        }
        if (plId != null) {
            error.putExtra(PLAYLIST_ID, plId);
        }
        broadcastManager.sendBroadcast(error);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences statusState = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (statusState != null) {
            SharedPreferences.Editor statusStateEditor = statusState.edit();
            if (statusStateEditor != null) {
                statusStateEditor.putString(key, status.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as this
                // returns.
                statusStateEditor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, which survives process restarts. A status written before the
        // process ended is still returned until a new one is stored.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);

        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);

        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // create broadcast manager to broadcast status messages
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running or pending load is cancelled, but not while the status is SAVING. The expander is
     * cancelled either way.
     */
    @Override
    public void onDestroy() {
        // if this service is destroyed abruptly, stop everything
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isRunning()
                        || playlistStore.isPending())) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null &&
                (playlistExpander.isRunning() ||
                        playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename is checked, so a missing name moves the status from
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                // get the filename needed if it's not null
                String filename = intent.getStringExtra(FILENAME);
                // maximum age of the stored playlist, one day by default
                long maxAgeMillis = intent.getLongExtra(MAX_AGE, 24 * 60 * 60 * 1000L);

                if (filename != null && !"".equals(filename)) {
                    // load from cache from file
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation takes priority even if loading succeeded. By this point
                    // loadPlaylist has already passed a loaded playlist to AudioService. An
                    // expander left over from an earlier expand in this instance also counts.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null) && playlistExpander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // if there's an error, broadcast it
                        Intent error = new Intent();
                        // The STATUS extra carries the reason: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the open failed.
                        error.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        error.addCategory(Intent.CATEGORY_DEFAULT);
                        // add status as extra
                        error.putExtra(STATUS, status.name());
                        // add filename as extra
                        error.putExtra(FILENAME, filename);
                        broadcastManager.sendBroadcast(error);
                    } else {
                        // broadcast playlist loaded event
                        Intent loaded = new Intent();
                        loaded.setAction(ACTION_PLAYLIST_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // set new current playlist
                        Shoutcastradio_1589790049_c6e3ebb181_PlaylistManager.currentPlaylist = playlist;
                        // set the loaded file name as extra
                        loaded.putExtra(FILENAME, filename);
                        // put the playlist ID
                        loaded.putExtra(PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loaded);
                    }
                } else {
                    // set not_loaded status in case of error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // broadcast error message
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // get the file names etc. needed to expand playlist
                int fileNamesResID =
                        intent.getIntExtra(FILES_ID, 0);
                int titlesResId =
                        intent.getIntExtra(TITLES_ID, 0);
                int descriptionsResId =
                        intent.getIntExtra(DESCS_ID, 0);
                int trackTypesResId =
                        intent.getIntExtra(TRACK_TYPES_ID, 0);
                String filename = intent.getStringExtra(FILENAME);
                // A null filename passes this test. With the flag set, the save is then attempted
                // and ends as ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

                // Snapshot of the static field, so a change made elsewhere during the expansion
                // does not affect it.
                Playlist origPlaylist = currentPlaylist;
                if (origPlaylist == null) {
                    // no playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist;
                if (cancelled) {
                    // if cancelled, don't expand
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, origPlaylist.id);
                    return;
                } else if (origPlaylist == null) {
                    expandedPlaylist = null;
                } else {
                    // get the resources holding the track arrays
                    Resources res = getResources();
                    if (res == null) {
                        expandedPlaylist = null;
                    } else {
                        // Takes the original id and title. The other metadata is copied below.
                        playlistExpander =
                                new Playlist.PlaylistExpander(origPlaylist.id,
                                        origPlaylist.title);
                        if (playlistExpander == null) {
                            expandedPlaylist = null;
                        } else {
                            String[] fileNames = res.getStringArray(fileNamesResID);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypeFileNames = res.getStringArray(trackTypesResId);
                            playlistExpander.description = origPlaylist.description;
                            playlistExpander.author =
                                    origPlaylist.author;
                            playlistExpander.category =
                                    origPlaylist.category;
                            playlistExpander.imageUrl =
                                    origPlaylist.imageUrl;
                            expandedPlaylist = playlistExpander
                                    .expand(fileNames, titles, descriptions, trackTypeFileNames)
                                    .build();
                        }
                    }
                }

                // A cancel from onStartCommand during build() lands in the cancelled branch, even
                // if a playlist was built.
                if (playlistExpander == null || !playlistExpander.isCancelled()) {
                    // if the expansion was not cancelled, broadcast the result
                    if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the original playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(origPlaylist);

                        // broadcast playlist expanded event
                        Intent expanded = new Intent();
                        expanded.setAction(ACTION_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        // set new current playlist
                        Shoutcastradio_1589790049_c6e3ebb181_PlaylistManager.currentPlaylist = expandedPlaylist;
                        // put the playlist ID
                        expanded.putExtra(PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expanded);

                        // save after expanding if requested
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast. The status then moves to SAVING,
                            // then SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // if there's an error, broadcast it
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // broadcast error message
                        broadcastError(null, origPlaylist.id);
                    }
                } else {
                    // if the expansion was cancelled, broadcast the cancelled status
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // broadcast error message
                    broadcastError(null, origPlaylist.id);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // just save the current playlist to file
                String filename = intent.getStringExtra(FILENAME);

                // Saves whatever currentPlaylist holds when this intent is handled. If it is null,
                // the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // cancel on getting cancel intent
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. This lets a
            // cancel reach a job that is still running on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Stops the whole service, so intents still waiting in the queue are not handled.
                stopSelf();
            }
        }

        // Queues the intent for onHandleIntent, the cancel intent included, which does nothing
        // there.
        return super.onStartCommand(intent, flags, startId);
    }
}
