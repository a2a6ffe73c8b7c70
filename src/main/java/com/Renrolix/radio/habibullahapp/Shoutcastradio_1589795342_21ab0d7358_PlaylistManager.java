/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist, EXPAND fills the current playlist with track details from resource arrays, and
 * SAVE writes a playlist to a file. Each step is recorded as a PlaylistStatus, both in the status
 * field and in private shared preferences that the static helpers read from other components.
 * Results go out as local broadcasts carrying the filename, playlist id or status name. The static
 * currentPlaylist is set when a load or expansion is broadcast, or through setCurrentPlaylist, and
 * EXPAND and SAVE work on it, so one of these must happen first. CANCEL is caught in
 * onStartCommand so it can reach a loader or expander that is already running.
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

public class Shoutcastradio_1589795342_21ab0d7358_PlaylistManager
        extends IntentService
{
    /**
     * Every action and broadcast name is built on this prefix; the extra keys below use their own
     * prefix instead.
     */
    public final static String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.";

    // Actions
    public final static String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public final static String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    public final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Broadcast actions
    public final static String BROADCAST_PLAYLIST_LOADED     = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED   = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED      = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR               = ACTION_PREFIX + "broadcast.ERROR";

    // Extras
    public final static String EXTRA_FILENAME               = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_PLAYLIST_ID            = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_FILES_RES_ID           = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID          = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID    = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID     = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_STATUS                 = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";
    public final static String EXTRA_MAX_AGE_MILLISECS      = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_SAVE_AFTER_EXPANDING   = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preferences
    public  final static String   PREFERENCES_NAME          = ACTION_PREFIX.substring(0, ACTION_PREFIX.lastIndexOf('.'));
    private final static String   PREF_STATUS               = "STATUS";
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; the broadcast helpers send this value as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status                  = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the loader for loading and also for saving; the main thread writes its state field
     * directly to cancel it.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;   // set when ACTION_CANCEL is received
    /**
     * Static so it outlives this service instance, which IntentService stops once its queue is
     * empty.
     */
    private static Playlist currentPlaylist;   // the last loaded or expanded playlist

    public Shoutcastradio_1589795342_21ab0d7358_PlaylistManager()
    {
        super("Shoutcastradio_1589795342_21ab0d7358_PlaylistManager");  // this name is used for debugging only
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager    = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Don't interrupt a save operation
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        // Unlike the loader, the expander is cancelled whatever the current status is.
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Zero or a negative value turns off the age check in loadPlaylist.
                long   maxAge   = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);    // 24 hours default

                // A missing or empty filename never reaches storage and is reported as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, and
                    // broadcastPlaylistNotLoaded reports whatever status a null result left
                    // behind.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // A cancellation is reported first; otherwise report whether the playlist was loaded.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                        broadcastPlaylistLoaded(filename, playlist);
                    else
                        broadcastPlaylistNotLoaded(filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Expand the currently loaded playlist
                setStatus(PlaylistStatus.EXPANDING);

                // Read into a local so this branch works on one playlist even if the static field
                // is replaced meanwhile.
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    String playlistId = playlist.id;
                    // All four array ids must be supplied; each defaults to 0, which is not a
                    // valid resource id.
                    int    filesResId           = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int    titlesResId          = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int    descriptionsResId    = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int    trackTypesResId      = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename             = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, not empty, so it passes this test; savePlaylist
                    // then rejects the null name and reports ERROR_SAVING.
                    boolean saveAfterExpanding  = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    String[] localFiles;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypeStrings;

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point ends the intent before any resources
                    // are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        // Load the track details from the resources
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (playlistExpander != null)
                            {

                                localFiles = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypeStrings = resources.getStringArray(trackTypesResId);

                                // Copy the playlist's properties to the expander, then expand the playlist.
                                playlistExpander.source = playlist.source;
                                playlistExpander.author = playlist.author;
                                playlistExpander.imageUrl  = playlist.imageUrl;
                                playlistExpander.category   = playlist.category;
                                expandedPlaylist = playlistExpander.expand(localFiles, titles, descriptions, trackTypeStrings).build();
                            }
                        }
                    }

                    // If the expander was cancelled, report that instead of the result.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // The status is committed before the broadcast, so a receiver that calls
                        // readStatus sees EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        // broadcastPlaylistExpanded also replaces currentPlaylist with the
                        // expanded playlist, so a later SAVE writes the expanded version.
                        broadcastPlaylistExpanded(expandedPlaylist);

                        // The save runs on this same worker thread after the broadcast, so
                        // receivers hear of the expansion before the file is written.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is neither a filename nor an id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // savePlaylist sets SAVING again on the path where it writes; with no current
                // playlist or filename it goes straight to ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Cancel is handled here so that it takes effect while another intent is being handled
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // The flag is read by onHandleIntent on the worker thread, which is why it is
                // volatile.
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf() ends the service, so IntentService quits its worker looper and queued
                // intents that have not started are not handled.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, where onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAge)    // milliseconds
    {
        Playlist playlist          = null;

        // Load the playlist from the local file if it exists
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null)
        {
            try
            {
                // The time is taken before load() so the time spent reading does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                // If the loader was cancelled or failed without throwing, null is returned and the
                // status is left as the caller set it.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
                {
                    long age = now - playlistStore.timestamp;
                    // Example: maxAge 86400000 and a timestamp two hours old give age 7200000,
                    // which is within range, so the playlist is FRESH; a timestamp in the future
                    // gives a negative age and STALE, and maxAge 0 accepts any age.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge))
                    {
                        playlist = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives UNKNOWN; a stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return (prefs != null && prefs.contains(PREF_STATUS)) ? PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the persisted status rather than the field, so they work without the
     * service instance and show the last status recorded, which stays after the service stops.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The field serves the broadcasts in this instance; the preference serves readStatus
     * everywhere else.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs	= getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit() writes synchronously, so the status is stored before the broadcast that
                // usually follows.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver that calls getCurrentPlaylist finds the playlist whose
        // id it was given.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells the receiver why nothing was loaded, for example STALE or
        // NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and id are added only when known, so receivers must check whether each extra is
        // present.
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Save the playlist
        boolean success;
        // A null playlist, a null filename or an empty filename skips the write and is reported as
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy, seeing status SAVING, leaves this save alone.
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    success = true;
                }
                catch (IOException e)
                {
                    success = false;
                    e.printStackTrace();
                }
            }
            else
                return;
        }
        else
            success = false;

        if (success)
        {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Builds an explicit intent for this service in which the playlist name serves as the file
     * name.
     */
    static Intent createLoadIntent(Context context, String playlistName) {
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, playlistName);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);    // so we ignore staleness
        return i;
    }
}
