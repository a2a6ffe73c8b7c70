/*
 * Runs playlist work on an IntentService worker thread: each queued intent either loads a saved
 * playlist file, expands the last playlist from string-array resources, or saves the last playlist
 * to a file. Results go out as local broadcasts carrying the filename, playlist id or status, and
 * a successful load or expansion also notifies AudioService. Each status change made through
 * setStatus is written to private SharedPreferences, so the static checks can report progress from
 * any context. The static lastPlaylist carries a playlist from one intent to a later EXPAND or
 * SAVE. A CANCEL intent is acted on in onStartCommand, where it flags the running loader or
 * expander.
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

public class Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager extends IntentService {
   /**
    * Action and broadcast names are built from this prefix in the static block, and
    * getActionPrefix returns the same text for callers outside the class.
    */
   private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.";
   private static final String EXTRA_PREFIX = "com.Renrolix.radio.habibullahapp.PlaylistManager.";
   static final String ACTION_LOAD;
   static final String ACTION_EXPAND;
   static final String ACTION_SAVE;
   static final String ACTION_CANCEL;
   private static final String PLAYLIST_LOADED_BROADCAST;
   private static final String PLAYLIST_NOT_LOADED_BROADCAST;
   private static final String PLAYLIST_EXPANDED_BROADCAST;
   private static final String PLAYLIST_SAVED_BROADCAST;
   private static final String ERROR_BROADCAST;
   static final String EXTRA_FILENAME;
   static final String EXTRA_PLAYLIST_ID;
   static final String EXTRA_FILES_RES_ID;
   static final String EXTRA_TITLES_RES_ID;
   static final String EXTRA_DESCRIPTIONS_RES_ID;
   static final String EXTRA_TRACK_TYPES_RES_ID;
   static final String EXTRA_STATUS;
   static final String EXTRA_MAX_AGE_MILLISECS;
   static final String EXTRA_SAVE_AFTER_EXPANDING;
   /**
    * These fields are volatile because onStartCommand and onDestroy run on the main thread while
    * onHandleIntent writes them on the worker thread.
    */
   private volatile PlaylistStatus status;
   private LocalBroadcastManager broadcastManager;
   /**
    * Shared by every instance in the process, so it outlives the service that set it; it is
    * written by a successful load or expansion or by setLastPlaylist, and read by EXPAND and SAVE.
    */
   private static Playlist lastPlaylist;
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   private volatile boolean cancelled;

   public static String getActionPrefix() {
      return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.";
   }

   public Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager() {
      super("Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager");
      // This sets only the in-memory value; nothing reaches the preferences until setStatus is
      // called.
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * Keeps the field and the STATUS preference in step; commit writes synchronously, so a
    * readStatus right after this sees the new value.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      this.saveStatus("STATUS", status);
   }

   /**
    * Reads the persisted value rather than the field, so it works without a service instance; it
    * returns UNKNOWN when nothing has been saved yet. The stored string must be a PlaylistStatus
    * constant name, which is what saveStatus writes.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences preferences = context.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null && preferences.contains("STATUS")) {
         status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return status;
   }

   private void saveStatus(String prefName, PlaylistStatus status) {
      SharedPreferences preferences = this.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString(prefName, status.name());
            editor.commit();
         }
      }

   }

   @Override
   public void onCreate() {
      super.onCreate();
      // LocalBroadcastManager delivers the broadcasts below only to receivers registered in this
      // process.
      this.broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader working while the status is SAVING is left running, so a save in progress is not
      // cut off; a pending or running load is marked CANCELLED.
      if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         // For LOAD, loadPlaylist sets the detailed status, and this branch turns its result into
         // a loaded, not-loaded or error broadcast.
         if(ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent the default is one day (86,400,000 ms); createLoadIntent
            // passes 0, which turns the age check off.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if(filename != null && !"".equals(filename)) {
               Playlist playlist = this.loadPlaylist(filename, maxAge);
               // A cancel from onStartCommand, or a loader or expander marked cancelled, gives
               // CANCELLED_LOADING instead of any load result.
               if(!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                  if(playlist != null) {
                     if(playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        // The playlist is stored before broadcasting, so a receiver that reacts to
                        // PLAYLIST_LOADED can reach it through getLastPlaylist or an EXPAND
                        // intent.
                        lastPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                     }

                     return;
                  }

                  // With a null playlist, this broadcast carries the status loadPlaylist left
                  // behind, for example STALE, NOT_FOUND or ERROR_LOADING.
                  Intent broadcastIntent1 = new Intent();
                  broadcastIntent1.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                  broadcastIntent1.addCategory("android.intent.category.DEFAULT");
                  broadcastIntent1.putExtra(EXTRA_STATUS, this.status.name());
                  broadcastIntent1.putExtra(EXTRA_FILENAME, filename);
                  this.broadcastManager.sendBroadcast(broadcastIntent1);
               } else {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, null);
               }
            } else {
               // A null or empty filename fails at once, without creating a loader.
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(filename, null);
            }
         } else {
            if(ACTION_EXPAND.equals(action)) {
               this.setStatus(PlaylistStatus.EXPANDING);
               // EXPAND works on the playlist from an earlier load or expansion, or from
               // setLastPlaylist; if there is none, it ends in ERROR_EXPANDING and an error
               // broadcast with neither filename nor id.
               Playlist playlist1 = lastPlaylist;
               if(playlist1 != null) {
                  String playlistId = playlist1.id;
                  // The intent must supply all four array resource ids, because the four arrays
                  // are loaded and passed to expand together.
                  int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                  int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                  int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                  int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                  String filename = intent.getStringExtra(EXTRA_FILENAME);
                  // Saving needs both the flag and a non-empty filename; a null filename passes
                  // this test and is later rejected by savePlaylist with ERROR_SAVING.
                  boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)?true:false;
                  Playlist playlist;
                  if(this.cancelled) {
                     this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                     this.broadcastError(null, playlist1.id);
                     playlist = null;
                     return;
                  } else {
                     Resources res;
                     if(playlist1 != null) {
                        res = this.getResources();
                        if(res != null) {
                           // The expander is kept in the field so that onStartCommand and
                           // onDestroy can cancel it while expand runs.
                           this.expander = new Playlist.PlaylistExpander(playlist1.id, playlist1.title);
                           if(this.expander != null) {
                              String[] files = res.getStringArray(filesResId);
                              String[] titles = res.getStringArray(titlesResId);
                              String[] descriptions = res.getStringArray(descriptionsResId);
                              String[] trackTypes = res.getStringArray(trackTypesResId);
                              // The source playlist's metadata is copied onto the expander before
                              // expanding, so the built playlist keeps it.
                              this.expander.description = playlist1.description;
                              this.expander.category = playlist1.category;
                              this.expander.author = playlist1.author;
                              this.expander.imageUrl = playlist1.imageUrl;
                              playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                           } else {
                              playlist = null;
                           }
                        } else {
                           playlist = null;
                        }
                     } else {
                        playlist = null;
                     }
                  }

                  // This is checked after expand returns: a cancel during expansion discards the
                  // result and reports CANCELLED_EXPANDING.
                  if(this.expander == null || !this.expander.isCancelled()) {
                     if(playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist1);
                        if(playlist != null) {
                           Intent broadcastIntent3 = new Intent();
                           broadcastIntent3.setAction(PLAYLIST_EXPANDED_BROADCAST);
                           broadcastIntent3.addCategory("android.intent.category.DEFAULT");
                           // This replaces the source playlist, so a later SAVE or EXPAND works on
                           // the expanded one.
                           lastPlaylist = playlist;
                           broadcastIntent3.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                           this.broadcastManager.sendBroadcast(broadcastIntent3);
                        }

                        if(saveAfterExpanding) {
                           this.savePlaylist(playlist, filename);
                        }
                     } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                     }

                     return;
                  }

                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
                  return;
               }

               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            } else {
               if(ACTION_SAVE.equals(action)) {
                  // SAVE writes whatever lastPlaylist holds; savePlaylist reports ERROR_SAVING if
                  // it is null.
                  this.setStatus(PlaylistStatus.SAVING);
                  this.savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                  return;
               }

               if(ACTION_CANCEL.equals(action)) {
                  ;
               }
            }
         }
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // This runs on the main thread before the intent is queued, so a cancel reaches work already
      // running on the worker thread instead of waiting behind it.
      if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
         this.cancelled = true;
         if(this.loader != null) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(this.expander != null) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // The cancel intent is still passed on and queued like any other intent.
      return super.onStartCommand(intent, flags, startId);
   }

   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
      Playlist result = null;
      this.loader = new Playlist.PlaylistLoader();
      if(this.loader != null) {
         try {
            // The time is taken before loading, so the time spent reading the file does not count
            // toward the playlist's age.
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
               // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age is
               // over the limit, so the result is STALE; with maxAge 0, any age is accepted.
               long age = now - this.loader.timestamp;
               // a positive max age rejects saved playlists that are too old or dated in the future
               if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                  this.setStatus(PlaylistStatus.STALE);
                  return result;
               }

               // Only an accepted playlist is built and passed to AudioService; a cancelled or
               // failed loader returns null and leaves the status at LOADING.
               result = this.loader.createPlaylist(this);
               this.setStatus(PlaylistStatus.FRESH);
               AudioService.onPlaylistLoaded(result);
            }
         } catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return result;
   }

   private void savePlaylist(Playlist playlist, String filename) {
      if(playlist != null && filename != null && !"".equals(filename)) {
         this.setStatus(PlaylistStatus.SAVING);
         // Replacing the field means onDestroy, seeing status SAVING, leaves this loader running.
         this.loader = new Playlist.PlaylistLoader(playlist);
         if(this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
            return;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // Reached when the playlist is null, the filename is null or empty, or save throws an
      // IOException.
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent intent = new Intent();
      intent.setAction(PLAYLIST_SAVED_BROADCAST);
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra(EXTRA_FILENAME, filename);
      this.broadcastManager.sendBroadcast(intent);
   }

   /**
    * Every error broadcast carries the current status name; the filename and id are added only
    * when they are non-null.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(ERROR_BROADCAST);
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra(EXTRA_STATUS, this.status.name());
      if(filename != null) {
         intent.putExtra(EXTRA_FILENAME, filename);
      }

      if(playlistId != null) {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }

      this.broadcastManager.sendBroadcast(intent);
   }

   static void setLastPlaylist(Playlist playlist) {
      lastPlaylist = playlist;
   }

   static Playlist getLastPlaylist() {
      return lastPlaylist;
   }

   /**
    * These checks read the persisted status, so they reflect the last setStatus even after the
    * service has stopped.
    */
   static boolean isExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * A max age of 0 makes loadPlaylist accept a saved playlist of any age.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent(ACTION_LOAD, (Uri)null, context, Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   static {
      // Actions and broadcasts use ACTION_PREFIX, while extras use the shorter EXTRA_PREFIX, so
      // the two sets of names do not share a prefix.
      ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
      ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
      ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
      ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
      PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
      PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
      PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
      PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
      ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";
      EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
      EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
      EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
      EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
      EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
      EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
      EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
      EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
      EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
   }
}
