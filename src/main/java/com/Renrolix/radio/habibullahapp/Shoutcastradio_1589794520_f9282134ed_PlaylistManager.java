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
 * An IntentService, which loads, saves or expands Playlists.
 * Results are notified via local broadcasts.
 */
public class Shoutcastradio_1589794520_f9282134ed_PlaylistManager extends IntentService
{

    // region < Class Tools >

    // region < Class Tools / Constants (actions) >

    private final static String ACTION_LOAD = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.LOAD";
    /**
     * The action strings are matched with equals() in onStartCommand and onHandleIntent, so each
     * must stay distinct from the others.
     */
    private final static String ACTION_EXPAND = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.EXPAND";
    private final static String ACTION_SAVE = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.SAVE";
    private final static String ACTION_CANCEL = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.CANCEL";

    // endregion

    // region < Class Tools (extras) >

    private final static String PlaylistExtra = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra";

    /**
     * FILENAME and PLAYLIST_ID are used both as request extras and as extras of the result
     * broadcasts, so receivers read them with these same keys.
     */
    private final static String EXTRA_FILENAME = PlaylistExtra + ".FILENAME";

    private final static String EXTRA_PLAYLIST_ID = PlaylistExtra + ".PLAYLIST_ID";

    /**
     * 0 or less means no age limit. When the extra is missing, onHandleIntent uses 86400000 ms,
     * which is 24 h.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS = PlaylistExtra + ".MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = PlaylistExtra + ".FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = PlaylistExtra + ".TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = PlaylistExtra + ".DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = PlaylistExtra + ".TRACK_TYPES_RES_ID";
    /**
     * This flag is honoured only when the FILENAME extra is not the empty string.
     */
    private final static String EXTRA_SAVE_AFTER_EXPANDING = PlaylistExtra + ".SAVE_AFTER_EXPANDING";

    /**
     * Holds PlaylistStatus.name(), so receivers can turn it back with PlaylistStatus.valueOf.
     */
    private final static String EXTRA_STATUS = PlaylistExtra + ".STATUS";

    // endregion

    // region < Class Tools / Constants / Actions / broadcast messages >

    private final static String BROADCAST_ERROR = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.ERROR";
    private final static String BROADCAST_PLAYLIST_LOADED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_SAVED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // endregion

    /**
     * Name of the private SharedPreferences, which hold the status.
     */
    private final static String PREFERENCES_NAME = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager";

    /**
     * @return The common name prefix of the PlaylistManager's actions and broadcasts
     */
    public static String getPreferencesName()
    {
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.";
    }

    // region < Class Tools / Private Class Fields >

    private static Playlist currentPlaylist;

    // endregion

    /**
     * Checks if the PlaylistManager is currently in the EXPANDING status.
     *
     * @param contextWrapper A ContextWrapper (e.g. an Activity)
     * @return If the PlaylistManager is expanding a Playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus (contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the PlaylistManager is currently loading or expanding a Playlist.
     *
     * @param contextWrapper A ContextWrapper (e.g. an Activity)
     * @return If the PlaylistManager is loading a Playlist
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus currentStatus = readStatus (contextWrapper);

        // EXPANDING counts as loading here and also as saving in isSaving, because an expand can
        // end in a save.
        return currentStatus == PlaylistStatus.LOADING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the PlaylistManager is currently saving or expanding a Playlist.
     *
     * @param contextWrapper A ContextWrapper (e.g. an Activity)
     * @return If the PlaylistManager is saving a Playlist
     */
    static boolean isSaving (ContextWrapper contextWrapper )
    {
        PlaylistStatus currentStatus = readStatus (contextWrapper);

        return currentStatus == PlaylistStatus.SAVING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the last status set in the class.
     * Returns UNKNOWN if no status can be read from the preferences.
     * @param contextWrapper A ContextWrapper (e.g. an Activity)
     * @return A PlaylistStatus enum value
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Stays UNKNOWN when the preferences hold no STATUS key yet, for example before the
        // service has ever run.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
                contextWrapper.getSharedPreferences (PREFERENCES_NAME, 0);

        if (null != preferences && preferences.contains ("STATUS"))
        {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant.
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Creates a new Intent, which addresses the PlaylistManager to load the given Playlist
     * without a maximum age.
     * @param context A Context (e.g. an Activity)
     * @param filename The name of the file, which contains the playlist.
     * @return An Intent addressing the PlaylistManager.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent
        (
            ACTION_LOAD,
            null,
            context,
            Shoutcastradio_1589794520_f9282134ed_PlaylistManager.class
        );

        intent.putExtra (EXTRA_FILENAME, filename);
        // 0 disables the age check in loadPlaylist. Leaving this extra out would give a 24 h limit
        // instead.
        intent.putExtra
        (
                EXTRA_MAX_AGE_MILLISECS,
                0L
        );

        return intent;
    }

    // endregion

    // region < Class Fields >

    /**
     * The current status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * LocalBroadcastManager instance, used to send the results.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * The PlaylistLoader of the current load or save operation.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * The PlaylistExpander of the current expand operation.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * A flag, indicating if the current loading or expanding operation has (been) cancelled.
     */
    private volatile boolean cancelled = false;

    // endregion

    /**
     * Creates the IntentService with a named worker thread.
     */
    public Shoutcastradio_1589794520_f9282134ed_PlaylistManager()
    {
        // The name labels the single worker thread, which handles queued intents one at a time.
        super("Shoutcastradio_1589794520_f9282134ed_PlaylistManager");
    }

    // region < Overrides >

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created before any intent is handled, so every broadcast method can use it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save is not interrupted when the service is destroyed. A pending or running load is
        // marked CANCELLED.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
        {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (null != this.playlistExpander &&
                (this.playlistExpander.isPending () || this.playlistExpander.isRunning ()))
        {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles ACTION_CANCEL intents, used to cancel the current loading/expanding process.
     * @param intent An Intent, possibly with ACTION_CANCEL
     * @param flags Passed on to the superclass
     * @param startId Passed on to the superclass
     * @return The result of the superclass
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread while onHandleIntent blocks the worker. A cancel therefore
        // reaches the job that is running now instead of waiting in the queue behind it.
        if (intent != null &&
                ACTION_CANCEL.equals (intent.getAction()))
        {
            this.cancelled = true;

            if (null != this.loader)
            {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (null != this.playlistExpander)
            {
                this.playlistExpander.cancel();
            }

            // Stopping the service also runs onDestroy, which cancels any pending or running
            // loader and expander again.
            this.stopSelf();
        }

        // The cancel intent is still queued through the superclass and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles LOAD, EXPAND and SAVE intents.
     * @param intent A properly constructed Intent with LOAD, EXPAND or SAVE as action.
     */
    @Override
    protected void onHandleIntent (Intent intent)
    {
        Playlist playlist;
        String filename;
        String playlistId;
        final String action;

        if (intent != null)
        {
            action = intent.getAction ();

            // Load
            if (ACTION_LOAD.equals (action))
            {
                this.setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra (EXTRA_FILENAME);

                long maxAgeMillis =
                        intent.getLongExtra
                                (
                                        EXTRA_MAX_AGE_MILLISECS,
                                        86400000L
                                );

                if (null != filename && !"".equals (filename))
                {
                    playlist = this.loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was read.
                    if ((this.cancelled) ||
                            (null != this.loader && this.loader.isCancelled()) ||
                            (null != this.playlistExpander && this.playlistExpander.isCancelled()))
                    {
                        this.setStatus (PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else if (null != playlist)
                    {
                        this.broadcastPlaylistLoaded (filename, playlist);
                    }
                    else
                    {
                        // By this point loadPlaylist has set NOT_FOUND, STALE or ERROR_LOADING, or
                        // left LOADING when the loader itself reported a problem. The broadcast
                        // carries that status.
                        this.broadcastPlaylistNotLoaded (filename);
                    }
                }
                else
                {
                    this.setStatus (PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }

            // Expand
            else if (ACTION_EXPAND.equals (action))
            {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expands the current Playlist
                playlist = Shoutcastradio_1589794520_f9282134ed_PlaylistManager.currentPlaylist;

                if (null != playlist)
                {
                    playlistId = playlist.id;

                    // Missing resource ids default to 0. All four arrays are read from resources,
                    // so each id has to be supplied.
                    final int filesResId =
                            intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename =
                            intent.getStringExtra (EXTRA_FILENAME);

                    // A null filename passes this check. savePlaylist then rejects it with
                    // ERROR_SAVING and an error broadcast.
                    final boolean saveAfterExpanding =
                            !"".equals (filename) &&
                            (intent.getBooleanExtra
                                    (EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    if (this.cancelled)
                    {
                        this.setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError (null, playlist.id);
                    }
                    else
                    {
                        Resources resources;

                        if (null != playlist && null != (resources=this.getResources ()))
                        {
                            this.playlistExpander =
                                    new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if (null != this.playlistExpander)
                            {
                                final String[] files = resources.getStringArray (filesResId);
                                final String[] titles = resources.getStringArray (titlesResId);
                                final String[] descriptions = resources.getStringArray (descriptionsResId);
                                final String[] trackTypes = resources.getStringArray (trackTypesResId);

                                final Playlist.PlaylistExpander expander = this.playlistExpander;

                                expander.defaultFile = playlist.defaultFile;
                                expander.defaultTitle = playlist.defaultTitle;
                                expander.defaultDescription = playlist.defaultDescription;
                                expander.defaultTrackType = playlist.defaultTrackType;

                                expandedPlaylist = expander
                                        .expand
                                        (
                                                files,
                                                titles,
                                                descriptions,
                                                trackTypes
                                        )
                                        .build();
                            }
                        }
                    }
                    // Checked after expand() returns, so a cancel sent during expansion wins over
                    // a result.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // Already reported before expanding started.
                    }
                    else if (this.cancelled || (null != this.playlistExpander && this.playlistExpander.isCancelled()))
                    {
                        this.setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError (null, playlistId);
                    }
                    else if (null != expandedPlaylist)
                    {
                        // EXPANDED is set before the save, so a save that follows leaves the final
                        // status at SAVED or ERROR_SAVING.
                        this.setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the playlist that was expanded, not the result.
                        // broadcastPlaylistExpanded then makes the result the current playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        this.broadcastPlaylistExpanded (expandedPlaylist);

                        if (saveAfterExpanding)
                        {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        this.setStatus (PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError (null, playlistId);
                    }
                }
                else
                {
                    this.setStatus (PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError (null, null);
                }
            }

            // Save
            else if (ACTION_SAVE.equals (action))
            {
                this.setStatus(PlaylistStatus.SAVING);

                // Saves the current Playlist
                Playlist playlistToSaveOnPlaylistMenuCall = Shoutcastradio_1589794520_f9282134ed_PlaylistManager.currentPlaylist;

                filename = intent.getStringExtra (EXTRA_FILENAME);

                this.savePlaylist(playlistToSaveOnPlaylistMenuCall, filename);
            }

            // Cancel is handled in onStartCommand
            else if (ACTION_CANCEL.equals (action))
            {
            }
        }
    }

    // endregion

    // region < Private Members >

    /**
     * Loads a playlist file's contents and returns a Playlist object.
     *
     * @param filename The name of the file, which contains the playlist.
     * @param maxAgeMillis The maximum age of the file; 0 or less for no limit.
     *
     * @return The Playlist read from the file,
     *         null if the file is stale or an error occurred while reading it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        long now;
        long lastModified;
        long age;

        Playlist playlist = null;

        this.loader = new Playlist.PlaylistLoader();

        if (null != this.loader)
        {
            try
            {
                // The time is taken before loading, so the time spent reading does not add to the
                // file's age.
                now = System.currentTimeMillis();

                this.loader.load (this, filename);

                // When the loader is cancelled or reports an error, no status is set here and null
                // is returned.
                if (!this.loader.isCancelled () && !this.loader.hasFailed ())
                {
                    lastModified = this.loader.timestamp;
                    age = now - lastModified;

                    // Worked example: with maxAgeMillis 86400000, an age of 90000000 is STALE. A
                    // negative age, meaning a modification date in the future, is also STALE.
                    if (maxAgeMillis > 0 &&
                            (age < 0 || age > maxAgeMillis))
                    {
                        this.setStatus (PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = this.loader.createPlaylist (this);

                        this.setStatus (PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent broadcasts the result.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                this.setStatus (PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace ();
                this.setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Set playlist as current Playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Shoutcastradio_1589794520_f9282134ed_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save playlist under the given filename.
     *
     * @param playlist The Playlist to be saved
     * @param filename The filename to save the Playlist
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Every path that does not return early ends in ERROR_SAVING with an error broadcast. This
        // covers a null playlist, a null or empty filename, and an IOException.
        if (playlist != null && filename != null)
        {
            if (!"".equals (filename))
            {
                // Set again because a call from the expand path arrives with the status EXPANDED.
                this.setStatus(PlaylistStatus.SAVING);

                this.loader = new Playlist.PlaylistLoader(playlist);

                if (null == this.loader)
                {
                    return;
                }

                try
                {
                    this.loader.save (this, filename);

                    this.setStatus (PlaylistStatus.SAVED);

                    this.broadcastPlaylistSaved (filename);
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }
        }
        this.setStatus (PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    private void setStatus (PlaylistStatus newStatus)
    {
        // The field feeds the STATUS extra of this instance's broadcasts. The preferences copy is
        // what the static readStatus and isXxx methods see.
        this.status = newStatus;
        
        putStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved (String filename)
    {
        final Intent intent = new Intent ();

        intent.setAction (BROADCAST_PLAYLIST_SAVED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (EXTRA_FILENAME, filename);

        this.broadcaster.sendBroadcast (intent);
    }

    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences.Editor editor;

        SharedPreferences preferences =
                this.getSharedPreferences (PREFERENCES_NAME, 0);

        if (null != preferences)
        {
            editor = preferences.edit ();

            if (null != editor)
            {
                editor.putString(key, value.name ());
                // commit() writes synchronously, so a readStatus call after setStatus returns sees
                // the new value.
                editor.commit ();
            }
        }
    }

    private void broadcastPlaylistLoaded (String filename, Playlist playlist)
    {
        final Intent intent = new Intent ();

        intent.setAction (BROADCAST_PLAYLIST_LOADED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        // The current playlist is replaced before sending, so receivers calling getCurrentPlaylist
        // get the one just loaded.
        Shoutcastradio_1589794520_f9282134ed_PlaylistManager.currentPlaylist = playlist;

        intent.putExtra (EXTRA_FILENAME, filename);
        intent.putExtra (EXTRA_PLAYLIST_ID, playlist.id);

        this.broadcaster.sendBroadcast (intent);
    }

    private void broadcastPlaylistNotLoaded (String filename)
    {
        final Intent intent = new Intent ();

        intent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);

        // The filename may be empty here. Only the load path sends this broadcast.
        intent.putExtra (EXTRA_STATUS, this.status.name ());
        intent.putExtra (EXTRA_FILENAME, filename);

        this.broadcaster.sendBroadcast (intent);
    }

    private void broadcastPlaylistExpanded (Playlist playlist)
    {
        final Intent intent = new Intent ();

        intent.setAction (BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        // The expanded result replaces the current playlist before receivers are notified.
        Shoutcastradio_1589794520_f9282134ed_PlaylistManager.currentPlaylist = playlist;

        intent.putExtra (EXTRA_PLAYLIST_ID, playlist.id);

        this.broadcaster.sendBroadcast (intent);
    }

    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1589794520_f9282134ed_PlaylistManager.currentPlaylist;
    }

    private void broadcastError (String filename, String playlistId)
    {
        final Intent intent = new Intent ();

        intent.setAction (BROADCAST_ERROR);
        intent.addCategory (Intent.CATEGORY_DEFAULT);

        intent.putExtra (EXTRA_STATUS, this.status.name ());

        // Either extra may be absent, so receivers must handle a missing FILENAME or PLAYLIST_ID.
        if (filename != null)
        {
            intent.putExtra (EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcaster.sendBroadcast (intent);
    }

    // endregion
}
