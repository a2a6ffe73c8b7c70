/*
 * Background service that loads, expands and saves playlists one request at a time and reports
 * each outcome through local broadcasts. onHandleIntent dispatches on the intent action to
 * loadPlaylist, the expander or savePlaylist. Each step records a PlaylistStatus through
 * setStatus, which also persists it to shared preferences, so the static getStatus helpers can
 * query it from any component. The loaded or expanded playlist lives in a static field shared with
 * the rest of the app. Cancellation is applied in onStartCommand, outside the worker queue, by
 * setting flags that the worker checks after each long step.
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

public class Shoutcastradio_1589781296_76c622f424_PlaylistManager extends IntentService
{

    /**
     * The name given to IntentService names its worker thread; status stays UNKNOWN until the
     * first request sets it.
     */
    public Shoutcastradio_1589781296_76c622f424_PlaylistManager()
    {
        super("Shoutcastradio_1589781296_76c622f424_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist, so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the file is stale, cancelled, failed or
     * unreadable. Age is the start time minus the loader's timestamp: with maxAgeMillis
     * 86,400,000, a file stamped 90,000,000 ms earlier is older than the limit, so status becomes
     * STALE and null is returned. A good load sets FRESH and notifies AudioService before
     * returning.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        loader = new com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader();
        com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;
        if(currentLoader != null)
        {
            PlaylistStatus errorStatus;
            try
            {
                // The time is read before load runs, so time spent loading does not count toward
                // the age.
                long ageMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null without setting a status here, so status
                // keeps its earlier value, LOADING when called from onHandleIntent.
                if(!loader.isCancelled() && !loader.hasFailed())
                {
                    ageMillis -= loader.timestamp;
                    // With a positive max age, a playlist that is too old or dated in the future is stale
                    if(maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch(FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND instead of ERROR_LOADING.
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(errorStatus);
        }
        return playlist;
    }

    /**
     * Reads the status that setStatus persisted, so callers need no reference to the service; it
     * returns UNKNOWN when nothing is stored. The stored string must name a PlaylistStatus
     * constant, because valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager", MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS"))
            storedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", storedStatus.name()));
        return storedStatus;
    }

    public static String getPreferencesName()
    {
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or
     * empty filename, or an IOException all end in ERROR_SAVING and an error broadcast carrying
     * the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds the save loader, and onDestroy leaves it alone while
            // status is SAVING.
            loader = new com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader(playlist);
            if(loader == null)
                return;
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory status, which the error and NOT_LOADED broadcasts send, in step with the
     * persisted copy that getStatus reads.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * commit writes synchronously, so a getStatus call elsewhere sees the new value once this
     * returns.
     */
    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager", MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failure status before
     * calling this; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading, so this stays true during an expand.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast needs this manager; IntentService runs onCreate before delivering the
        // first intent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Cancels an unfinished load on destruction, but not while status is SAVING; a running
        // expander is cancelled regardless.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the single worker thread, one queued intent at a time, so requests handled here
        // never overlap; a null intent is ignored.
        if(intent == null)
            return;
        String action = intent.getAction();
        String filename;
        if("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is recorded before the filename is checked, so isLoading is true for the
            // whole request.
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
            // Without the extra the limit is 0x5265c00 ms, which is 86,400,000 ms or one day.
            long maxAgeMillis = intent.getLongExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if(filename != null && !"".equals(filename))
            {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel from onStartCommand on another thread overrides the result, so a
                // playlist loaded just before a cancel is dropped with CANCELLED_LOADING.
                if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if(playlist != null)
                {
                    if(playlist != null)
                    {
                        intent = new Intent();
                        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist is set before sendBroadcast, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(intent);
                        return;
                    }
                } else
                {
                    // The STATUS extra tells receivers why no playlist came back, for example
                    // STALE, NOT_FOUND or ERROR_LOADING as set in loadPlaylist.
                    intent = new Intent();
                    intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
                    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(intent);
                    return;
                }
            } else
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else
        if("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the static currentPlaylist, so a LOAD or setCurrentPlaylist must
            // have provided one; otherwise the request ends in ERROR_EXPANDING.
            Playlist sourcePlaylist = currentPlaylist;
            if(sourcePlaylist != null)
            {
                String playlistId = sourcePlaylist.id;
                // The four extras are string-array resource ids passed to the expander, and
                // callers must supply all of them, since with the default 0 getStringArray throws
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String saveFilename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding;
                Playlist expandedPlaylist;
                // A null filename passes the empty check, so a save can be requested with no file;
                // savePlaylist then records ERROR_SAVING.
                if(!"".equals(saveFilename) && intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                    saveAfterExpanding = true;
                else
                    saveAfterExpanding = false;
                if(cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    expandedPlaylist = null;
                    return;
                } else
                {
                    expandedPlaylist = null;
                    if(sourcePlaylist != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            expander = new com.Renrolix.radio.habibullahapp.Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if(expander != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                com.Renrolix.radio.habibullahapp.Playlist.PlaylistExpander playlistexpander = expander;
                                playlistexpander.title = sourcePlaylist.title;
                                playlistexpander.description = sourcePlaylist.description;
                                playlistexpander.author = sourcePlaylist.author;
                                playlistexpander.imageUrl = sourcePlaylist.imageUrl;
                                expandedPlaylist = playlistexpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // Checked after expand returns, since onStartCommand may cancel the expander from
                // the main thread while it runs.
                if(expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if(expandedPlaylist != null)
                {
                    // The expanded playlist replaces currentPlaylist before its broadcast. The
                    // optional save afterwards can move status on to SAVING and then SAVED or
                    // ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(sourcePlaylist);
                    if(expandedPlaylist != null)
                    {
                        intent = new Intent();
                        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expandedPlaylist;
                        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(intent);
                    }
                    if(saveAfterExpanding)
                        savePlaylist(expandedPlaylist, saveFilename);
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
        } else
        if("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.SAVE".equals(action))
        {
            // SAVE writes whatever currentPlaylist holds; with none, savePlaylist records
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME"));
            return;
        } else
        {
            "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.CANCEL".equals(action);
            // CANCEL does nothing here, because onStartCommand has already applied it when the
            // intent arrived.
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread when the intent arrives, before it is queued, so a CANCEL takes
        // effect while a load or expand is still running.
        if(intent != null && "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // The flag is never cleared, so any later LOAD or EXPAND handled by this instance
            // reports a cancellation.
            cancelled = true;
            if(loader != null)
                loader.state = com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so it is shared across service instances and outlives each one for as long as the
     * process lives.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written by onStartCommand and onDestroy on the main thread and read on the worker thread,
     * hence volatile, as are expander, loader and status.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile com.Renrolix.radio.habibullahapp.Playlist.PlaylistExpander expander;
    private volatile com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;

}
