/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each status change is kept in the status
 * field and also persisted to private shared preferences by setStatus, so readStatus and the
 * isLoading, isSaving and isExpanding helpers can query it from other components. The static
 * currentPlaylist carries work between requests: a successful LOAD sets it, EXPAND builds a new
 * playlist from it and replaces it, and SAVE writes it to a file. A CANCEL intent is acted on in
 * onStartCommand before it is queued, so it can flag work that is already running.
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

public class Shoutcastradio_1589781295_a4c9321eae_PlaylistManager extends IntentService
{

    /**
     * The name passed to super names the worker thread. Status starts as UNKNOWN in memory only,
     * because setStatus is not called here.
     */
    public Shoutcastradio_1589781295_a4c9321eae_PlaylistManager()
    {
        super("Shoutcastradio_1589781295_a4c9321eae_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD request for a file with a max age of 0, which loadPlaylist treats as no age
     * limit in place of the default that onHandleIntent uses when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1589781295_a4c9321eae_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Loads through a fresh PlaylistLoader stored in playlistFile, so that onStartCommand and
     * onDestroy can cancel it. Returns a playlist only when the loader neither cancelled nor
     * failed and the age check passes; otherwise it returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile == null)
            return playlist;
        try {
            // The reference time is taken before loading, so the age is measured from the start of
            // the load.
            long timestamp = System.currentTimeMillis();
            playlistFile.load(this, filename);
            if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
            {
                long age = timestamp - playlistFile.timestamp;
                // A positive maximum age rejects playlists that are too old or dated in the future
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = playlistFile.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears of the playlist here, before onHandleIntent stores it as
                // currentPlaylist and broadcasts PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing file becomes NOT_FOUND rather than ERROR_LOADING, and onHandleIntent then
            // sends PLAYLIST_NOT_LOADED carrying that status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the status that setStatus persisted, so callers need no service instance. Returns
     * UNKNOWN when nothing is stored, and a stored string that is not a PlaylistStatus name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * Action strings begin with this prefix, but extra keys use a different one without the class
     * segment, so it does not match them.
     */
    public static String getPrefix()
    {
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.";
    }

    /**
     * Sets the playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves through a new PlaylistLoader kept in playlistFile and sends PLAYLIST_SAVED on success.
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an ERROR broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null)
                return;
            try
            {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error status and broadcast below, which every other
                // path reaches.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The in-memory copy is what broadcastError and onDestroy read. The persisted copy is what
     * readStatus sees, and commit writes it before returning.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        putStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
        // LocalBroadcastManager delivers only within this app's process.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum by name, and readStatus turns it back with valueOf, so renaming a constant
     * leaves older stored values unreadable.
     */
    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status so receivers can tell which operation failed or was cancelled.
     * The filename and playlist id are added only when non-null, so callers pass null for
     * whichever does not apply.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        // EXPANDING counts as loading too, so this is true during an expansion as well as during a
        // load.
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        // EXPANDING counts as saving too, so this is true during any expansion, even one that will
        // not save.
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any intent is handled, because every result path broadcasts through
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Work still pending or running is stopped when the service goes away. The loader is left
        // alone while status is SAVING, and the expander is always cancelled if it is active.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
        {
            Playlist.PlaylistLoader playlistloader = playlistFile;
            playlistloader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Handles one queued request on the worker thread. Each action sets a starting status and ends
     * with a broadcast describing the result, while CANCEL gets no work here.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is persisted first, so isLoading is true for the whole request,
                // including the empty-filename failure just below.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the default age limit is 0x5265c00 milliseconds, which
                // is 86,400,000, or 24 hours.
                long maxAge = intent.getLongExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after loading: a CANCEL seen meanwhile or a cancelled loader turns the
                // result into CANCELLED_LOADING, and any playlist already loaded is discarded.
                // Once set, cancelled stays true for the rest of this service instance.
                if (cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist changes only on success, so a failed load keeps the
                        // previous playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }
                } else
                {
                    // Reached when loadPlaylist returned null without cancellation. The status
                    // tells receivers NOT_FOUND, STALE or ERROR_LOADING, or it is still LOADING
                    // when the loader reported failure without an exception.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
                    notLoadedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            } else
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;
                if (current != null)
                {
                    // A missing id extra gives 0, and getStringArray(0) throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a filename other than the empty string. A null
                    // filename passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded;
                    // A CANCEL that arrived earlier stops the request here, before any resources
                    // are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        expanded = null;
                        return;
                    } else
                    if (current != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander is stored in the field before it runs, so
                            // onStartCommand or onDestroy can cancel it partway through. It takes
                            // the id and name, and the lines below copy the remaining metadata.
                            expander = new Playlist.PlaylistExpander(current.id, current.name);
                            if (expander != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.description = current.description;
                                playlistExpander.author = current.author;
                                playlistExpander.imageUrl = current.imageUrl;
                                playlistExpander.category = current.category;
                                expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            } else
                            {
                                expanded = null;
                            }
                        } else
                        {
                            expanded = null;
                        }
                    } else
                    {
                        expanded = null;
                    }
                    // A cancellation during expand overrides its result, even when a playlist was
                    // built.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    }
                    if (expanded != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives current, the playlist the expansion started from.
                        AudioService.onPlaylistExpanded(current);
                        if (expanded != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // From here on, a later SAVE writes the expanded playlist.
                            currentPlaylist = expanded;
                            expandedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // With saving enabled, status moves on from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING, and savePlaylist sends a second broadcast.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expanded, saveFilename);
                            return;
                        }
                    } else
                    {
                        // expanded is null here only when getResources returned null or build
                        // produced null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    }
                } else
                {
                    // No playlist has been loaded or set, so there is nothing to expand, and ERROR
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else
            {
                if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.action.SAVE".equals(action))
                {
                    // Writes currentPlaylist, and with no playlist or no filename savePlaylist
                    // reports ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME"));
                    return;
                }
                if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.action.CANCEL".equals(action));
            }
        }
    }

    /**
     * CANCEL is handled here before it joins the queue, because onHandleIntent would see it only
     * after earlier requests finish. It flags cancellation, marks the loader cancelled, cancels
     * the expander and stops the service, which leads to onDestroy. The intent is still passed to
     * super and queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781295_a4c9321eae.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (playlistFile != null)
            {
                Playlist.PlaylistLoader playlistloader = playlistFile;
                playlistloader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so it outlives each service instance and is shared with the callers of
     * setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These volatile fields are written in onStartCommand and read on the worker thread, and
     * volatile makes each write visible across threads.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Mirrors the last value written by setStatus and is read by onDestroy and broadcastError.
     */
    private volatile PlaylistStatus status;
}
