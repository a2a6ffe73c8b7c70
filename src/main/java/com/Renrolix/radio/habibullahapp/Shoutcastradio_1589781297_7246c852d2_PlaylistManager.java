/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a playlist file through
 * Playlist.PlaylistLoader, EXPAND builds a replacement for the current playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records its
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * poll it through the static getStatus helpers. Results go out as in-process broadcasts carrying a
 * filename, playlist id or status name. The playlist object itself passes through the static
 * currentPlaylist field, which is set before each success broadcast.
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

public class Shoutcastradio_1589781297_7246c852d2_PlaylistManager extends IntentService {
  /**
   * Names the SharedPreferences file that holds the status and starts every action and broadcast
   * string, while EXTRA_PREFIX starts every extra key, so senders and receivers must build exactly
   * the same strings.
   */
  private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager";
  private static final String EXTRA_PREFIX = "com.Renrolix.radio.habibullahapp.PlaylistManager";
  /**
   * Static, so it is shared by every caller in the process and outlives a service instance; a
   * later EXPAND or SAVE works on whatever LOAD or EXPAND stored last.
   */
  private static Playlist currentPlaylist;
  /**
   * The volatile fields are written on the worker thread and read from onStartCommand and
   * onDestroy on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcaster;
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Set only by a CANCEL intent and never cleared in this class, so any later LOAD or EXPAND
   * handled by the same instance reports cancellation.
   */
  private volatile boolean cancelled;

  /**
   * Receivers match names as this prefix plus a suffix, for example prefix +
   * "broadcast.PLAYLIST_LOADED".
   */
  public static String getActionPrefix() { return ACTION_PREFIX + "."; }
  static Playlist getCurrentPlaylist() { return currentPlaylist; }
  static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }

  /**
   * Returns the status last persisted by setStatus, or UNKNOWN when the preferences are null or
   * hold no STATUS key.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    if ((prefs != null) && prefs.contains("STATUS")) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  static boolean isExpanding(ContextWrapper context) {
    return (Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  public Shoutcastradio_1589781297_7246c852d2_PlaylistManager() {
    super("Shoutcastradio_1589781297_7246c852d2_PlaylistManager");
  }

  /**
   * A max age of 0 makes loadPlaylist accept the file whatever its timestamp, instead of the
   * one-day default used when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_PREFIX + ".action.LOAD", null, context, Shoutcastradio_1589781297_7246c852d2_PlaylistManager.class);
    intent.putExtra(EXTRA_PREFIX + ".extra.FILENAME", filename);
    intent.putExtra(EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  @Override public void onCreate() {
    super.onCreate();
    // Every broadcast method uses this, so it has to exist before any intent is handled.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override public void onDestroy() {
    // A loader is left alone while saving, so destroying the service does not mark a save's loader
    // cancelled; a pending or running load and a running expander are stopped.
    if ((this.status != PlaylistStatus.SAVING)
      && (this.loader != null)
      && (this.loader.isPending() || this.loader.isRunning())) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  @Override protected void onHandleIntent(Intent workIntent) {
    if (workIntent != null) {
      String action = workIntent.getAction();
      if ((ACTION_PREFIX + ".action.LOAD").equals(action)) {
        // Set first so pollers see LOADING for the whole read.
        setStatus(PlaylistStatus.LOADING);
        String filename = workIntent.getStringExtra(EXTRA_PREFIX + ".extra.FILENAME");
        // Defaults to one day
        long maxAge = workIntent.getLongExtra(EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty filename ends at ERROR_LOADING without creating a loader.
        if ((filename == null) || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancellation takes priority: even a non-null playlist is dropped and reported as
          // CANCELLED_LOADING.
          if (this.cancelled || ((this.loader != null) && this.loader.isCancelled())
              || ((this.expander != null) && this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent intent = new Intent();
              intent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED");
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast so a receiver calling getCurrentPlaylist sees this
              // playlist.
              Shoutcastradio_1589781297_7246c852d2_PlaylistManager.setCurrentPlaylist(playlist);
              intent.putExtra(EXTRA_PREFIX + ".extra.FILENAME", filename);
              intent.putExtra(EXTRA_PREFIX + ".extra.PLAYLIST_ID", playlist.id);
              broadcaster.sendBroadcast(intent);
            }
          } else {
            // No playlist and no cancellation: the status left by loadPlaylist, such as STALE or
            // NOT_FOUND, is sent so receivers can tell why.
            Intent intent = new Intent();
            intent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PREFIX + ".extra.STATUS", this.status.name());
            intent.putExtra(EXTRA_PREFIX + ".extra.FILENAME", filename);
            broadcaster.sendBroadcast(intent);
          }
        }
      } else if ((ACTION_PREFIX + ".action.EXPAND").equals(action)) {
        // EXPAND needs a playlist already stored by LOAD or an earlier EXPAND; without one it ends
        // at ERROR_EXPANDING with neither filename nor id in the error.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          Playlist replacement = null;
          // Kept so the error broadcasts below report the id of the playlist that was being
          // expanded.
          String currentPlaylistId = playlist.id;
          // Resource ids missing from the intent default to 0.
          int filesResId = workIntent.getIntExtra(EXTRA_PREFIX + ".extra.FILES_RES_ID", 0);
          int titlesResId = workIntent.getIntExtra(EXTRA_PREFIX + ".extra.TITLES_RES_ID", 0);
          int descriptionsResId = workIntent.getIntExtra(EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID", 0);
          int typesResId = workIntent.getIntExtra(EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID", 0);
          String filename = workIntent.getStringExtra(EXTRA_PREFIX + ".extra.FILENAME");
          // Saving afterwards is requested by a boolean extra and is turned off for an empty
          // filename.
          boolean shouldSave =
            (!"".equals(filename))
            && workIntent.getBooleanExtra(EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING", false);
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else if (playlist != null) {
            Resources res = getResources();
            if (res != null) {
              // Kept in a field so onStartCommand and onDestroy can cancel it while expand is
              // running.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.sourceUrl);
              if (this.expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] types = res.getStringArray(typesResId);
                // The original playlist's name, author, description and type are copied onto the
                // expander before it builds the replacement from the four arrays.
                this.expander.name = playlist.name;
                this.expander.author = playlist.author;
                this.expander.description = playlist.description;
                this.expander.type = playlist.type;
                replacement = this.expander.expand(files, titles, descriptions, types).build();
              }
            }
          }
          // A cancel during expansion wins over any replacement that was built.
          if ((this.expander != null) && this.expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);
          } else if (replacement != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the playlist as it was before expansion; currentPlaylist
            // switches to the replacement just below.
            AudioService.onPlaylistExpanded(playlist);
            if (replacement != null) {
              Intent intent = new Intent();
              intent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED");
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              Shoutcastradio_1589781297_7246c852d2_PlaylistManager.setCurrentPlaylist(replacement);
              intent.putExtra(EXTRA_PREFIX + ".extra.PLAYLIST_ID", replacement.id);
              broadcaster.sendBroadcast(intent);
            }
            // The save runs after the EXPANDED broadcast, so receivers hear of the expansion
            // before the status moves to SAVING and SAVED.
            if (shouldSave) {
              savePlaylist(replacement, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ((ACTION_PREFIX + ".action.SAVE").equals(action)) {
        // Saves whatever playlist is stored at this moment; a missing playlist or filename turns
        // into ERROR_SAVING inside savePlaylist.
        setStatus(PlaylistStatus.SAVING);
        String filename = workIntent.getStringExtra(EXTRA_PREFIX + ".extra.FILENAME");
        savePlaylist(Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getCurrentPlaylist(), filename);
      } else if ((ACTION_PREFIX + ".action.CANCEL").equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /**
   * IntentService handles intents one at a time on its worker thread, so a CANCEL processed there
   * would wait behind the job it is meant to stop; catching it here on the main thread flags the
   * loader and expander at once. The intent is still passed to super, and onHandleIntent does
   * nothing with it.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if ((intent != null) && ((ACTION_PREFIX + ".action.CANCEL").equals(intent.getAction()))) {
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

  /**
   * Returns a playlist only when the file loads, is not cancelled or failed, and is fresh enough;
   * every other case returns null. Example: with maxAge 86,400,000 (one day), a file stamped
   * 3,600,000 ms ago gives expired 3,600,000 and is FRESH, a file stamped two days ago is STALE,
   * and a timestamp in the future gives a negative expired, which is also STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try {
        long expired = 0;
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if (this.loader.isCancelled() || this.loader.hasFailed()) {
          playlist = null;
        } else {
          expired = now - this.loader.timestamp;
          // A maxAge of 0 or less skips the age check entirely.
          if (maxAge <= 0) {
            playlist = this.loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          } else if ((expired < 0) || (expired > maxAge)) {
            playlist = null;
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = this.loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so it has to be caught first to
        // report NOT_FOUND instead of ERROR_LOADING.
        playlist = null;
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        playlist = null;
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Called for SAVE and for EXPAND with saving requested; it ends by broadcasting PLAYLIST_SAVED
   * or ERROR with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // The loader field now holds a saving loader, which is why onDestroy checks for SAVING
      // before cancelling it.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader != null) {
        try {
          this.loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Every state change goes through here so the field and the stored copy stay in step;
   * broadcastError reads this.status, so callers set the status before broadcasting.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus("STATUS", status);
  }

  /**
   * Filename and playlist id are added only when not null, so receivers must treat both as
   * optional.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(ACTION_PREFIX + ".broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_PREFIX + ".extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_PREFIX + ".extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PREFIX + ".extra.PLAYLIST_ID", playlistId);
    }
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String playlist) {
    Intent intent = new Intent();
    intent.setAction(ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_PREFIX + ".extra.FILENAME", playlist);
    broadcaster.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so the stored status is up to date before the broadcast
        // that follows.
        editor.commit();
      }
    }
  }
}
