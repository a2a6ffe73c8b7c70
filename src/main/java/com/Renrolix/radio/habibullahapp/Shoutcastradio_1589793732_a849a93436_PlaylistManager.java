/*
 * Loads a saved playlist from a file, expands the current playlist with track lists from
 * string-array resources, and saves it back, reporting each outcome as a local broadcast. Work
 * intents are handled one at a time on the IntentService worker thread in onHandleIntent, while a
 * CANCEL intent is acted on at once in onStartCommand by raising a flag and cancelling the active
 * loader or expander. The working playlist lives in a static field, so EXPAND and SAVE use
 * whatever the last LOAD, EXPAND or setCurrentPlaylist left there. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, which the static status helpers
 * read.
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

public class Shoutcastradio_1589793732_a849a93436_PlaylistManager extends IntentService
{
    public Shoutcastradio_1589793732_a849a93436_PlaylistManager()
    {
        super("Shoutcastradio_1589793732_a849a93436_PlaylistManager");
    }

    /**
     * action which loads a playlist from a file.
     */
    private static final String ACTION_LOAD = makeActionName("LOAD");
    /**
     * action which expands the current playlist's track list from resource arrays.
     */
    private static final String ACTION_EXPAND = makeActionName("EXPAND");
    /**
     * action which saves the current playlist.
     */
    private static final String ACTION_SAVE = makeActionName("SAVE");
    /**
     * action which cancels a running load or expand.
     */
    private static final String ACTION_CANCEL = makeActionName("CANCEL");
    /**
     * extra of a file's name to save or load the playlist from or to.
     */
    public static final String EXTRA_FILENAME = makeExtraName("FILENAME");
    /**
     * extra of a playlist's maximum age since last saved in milliseconds.
     * playlists older than this value will not be used.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = makeExtraName("MAX_AGE_MILLISECS");
    /**
     * extra with the id of the playlist a broadcast refers to.
     */
    public static final String EXTRA_PLAYLIST_ID = makeExtraName("PLAYLIST_ID");
    /**
     * extra with the resId for a String array of files to use when expanding a playlist.
     */
    public static final String EXTRA_FILES_RES_ID = makeExtraName("FILES_RES_ID");
    /**
     * extra with the resId for a String array of titles corresponding to the files.
     */
    public static final String EXTRA_TITLES_RES_ID = makeExtraName("TITLES_RES_ID");
    /**
     * extra with the resId for a String array of descriptions corresponding to the files.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = makeExtraName("DESCRIPTIONS_RES_ID");
    /**
     * extra with the resId for a String array of track type names corresponding to the files.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = makeExtraName("TRACK_TYPES_RES_ID");
    /**
     * Boolean extra for EXPAND asking that the expanded playlist be saved to EXTRA_FILENAME
     * afterwards.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = makeExtraName("SAVE_AFTER_EXPANDING");
    /**
     * broadcast to notify listeners that a playlist was loaded from disk.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a LOAD ended without a playlist and without cancellation; it carries EXTRA_STATUS
     * and EXTRA_FILENAME.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * broadcast to notify listeners that a playlist was expanded.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    /**
     * broadcast to notify listeners that a playlist was saved.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * broadcast to notify listeners if an error occured while loading/expanding
     * or saving a playlist.
     */
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    /**
     * extra with a reason status code why an error occured.
     */
    public static final String EXTRA_STATUS = makeExtraName("STATUS");
    /**
     * Static so the playlist outlives each service instance; it is the input of the next EXPAND or
     * SAVE, and is replaced after a successful LOAD or EXPAND or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the status that setStatus also persists; broadcastError and the NOT_LOADED
     * broadcast read it, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled; // true if cancelling of a loading/expanding task was requested.
    /**
     * loader and expander are volatile because onStartCommand and onDestroy read them on the main
     * thread while onHandleIntent assigns them on the worker thread; loader also holds the saver
     * during SAVING.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate and used by every broadcast, so broadcasts reach only receivers registered
     * with LocalBroadcastManager in this process.
     */
    private LocalBroadcastManager broadcastManager;

    // common prefix of all actions and broadcasts of this service.
    public static String getActionPrefix()
    {
        // Returned as a literal rather than read from a field, so the static initializers above,
        // which call it while the class is being initialized, get the full prefix whatever their
        // order.
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589793732_a849a93436_PlaylistManager.class);

        i.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the age test in loadPlaylist, so a saved playlist is accepted
        // however old it is.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        // These checks read the persisted status, not the service's field, so they work from any
        // Context and give the last status written even when the service is not running.
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                // valueOf expects the stored text to be the name of a PlaylistStatus constant, as
                // saveStatus writes it; with no stored status, UNKNOWN is returned.
                ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    // builds the full action name, e.g. for "LOAD".
    private static String makeActionName(String name)
    {
        return getActionPrefix() + "action." + name;
    }

    // builds the full extra name, e.g. for "FILENAME".
    private static String makeExtraName(String name)
    {
        // Extras are not built from getActionPrefix, so their prefix differs from actions and
        // broadcasts; FILENAME becomes
        // com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME.
        return "com.Renrolix.radio.habibullahapp.PlaylistManager.extra." + name;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // During SAVING the loader field holds the saver created in savePlaylist, so it is left
        // alone and a save in progress is not cancelled; the expander below is cancelled whatever
        // the status.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isRunning() || loader.isPending()))
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // Intents arrive here one at a time on the worker thread, so a LOAD, EXPAND and SAVE
            // queued together run in that order.
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                Playlist loadedPlaylist;
                long maxAge;
                String fileName;

                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives 86400000 ms, which is 24 hours; createLoadIntent always
                // sends 0.
                maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName != null && !("".equals(fileName)))
                {
                    loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // Checked after loading, since a CANCEL handled by onStartCommand on the main
                    // thread can arrive while loadPlaylist runs.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if (loadedPlaylist != null)
                    {
                        if (loadedPlaylist != null)
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            // Receivers' IntentFilters must include CATEGORY_DEFAULT, as every
                            // category on a broadcast intent has to be in the filter for it to
                            // match.
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = loadedPlaylist;
                            i.putExtra(EXTRA_FILENAME, fileName);
                            i.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                    else
                    {
                        // The status sent is what loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(i);
                    }
                }
                else
                {
                    // A null or empty file name is an error; broadcastError leaves out a null name
                    // but sends an empty one.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else
            {
                if (ACTION_EXPAND.equals(action))
                {
                    Playlist lastLoadedPlaylist;
                    Playlist expandedPlaylist = null;
                    Resources resources;
                    String[] files;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypeNames;
                    int filesResId;
                    int titlesResId;
                    int descriptionsResId;
                    int trackTypesResId;
                    String lastLoadedPlaylistId;
                    String fileName;
                    boolean saveAfterExpanding;

                    setStatus(PlaylistStatus.EXPANDING);

                    // EXPAND works on the static playlist, so a LOAD or setCurrentPlaylist must
                    // have come first; without one the branch ends in ERROR_EXPANDING with no
                    // extras.
                    lastLoadedPlaylist = currentPlaylist;

                    if (lastLoadedPlaylist != null)
                    {
                        lastLoadedPlaylistId = lastLoadedPlaylist.id;
                        // All four ids must name string arrays; the default 0 is not a valid
                        // resource id.
                        filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        fileName = intent.getStringExtra(EXTRA_FILENAME);
                        // A null file name also passes this test: with the flag true,
                        // saveAfterExpanding is true and savePlaylist then ends in ERROR_SAVING.
                        saveAfterExpanding = !("".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        if (cancelled)
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, lastLoadedPlaylist.id);
                            return;
                        }
                        else
                        {
                            if (lastLoadedPlaylist != null)
                            {
                                resources = getResources();
                                if (resources != null)
                                {
                                    // Kept in the field so onStartCommand and onDestroy can cancel
                                    // it while expand runs.
                                    expander = new Playlist.PlaylistExpander(lastLoadedPlaylist.id, lastLoadedPlaylist.title);
                                    if (expander != null)
                                    {
                                        files = resources.getStringArray(filesResId);
                                        titles = resources.getStringArray(titlesResId);
                                        descriptions = resources.getStringArray(descriptionsResId);
                                        trackTypeNames = resources.getStringArray(trackTypesResId);
                                        Playlist.PlaylistExpander currentExpander = expander;
                                        // Copying index, shuffle, repeat and position carries the
                                        // loaded playlist's playback state into the expanded one.
                                        currentExpander.currentIndex = lastLoadedPlaylist.currentIndex;
                                        currentExpander.shuffleMode = lastLoadedPlaylist.shuffleMode;
                                        currentExpander.repeatMode = lastLoadedPlaylist.repeatMode;
                                        currentExpander.position = lastLoadedPlaylist.position;

                                        expandedPlaylist = currentExpander.expand(files, titles, descriptions, trackTypeNames).build();
                                    }
                                }
                            }
                        }
                        // Cancellation is tested first, so a cancelled expansion is reported as
                        // cancelled even if build returned a playlist.
                        if (expander != null && expander.isCancelled())
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, lastLoadedPlaylistId);
                        }
                        else if (expandedPlaylist != null)
                        {
                            // EXPANDED is set before AudioService is told and the broadcast goes
                            // out; AudioService receives lastLoadedPlaylist, the playlist before
                            // expansion.
                            setStatus(PlaylistStatus.EXPANDED);
                            //notify AudioService of the playlist that was expanded.
                            AudioService.onPlaylistExpanded(lastLoadedPlaylist);
                            if (expandedPlaylist != null)
                            {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                            // Saving overwrites the persisted status with SAVING and then SAVED or
                            // ERROR_SAVING, so EXPANDED does not remain after a requested save.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, lastLoadedPlaylistId);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                }
                else
                {
                    if (ACTION_SAVE.equals(action))
                    {
                        String fileName;

                        // savePlaylist sets SAVING again itself and reports SAVED or ERROR_SAVING;
                        // a null current playlist ends in ERROR_SAVING.
                        setStatus(PlaylistStatus.SAVING);
                        fileName = intent.getStringExtra(EXTRA_FILENAME);
                        savePlaylist(currentPlaylist, fileName);
                    }
                    else
                    {
                        // Reaching here does nothing: onStartCommand already acted on the cancel,
                        // and super.onStartCommand still queued the intent.
                        if (ACTION_CANCEL.equals(action))
                        {
                            //ACTION_CANCEL is handled in onStartCommand().
                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                // Runs on the main thread while the worker may be inside onHandleIntent; the flag
                // is read after loading and before expanding.
                cancelled = true;

                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // stopSelf requests that the service stop; onDestroy then repeats the cancellation
                // for a loader or expander still running or pending.
                stopSelf();
            }
        }
        // super still hands the intent to IntentService, which queues it for onHandleIntent and
        // supplies the return value.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String fileName, long maxAge)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // now is taken before load starts, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();

                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long age = now - loader.timestamp;

                    // maxAge 0 or less disables the test. With maxAge 86400000, a timestamp
                    // 90000000 ms before now gives age 90000000, over the limit, so STALE and no
                    // playlist; a timestamp later than now gives a negative age, also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.createPlaylist(this);
                        // FRESH and the AudioService notice happen here, before onHandleIntent
                        // checks for cancellation and before currentPlaylist is set.
                        setStatus(PlaylistStatus.FRESH);
                        //notify AudioService of the loaded playlist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // extends IOException.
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

    private void savePlaylist(Playlist playlist, String fileName)
    {
        // A null playlist, null name or empty name skips saving and goes straight to ERROR_SAVING.
        boolean save = (playlist != null) && (fileName != null) && !("".equals(fileName));

        if (save)
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by one built from the playlist, which is why onDestroy
            // leaves the loader alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(Shoutcastradio_1589793732_a849a93436_PlaylistManager.this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    // Returning here skips the error path; an IOException falls through to
                    // ERROR_SAVING and an error broadcast with the file name.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastError(String fileName, String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so callers set the failure status before calling; a null file
        // name or playlist id is left out of the intent.
        i.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
        {
            i.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null)
        {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(i);
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // The field and the shared preference are updated together so the static status helpers
        // see the same value as the service.
        saveStatus("STATUS", status);
    }

    private void saveStatus(String prefName, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(prefName, status.name());
                // commit writes synchronously, so the new status is stored before the caller's
                // next step, such as a broadcast, runs.
                editor.commit();
            }
        }
    }
}
