/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file through a loader and accepts it only when it is young enough. EXPAND builds a
 * fuller playlist from four string-array resources and may then save it, and SAVE writes the
 * shared current playlist to a file. Each step records its status in private SharedPreferences, so
 * the static query methods can read progress from any component, and reports the outcome with a
 * local broadcast. A CANCEL intent is caught in onStartCommand on the main thread, where it flags
 * the running loader or expander before the queued work checks for cancellation.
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

public class Shoutcastradio_1589781296_b344dcec5d_PlaylistManager extends IntentService
{
  /**
   * Shared by every instance and by static callers. LOAD and EXPAND set it just before their
   * success broadcasts, and EXPAND and SAVE read it as their input.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker thread. The error and not-loaded broadcasts copy this value into their STATUS
   * extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Holds the most recent loader, so a CANCEL handled on the main thread can reach the one the
   * worker is using. The expander field below serves the same role.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set only by a CANCEL intent and never cleared, so once it is set every later LOAD and EXPAND
   * in this instance ends as cancelled.
   */
  private volatile boolean cancelled;

  public Shoutcastradio_1589781296_b344dcec5d_PlaylistManager()
  {
    super("Shoutcastradio_1589781296_b344dcec5d_PlaylistManager");
  }

  /**
   * Builds a LOAD intent with a maximum age of 0, which loadPlaylist treats as accepting any age.
   * The 86400000 ms (24 hour) default in onHandleIntent applies only to LOAD intents that lack
   * this extra.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.class);
    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns a playlist only when the loader neither failed nor was cancelled and the result is
   * young enough. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with
   * LOADING left unchanged when the loader failed or was cancelled without throwing.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null) {
      try {
        // The time is taken before loading. For example, a loader timestamp 3600000 ms before that
        // time gives an age of 3600000, which is accepted under the 86400000 default but rejected
        // under a 1800000 limit.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
          // A negative age, meaning the timestamp is later than now, is treated as STALE unless
          // the maximum age is non-positive.
          long age = now - this.loader.timestamp;
          // A non-positive maximum age accepts a playlist of any age.
          if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
          {
            playlist = this.loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
             // AudioService receives the playlist here, before onHandleIntent checks for
             // cancellation or sends the loaded broadcast.
             AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
          } } } catch (FileNotFoundException notFoundException) {
        // FileNotFoundException is caught ahead of IOException, its superclass, so a missing file
        // gets its own NOT_FOUND status.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioException) {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Reads the status last persisted by setStatus from the same preferences file, so it works from
   * any context without reaching the service. A missing key yields UNKNOWN.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }

  public static String getPackagePrefix()
  {
    return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING and an error
   * broadcast. Otherwise it saves through a loader wrapping the playlist and broadcasts
   * PLAYLIST_SAVED, or ERROR_SAVING if an IOException occurs.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Storing the saving loader in the field lets onDestroy see it; onDestroy leaves it
      // uncancelled while the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader != null)
        try {
          this.loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        } catch (IOException ioException) {
          ioException.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
    }
  }

  /**
   * The field is written before it is persisted, so a broadcast sent right after carries the same
   * status that was stored.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    saveStatus("STATUS", this.status);
  }

  private void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus playlistStatus) {
    SharedPreferences preferences = getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a getStatus call made after setStatus returns reads the
        // new value.
        editor.commit();
      }
    }
  }

  /**
   * Filename and playlist id extras are added only when they are non-null, so receivers must
   * expect either one to be missing. The status extra is always present.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper wrapper) {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    // Reads the persisted status once, so both comparisons test the same value.
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper uses this manager, so they all depend on onCreate having run, which
    // the service lifecycle ensures before any intent is handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish. A pending or running load is only marked CANCELLED,
    // while an active expander is cancelled through its own method.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.LOAD".equals(action)) {
        // LOADING is persisted before the filename is checked, so status queries report a load
        // from the moment the intent is handled.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = intent.getLongExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation takes precedence over a result. Even a playlist that loaded and was
          // already handed to AudioService is reported as CANCELLED_LOADING with an error
          // broadcast.
          if (this.cancelled || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
            notifyPlaylistLoaded(playlist, filename);
          } else {
            // PLAYLIST_NOT_LOADED carries the status that explains the outcome, such as STALE or
            // NOT_FOUND.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
          }
        }
      }
      else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        String playlistId = null;
        if (playlist != null) {
          playlistId = playlist.id;
          // Each id defaults to 0 when absent, and expandPlaylist passes them straight to
          // getStringArray, so each must name a string-array resource.
          int filesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // A save is skipped when the flag is unset or the filename is empty. A null filename
          // with the flag set still reaches savePlaylist, which then reports ERROR_SAVING.
          if (("".equals(filename)) || (!saveAfterExpanding))
            saveAfterExpanding = false;
          Playlist expandedPlaylist;
          // A cancel that arrived before expansion started ends here without building anything,
          // and the return skips the remaining branches.
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expandedPlaylist = null;
            return;
          } else {
            expandedPlaylist = expandPlaylist(filesResId, titlesResId, descriptionsResId, trackTypesResId, playlist);
          }
          // A cancel handled while expansion ran marks the expander, and that mark is what this
          // check reads.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            notifyPlaylistExpanded(expandedPlaylist);
            // Saving happens after the EXPANDED broadcast, so its SAVING and then SAVED or
            // ERROR_SAVING statuses replace EXPANDED in preferences.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, filename);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // With no current playlist there is nothing to expand, and playlistId is still null, so
          // the error broadcast carries no id extra.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.SAVE".equals(action)) {
        // savePlaylist sets SAVING again unless it rejects its input.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME"));
      } else {
        "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.CANCEL".equals(action);
      }
    }
  }

  /**
   * Copies author, image URL, description and category from the source playlist into a new
   * expander. It then expands with the four resource arrays in files, titles, descriptions, track
   * types order, and returns null when the playlist or resources are null.
   */
  private Playlist expandPlaylist(int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId, Playlist playlist)
  {
    Playlist expandedPlaylist = null;
    if (playlist != null) {
      Resources resources = getResources();
      if (resources != null) {
        // Storing the expander in the field before expanding lets onStartCommand and onDestroy
        // cancel it while expand runs.
        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
        if (this.expander != null) {
          String[] files = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          this.expander.author = playlist.author;
          this.expander.imageUrl = playlist.imageUrl;
          this.expander.description = playlist.description;
          this.expander.category = playlist.category;
          expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
        }
      }
    }
    return expandedPlaylist;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // CANCEL is handled here on the main thread because onHandleIntent would only see it after all
    // earlier queued work has finished. The intent is still passed to super, so it is queued as
    // well.
    if ((intent != null) && ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private void notifyPlaylistLoaded(Playlist playlist, String filename)
  {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intent.addCategory("android.intent.category.DEFAULT");
      // currentPlaylist is replaced before sending, so receivers that call getCurrentPlaylist see
      // the newly loaded playlist.
      currentPlaylist = playlist;
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      this.broadcastManager.sendBroadcast(intent);
    }
  }

  private void notifyPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intent.addCategory("android.intent.category.DEFAULT");
      // The expanded playlist replaces the source as the current one, so a later SAVE or EXPAND
      // works on the expanded version.
      currentPlaylist = playlist;
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      this.broadcastManager.sendBroadcast(intent);
    }
  }
}
