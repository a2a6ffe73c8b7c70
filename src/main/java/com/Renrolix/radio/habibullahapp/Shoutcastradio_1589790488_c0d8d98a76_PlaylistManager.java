/*
 * Runs playlist work on the IntentService worker thread. Load requests read a saved playlist and
 * check its age. Expand requests build a new playlist from string-array resources, starting from
 * the shared current playlist. Save requests write the current playlist to a file. Every step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so the
 * static isLoading, isExpanding and isSaving checks can read progress through any ContextWrapper.
 * Results go out as local broadcasts carrying filename, playlist id and status name. Cancel
 * requests are caught in onStartCommand on the main thread, before they are queued, and flag the
 * running loader or expander.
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

public class Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager extends IntentService {
    /**
     * Extra keys use a different prefix from PLAYLIST_PREFIX, so senders and receivers must use
     * these constants rather than derive keys from getPrefix().
     */
    private static final String EXTRA_PREFIX = "com.Renrolix.radio.exampleapp.PlaylistManager.extra.";
    private static final String PLAYLIST_PREFIX = "com.Renrolix.radio.exampleapp.Shoutcastradio_1589790488_c0d8d98a76.PlaylistManager.";
    /**
     * Broadcast actions are PLAYLIST_PREFIX + "broadcast." + name, so a receiver can rebuild them
     * from getPrefix().
     */
    private static final String BROADCAST_PREFIX = PLAYLIST_PREFIX + "broadcast.";
    private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String ACTION_PREFIX = PLAYLIST_PREFIX + "action.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    /**
     * This preferences file holds only the STATUS key, whose value is a PlaylistStatus enum name.
     */
    private static final String PREFS_NAME = "com.Renrolix.radio.exampleapp.Shoutcastradio_1589790488_c0d8d98a76.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it is shared by every instance in the process and outlives a destroyed service
     * between requests. A successful load or expand replaces it, and so does setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy cancel these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by onStartCommand and not reset in this class, so it is seen by every later load or
     * expand this instance runs.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager() {
        super("Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager");

        // Only the field starts as UNKNOWN. The stored preference is unchanged until the first
        // setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 makes the maxAgeMillis > 0 test in loadPlaylist fail, so the file is accepted
     * whatever its age. The one-day default in onHandleIntent applies only when this extra is
     * absent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns a playlist only when loading succeeds and is fresh. Otherwise it returns null with
     * status NOT_FOUND, STALE or ERROR_LOADING, or with the status unchanged when the loader
     * reports cancelled or failed.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can cancel it while it loads.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before load() so the time spent loading does not count toward the file's
                // age.
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;

                    // Example: maxAgeMillis 86400000 (one day) and a timestamp 90000000 ms before
                    // now gives age 90000000, which exceeds the limit, so the result is STALE and
                    // null. A timestamp later than now gives a negative age and is also treated as
                    // stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent stores the playlist
                        // in currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void broadcastPlaylistLoaded(final String filename, final String id) {
        final Intent popIntent = new Intent();
        popIntent.setAction(PLAYLIST_LOADED);
        popIntent.addCategory(Intent.CATEGORY_DEFAULT);
        popIntent.putExtra(EXTRA_FILENAME, filename);
        popIntent.putExtra(EXTRA_PLAYLIST_ID, id);

        broadcastManager.sendBroadcast(popIntent);
    }

    private void broadcastPlaylistExpanded(final String id) {
        final Intent popIntent = new Intent();
        popIntent.setAction(PLAYLIST_EXPANDED);
        popIntent.addCategory(Intent.CATEGORY_DEFAULT);
        popIntent.putExtra(EXTRA_PLAYLIST_ID, id);

        broadcastManager.sendBroadcast(popIntent);
    }

    /**
     * The status name is taken from the field, so every caller sets the status before calling
     * this. Filename and id are added only when non-null.
     */
    private void broadcastError(final String filename, final String id) {
        final Intent popIntent = new Intent();
        popIntent.setAction(ERROR);
        popIntent.addCategory(Intent.CATEGORY_DEFAULT);
        popIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            popIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (id != null) {
            popIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        broadcastManager.sendBroadcast(popIntent);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent popIntent = new Intent();
        popIntent.setAction(PLAYLIST_NOT_LOADED);
        popIntent.addCategory(Intent.CATEGORY_DEFAULT);
        popIntent.putExtra(EXTRA_STATUS, status.name());
        popIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(popIntent);
    }

    /**
     * Returns UNKNOWN when no status was ever stored; otherwise it parses the stored enum name.
     * Being static, it lets other components query progress without an instance.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains(PREFS_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * commit() writes synchronously, so the status is stored before the broadcast that usually
     * follows.
     */
    private void saveStatus(final String extra, final PlaylistStatus status) {
        final SharedPreferences preferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(extra, status.name());
                editor.commit();
            }
        }
    }

    public static String getPrefix() {
        return PLAYLIST_PREFIX;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(final ContextWrapper c) {
        PlaylistStatus status = Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager.readStatus(c);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper c) {
        PlaylistStatus status = Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager.readStatus(c);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper c) {
        PlaylistStatus status = Shoutcastradio_1589790488_c0d8d98a76_PlaylistManager.readStatus(c);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    /**
     * A null playlist, a null or empty filename and an IOException all end in ERROR_SAVING with an
     * error broadcast. Success returns early and skips that ending.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any load loader in the field, so a cancel or onDestroy now targets this
            // save loader.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onHandleIntent call, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called on the worker thread, one queued intent at a time, in the order they were started.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked only after loading returns, so a cancel arriving
                    // late reports CANCELLED_LOADING even when a playlist was built and
                    // AudioService was already told. An expander left over from an earlier expand
                    // is checked too.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            currentPlaylist = playlist;
                            broadcastPlaylistLoaded(filename, playlist.id);
                        } else {
                            // The not-loaded broadcast carries whatever status loadPlaylist left,
                            // such as STALE or NOT_FOUND.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so changes to the static playlist during expansion do
                // not affect this request.
                final Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    final String id = playlist.id;
                    final int fileResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titleResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so save can be true.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    // The flag is read once, so the reporting below follows the same branch that
                    // was taken here.
                    final boolean wasCancelled = cancelled;

                    if (wasCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // Kept in the field so a cancel can interrupt the expansion.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null) {
                                final String[] files = resources.getStringArray(fileResourceId);
                                final String[] titles = resources.getStringArray(titleResourceId);
                                final String[] descriptions = resources.getStringArray(descriptionResourceId);
                                final String[] trackTypes = resources.getStringArray(trackTypeResourceId);

                                // Id and title come through the constructor; the remaining
                                // metadata is copied from the source playlist.
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.author = playlist.author;
                                expander.location = playlist.location;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    if (wasCancelled) {
                        // Already reported as CANCELLED_EXPANDING above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the playlist as it was before expansion;
                            // currentPlaylist switches to the new one only afterwards, and
                            // listeners get the new id.
                            AudioService.onPlaylistExpanded(playlist);
                            currentPlaylist = newPlaylist;
                            broadcastPlaylistExpanded(newPlaylist.id);

                            // The save runs after the expanded broadcast, so listeners see
                            // EXPANDED before SAVED or a saving error.
                            if (save) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself and reports the outcome.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued, so a cancel can
     * reach work running on the worker thread. The cancel intent is still passed to super and
     * queued, where onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int id) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                // The loader is cancelled by setting its state directly, and the expander through
                // cancel().
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, id);
    }

    /**
     * Cancels a pending or running loader unless a save is in progress, and any pending or running
     * expander.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }
}
