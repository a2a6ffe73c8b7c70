/*
 * Runs playlist work one request at a time on the IntentService worker thread. LOAD reads a
 * playlist file through a Playlist.PlaylistLoader. EXPAND builds a larger playlist from
 * string-array resources through a Playlist.PlaylistExpander. SAVE writes the current playlist to
 * a file. The result of LOAD or EXPAND is kept in a static field, where later EXPAND and SAVE
 * requests and other classes can reach it. Each step records its PlaylistStatus both in a field
 * and in private SharedPreferences, so other components can poll it through the static helpers;
 * outcomes are announced by local broadcasts, and CANCEL is acted on in onStartCommand on the main
 * thread.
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

public class Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager extends IntentService
{
   /**
    * Written by setStatus on the worker thread and read by onDestroy on the main thread, so it is
    * volatile; broadcastError sends its name as the error reason.
    */
   private volatile PlaylistStatus status;
   private LocalBroadcastManager broadcastManager;
   /**
    * Set only by a CANCEL request and never cleared in this class, so it stays true for the rest
    * of this service instance.
    */
   private volatile boolean cancelled;

   /**
    * Replaced on each load or save request so that CANCEL and onDestroy, running on the main
    * thread, reach the object the worker is using at that moment.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;

   /**
    * Static, so the playlist outlives a single service instance. It is set by a successful LOAD or
    * EXPAND or by setLoadedPlaylist, and EXPAND and SAVE read it.
    */
   private static Playlist loadedPlaylist;

   /**
    * A max age of 0 turns off the staleness check in loadPlaylist. An intent without this extra
    * falls back to one day in onHandleIntent.
    */
   static Intent createLoadIntent(Context context, String filename)
   {
      Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.class);
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * Returns null when the loader reports cancelled or failed, leaving the status unchanged. A
    * stale file sets STALE, a missing file sets NOT_FOUND and any other IOException sets
    * ERROR_LOADING, each also returning null. On success the status is FRESH and AudioService
    * receives the playlist before it is returned.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis)
   {
      Playlist playlist = null;

      loader = new Playlist.PlaylistLoader();
      if (loader != null)
      {
         try
         {
            // Taken before the load starts, so the age is measured from when the request began.
            long now = System.currentTimeMillis();

            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed())
               return playlist;

            // Check the max age
            long playlistAge = now - loader.timestamp;
            // Example: with maxAgeMillis 86400000, a timestamp 90000000 ms before now gives an age
            // over the limit, so the result is STALE. A timestamp later than now gives a negative
            // age and is also stale. A maxAgeMillis of 0 skips the check.
            if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis))
            {
               setStatus(PlaylistStatus.STALE);
               return playlist;
            }

            playlist = loader.createPlaylist(this);

            setStatus(PlaylistStatus.FRESH);

            // Hand the loaded playlist to the audio service.
            AudioService.onPlaylistLoaded(playlist);
         }
         catch (FileNotFoundException e)
         {
            // This block must come before the IOException block because FileNotFoundException is
            // its subclass; the reverse order would not compile.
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

   /**
    * Reads what saveStatus persisted, so it works from any component without a running service. It
    * returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
    * the stored text is not a constant name.
    */
   static PlaylistStatus getStatus(ContextWrapper cw)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;

      SharedPreferences prefs = cw.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null)
      {
         if (prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return status;
   }

   /**
    * Matches the start of the action and broadcast strings below, for example the prefix plus
    * "broadcast.ERROR". It does not match the extra keys, which use a shorter prefix.
    */
   public static String getActionPrefix()
   {
      return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.";
   }

   /**
    * Replaces the shared playlist that later EXPAND and SAVE requests operate on.
    */
   static void setLoadedPlaylist(Playlist playlist)
   {
      loadedPlaylist = playlist;
   }

   /**
    * A null playlist, a null or empty filename, or an IOException during the write all fall
    * through to ERROR_SAVING. That path sends an ERROR broadcast with the filename. Success sets
    * SAVED and sends PLAYLIST_SAVED.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if (playlist != null && filename != null && !"".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);

         // Storing the saving loader in the field lets CANCEL reach it. onDestroy leaves it alone
         // while the status is SAVING.
         loader = new Playlist.PlaylistLoader(playlist);
         if (loader == null)
            return;

         try
         {
            loader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(filename);

            // Skips the error reporting below, which only the invalid-argument and IOException
            // routes reach.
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
    * commit writes synchronously, so once this returns a getStatus call elsewhere sees the new
    * value.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatus("STATUS", status);
   }

   private void broadcastPlaylistSaved(String filename)
   {
      Intent intent = new Intent();
      intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
      broadcastManager.sendBroadcast(intent);
   }

   private void saveStatus(String key, PlaylistStatus value)
   {
      SharedPreferences prefs = getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null)
         {
            prefsEditor.putString(key, value.name());
            prefsEditor.commit();
         }
      }
   }

   /**
    * The reason sent is the current status field, so each caller sets the status before calling.
    * Filename and playlist id are added only when they are non-null.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
      if (filename != null)
         intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
      if (playlistId != null)
         intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      broadcastManager.sendBroadcast(intent);
   }

   static Playlist getLoadedPlaylist()
   {
      return loadedPlaylist;
   }

   /**
    * These three helpers answer from the persisted status rather than the instance field, so they
    * can be called statically.
    */
   static boolean isExpanding(ContextWrapper cw)
   {
      return getStatus(cw) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper cw)
   {
      PlaylistStatus status = getStatus(cw);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper cw)
   {
      PlaylistStatus status = getStatus(cw);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * The name given to the superclass names the worker thread.
    */
   public Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager()
   {
      super("Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager");
      status = PlaylistStatus.UNKNOWN;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();

      // Created here because the service context is not ready in the constructor. Every broadcast
      // helper depends on it.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // A playlist that is being saved is not interrupted.
      if (status != PlaylistStatus.SAVING)
      {
         // The loader is cancelled by writing its state directly, as in onStartCommand.
         if (loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (expander != null && (expander.isPending() || expander.isRunning()))
         expander.cancel();

      super.onDestroy();
   }

   /**
    * The base class calls this on its worker thread for each queued intent, one at a time. A null
    * intent is ignored.
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();

         if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.LOAD".equals(action))
         {
            // Set before the filename is checked, so pollers see LOADING even for a request that
            // ends in ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
            // Without the extra the limit is 86400000 ms, which is 24 hours.
            long maxAge = intent.getLongExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename != null && !"".equals(filename))
            {
               Playlist playlist = loadPlaylist(filename, maxAge);

               // Cancellation takes priority over a built playlist. If the flag, the loader or the
               // current expander reports cancelled, CANCELLED_LOADING is reported and the
               // playlist is not stored.
               if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (playlist != null)
               {
                  if (playlist != null)
                  {
                     Intent i = new Intent();
                     i.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     i.addCategory(Intent.CATEGORY_DEFAULT);
                     // Stored before the broadcast is sent, so receivers that call
                     // getLoadedPlaylist get this playlist.
                     loadedPlaylist = playlist;
                     i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
                     i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                     broadcastManager.sendBroadcast(i);
                  }
               }
               else
               {
                  // The reason sent is the status loadPlaylist left behind: STALE, NOT_FOUND or
                  // ERROR_LOADING, or still LOADING when the loader reported failure.
                  Intent i = new Intent();
                  i.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  i.addCategory(Intent.CATEGORY_DEFAULT);
                  i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS", status.name());
                  i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", filename);
                  broadcastManager.sendBroadcast(i);
               }
            }
            else
            {
               // Reached when the filename extra is missing or empty.
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.EXPAND".equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            // Works on the shared playlist from LOAD, an earlier EXPAND or setLoadedPlaylist. If
            // none is set, ERROR_EXPANDING is reported with no ids.
            Playlist playlist = loadedPlaylist;
            if (playlist != null)
            {
               String playlistId = playlist.id;

               Playlist expandedPlaylist = null;

               // A missing extra gives id 0. getStringArray rejects id 0 with
               // Resources.NotFoundException, and that exception is not caught in this method.
               int arrayResourceId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", 0);
               int titleResourceId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionResourceId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypeResourceId = intent.getIntExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
               boolean save = false;
               // A null filename passes this test. savePlaylist then rejects it and reports
               // ERROR_SAVING.
               if (!"".equals(filename) && intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                  save = true;

               // Snapshot taken before the work starts. The checks below use it to tell a cancel
               // already reported here from one that arrives during expansion.
               boolean cancelledBeforeStart = cancelled;
               if (cancelledBeforeStart)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
               }
               else if (playlist != null)
               {
                  Resources res = getResources();
                  if (res != null)
                  {
                     // Kept in the field so a CANCEL arriving while expand runs can stop it
                     // through expander.cancel.
                     expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                     if (expander != null)
                     {
                        String[] rootFiles = res.getStringArray(arrayResourceId);

                        String[] titles = res.getStringArray(titleResourceId);
                        String[] descriptions = res.getStringArray(descriptionResourceId);
                        String[] trackTypes = res.getStringArray(trackTypeResourceId);

                        // Copies the loaded playlist's metadata onto the expander, which the
                        // expander does not take in its constructor.
                        expander.title = playlist.title;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.imageUrl = playlist.imageUrl;
                        expandedPlaylist = expander.expand(rootFiles, titles, descriptions, trackTypes).build();
                     }
                  }
               }

               // Checks run in priority order: early cancel, then cancel during expansion, then
               // success, and otherwise ERROR_EXPANDING.
               if (cancelledBeforeStart)
               {
                  // Already reported above.
               }
               else if (expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               else if (expandedPlaylist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);

                  // AudioService receives the playlist as it was before expansion. The expanded
                  // one goes to the static field and the broadcast.
                  AudioService.onPlaylistExpanded(playlist);

                  if (expandedPlaylist != null)
                  {
                     Intent i = new Intent();
                     i.setAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     i.addCategory(Intent.CATEGORY_DEFAULT);
                     loadedPlaylist = expandedPlaylist;
                     i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                     broadcastManager.sendBroadcast(i);
                  }

                  // Runs after the EXPANDED broadcast. savePlaylist then moves the status through
                  // SAVING to SAVED or ERROR_SAVING, so EXPANDED is not the final status.
                  if (save)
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
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.SAVE".equals(action))
         {
            // SAVING is set here and again inside savePlaylist. If no playlist is loaded, the
            // request ends as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = loadedPlaylist;
            String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename);
         }
         else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.CANCEL".equals(action))
         {
            // Actually, the cancel request is handled in onStartCommand().
         }
      }
   }

   /**
    * Runs on the main thread for every start request before the base class queues the intent, so
    * CANCEL takes effect while the worker is still busy.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();

         if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.CANCEL".equals(action))
         {
            // The worker reads this flag after a load returns and before an expansion starts.
            cancelled = true;

            if (loader != null)
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (expander != null)
               expander.cancel();

            // stopSelf without a start id stops the service, which triggers onDestroy and its
            // cancellation pass.
            stopSelf();
         }
      }

      // Do the default (and let the base class handle the Intent).
      return super.onStartCommand(intent, flags, startId);
   }

}
