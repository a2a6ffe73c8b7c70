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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Each outcome is
 * stored as STATUS in shared preferences so static getters can poll it, and is also passed to
 * broadcastManager. CANCEL is acted on in onStartCommand instead.
 */
public class Shoutcastradio_1589781296_76c622f424_PlaylistManager extends IntentService
{

    public Shoutcastradio_1589781296_76c622f424_PlaylistManager()
    {
        super("Shoutcastradio_1589781296_76c622f424_PlaylistManager");
        // UNKNOWN is only the in-memory start value. The stored STATUS keeps its old value until
        // the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Sets a max age of 0, which turns off the staleness check in loadPlaylist.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the loader was cancelled, reported an error, found a stale file or threw.
     * The status it leaves is STALE, FRESH, NOT_FOUND or ERROR_LOADING. If the loader is cancelled
     * or reports an error without throwing, the caller's LOADING stays.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        loader = new com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader();
        com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;
        if(currentLoader != null)
        {
            PlaylistStatus playliststatus;
            try
            {
                // The clock is read before the load, so the age is measured from the start of the
                // load.
                long l = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: timestamp 1,000 and a start time of 5,000 give an age of 4,000 ms.
                    // With a max age of 3,000 the playlist is stale.
                    l -= loader.timestamp;
                    // With a positive max age, a playlist that is too old or dated in the future is stale
                    if(maxAgeMillis > 0L && (l < 0L || l > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about fresh playlists.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return playlist;
    }

    /**
     * Reads the stored status so code outside the service can see it. A missing key gives UNKNOWN.
     * A stored string that is not a constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        Object obj = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager", 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            obj = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", ((PlaylistStatus) (obj)).name()));
        return ((PlaylistStatus) (obj));
    }

    /**
     * This name differs from the file used by getStatus and saveStatus by a trailing period.
     */
    public static String getPreferencesName()
    {
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty name, skips the save and ends in ERROR_SAVING with an
     * error broadcast, as an IOException does. Success ends in SAVED and PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader(playlist);
            if(loader == null)
                return;
            try
            {
                loader.save(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * The field is what broadcastError reports. The stored copy is what the static getters read.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void saveStatus(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(s, playliststatus.name());
                // commit() writes at once, so the status is stored before the broadcast that
                // follows it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", s);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra comes from the field, so setStatus must run before this call. Each id extra
     * is left out when it is null.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before any onHandleIntent, so the manager is set before the first
        // broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While SAVING, the loader field holds the save loader, and that loader is not marked
        // cancelled.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent == null)
            return;
        String s = intent.getAction();
        String s1;
        if("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.LOAD".equals(s))
        {
            // LOADING is set first so pollers see it during the load. loadPlaylist may overwrite
            // it.
            setStatus(PlaylistStatus.LOADING);
            s1 = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
            // The default 0x5265c00 is 86,400,000 ms, or 24 hours. It applies only when the extra
            // is absent, and createLoadIntent always sets 0.
            long l = intent.getLongExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if(s1 != null && !"".equals(s1))
            {
                Playlist playlist = loadPlaylist(s1, l);
                // Cancellation takes priority over any loaded result: the playlist is dropped and
                // CANCELLED_LOADING is reported.
                if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(s1, null);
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
                        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", s1);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(intent);
                        return;
                    }
                } else
                {
                    intent = new Intent();
                    intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // Carries the status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                    // LOADING after a loader error without an exception.
                    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
                    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", s1);
                    broadcastManager.sendBroadcast(intent);
                    return;
                }
            } else
            {
                // A null or empty file name fails without trying a load.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(s1, null);
            }
        } else
        if("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.EXPAND".equals(s))
        {
            // Expansion works on the static currentPlaylist, so a LOAD or setCurrentPlaylist must
            // have set it first.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist1 = currentPlaylist;
            if(playlist1 != null)
            {
                String s2 = playlist1.id;
                // All four ids must name string-array resources. The default 0 makes
                // getStringArray throw Resources.NotFoundException.
                int i = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", 0);
                int j = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                int k = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int i1 = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String s3 = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
                boolean flag;
                Playlist playlist;
                // "".equals(null) is false, so a null name with the save flag still passes here.
                // savePlaylist then ends it in ERROR_SAVING.
                if(!"".equals(s3) && intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                    flag = true;
                else
                    flag = false;
                // The cancel flag is checked once, before the expansion starts.
                if(cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist1.id);
                    playlist = null;
                    return;
                } else
                {
                    playlist = null;
                    if(playlist1 != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            expander = new com.Renrolix.radio.habibullahapp.Playlist.PlaylistExpander(playlist1.id, playlist1.name);
                            if(expander != null)
                            {
                                String as[] = resources.getStringArray(i);
                                String as1[] = resources.getStringArray(j);
                                String as2[] = resources.getStringArray(k);
                                String as3[] = resources.getStringArray(i1);
                                com.Renrolix.radio.habibullahapp.Playlist.PlaylistExpander playlistexpander = expander;
                                playlistexpander.title = playlist1.title;
                                playlistexpander.description = playlist1.description;
                                playlistexpander.author = playlist1.author;
                                playlistexpander.imageUrl = playlist1.imageUrl;
                                // The arrays are passed in the order files, titles, descriptions,
                                // track types.
                                playlist = playlistexpander.expand(as, as1, as2, as3).build();
                            }
                        }
                    }
                }
                // A cancel during the expansion takes priority over its result.
                if(expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, s2);
                    return;
                }
                if(playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the source playlist, not the expanded one.
                    AudioService.onPlaylistExpanded(playlist1);
                    if(playlist != null)
                    {
                        intent = new Intent();
                        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist replaces currentPlaylist before any save, so a
                        // later SAVE writes the expanded form.
                        currentPlaylist = playlist;
                        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(intent);
                    }
                    if(flag)
                        savePlaylist(playlist, s3);
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, s2);
                    return;
                }
            } else
            {
                // There is no current playlist to expand.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
        } else
        if("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.SAVE".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            // A null currentPlaylist or a missing file name ends in ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME"));
            return;
        } else
        {
            "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.CANCEL".equals(s);
            // A queued CANCEL does nothing here. Its effect already happened in onStartCommand.
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // onStartCommand runs on the main thread as soon as an intent arrives, so CANCEL can reach
        // work already in progress. The volatile fields carry the cancel to the worker thread.
        if(intent != null && "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(loader != null)
                loader.state = com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, i, j);
    }

    /**
     * Static, so the playlist outlives each short-lived service instance and stays readable
     * through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the main thread and read on the worker thread.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile com.Renrolix.radio.habibullahapp.Playlist.PlaylistExpander expander;
    private volatile com.Renrolix.radio.habibullahapp.Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;

}
