/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread and reports each
 * outcome through local broadcasts. onHandleIntent handles one intent at a time. LOAD reads a file
 * through PlaylistLoader and rejects it if it is too old. EXPAND builds a new playlist from four
 * string-array resources, starting from the current one. SAVE writes the current playlist. The
 * static currentPlaylist links the actions: EXPAND and SAVE work on whatever the last load,
 * expansion or setCurrentPlaylist left there. Status is kept in a field and mirrored to shared
 * preferences, so the static is* helpers can check it from any component. Cancel requests arrive
 * in onStartCommand on the main thread and set flags that the worker checks after loading or
 * expanding returns.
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

public class Shoutcastradio_1589792866_164f8f59ed_PlaylistManager extends IntentService {

    public static class Constants {

        /**
         * Equals 86,400,000 ms, which fits in int arithmetic before widening to long. It applies
         * when a LOAD intent carries no max-age extra.
         */
        public static final long DEFAULT_MAX_AGE_MSECS = 24 * 60 * 60 * 1000; // one day

        public static final String PREFS_PLAYLIST_MGR_NAME = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589792866_164f8f59ed.PlaylistManager";
        /**
         * Key under which writeStatus stores the enum name of the current PlaylistStatus.
         */
        static final String PREFS_PLAYLIST_MGR_STATUS = "STATUS";

        /**
         * Shared by all four actions and all five broadcast actions, so receivers can match on it
         * through getIntentPrefix.
         */
        public static final String BROADCAST_INTENT_PREFIX = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589792866_164f8f59ed.PlaylistManager.";

        // extras use a shorter prefix than actions and broadcasts
        static final String EXTRA_PREFIX = "com.Renrolix.radio.sampleapp.PlaylistManager.";

        public static final String ACTION_CANCEL = BROADCAST_INTENT_PREFIX + "action.CANCEL";
        public static final String ACTION_EXPAND = BROADCAST_INTENT_PREFIX + "action.EXPAND";
        public static final String ACTION_LOAD = BROADCAST_INTENT_PREFIX + "action.LOAD";
        public static final String ACTION_SAVE = BROADCAST_INTENT_PREFIX + "action.SAVE";

        public static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = EXTRA_PREFIX
                + "extra.DESCRIPTIONS_RES_ID";
        public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
        public static final String EXTRA_FILES_RESOURCE_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
        public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
        public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
        public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
                + "extra.SAVE_AFTER_EXPANDING";
        public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
        public static final String EXTRA_TITLES_RESOURCE_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
        public static final String EXTRA_TRACK_TYPES_RESOURCE_ID = EXTRA_PREFIX
                + "extra.TRACK_TYPES_RES_ID";

        public static final String BROADCAST_PLAYLIST_ERROR = BROADCAST_INTENT_PREFIX + "broadcast.ERROR";
        public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_EXPANDED";
        public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_LOADED";
        public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
        public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_INTENT_PREFIX + "broadcast.PLAYLIST_SAVED";

    }

    /**
     * Creates an intent that loads the playlist from the given file regardless of its age.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        // The Intent targets this class explicitly, so only this service receives it.
        Intent intent = new Intent(Constants.ACTION_LOAD, null, context, Shoutcastradio_1589792866_164f8f59ed_PlaylistManager.class);
        intent.putExtra(Constants.EXTRA_FILENAME, playlistFileName);
        // A max age of 0 fails the maxAgeMilliSecs > 0 test in loadPlaylist, so the file's age is
        // never checked. Leaving the extra out would fall back to the one-day default instead.
        intent.putExtra(Constants.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        // The value is static, so it is shared across service restarts in the same process. It is
        // null until a load, an expansion or setCurrentPlaylist stores one.
        return currentPlaylist;
    }

    /**
     * @return the intentPrefix
     */
    public static String getIntentPrefix() {
        return Constants.BROADCAST_INTENT_PREFIX;
    }

    /**
     * @param context
     * @return true if a playlist is expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the instance field, so it works from any
        // component without a reference to a running service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context
     * @return true if a playlist is being loaded or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context
     * @return true if a playlist is currently saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param newPlaylist the new playlist
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        Shoutcastradio_1589792866_164f8f59ed_PlaylistManager.currentPlaylist = newPlaylist;
    }

    /**
     * @return the stored status, or UNKNOWN if none was stored
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Uses the same preference file name as writeStatus, so it sees what the service last
        // committed.
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_PLAYLIST_MGR_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(Constants.PREFS_PLAYLIST_MGR_STATUS)) {
            // The stored string is the enum name written by writeStatus, and valueOf maps it back.
            // The UNKNOWN default is not reached here because contains was checked first.
            status = PlaylistStatus.valueOf(settings.getString(Constants.PREFS_PLAYLIST_MGR_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        // Returns UNKNOWN when the service has never recorded a status.
        return status;
    }

    // the current playlist
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate, before any intent is handled. Every broadcast goes through it, so only
     * receivers registered with LocalBroadcastManager in this process receive them.
     */
    private LocalBroadcastManager broadcastManager;

    // set to true when this service is cancelled
    private volatile boolean cancelled;

    // expands the playlist from resource arrays
    private volatile Playlist.PlaylistExpander playlistBuilder;

    // loads and saves the playlist
    private volatile Playlist.PlaylistLoader loader;

    // the current playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor
     */
    public Shoutcastradio_1589792866_164f8f59ed_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Shoutcastradio_1589792866_164f8f59ed_PlaylistManager");
    }

    /**
     * Load a playlist from the specified file.
     *
     * @param filename the file name
     * @param maxAgeMilliSecs the maximum age; 0 or less accepts any age
     * @return the playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the file is read, so the age is measured against the
                // start of the load.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed loader returns null and leaves the status as the caller
                // set it, normally LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Worked case: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, the
                    // age exceeds the limit, so the status becomes STALE and null is returned. A
                    // negative age, meaning a timestamp in the future, is also treated as stale.
                    long age = now - loader.timestamp;
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the new playlist here, before onHandleIntent
                        // stores it and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This handler must come before the IOException handler because
                // FileNotFoundException is a subclass of it. A missing file gets its own NOT_FOUND
                // status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null covers stale, not found, read error, cancelled and failed loads. The status field
        // is what tells them apart.
        return playlist;
    }

    /**
     * Broadcasts an error for the current status.
     *
     * @param filename the file name; may be null
     * @param playlistId the playlist id; may be null
     */
    private void broadcastError(String filename, String playlistId) {
        // The status reported is taken from the field, so every caller sets the status before
        // calling this.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the enum name, which they can turn back into a PlaylistStatus with
        // valueOf.
        broadcastIntent.putExtra(Constants.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Constants.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(Constants.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The playlist was saved to storage.
     *
     * @param filename the file name
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Constants.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Save the specified playlist.
     *
     * @param playlist the playlist
     * @param filename the file name
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a filename that is null or empty, is reported as ERROR_SAVING
        // without touching storage.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // While the status is SAVING, onDestroy leaves the loader alone.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader left from an earlier load, so a later cancel request and
            // onDestroy act on this saving loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            } else {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // PLAYLIST_SAVED is sent only after save returns without throwing.
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Update the current status.
     *
     * @param newStatus the new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field feeds this instance's broadcasts and onDestroy. The preference copy feeds the
        // static readers.
        status = newStatus;
        writeStatus(Constants.PREFS_PLAYLIST_MGR_STATUS, newStatus);
    }

    /**
     * Stores a status in the shared preferences.
     *
     * @param key the preference key
     * @param value the status
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(Constants.PREFS_PLAYLIST_MGR_NAME,
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus calls made after setStatus returns
                // see the new value. The write happens on the calling thread, which for every
                // caller except onDestroy's path is the worker thread.
                editor.commit();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onHandleIntent runs. onCreate always precedes the first handled
        // intent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // don't cancel a save operation
        if (status != PlaylistStatus.SAVING) {
            // Cancels by writing the loader's state directly. Only a loader that is still pending
            // or running is touched.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is, unlike the loader above.
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }
        // The superclass quits the worker looper, so intents still waiting in the queue are not
        // handled.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, so actions never overlap. A later intent waits until
        // this one returns.
        Playlist playlist = null;
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (Constants.ACTION_LOAD.equals(action)) {
            // LOADING is recorded before the filename is checked, so static readers see the load
            // at once.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(Constants.EXTRA_FILENAME);
            // A missing extra means the one-day default. createLoadIntent passes 0 to accept any
            // age.
            long maxAge = intent.getLongExtra(Constants.EXTRA_MAX_AGE_MILLISECS,
                    Constants.DEFAULT_MAX_AGE_MSECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked before the null result, so a cancelled load is sent as
                // an ERROR broadcast with CANCELLED_LOADING rather than as PLAYLIST_NOT_LOADED.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING, or still LOADING when the loader reported failure without
                    // throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Constants.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(Constants.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Constants.EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Constants.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static current playlist is replaced before the broadcast, so a
                        // receiver calling getCurrentPlaylist sees the new one.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(Constants.EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(Constants.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
        } else if (Constants.ACTION_EXPAND.equals(action)) {
            // EXPAND needs a current playlist, normally from an earlier LOAD. Without one it fails
            // straight away with ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist sourcePlaylist = Shoutcastradio_1589792866_164f8f59ed_PlaylistManager.getCurrentPlaylist();
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else {
                // The source id is kept so that the error broadcasts below can name the playlist
                // even when no expanded playlist exists.
                final String playlistId = sourcePlaylist.id;
                // Each resource id defaults to 0 when its extra is absent.
                int filesResourceId = intent.getIntExtra(Constants.EXTRA_FILES_RESOURCE_ID, 0);
                int titlesResourceId = intent.getIntExtra(Constants.EXTRA_TITLES_RESOURCE_ID, 0);
                int descriptionsResourceId = intent.getIntExtra(Constants.EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                int trackTypesResourceId = intent.getIntExtra(Constants.EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
                String filename = intent.getStringExtra(Constants.EXTRA_FILENAME);
                // Saving is requested only when the flag is set and the filename is not the empty
                // string. A null filename passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(Constants.EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before this point stops the expansion before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else if (sourcePlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        playlistBuilder =
                                new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                        if (playlistBuilder != null) {
                            String[] files = res.getStringArray(filesResourceId);
                            String[] titles = res.getStringArray(titlesResourceId);
                            String[] descriptions = res.getStringArray(descriptionsResourceId);
                            String[] trackTypes = res.getStringArray(trackTypesResourceId);
                            // Copies the request settings, so the expanded playlist fetches with
                            // the same source URL, headers, cookies and referer as the one it came
                            // from.
                            playlistBuilder.sourceUrl = sourcePlaylist.sourceUrl;
                            playlistBuilder.headers = sourcePlaylist.headers;
                            playlistBuilder.cookies = sourcePlaylist.cookies;
                            playlistBuilder.referer = sourcePlaylist.referer;
                            // The four arrays are passed in the order files, titles, descriptions,
                            // track types.
                            playlist = playlistBuilder.expand(files, titles, descriptions,
                                    trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked before the null result, so a cancelled expansion reports
                // CANCELLED_EXPANDING and not ERROR_EXPANDING.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the source playlist, not the expanded one that
                    // replaces it below.
                    AudioService.onPlaylistExpanded(sourcePlaylist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Constants.BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist becomes the current one before the broadcast and
                        // before any save, so savePlaylist and receivers both see it.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(Constants.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (saveAfterExpanding) {
                        // The status then moves from EXPANDED to SAVING and ends as SAVED or
                        // ERROR_SAVING. The EXPANDED broadcast has already been sent by this
                        // point.
                        savePlaylist(playlist, filename);
                    }
                }
            }
        } else if (Constants.ACTION_SAVE.equals(action)) {
            // SAVING is set here as well as in savePlaylist. On a null playlist or filename it is
            // immediately replaced by ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist currentPlaylist = Shoutcastradio_1589792866_164f8f59ed_PlaylistManager.getCurrentPlaylist();
            String filename = intent.getStringExtra(Constants.EXTRA_FILENAME);
            // Saves whatever the static current playlist holds at this moment, which may be the
            // result of an earlier expansion.
            savePlaylist(currentPlaylist, filename);
        } else if (Constants.ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // immediate cancel requested?
        if (intent != null && Constants.ACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread while the worker may be busy. The fields are volatile,
            // so the worker sees the flag and the cancelled states.
            this.cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels the loader and expander again
            // if they are still pending or running.
            stopSelf();
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent takes no action for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
