/*
 * Runs playlist work on an IntentService worker queue: LOAD reads a saved playlist file and keeps
 * it only if it is recent enough, EXPAND builds a full playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so the static query helpers
 * can read it from any context. Results go out as local broadcasts. A loaded or expanded playlist
 * becomes the static current playlist that later EXPAND and SAVE requests work on. A CANCEL intent
 * is acted on at once in onStartCommand and flags the running loader or expander.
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

public class Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager extends IntentService {

    /**
     * Name of the private SharedPreferences file that holds the persisted status under the key
     * STATUS; readStatus and saveStatus must use the same name.
     */
    private static final String PREFS_NAME =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager";

    /**
     * Intent actions that onHandleIntent handles; CANCEL is acted on in onStartCommand instead, so
     * it does not wait behind queued work.
     */
    private static final String LOAD =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.action.LOAD";
    private static final String EXPAND =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.action.EXPAND";
    private static final String SAVE =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.action.SAVE";
    private static final String CANCEL =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions that report results; NOT_LOADED and ERROR carry the current status
     * name in EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR =
            "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.broadcast.ERROR";

    /**
     * Intent extra keys; they use a shorter prefix than the actions, so getActionPrefix does not
     * cover them.
     */
    private static final String EXTRA_FILENAME =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.Renrolix.radio.exampleapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Written on the worker thread by updateStatus and read on the main thread in onDestroy, hence
     * volatile; other components see the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader and expander are kept in fields so that onStartCommand and onDestroy, which run on
     * the main thread, can cancel the job on the worker thread; savePlaylist also reuses loader
     * for writing.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL and never cleared in this class, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Shared across service instances and the package: set when a playlist is loaded or expanded,
     * and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns the prefix that every action and broadcast name above starts with.
     */
    public static String getActionPrefix() {
        return "com.Renrolix.radio.exampleapp.Shoutcastradio_1589792578_c0ad9fcaca.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * IntentService takes the worker thread's name through its superclass constructor.
     */
    public Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager() {
        super("Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained once here and used by every broadcast helper; local broadcasts stay within this
        // app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel any loading or expanding still in progress
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // loading or saving, cancel
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * These checks read the persisted status rather than the field, so they work without a running
     * service instance and reflect the last status any instance wrote.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when the preferences have no STATUS entry, as before any request has run;
     * otherwise valueOf maps the stored enum name back.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences defaults =
                ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (defaults != null) {
            if (defaults.contains("STATUS")) {
                result = PlaylistStatus.valueOf(
                        defaults.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect while
        // onHandleIntent is still busy with an earlier intent.
        if (intent != null) {
            final String action = intent.getAction();
            if (CANCEL.equals(action)) {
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
        // The CANCEL intent is still passed to super and queued, but onHandleIntent has no branch
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD sets status to LOADING first; loadPlaylist then replaces it with FRESH, STALE,
            // NOT_FOUND or ERROR_LOADING depending on the outcome.
            if (LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // An absent or empty file name fails at once with ERROR_LOADING, and no loader is
                // created.
                if (fileName == null || "".equals(fileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist pls = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is checked after loading, so a CANCEL that arrives mid-load
                    // wins over any playlist that was read.
                    if (cancelled ||
                            ((loader != null) && (loader.isCancelled())) ||
                            ((expander != null) && (expander.isCancelled()))) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (pls != null) {
                        broadcastLoadedIfReady(pls, fileName);
                    } else {
                        // Without a playlist or a cancel, the status is STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader reported failure without
                        // an exception, and that name goes out with the broadcast.
                        Intent notify = new Intent();
                        notify.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        notify.putExtra(EXTRA_STATUS, status.name());
                        notify.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(notify);
                    }
                }
            } else if (EXPAND.equals(action)) {
                // EXPAND works on the static current playlist, so a LOAD or an earlier EXPAND must
                // have set it; otherwise the request ends with ERROR_EXPANDING and an error
                // broadcast without ids.
                updateStatus(PlaylistStatus.EXPANDING);
                final Playlist unexpanded = getCurrentPlaylist();
                if (unexpanded != null) {
                    String playlistID = unexpanded.id;
                    // Each resource id names a string array; the four arrays are passed to the
                    // expander as file names, titles, descriptions and track types, in that order.
                    int filesID =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesID =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsID =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesID =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the save flag and a name that is not empty; a
                    // missing name still reaches savePlaylist, which reports ERROR_SAVING.
                    final boolean savePlaylist = (! "".equals(fileName)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;

                    // A CANCEL received before expansion starts ends the request here, before any
                    // resource is read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpanded.id);
                        return;
                    } else if (unexpanded != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and title and
                            // copies its description, image URL, author and category before
                            // expanding.
                            expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.title);
                            if (expander != null) {
                                String[] fileNames = res.getStringArray(filesID);
                                String[] titles = res.getStringArray(titlesID);
                                String[] descriptions = res.getStringArray(descriptionsID);
                                String[] trackTypes = res.getStringArray(trackTypesID);
                                expander.description = unexpanded.description;
                                expander.imageUrl = unexpanded.imageUrl;
                                expander.author = unexpanded.author;
                                expander.category = unexpanded.category;
                                expandedPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancel during expansion discards any
                    // playlist that was built.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        // broadcastExpandedIfReady replaces the current playlist with the expanded
                        // one before the optional save, and the save is given expandedPlaylist
                        // directly.
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(unexpanded);
                        broadcastExpandedIfReady(expandedPlaylist);
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE.equals(action)) {
                // SAVE writes whatever playlist is current; if there is none, or no file name,
                // savePlaylist reports ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), fileName);
            }
        }
    }

    /**
     * Creates an intent that makes this service load the given playlist file, whatever its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context ctx, String fileName) {
        // A maximum age of 0 fails the 0 < maxAgeMillisecs test in loadPlaylist, so the stale
        // check is skipped.
        Intent intent = new Intent(LOAD, null, ctx, Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Returns the playlist only when loading succeeded and the file is recent enough; every other
     * outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load, so age is measured from when the request started.
                long now = System.currentTimeMillis();
                loader.load(Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager.this, fileName);
                if (! loader.isCancelled()) {
                    if (! loader.hasFailed()) {
                        // Example: with the default 86400000 ms and a timestamp two days old, the
                        // difference is 172800000, above the limit, so status becomes STALE and
                        // null is returned; a timestamp later than now gives a negative difference
                        // and is stale too.
                        long ifModifiedSinceMillisecs =  now - loader.timestamp;
                        if ((0 < maxAgeMillisecs) &&
                                ((ifModifiedSinceMillisecs < 0) || (ifModifiedSinceMillisecs > maxAgeMillisecs))) {
                            updateStatus(PlaylistStatus.STALE);
                        } else {
                            // Only a recent file is turned into a Playlist and handed to
                            // AudioService.
                            loadedPlaylist = loader.createPlaylist(Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager.this);
                            updateStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(loadedPlaylist);
                        }
                    }
                }
            } catch (FileNotFoundException ne) {
                // A missing file is reported as NOT_FOUND, apart from other I/O failures; this
                // catch must come before the IOException one because FileNotFoundException is its
                // subclass.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Writes the playlist through a loader built from it and reports SAVED or ERROR_SAVING, each
     * followed by a broadcast; a null playlist or an absent or empty name fails before any write.
     */
    private void savePlaylist(Playlist playlist, final String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // SAVING is set again because after EXPAND the status is EXPANDED, and onDestroy
            // relies on SAVING to leave this loader running.
            updateStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            } else {
                try {
                    loader.save(Shoutcastradio_1589792578_c0ad9fcaca_PlaylistManager.this, fileName);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }

    }

    /**
     * Every status change goes through here so the field and the persisted copy agree; broadcasts
     * read the field afterwards, so this must run before them.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", status);
    }

    /**
     * Also makes the playlist current before broadcasting, so a receiver that calls
     * getCurrentPlaylist sees it.
     */
    private void broadcastLoadedIfReady(Playlist loadedPlaylist, String fileName) {
        if (loadedPlaylist != null) {
            Intent notify = new Intent();
            notify.setAction(ACTION_PLAYLIST_LOADED);
            notify.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(loadedPlaylist);
            notify.putExtra(EXTRA_FILENAME, fileName);
            notify.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            broadcastManager.sendBroadcast(notify);
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent notify = new Intent();
        notify.setAction(ACTION_PLAYLIST_SAVED);
        notify.addCategory(Intent.CATEGORY_DEFAULT);
        notify.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(notify);
    }

    /**
     * Makes the expanded playlist current before the broadcast goes out, as the loaded case does.
     */
    private void broadcastExpandedIfReady(Playlist playlist) {
        if (playlist != null) {
            Intent notify = new Intent();
            notify.setAction(ACTION_PLAYLIST_EXPANDED);
            notify.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            notify.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(notify);
        }
    }

    /**
     * Carries the status set just before the call, plus whichever of file name and playlist id is
     * known; null values are left out of the intent.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent notify = new Intent();
        notify.setAction(ACTION_ERROR);
        notify.addCategory(Intent.CATEGORY_DEFAULT);
        notify.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            notify.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistID != null) {
            notify.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(notify);
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before the next
     * step or broadcast.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences defaults =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (defaults != null) {
            SharedPreferences.Editor editor = defaults.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

}
