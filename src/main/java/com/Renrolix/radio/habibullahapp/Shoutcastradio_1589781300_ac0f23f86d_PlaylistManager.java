/*
 * Background IntentService that loads a playlist from a file, expands the current playlist from
 * string-array resources, and saves it, handling one queued intent at a time on its worker thread.
 * Each step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * other components can query progress through the static helpers. Each outcome is announced by a
 * local broadcast carrying the filename, playlist id or status. The loaded or expanded playlist
 * lives in a static field shared with the rest of the app. Cancel requests act at once in
 * onStartCommand by setting a flag and cancelling the live loader or expander, which the worker
 * checks after each step.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1589781300_ac0f23f86d_PlaylistManager extends IntentService {
    /**
     * Actions this service accepts. CANCEL is acted on as soon as it arrives, while the other
     * three wait in the worker queue and run in order.
     */
    public static final String ACTION_EXPAND = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.action.CANCEL";
    /**
     * Local broadcast actions sent back to the app. Each outgoing intent adds the default
     * category, so a receiver's filter must list that category to match.
     */
    public static final String BROADCAST_ERROR = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Name of the SharedPreferences file that holds the status marker. PREFIX lets callers match
     * every action and broadcast name at once.
     */
    private static final String BASE = "com.Renrolix.radio.stationapp.Shoutcastradio_1589781300_ac0f23f86d.PlaylistManager";
    private static final String PREFIX = BASE + ".";
    /**
     * Extra keys shared by incoming requests and outgoing broadcasts; for example, the filename
     * read from a load request is echoed back in its result broadcast.
     */
    private static final String EXTRA_BASE = "com.Renrolix.radio.stationapp.PlaylistManager.extra.";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String MARKER_STATUS = "STATUS";
    /**
     * Static, so the playlist outlives this service instance, which stops itself once its queue is
     * empty. Each successful load or expansion replaces it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Once a cancel intent sets this, it stays set for this service instance, so any load or
     * expand requests still queued also end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because the worker thread creates the expander and loader while onStartCommand and
     * onDestroy read them on the main thread to cancel them.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the stored status marker; it is only changed through setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1589781300_ac0f23f86d_PlaylistManager() {
        super("Shoutcastradio_1589781300_ac0f23f86d_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted. Without this extra, onHandleIntent would default to 24 hours.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589781300_ac0f23f86d_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return result;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Reads the status last written by setStatus, which may come from an earlier or still-running
     * service instance. Returns UNKNOWN when nothing is stored; otherwise the stored name is
     * turned back into the enum with valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper cm) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = cm.getSharedPreferences(BASE, Context.MODE_PRIVATE);
        if (null != settings) {
            if (settings.contains(MARKER_STATUS)) {
                result = PlaylistStatus.valueOf(settings.getString(MARKER_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper cm) {
        return getStatus(cm) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both query helpers read the stored marker, not the field, so they can be called without a
     * service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cm) {
        PlaylistStatus status = getStatus(cm);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cm) {
        PlaylistStatus status = getStatus(cm);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save keeps its loader going. Otherwise a pending or running loader is marked
        // CANCELLED, and an expander is cancelled only if it is still pending or running.
        if (PlaylistStatus.SAVING != status) {
            if (null != loader && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        boolean doCancel = true;
        if (null != expander) {
            if (!expander.isPending() && !expander.isRunning()) {
                doCancel = false;
            }
            if (doCancel) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent;
        boolean expand = false;
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist result = null;
                // Defaults to 86400000 ms, that is 24 hours, when the request carries no max age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and ends as ERROR_LOADING.
                if (null != filename && !("".equals(filename))) {
                    result = loadPlaylist(filename, maxAgeMillis);
                    expand = false;
                    // After loading, the cancel flag, a cancelled loader or a cancelled expander
                    // each fall through to CANCELLED_LOADING. Here the expand variable only serves
                    // as a cancellation flag.
                    if (!cancelled) {
                        if (loader != null && loader.isCancelled()) {
                            expand = true;
                        }
                        if (false == expand) {
                            if (this.expander != null && this.expander.isCancelled()) {
                                expand = true;
                            }
                            if (false == expand) {
                                // The not-loaded broadcast carries the status loadPlaylist left
                                // behind, such as STALE for an old file or NOT_FOUND for a missing
                                // one, so receivers can tell these cases apart.
                                if (null != result) {
                                    // The playlist is stored before the broadcast, so receivers
                                    // that call getCurrentPlaylist already see it.
                                    setCurrentPlaylist(result);
                                    broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    final Playlist newPlaylist = getCurrentPlaylist();
                                    broadcastIntent.putExtra(Shoutcastradio_1589781300_ac0f23f86d_PlaylistManager.EXTRA_FILENAME, filename);
                                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                    localBroadcastManager.sendBroadcast(broadcastIntent);
                                } else {
                                    broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                    localBroadcastManager.sendBroadcast(broadcastIntent);
                                }
                                return;
                            }
                        }
                    }
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the static current playlist. With none set, it ends as
                // ERROR_EXPANDING and the error broadcast carries no id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                Playlist result = null;
                if (null != currentPlaylist) {
                    final String oldPlaylistId = currentPlaylist.id;
                    // Each resource id defaults to 0 when the request lacks that extra.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag plus a filename that is not empty. A null
                    // filename passes this test, but savePlaylist then rejects it as ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        result = null;
                        return;
                    } else if (null != currentPlaylist) {
                        final Resources res = this.getResources();
                        if (res != null) {
                            // The expander starts from the current id and title and copies author,
                            // image URL, description and link, so the expanded playlist keeps the
                            // original metadata.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.title);
                            if (this.expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander playlistExpander = this.expander;
                                playlistExpander.author = currentPlaylist.author;
                                playlistExpander.imageUrl = currentPlaylist.imageUrl;
                                playlistExpander.description = currentPlaylist.description;
                                playlistExpander.link = currentPlaylist.link;
                                // The four resource arrays are passed in this order: files,
                                // titles, descriptions, track types.
                                result = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        } else {
                            result = null;
                        }
                    }
                    expand = false;
                    // An expander cancelled during expand gives CANCELLED_EXPANDING even if a
                    // playlist was built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        expand = true;
                    }
                    if (expand) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                        return;
                    }
                    if (null != result) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != result) {
                            // AudioService is told with the playlist from before expansion; only
                            // afterwards is the static field replaced by the expanded one.
                            AudioService.onPlaylistExpanded(currentPlaylist);
                            setCurrentPlaylist(result);
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            final Playlist newPlaylist = getCurrentPlaylist();
                            broadcastIntent.putExtra(Shoutcastradio_1589781300_ac0f23f86d_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // A follow-up save moves the status on to SAVING and then SAVED or
                        // ERROR_SAVING, overwriting EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        // A null result, for example when getResources returned null, ends here
                        // with the old playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever getCurrentPlaylist holds; a null playlist or a null or empty
                // filename ends as ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != this.loader) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != this.expander) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the current status field together with whichever of filename and playlist id is not
     * null. Every caller runs setStatus first, so the broadcast reports the final status.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns null unless the file loads, the loader is neither cancelled nor failed, and the data
     * is fresh enough. The status it sets shows which case occurred.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // The file's age is measured from the moment loading started.
                long loadStartMillis = System.currentTimeMillis();
                this.loader.load(this, playlistFilename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // A playlist older than maxAgeMillis counts as stale
                    boolean shouldDownload = (0 < maxAgeMillis);
                    if (shouldDownload) {
                        long timeSinceLastRefresh = loadStartMillis - loader.timestamp;
                        // A negative age, meaning a timestamp in the future, also counts as stale.
                        // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms
                        // before the start, the age exceeds the limit, so the result is STALE and
                        // a null playlist.
                        shouldDownload = ((timeSinceLastRefresh < 0) || (timeSinceLastRefresh > maxAgeMillis));
                        if (shouldDownload) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    // Only a fresh playlist is built and reported to AudioService.
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException fex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iex) {
                iex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void putStatus(String marker, PlaylistStatus status) {
        final SharedPreferences settings = this.getSharedPreferences(BASE, Context.MODE_PRIVATE);
        if (null != settings) {
            final SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString(marker, status.name());
                // commit writes synchronously, so the marker is stored before the worker moves on
                // and getStatus callers see it.
                editor.commit();
            }
        }
    }

    /**
     * Wraps the playlist in a new loader held in this.loader. During the save the status is
     * SAVING, which makes onDestroy leave that loader running. Any invalid argument or an
     * IOException ends as ERROR_SAVING, with the filename broadcast if there is one.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null != playlist) && (null != filename) && (!("".equals(filename)))) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (null != this.loader) {
                try {
                    this.loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException ieex) {
                    ieex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sent only after save returns without an exception and the status is SAVED.
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps the field, read by broadcasts and onDestroy, in step with the stored marker, read by
     * the static helpers. Every status change in this class goes through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(MARKER_STATUS, status);
    }
}
