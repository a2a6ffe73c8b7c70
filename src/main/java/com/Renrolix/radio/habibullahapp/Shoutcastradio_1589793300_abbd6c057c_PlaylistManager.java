/*
 * Runs as a background IntentService that loads, expands and saves playlists on its single worker
 * thread. It reports each outcome through LocalBroadcastManager broadcasts and through a status
 * that it stores in private SharedPreferences. onHandleIntent dispatches each action Intent
 * (createLoadIntent builds the load one) to loadPlaylist or savePlaylist, or builds an expanded
 * playlist from four string-array resources. A successful load or expansion replaces the static
 * currentPlaylist, which save and the next expand then read, so expand needs a prior load or
 * setCurrentPlaylist. Every status change goes through setStatus, so the static isLoading,
 * isSaving and isExpanding checks can read progress from any Context without a service instance.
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

public class Shoutcastradio_1589793300_abbd6c057c_PlaylistManager extends IntentService
{
    /**
     * Shared prefix for the action and broadcast names; getActionPrefix exposes it so other
     * classes can build or match the same strings.
     */
    private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp"
            + ".Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Results are sent through LocalBroadcastManager with CATEGORY_DEFAULT, so receivers must
     * register in-process for these action names.
     */
    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions; FILENAME is used by both requests and
     * replies, STATUS carries a PlaylistStatus name and PLAYLIST_ID a playlist id.
     */
    static final String EXTRA_FILENAME = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.habibullahapp"
            + ".PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static so it outlives each service instance: an IntentService stops once its queue is empty,
     * yet the loaded or expanded playlist must stay available to getCurrentPlaylist, the next save
     * and the next expand.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status; setStatus also persists it, and error and not-loaded
     * broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread; cancelled is never reset, so once set it stays true for this
     * instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates an Intent to load the playlist with the given filename.
     * @param context The Context in which to create the intent.
     * @param filename The filename for the playlist.
     * @return The Intent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit component, so only this service receives it; a max age of 0 turns off the
        // staleness check in loadPlaylist, so the one-day default in onHandleIntent applies only
        // to intents built without this extra.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist with the given filename.
     * NB: Do not call this method from the UI thread as it is (potentially) blocking.
     * @param filename The filename for the playlist.
     * @param maxAgeMillisecs If the playlist is older than 'maxAgeMillisecs', it is
     * reported as stale and not returned.  A value of zero or less means that no
     * maximum age is assumed.
     * @return The Playlist, or null if the playlist could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load, so time spent loading does not add to the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load sets no status here, so the status stays LOADING and
                // null is returned.
                if (!loader.isCancelled()
                        && !loader.hasFailed()) {
                    // Example: with maxAgeMillisecs 86400000, a timestamp 90000000 ms before now
                    // gives STALE; a timestamp later than now gives a negative age and is also
                    // STALE unless maxAgeMillisecs is zero or less.
                    long ageMillisecs = now - loader.timestamp;
                    if (maxAgeMillisecs <= 0
                            || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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
     * Reads the stored status.
     * @param context
     * @return the status
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            String key = "STATUS", statusStr = status.name();
            if (prefs.contains(key))
            {
                statusStr = prefs.getString(key, status.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Set the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the given playlist to storage.
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING plus an error
        // broadcast, without throwing.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onStartCommand and onDestroy can reach it; onDestroy does not
            // cancel it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                } catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the status.
     * @param status
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field is updated before persisting so a broadcast right after this call reports the
        // new status; commit in storeStatus writes synchronously, so readStatus sees the value
        // once this returns.
        this.status = status;
        storeStatus("STATUS", status);
    }

    /*
     * Broadcasts some information about a playlist that has just been saved to storage.
     * @param filename
     */
    private void broadcastPlaylistSaved(String filename) {
        // Broadcast the request information.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Store the values in a shared preferences file
     */
    private void storeStatus(String key, PlaylistStatus status)
    {
        // Uses the same file name and key as readStatus.
        SharedPreferences prefs = getSharedPreferences(
                "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts some information about an error resulting from executing the last request.
     * @param filename The filename of the playlist.
     * @param playlistId The ID of the playlist.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the request information.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which step failed, such as ERROR_SAVING or
        // CANCELLED_EXPANDING; filename and playlist id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * @return The Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Is the service expanding a playlist?
     * @return
     */
    static boolean isExpanding(ContextWrapper context)
    {
        // Reads the persisted status, so it reflects the latest setStatus of any instance.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * @return Is the service loading a playlist?
     */
    static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts as loading here and as saving in isSaving, so while expanding all three
        // checks return true.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return Is the service saving a playlist?
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Constructor.
     */
    public Shoutcastradio_1589793300_abbd6c057c_PlaylistManager() {
        // The name labels the IntentService's worker thread.
        super("Shoutcastradio_1589793300_abbd6c057c_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every request handler sends its results through this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled by setting its state directly; it is left alone while the status
        // is SAVING, so a save under way keeps running.
        if ( (status != PlaylistStatus.SAVING) && (loader != null) ) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoading reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist from the given file; the default maximum age is one day.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked only after loading returns, so a cancel that arrives
                    // mid-load still ends in CANCELLED_LOADING.
                    if (cancelled
                            || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        // If service has been stopped or the loader has been cancelled, then ensure that we don't continue.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent replyIntent = new Intent();
                                replyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so receivers that call
                                // getCurrentPlaylist get this playlist.
                                currentPlaylist = playlist;
                                replyIntent.putExtra(EXTRA_FILENAME, filename);
                                replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(replyIntent);
                            }
                        } else {
                            // Else broadcast back to the requester that the playlist could not be loaded.
                            Intent intentOut = new Intent();
                            // The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or
                            // still LOADING when the loader failed without an exception.
                            intentOut.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                            intentOut.putExtra(EXTRA_STATUS, status.name());
                            intentOut.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intentOut);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or setCurrentPlaylist
                // must come first; otherwise the request ends with ERROR_EXPANDING.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept so error broadcasts name the playlist the expansion started from.
                final String oldPlaylistId = currentPlaylist.id;
                // Each ID is 0 when absent; the request must carry all four as string-array
                // resource IDs, since getStringArray is called on each.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a missing filename is null rather than empty, so autoSave can still be
                // true and savePlaylist then reports ERROR_SAVING; an empty filename turns
                // autoSave off.
                boolean autoSave = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander takes the current playlist's id and name and copies its
                        // title, author, description and image URL, so the new playlist keeps that
                        // metadata while its tracks come from the resource arrays.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.title = currentPlaylist.title;
                            expander.author = currentPlaylist.author;
                            expander.description = currentPlaylist.description;
                            expander.imageUrl = currentPlaylist.imageUrl;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel sent during expand() is seen here through the expander's own state.
                if ((expander != null) && expander.isCancelled()) {
                    // If service has been stopped or the expander has been cancelled, then ensure that we don't continue.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(currentPlaylist);

                    if (playlist != null) {
                        Intent replyIntent = new Intent();
                        replyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Class-qualified because the local currentPlaylist shadows the static
                        // field; this replaces the stored playlist with the expanded one.
                        Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.currentPlaylist = playlist;
                        replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(replyIntent);
                    }

                    // If requested, autosave the playlist.
                    if (autoSave) {
                        // Runs on the same worker thread right after the broadcast, moving the
                        // status from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whichever playlist the static field holds: the last one loaded, expanded
                // or set.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread as soon as the cancel is sent, not behind queued requests,
            // and sets the flags that the request in progress checks.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and queued, and onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
