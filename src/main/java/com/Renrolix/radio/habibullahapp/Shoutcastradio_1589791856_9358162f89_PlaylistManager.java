/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist and checks its age, EXPAND builds a larger playlist from the current one plus
 * four string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in memory and in SharedPreferences, so the static is-checks can read
 * progress from any context, and each step reports its outcome as a local broadcast. The static
 * currentPlaylist is the shared hand-off: LOAD and EXPAND set it, and EXPAND and SAVE read it.
 * CANCEL is acted on in onStartCommand on the main thread, which flags the live loader and
 * expander that the worker checks afterwards.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1589791856_9358162f89_PlaylistManager extends IntentService {
   /**
    * Held per process rather than per service instance, so it outlives each service run and can
    * also be set from outside through setCurrentPlaylist.
    */
   private static Playlist currentPlaylist;
   /**
    * These fields are written on the worker thread and read or changed from onStartCommand and
    * onDestroy on the main thread, so they are volatile and each thread sees the other's latest
    * value.
    */
   private volatile Playlist.PlaylistExpander expander;
   private volatile Playlist.PlaylistLoader loader;
   private volatile PlaylistStatus status;
   private LocalBroadcastManager broadcastManager;
   /**
    * Set only by a CANCEL intent and never reset, so every later LOAD or EXPAND handled by the
    * same service instance reports cancellation.
    */
   private volatile boolean cancelled;

   public Shoutcastradio_1589791856_9358162f89_PlaylistManager() {
      super("Shoutcastradio_1589791856_9358162f89_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * The maximum age of 0 makes loadPlaylist accept the stored playlist however old it is; a LOAD
    * intent without this extra gets the one-day default of 86,400,000 ms instead.
    */
   static Intent createLoadIntent(Context context, String fileName) {
      Intent intent = new Intent("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.action.LOAD", (Uri)null, context, Shoutcastradio_1589791856_9358162f89_PlaylistManager.class);
      intent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME", fileName);
      intent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * Returns the loaded playlist, or null when the file is missing or unreadable, when it is too
    * old, or when the loader ends cancelled or failed; only the first three of these cases record
    * a status of their own.
    */
   private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
      this.loader = new Playlist.PlaylistLoader();
      Playlist.PlaylistLoader currentLoader = this.loader;
      Playlist playlist = null;
      if(currentLoader != null) {
         PlaylistStatus errorStatus;
         try {
            long now = System.currentTimeMillis();
            // load may throw; FileNotFoundException is caught before the general IOException, so a
            // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
            this.loader.load(this, fileName);
            // When the loader ends cancelled or failed without throwing, no status is set here, so
            // the caller still sees LOADING.
            if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
               // Age is measured from a time taken before the load. Example: with maxAgeMillis
               // 86,400,000 and a timestamp 90,000,000 ms before now, age is 90,000,000, which is
               // over the limit, so the result is STALE and null; a timestamp later than now gives
               // a negative age, which is also STALE.
               long age = now - this.loader.timestamp;
               // A non-positive maximum age means the stored playlist never goes stale.
               if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                  this.setStatus(PlaylistStatus.STALE);
                  return playlist;
               }

               playlist = this.loader.createPlaylist(this);
               this.setStatus(PlaylistStatus.FRESH);
               // AudioService is told before the caller makes the playlist current and broadcasts
               // it.
               AudioService.onPlaylistLoaded(playlist);
            }

            return playlist;
         } catch (FileNotFoundException notFound) {
            errorStatus = PlaylistStatus.NOT_FOUND;
         } catch (IOException ioException) {
            ioException.printStackTrace();
            errorStatus = PlaylistStatus.ERROR_LOADING;
         }

         this.setStatus(errorStatus);
      }

      return playlist;
   }

   /**
    * Returns UNKNOWN when nothing has been stored yet. Because setStatus commits every change,
    * this shows the latest step even when read from outside the running service.
    */
   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      Object status = PlaylistStatus.UNKNOWN;
      SharedPreferences preferences = wrapper.getSharedPreferences("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null && preferences.contains("STATUS")) {
         status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return (PlaylistStatus)status;
   }

   /**
    * The common prefix of every action and broadcast name used in this class, for callers that
    * match against them.
    */
   public static String getActionPrefix() {
      return "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.";
   }

   static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }

   /**
    * A null playlist, a null or empty fileName, or an IOException all end in ERROR_SAVING and an
    * ERROR broadcast that carries the file name.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if(playlist != null && fileName != null && !"".equals(fileName)) {
         this.setStatus(PlaylistStatus.SAVING);
         this.loader = new Playlist.PlaylistLoader(playlist);
         if(this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(fileName);
            return;
         } catch (IOException ioException) {
            ioException.printStackTrace();
         }
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(fileName, null);
   }

   /**
    * broadcastError and the NOT_LOADED broadcast read the field, so the status must be set before
    * either is sent.
    */
   private void setStatus(PlaylistStatus newStatus) {
      this.status = newStatus;
      this.saveStatus("STATUS", newStatus);
   }

   private void broadcastPlaylistSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(intent);
   }

   /**
    * commit writes synchronously, so the new status is stored before any following broadcast
    * reaches a receiver that calls readStatus.
    */
   private void saveStatus(String key, PlaylistStatus value) {
      SharedPreferences preferences = this.getSharedPreferences("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString(key, value.name());
            editor.commit();
         }
      }

   }

   /**
    * The file name and playlist id extras are added only when non-null, so receivers must allow
    * either one to be absent.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.STATUS", this.status.name());
      if(fileName != null) {
         intent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME", fileName);
      }

      if(playlistId != null) {
         intent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.broadcastManager.sendBroadcast(intent);
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   static boolean isExpanding(ContextWrapper wrapper) {
      boolean result;
      if(readStatus(wrapper) == PlaylistStatus.EXPANDING) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * EXPANDING also counts as loading, so this is true while either job runs.
    */
   static boolean isLoading(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      boolean result;
      if(current != PlaylistStatus.LOADING && current != PlaylistStatus.EXPANDING) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * True for SAVING and also for EXPANDING.
    */
   static boolean isSaving(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      boolean result;
      if(current != PlaylistStatus.SAVING && current != PlaylistStatus.EXPANDING) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public void onCreate() {
      super.onCreate();
      // Every broadcast in this class goes through this manager, so it depends on onCreate running
      // before onHandleIntent, which the service lifecycle provides.
      this.broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   /**
    * A pending or running loader is marked cancelled unless a save is in progress, which leaves
    * the save to finish; a pending or running expander is cancelled in every case.
    */
   public void onDestroy() {
      if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   /**
    * Each branch sets its starting status first, so readers of the stored status see the job as
    * under way.
    */
   protected void onHandleIntent(Intent intent) {
      Playlist expanded = null;
      if(intent != null) {
         String action = intent.getAction();
         if("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME");
            long maxAgeMillis = intent.getLongExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if(fileName != null && !"".equals(fileName)) {
               Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
               // After loading, cancellation from any source (the service flag, the loader or the
               // expander) wins over the result: it records CANCELLED_LOADING and sends ERROR
               // instead of LOADED or NOT_LOADED.
               notCancelled: {
                  if(!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                     if(playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The playlist becomes current before the broadcast, so receivers that
                        // call getCurrentPlaylist see it.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                     }
                     break notCancelled;
                  }

                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
                  return;
               }

               // Reached only when not cancelled; the STATUS extra tells receivers why nothing
               // loaded, for example STALE or NOT_FOUND.
               if(playlist == null) {
                  Intent notLoadedIntent = new Intent();
                  notLoadedIntent.setAction("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                  notLoadedIntent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.STATUS", this.status.name());
                  notLoadedIntent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME", fileName);
                  this.broadcastManager.sendBroadcast(notLoadedIntent);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
               return;
            }
         } else if("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the shared current playlist; without one it ends in
            // ERROR_EXPANDING with neither a file name nor an id.
            Playlist current = currentPlaylist;
            if(current != null) {
               String playlistId = current.id;
               // Each resource id names a string array read below; the four arrays go to expand in
               // the order files, titles, descriptions, track types.
               int filesResId = intent.getIntExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String fileName = intent.getStringExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME");
               // Saving after expansion needs a file name: an empty one turns saving off here, and
               // a null one is later rejected by savePlaylist as ERROR_SAVING.
               boolean saveAfterExpanding = "".equals(fileName)?false:intent.getBooleanExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
               // A CANCEL that arrives before the work starts skips expansion entirely.
               if(this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, current.id);
                  return;
               } else if(current != null) {
                  Resources resources = this.getResources();
                  if(resources != null) {
                     // The expander is stored in the field before expand runs, so CANCEL or
                     // onDestroy on the main thread can reach it during expansion.
                     this.expander = new Playlist.PlaylistExpander(current.id, current.title);
                     if(this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander currentExpander = this.expander;
                        // The expander takes the host, fragment, folder and expansion seed of the
                        // current playlist.
                        currentExpander.hostId = current.hostId;
                        currentExpander.fragment = current.fragment;
                        currentExpander.folderId = current.folderId;
                        currentExpander.expansionSeed = current.expansionSeed;
                        expanded = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                     }
                  }
               }

               // Checked before the result, so a cancelled expansion is reported as cancelled even
               // if expand still returned a playlist.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
                  return;
               }

               if(expanded != null) {
                  this.setStatus(PlaylistStatus.EXPANDED);
                  // AudioService receives the playlist as it was before expansion; the expanded
                  // one becomes current just below.
                  AudioService.onPlaylistExpanded(current);
                  if(expanded != null) {
                     Intent expandedIntent = new Intent();
                     expandedIntent.setAction("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     expandedIntent.addCategory("android.intent.category.DEFAULT");
                     currentPlaylist = expanded;
                     expandedIntent.putExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                     this.broadcastManager.sendBroadcast(expandedIntent);
                  }

                  // Saving runs after the EXPANDED broadcast, so listeners see EXPANDED before
                  // SAVING, SAVED or ERROR_SAVING.
                  if(saveAfterExpanding) {
                     this.savePlaylist(expanded, fileName);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.action.SAVE".equals(action)) {
            // savePlaylist sets SAVING again itself and reads the shared currentPlaylist, so a
            // SAVE with no current playlist ends in ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(currentPlaylist, intent.getStringExtra("com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME"));
         } else if("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand.
            ;
         }
      }

   }

   /**
    * CANCEL is handled here on the main thread, before the intent is queued, because the worker
    * may be busy inside load or expand. It raises the flag, marks the loader cancelled, cancels
    * the expander and stops the service.
    */
   public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.Renrolix.radio.sampleapp.Shoutcastradio_1589791856_9358162f89.PlaylistManager.action.CANCEL".equals(action)) {
            this.cancelled = true;
            if(this.loader != null) {
               this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if(this.expander != null) {
               this.expander.cancel();
            }

            this.stopSelf();
         }
      }

      // Every intent, CANCEL included, is passed on so the IntentService queues it; the queued
      // CANCEL does nothing in onHandleIntent.
      return super.onStartCommand(intent, flags, startId);
   }
}
