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

///--------------------------------------------------------------------------------------  --------
///                                   <class>  PLAYLIST MANAGER
///--------------------------------------------------------------------------------------  --------

public class Shoutcastradio_1589794767_08f2b48e51_PlaylistManager extends IntentService {


  // <summary>
  //   The Expander object for the Playlist expanding operation
  // </summary>
  private volatile Playlist.PlaylistExpander  expander;

  /**
   * Replaced by each load and save. onDestroy and onStartCommand read it from the main thread
   * while the worker thread may be using it, hence volatile.
   */
  private volatile Playlist.PlaylistLoader    loader;

  /**
   * Set only by a CANCEL in onStartCommand, and nothing here resets it. Every later LOAD or EXPAND
   * handled by this instance takes its cancelled branch.
   */
  private volatile boolean                    cancelled;

  /**
   * Starts as UNKNOWN in the constructor, so broadcasts that call status.name() never meet null.
   */
  private volatile    PlaylistStatus          status;

  private             LocalBroadcastManager   broadcastManager;

  /**
   * Also the root of every action and broadcast name. Renaming it changes both the preferences
   * file and every action string that other components match on.
   */
  private   final             static      String          PREFS_NAME    = "com.Renrolix.radio.stationapp.Shoutcastradio_1589794767_08f2b48e51.PlaylistManager";
  private   final             static      String          ACTION_PREFIX = PREFS_NAME + ".";
  /**
   * Extras use their own prefix, not derived from PREFS_NAME, so they stay the same if PREFS_NAME
   * changes.
   */
  private   final             static      String          EXTRA_PREFIX  = "com.Renrolix.radio.stationapp.PlaylistManager.extra.";

  private   final             static      String          ACTION_LOAD                  = ACTION_PREFIX + "action.LOAD";
  private   final             static      String          ACTION_EXPAND                = ACTION_PREFIX + "action.EXPAND";
  private   final             static      String          ACTION_SAVE                  = ACTION_PREFIX + "action.SAVE";
  private   final             static      String          ACTION_CANCEL                = ACTION_PREFIX + "action.CANCEL";

  /**
   * Sent through LocalBroadcastManager, so only receivers in this process see these.
   */
  private   final             static      String          BROADCAST_LOADED             = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private   final             static      String          BROADCAST_NOT_LOADED         = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private   final             static      String          BROADCAST_PLAYLIST_EXPANDED  = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private   final             static      String          BROADCAST_PLAYLIST_SAVED     = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private   final             static      String          BROADCAST_ERROR              = ACTION_PREFIX + "broadcast.ERROR";

  private   final             static      String          EXTRA_FILENAME               = EXTRA_PREFIX + "FILENAME";
  private   final             static      String          EXTRA_MAX_AGE_MILLISECS      = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private   final             static      String          EXTRA_STATUS                 = EXTRA_PREFIX + "STATUS";
  private   final             static      String          EXTRA_PLAYLIST_ID            = EXTRA_PREFIX + "PLAYLIST_ID";
  private   final             static      String          EXTRA_FILES_RES_ID           = EXTRA_PREFIX + "FILES_RES_ID";
  private   final             static      String          EXTRA_TITLES_RES_ID          = EXTRA_PREFIX + "TITLES_RES_ID";
  private   final             static      String          EXTRA_DESCRIPTIONS_RES_ID    = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private   final             static      String          EXTRA_TRACK_TYPES_RES_ID     = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private   final             static      String          EXTRA_SAVE_AFTER_EXPANDING   = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  private                     static      Playlist        currentPlaylist;
  //----------------------------------------------------------------------------------
  //                                 < Class methods >
  //----------------------------------------------------------------------------------

  // <summary>
  //   Builds an Intent that loads the Playlist saved in the supplied file,
  //   regardless of its age.
  // </summary>
  static Intent createLoadIntent(Context context,  String filename) {
    Intent intent = new Intent(ACTION_LOAD,  null,  context,  Shoutcastradio_1589794767_08f2b48e51_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME,           filename);
    // A max age of 0 switches off the age check in loadPlaylist, so a file of any age is accepted.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS,  0L);

    return intent;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  // <summary>
  //   Sets the current status and persists it for queries from other components.
  // </summary>
  private void setStatus(PlaylistStatus status) {
    // Kept in a field for the broadcasts, and persisted because the static query methods only read
    // the preferences.
    this.status = status;

    // persist the status for queries
    this.persistStatus("STATUS", status);
  }


  // <summary>
  //   Cancels any running Loader or Expander before the Service is destroyed.
  // </summary>
  // <returns>void</returns>
  @Override
  public void onDestroy() {

      // cancel any current Loader or Expander
    if (this.status != PlaylistStatus.SAVING) {
      // Reached only when not saving, so a save that is in progress is never cancelled here.
      if (loader != null && (loader.isRunning() || loader.isPending()))
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if (expander != null && (expander.isRunning() || expander.isPending()))
      expander.cancel();

    super.onDestroy();
  }

  // <summary>
  //   This method is invoked on the worker thread with a request to process.
  //   Only one Intent is processed at a time,  but the processing happens on a
  //   worker thread that runs independently from other application logic.
  //   So,  if this code takes a long time,  it will hold up other requests to
  //   the same IntentService,  but it will not hold up anything else.
  //   When all requests have been handled,  the IntentService stops itself,
  //   so you should not call stopSelf().
  // </summary>
  // <returns>void</returns>
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent == null)
      return;


    final String action = intent.getAction();


    // --- load a saved Playlist -----------------------------------------------------------------------------------------------------------------------------------------------------------

    if (ACTION_LOAD.equals(action)) {

      Playlist newPlaylist = null;

      this.setStatus(PlaylistStatus.LOADING);

      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // 86400000 ms is 24 hours. createLoadIntent always sends 0, so this default applies only to
      // intents built elsewhere.
      final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,  86400000L);

      // A null or empty filename fails at once with ERROR_LOADING, and no load is attempted.
      if (filename != null && !"".equals(filename))
        newPlaylist = loadPlaylist(filename,  maxAge);
      else {
        this.setStatus(PlaylistStatus.ERROR_LOADING);
        this.broadcastError(filename, null);
        return;
      }


      // Checked after the load returns, so a cancel overrides a successful read. A loader that is
      // still busy also counts as cancelled here.
      if (this.cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {

        // a cancel request arrived while loading

        setStatus(PlaylistStatus.CANCELLED_LOADING);
        this.broadcastError(filename, null);
      }


      else if (newPlaylist != null) {

        // loadPlaylist() leaves status=FRESH

        if (newPlaylist != null)
          broadcastLoaded(filename, newPlaylist);
      }


      else {
        // Carries whatever status loadPlaylist left, such as NOT_FOUND, STALE or ERROR_LOADING.
        broadcastNotLoaded(filename);
      }

    }  // ACTION_LOAD



    // --- expand a Playlist -----------------------------------------------------------------------------------------------------------------------------------------------------------

    else if (ACTION_EXPAND.equals(action)) {

        this.setStatus(PlaylistStatus.EXPANDING);

        boolean    saveAfterExpanding  = false;
        // The static current playlist, left by an earlier load or expand or by setCurrentPlaylist.
        Playlist   sourcePlaylist      = currentPlaylist;
        Playlist   newPlaylist         = null;
        String     sourceId            = (sourcePlaylist == null) ? null : sourcePlaylist.id;
        int        filesResId          = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;

        if (sourcePlaylist == null) {

          // need a source playlist to expand on
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        }

        else {
            filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID,         0);
            titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID,        0);
            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,  0);
            trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,   0);

            final String filename   = intent.getStringExtra(EXTRA_FILENAME);

            // Only an empty string blocks saving here. A null filename still sets the flag, and
            // savePlaylist then rejects it with ERROR_SAVING.
            saveAfterExpanding = !"".equals(filename)
                                 && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,  false);



            // --- expand from resources ---

            if (this.cancelled) {

              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, sourcePlaylist.id);
              return;
            }

            else if (sourcePlaylist != null) {

              Resources res = this.getResources();

              if (res != null) {
                  // Replaces any earlier expander, so a CANCEL arriving now reaches this one.
                  expander = new Playlist.PlaylistExpander(sourcePlaylist.id,  sourcePlaylist.name);


                if (expander != null) {
                  // read the expansion data from resources
                  String[] filesArray         = res.getStringArray(filesResId);
                  String[] titlesArray        = res.getStringArray(titlesResId);
                  String[] descriptionsArray  = res.getStringArray(descriptionsResId);
                  String[] trackTypesArray    = res.getStringArray(trackTypesResId);

                  // The source's origin fields and items are copied across before expand() runs.
                  expander.sourceUrl   = sourcePlaylist.sourceUrl;
                  expander.sourceName  = sourcePlaylist.sourceName;
                  expander.sourceType  = sourcePlaylist.sourceType;
                  expander.items       = sourcePlaylist.items;

                  // create the new Playlist
                  newPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                }
              }
            }

            // Checked before the result, so a cancel during expansion wins even if a Playlist was
            // built.
            if (expander != null && expander.isCancelled()) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, sourceId);
            }
            else if (newPlaylist != null) {

              // Status is persisted before notifying, so receivers calling getStatus see EXPANDED.
              // AudioService is given the source playlist, not the new one. A following save
              // overwrites EXPANDED with SAVING and then SAVED.
              setStatus(PlaylistStatus.EXPANDED);


              // let the AudioService know about the expanded source Playlist
              AudioService.onPlaylistExpanded(sourcePlaylist);

              // notify any subscribers that the Playlist is expanded
              if (newPlaylist != null)
                broadcastExpanded(newPlaylist);


              // Save the new Playlist ...

              if (saveAfterExpanding)
                this.savePlaylist(newPlaylist,  filename);
            }
            else {

              // unknown error
              this.setStatus(PlaylistStatus.ERROR_EXPANDING);
              this.broadcastError(null, sourceId);
            }
        }  // sourcePlaylist != null
    }  // ACTION_EXPAND



    // --- save a Playlist -----------------------------------------------------------------------------------------------------------------------------------------------------------

    else if (ACTION_SAVE.equals(action)) {

        // Set here and again in savePlaylist. While SAVING, onDestroy leaves the loader running.
        this.setStatus(PlaylistStatus.SAVING);

        // Saves whatever playlist is current, not one carried by the intent.
        final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist,  filename);
    }  // ACTION_SAVE



    else if (ACTION_CANCEL.equals(action)) {}  // don't need to handle this,  handled outside of the IntentService (by overriding onStartCommand())
  }


  // <summary>
  //   Attempt a save of the supplied Playlist to the passed file.
  // </summary>
  private void savePlaylist(Playlist playlist,  String filename) {

    // Each of these failures reports ERROR_SAVING along with the filename, which may itself be
    // null or empty.
    if (playlist == null || filename == null || "".equals(filename)) {
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
    }

    else {
      this.setStatus(PlaylistStatus.SAVING);

      // The save reuses the loader field, so a CANCEL in onStartCommand also marks this save's
      // loader cancelled.
      this.loader = new Playlist.PlaylistLoader(playlist);

      if (loader == null)
        return;


      try {
        // SAVED and its broadcast follow only a save that returns normally. Only IOException is
        // caught.
        loader.save(this,  filename);

        this.setStatus(PlaylistStatus.SAVED);

        this.broadcastSaved(filename);
      }
      catch (IOException e) {
        e.printStackTrace();

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
      }
    }
  }


  // <summary>
  //   Sets the current Playlist held by this class.
  // </summary>
  static void setCurrentPlaylist(Playlist newPlaylist) {
    // Static, so it outlives the service instance and is shared by every request.
    currentPlaylist = newPlaylist;
  }


  // <summary>
  //   Attempt a load of the saved Playlist at the supplied file.
  //   Returns null if the file is missing,  unreadable or older than maxAge
  //   (a maxAge of 0 or less accepts any age).
  // </summary>
  private Playlist loadPlaylist(String filename,  long maxAge) {

    Playlist newPlaylist = null;

    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      try {
        // The current time is taken before the load, and age is measured against the timestamp the
        // loader reads.
        long timestamp = System.currentTimeMillis();

        loader.load(this,  filename);

        // If the loader is still busy or reports an error without throwing, status stays LOADING
        // and null is returned.
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Example: timestamp 100000000 minus loader.timestamp 10000000 gives age 90000000. That
          // exceeds 86400000, so the result is STALE.
          long age = (timestamp - loader.timestamp);

          // A negative age, meaning a saved time in the future, also counts as stale whenever a
          // max age is set.
          if (maxAge > 0 && (age < 0 || age > maxAge))
            this.setStatus(PlaylistStatus.STALE);
          else {
            newPlaylist = loader.createPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);

            // AudioService receives the Playlist here, before onHandleIntent checks for a cancel.
            AudioService.onPlaylistLoaded(newPlaylist);
          }
        }
      }
      catch(FileNotFoundException e) {
        // FileNotFoundException is caught before its parent IOException, so a missing file reports
        // NOT_FOUND rather than ERROR_LOADING.
        this.setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException e) {
        e.printStackTrace();
        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return newPlaylist;
  }


  // <summary>
  //   Send a notification that something went wrong during the processing operation
  //   (could be loading,  saving or expanding).
  //
  //   Adds the status,  filename and Playlist id to the Intent
  //   (the latter two only if non null).
  // </summary>
  private void broadcastError(String filename,  String id) {

    Intent broadcastIntent = new Intent();

    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    broadcastIntent.putExtra(EXTRA_STATUS,  this.status.name());

            if (filename != null)
        broadcastIntent.putExtra(EXTRA_FILENAME,     filename);

    if (id != null)
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,  id);

    this.broadcastManager.sendBroadcast(broadcastIntent);
  }


  // <summary>
  //   Send a notification stating that a Playlist was loaded from the supplied filename.
  // </summary>
  private void broadcastLoaded(String filename,  Playlist loadedPlaylist) {

    Intent broadcastIntent = new Intent();

    broadcastIntent.setAction(BROADCAST_LOADED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // assign the Playlist to the "current" playlist,  so future
    // requests for it get the current Playlist
    setCurrentPlaylist(loadedPlaylist);

    broadcastIntent.putExtra(EXTRA_FILENAME,     filename);
    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,  loadedPlaylist.id);

    this.broadcastManager.sendBroadcast(broadcastIntent);
  }


  // <summary>
  //   Send a notification stating that a Playlist was unable to be loaded from
  //   the supplied filename.
  // </summary>
  private void broadcastNotLoaded(String filename) {

    Intent broadcastIntent = new Intent();

    broadcastIntent.setAction(BROADCAST_NOT_LOADED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    broadcastIntent.putExtra(EXTRA_STATUS,  this.status.name());
    // The filename is put even when null, unlike in broadcastError.
    broadcastIntent.putExtra(EXTRA_FILENAME,     filename);

    this.broadcastManager.sendBroadcast(broadcastIntent);
  }


  // <summary>
  //   Send a notification stating that a Playlist was expanded.
  // </summary>
  private void broadcastExpanded(Playlist expandedPlaylist) {

    Intent broadcastIntent = new Intent();

    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // assign the Playlist to the "current" playlist,  so future
    // requests for it get the current Playlist
    setCurrentPlaylist(expandedPlaylist);

    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,  expandedPlaylist.id);

    this.broadcastManager.sendBroadcast(broadcastIntent);
  }


  // <summary>
  //   Send a notification stating that a Playlist was saved to
  //   the supplied filename.
  // </summary>
  private void broadcastSaved(String filename) {

    Intent broadcastIntent = new Intent();

    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    broadcastIntent.putExtra(EXTRA_FILENAME,  filename);

    this.broadcastManager.sendBroadcast(broadcastIntent);
  }


  // <summary>
  //   Persist the supplied status to the PlaylistManager SharedPreferences under
  //   the passed key.
  //
  //   The status can be retrieved later by any component that knows the
  //   SharedPreference name and key.
  // </summary>
  private void persistStatus(String key,  PlaylistStatus status) {
    SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,  MODE_PRIVATE);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(key,  status.name());
        // commit() writes synchronously, so the status is stored before the matching broadcast
        // goes out.
        editor.commit();
      }
    }
  }


  // <summary>
  //   Return true if the persisted status says a Playlist is being expanded.
  // </summary>
  static boolean isExpanding(ContextWrapper wrapper) {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }


  // <summary>
  //   Return true if the persisted status says a Playlist is being loaded
  //   or expanded.
  // </summary>
  static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus status = getStatus(wrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Returns UNKNOWN when no status was ever stored. A stored name must match a PlaylistStatus
   * constant, or valueOf throws IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME,  MODE_PRIVATE);

    if (prefs != null && prefs.contains("STATUS"))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS",  PlaylistStatus.UNKNOWN.name()));

    return status;
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus status = getStatus(wrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }


  // <summary>
  //   Handles CANCEL as soon as it arrives,  before it is queued for onHandleIntent().
  // </summary>
  @Override
  public int onStartCommand(Intent intent, int flags,  int startId) {

    // Runs on the main thread when the intent arrives. A cancel can therefore reach the loader and
    // expander while a request is still running on the worker thread.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

      // need to cancel any current Loading or Expanding operations
      this.cancelled = true;

      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

      if (expander != null) {
        expander.cancel();
      }

      // Stopping the service runs onDestroy, which cancels again, and any requests still queued
      // are dropped.
      stopSelf();
    }

    // CANCEL is still passed on and queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent,  flags,  startId);
  }


  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set before any broadcast. onCreate runs before the first onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }


  public Shoutcastradio_1589794767_08f2b48e51_PlaylistManager() {
    super("Shoutcastradio_1589794767_08f2b48e51_PlaylistManager");

    // Only the field is reset. The status an earlier instance persisted stays until the first
    // setStatus.
    this.status = PlaylistStatus.UNKNOWN;
  }
}
