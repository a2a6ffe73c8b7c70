/*
 * Loads a playlist file, expands the loaded playlist with track data taken from string-array
 * resources, and saves it back. Each request arrives as an intent and is handled one at a time on
 * the service's worker thread. Results go out as local broadcasts. The latest PlaylistStatus is
 * committed to private shared preferences, so other components can query it through the static
 * getStatus helpers. Expand and save act on the playlist that a previous load or expansion left in
 * a static field, so a load, or a call to setLoadedPlaylist, has to come first.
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

public class Shoutcastradio_1589781301_10ffa4df5d_PlaylistManager extends IntentService {

	/**
	 * Set in onCreate; every broadcast this service sends goes through it, so the broadcasts stay
	 * inside the app's process.
	 */
	private LocalBroadcastManager broadcaster;
	
	/**
	 * In-memory copy of the last value passed to setStatus; broadcastError and the not-loaded
	 * broadcast send its name, and onDestroy checks it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread; every load and every save replaces the
	 * loader.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	// Result of the most recent load or expansion
	private static Playlist loadedPlaylist;

	private volatile boolean cancelled;
		
	private static final String ACTION_PREFIX = "com.Renrolix.radio.demoapp.Shoutcastradio_1589781301_10ffa4df5d.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * The one broadcast action declared public; other code can also build action names from
	 * getActionPrefix.
	 */
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_PREFIX = "com.Renrolix.radio.demoapp.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS= EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";  
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * Private preferences file that holds only the status string, written by saveStatus and read
	 * by getStatus.
	 */
	private static final String PREFERENCES_NAME = "com.Renrolix.radio.demoapp.Shoutcastradio_1589781301_10ffa4df5d.PlaylistManager";  
	private static final String PREFERENCES_STATUS = "STATUS";
	
	public static String getActionPrefix() {return ACTION_PREFIX;} 
	
	/**
	 * Replaces the static playlist that later expand and save requests work from.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	// An intent to load the playlist regardless of its age
	static Intent createLoadIntent(Context context, String filename) {
	    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589781301_10ffa4df5d_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    // A max age of 0 makes loadPlaylist skip the freshness check.
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	    return intent;
	}
	
	// Load playlist from storage; return null if not found or error occurs
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistStorage = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistStorage != null) {
			try {
				// start loading Playlist
				long currentTime = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				
				// On cancel or a reported failure no status is set here and null is returned, so
				// the status stays LOADING.
				if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
					// cancelled or error
				} else {
					// Check modified time to see if it's too old or in the future
					long millisecsOld = currentTime - playlistStorage.timestamp;
					// A max age of 0 or less accepts any timestamp. Otherwise the timestamp must
					// be no later than now and at most maxAgeMillis old. With the one-day default,
					// a playlist stamped 2 hours earlier (7200000 ms) is FRESH. One stamped 25
					// hours earlier, or 5 seconds in the future (millisecsOld = -5000), is STALE
					// and yields null.
					if (maxAgeMillis <= 0 || (millisecsOld >= 0 && millisecsOld <= maxAgeMillis)) {
						// Parse the loaded playlist
						playlist = playlistStorage.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the parsed playlist here, before onHandleIntent stores
						// and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// too old or in the future
						setStatus(PlaylistStatus.STALE);
					}
				} 
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}	
		return playlist;
	}
	
	/**
	 * Reads the value last committed by setStatus, so any component with a Context can call it
	 * even when the service is not running; it returns UNKNOWN if nothing was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFERENCES_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * These helpers compare against the stored status only, so they turn false as soon as an
	 * operation ends with any other status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getLoadedPlaylist () {
		return loadedPlaylist;
	}
	
	public Shoutcastradio_1589781301_10ffa4df5d_PlaylistManager() {
		super("Shoutcastradio_1589781301_10ffa4df5d_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * The loader is marked cancelled only when the status is not SAVING; a pending or running
	 * expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		// Set state to cancelled to stop processing
		if (status != PlaylistStatus.SAVING) {
			if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
				playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// Runs on the main thread as the intent arrives, before it is queued, so a cancel reaches
		// a load or expand that the worker thread is already running. The intent is still passed
		// to the superclass and later reaches onHandleIntent, which ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStorage != null) {
				playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Stopping the service leads to onDestroy, which checks the loader and expander again.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Get filename and max age (if any) a Playlist will be considered fresh as of now
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation takes priority over a result. Even if a playlist was parsed, a
					// cancel seen through the flag, the loader or the expander sends
					// CANCELLED_LOADING, and the static playlist is not updated.
					if (cancelled || 
							(playlistStorage != null && playlistStorage.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);							
					} else if (playlist != null) {
						// Load was successful
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is set before broadcasting, so receivers that call
						// getLoadedPlaylist get the new one.
						loadedPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left, for example STALE, NOT_FOUND
						// or ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand the current loaded Playlist
				setStatus(PlaylistStatus.EXPANDING);
				// If no playlist has been loaded, the request ends with ERROR_EXPANDING and no
				// filename or id extras.
				final Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// Each of the four string-array resource ids comes from the intent and
					// defaults to 0 when absent.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);  
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename that is not empty. A null filename
					// passes this test, but savePlaylist then reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Expand the playlist into a copy 
					Playlist result = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The constructor takes only the id and name, so the remaining
								// metadata is copied onto the expander to carry it into the built
								// result.
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.category = playlist.category;
								expander.language = playlist.language;
								expander.description = playlist.description;
								expander.version = playlist.version;
								result = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// The early cancel has already sent its error broadcast, so a second one is
					// skipped.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported as cancelled before expanding
					} else if ((playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified, then the static playlist is replaced by the
						// expanded copy before the broadcast.
						AudioService.onPlaylistExpanded(playlist);
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = result;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcaster.sendBroadcast(broadcast);
						if (save) {
							// The save runs on the same worker thread after the expanded
							// broadcast, so SAVED or ERROR_SAVING follows EXPANDED.
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static playlist holds. A null playlist, or a null or empty
				// filename, ends in ERROR_SAVING and an error broadcast.
				final Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}	

	/**
	 * Every status change goes through here, keeping the field and the stored copy the same for
	 * getStatus callers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Save latest status to preferences
		saveStatus(PREFERENCES_STATUS, status);
	}

	// Save a playlist to storage
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The new loader is kept in playlistStorage, so a cancel intent during the save
			// reaches it; onDestroy leaves it alone while the status is SAVING.
			playlistStorage = new Playlist.PlaylistLoader(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning skips the error path below; a failed guard or an IOException from
					// save falls through to ERROR_SAVING.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);	
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	/**
	 * Sends the current status name, so callers set the status first; the filename and playlist id
	 * extras are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	// Save a PlaylistStatus to preferences so other components can read it
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the caller goes on
				// to broadcast.
				editor.commit();
			}
		}
	}

}
