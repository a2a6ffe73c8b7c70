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
 * Service for handling the creation and persistence of a playlist.
 *
 */
public class Shoutcastradio_1589781300_923ab34300_PlaylistManager extends IntentService {

	/** Action to load a playlist. */
	public static final String ACTION_LOAD = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager.action.LOAD";

	/** Extra holding the name of the playlist file on disk. */
	public static final String EXTRA_FILENAME = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";

	/** Action to expand resources into a playlist. */
	public static final String ACTION_EXPAND = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager.action.EXPAND";

	/**
	 * Extra paired with the ACTION_EXPAND intent to indicate where to extract
	 * the files resources from in the context of this application to load and
	 * use to create the contents of the playlist. These files will be expanded
	 * into a full playlist.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Extra paired with the ACTION_EXPAND intent to indicate where to extract
	 * the title resources from in the context of this application to load and
	 * use to create the contents of the playlist. These titles will be used in
	 * conjuction with the files when expanding a full playlist.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Extra paired with the ACTION_EXPAND intent to indicate where to extract
	 * the description resources from in the context of this application to load
	 * and use to create the contents of the playlist. These descriptions will
	 * be used in conjuction with the files and titles when expanding a full
	 * playlist.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Extra paired with the ACTION_EXPAND intent holding the resource id of the
	 * track types array.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** Extra representing a maximum age in milliseconds */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Extra paired with the ACTION_EXPAND intent to indicate whether to persist
	 * the expanded playlist once it is generated to the file system so that it
	 * can be reloaded later without the need for expanding it again.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Action to save an expanded playlist. */
	public static final String ACTION_SAVE = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager.action.SAVE";

	/** Action to cancel the creation of a playlist. */
	public static final String ACTION_CANCEL = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager.action.CANCEL";

	/** Extra holding the name of the current playlist status. */
	public static final String EXTRA_STATUS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";

	/** The unique identifier for the playlist being loaded. */
	public static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Used only when a load intent has no age extra: 24 * 3600 * 1000 = 86,400,000 ms.
	 * createLoadIntent always puts 0, so intents built there never fall back to this.
	 */
	private static final long DEFAULT_AGE = 24L * 3600L * 1000L; // 24 hrs
	/**
	 * Actions are this prefix plus "action.X" and events are this prefix plus "broadcast.X". The
	 * extra keys use a shorter prefix, so they do not start with this string.
	 */
	private static final String BROADCAST_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager.";
	private static final String EVENT_PREFIX = BROADCAST_PREFIX + "broadcast.";
	private static final String PLAYLIST_LOADED = EVENT_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = EVENT_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = EVENT_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = EVENT_PREFIX
			+ "PLAYLIST_SAVED";

	/**
	 * An ERROR broadcast always carries EXTRA_STATUS. It carries the filename and playlist id only
	 * when they are non-null.
	 */
	private static final String ERROR = EVENT_PREFIX + "ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * reads these on the IntentService worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile boolean cancelled;

	/**
	 * The current playlist loaded and/or being expanded.
	 */
	private static Playlist currentPlaylist;

	/** The local broadcast manager, which sends events to listeners. */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * In-memory copy of the last status written to preferences. Broadcasts read this field; other
	 * components read the persisted copy through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Ctor.
	 */
	public Shoutcastradio_1589781300_923ab34300_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent.
		super("Shoutcastradio_1589781300_923ab34300_PlaylistManager");
	}

	/**
	 * Convenience to start the load of a playlist.
	 * 
	 * @param context
	 *            The context creating the intent.
	 * @param filename
	 *            The name of the playlist file to load on disk.
	 * 
	 * @return The intent to start the load of the playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit component, so the intent reaches only this service.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1589781300_923ab34300_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);

		// A zero age disables the staleness check, so the file on disk is
		// loaded whatever its age.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;
	}

	/**
	 * Loads the unexpanded playlist from the application.
	 * 
	 * @param filename
	 *            The name of the playlist file to load on disk.
	 * @param maxAgeInMillisecs
	 *            The maximum age allowed for the file being loaded.
	 * 
	 * @return The loaded playlist or {@code null} if one wasn't loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		// Each load replaces the field, so a later cancel marks only this request's loader.
		loader = new Playlist.PlaylistLoader();
		Playlist loadedPlaylist = null;
		PlaylistStatus loadedStatus;
		if (loader != null) {
			try {
				// Read the playlist file and make sure loading was neither
				// cancelled nor failed.
				long current = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: timestamp one hour old with a 86,400,000 ms limit gives age
					// 3,600,000 and loads. A timestamp later than now gives a negative age and
					// counts as stale. No check is made when the limit is 0 or below.
					long age = current - loader.timestamp;
					if (maxAgeInMillisecs > 0L
							&& (age < 0L || age > maxAgeInMillisecs)) {
						// The file is either invalid or too old.
						setStatus(PlaylistStatus.STALE);
					} else {
						// Load the playlist from disk.
						loadedPlaylist = loader.createPlaylist(this);
						// Set before AudioService is notified, so anything reading the status from
						// there sees FRESH.
						setStatus(PlaylistStatus.FRESH);

						// Notify the audio service that a new playlist is
						// available.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status, separate from other read errors. The method
				// still returns null, and the caller's PLAYLIST_NOT_LOADED broadcast carries this
				// status.
				loadedStatus = PlaylistStatus.NOT_FOUND;
				setStatus(loadedStatus);
			} catch (IOException e) {
				e.printStackTrace();
				loadedStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(loadedStatus);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Reads the current playlist status from shared preferences persisted while
	 * the playlist was being manipulated.
	 * 
	 * @param contextWrapper
	 *            The context to use to get access to shared preferences from.
	 * 
	 * @return The current playlist status.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Same preferences file name as saveStatus; both must change together.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager",
				Context.MODE_PRIVATE);
		// With no STATUS key the result is UNKNOWN. valueOf throws for a stored string that is no
		// longer a constant name, so renaming a constant breaks statuses persisted earlier.
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * @return The common prefix to append to all actions intents and
	 *         notification intent broadcasts.
	 */
	public static String getBroadcastPrefix() {
		return BROADCAST_PREFIX;
	}

	/**
	 * Sets the current in use playlist.
	 * 
	 * @param playlist
	 *            The playlist to set as the current one.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so it outlives any service instance; ACTION_EXPAND and ACTION_SAVE act on
		// whatever was set here last.
		currentPlaylist = playlist;
	}

	/**
	 * Save the currently loaded playlist with the specified name.
	 * 
	 * @param playlist
	 *            The playlist to save to the local file system.
	 * @param filename
	 *            The file name to associated with the save of the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy sees it; onDestroy leaves a loader alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Skips the error path below after a successful save.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/** Sets the current status of the loader. */
	private void setStatus(PlaylistStatus newStatus) {
		// Written to the field and to preferences, so static callers without the instance see the
		// same value.
		this.status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	/**
	 * Broadcast an event informing listeners that either a new or rewritten
	 * local playlist has been saved.
	 * 
	 * @param filename
	 *            The filename to associate with the create or updated playlist.
	 */
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent
				.putExtra(
						Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_FILENAME,
						filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Saves a status into the shared preferences.
	 * 
	 * @param key
	 *            The preference key for the data to save.
	 * @param value
	 *            The data to save.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781300_923ab34300.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call right after setStatus returns
				// the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Sends a broadcast error message related to loading or expanding a
	 * playlist.
	 * 
	 * @param filename
	 *            The name of the file on the local file system associated with
	 *            the current playlist.
	 * @param playlistId
	 *            The unique identifier associated with the playlist.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_STATUS,
				status.name());
		if (filename != null) {
			broadcastIntent
					.putExtra(
							Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_FILENAME,
							filename);
		}
		if (playlistId != null) {
			broadcastIntent
					.putExtra(
							Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_PLAYLIST_ID,
							playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Gets the current playlist being controlled by the service.
	 * 
	 * @return The playlist being controlled by the service.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Determines if the playlist is busy expanding.
	 * 
	 * @param contextWrapper
	 *            The context to use to get access to shared preferences from.
	 * 
	 * @return {@code true} if the playlist is busy expanding; {@code false}
	 *         otherwise.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Reads the persisted value, so it reflects the last status written by any instance,
		// including one that has stopped.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determines if the playlist is busy loading or expanding.
	 * 
	 * @param contextWrapper
	 *            The context to use to get access to shared preferences from.
	 * 
	 * @return {@code true} if the playlist is busy loading or expanding;
	 *         {@code false} otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Determines if the playlist is busy saving or expanding.
	 * 
	 * @param contextWrapper
	 *            The context to use to get access to shared preferences from.
	 * 
	 * @return {@code true} if the playlist is busy saving or expanding;
	 *         {@code false} otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast; onCreate always runs before the first onHandleIntent.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader still saving is left to finish. One still loading is marked cancelled by
		// setting its state directly.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load the unexpanded playlist from the application.
				setStatus(PlaylistStatus.LOADING);

				// Initialize start parameters.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeInMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DEFAULT_AGE);
				// Missing or empty filename is rejected before any disk access, as ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load the playlist.
					Playlist playlist = loadPlaylist(filename,
							maxAgeInMillisecs);
					// A cancel from any source, whether the flag, the loader or the expander, is
					// reported as CANCELLED_LOADING rather than loaded or not loaded.
					if (!cancelled
							&& (loader == null || !loader.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						// Update the current playlist and notify all listeners
						// the playlist has been loaded or not loaded.
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_LOADED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);

								// Set before the broadcast, so receivers calling
								// getCurrentPlaylist get the new playlist.
								currentPlaylist = playlist;
								broadcastIntent
										.putExtra(
												Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_FILENAME,
												filename);
								broadcastIntent
										.putExtra(
												Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_PLAYLIST_ID,
												playlist.id);
								localBroadcastManager
										.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
							// listeners can tell why nothing loaded.
							broadcastIntent.putExtra(
									Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_STATUS,
									status.name());
							broadcastIntent
									.putExtra(
											Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_FILENAME,
											filename);
							localBroadcastManager
									.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand a partial playlist into a full playlist built from
				// the resource arrays.

				// Indicate the playlist is being expanded.
				setStatus(PlaylistStatus.EXPANDING);

				// Retrieve the current playlist on which to expand.
				final Playlist playlist = currentPlaylist;
				// Expansion needs a playlist already loaded or set through setCurrentPlaylist.
				if (playlist == null) {
					// Notify listeners the playlist cannot be expanded.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Initialize start parameters.
					final String playlistId = playlist.id;
					// All four resource ids default to 0 when absent. getStringArray throws
					// Resources.NotFoundException for 0, so every one must be supplied.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(
							EXTRA_FILENAME);
					// Saving needs both the flag and a non-empty filename. A null filename passes
					// here, but savePlaylist then reports ERROR_SAVING.
					final boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expanded = null;
					// A cancel that arrived before expansion started skips the expander entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						// Retrieve the resources to expand into the full
						// playlist.
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.title);

							if (expander != null) {
								String files[] = resources
										.getStringArray(filesResId);
								String titles[] = resources
										.getStringArray(titlesResId);
								String descriptions[] = resources
										.getStringArray(descriptionsResId);
								String trackTypes[] = resources
										.getStringArray(trackTypesResId);

								// The volatile field is read once so every call below uses the
								// same expander.
								Playlist.PlaylistExpander playlistExpander = expander;
								// Metadata is copied across so the expanded playlist keeps the
								// loaded one's details.
								playlistExpander.author = playlist.author;
								playlistExpander.copyright = playlist.copyright;
								playlistExpander.category = playlist.category;
								playlistExpander.numberOfTracks = playlist.numberOfTracks;

								expanded = playlistExpander.expand(files, titles,
												descriptions, trackTypes).build();
							}
						}
					}

					// A cancel wins even if expand already returned a result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);

						if (expanded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced before the broadcast, so receivers see the expanded
							// playlist.
							currentPlaylist = expanded;
							broadcastIntent
									.putExtra(
											Shoutcastradio_1589781300_923ab34300_PlaylistManager.EXTRA_PLAYLIST_ID,
											expanded.id);
							localBroadcastManager
									.sendBroadcast(broadcastIntent);
						}

						// Save the expanded playlist to the local file system
						// if specified.
						if (save) {
							// Runs after the EXPANDED broadcast. Its outcome is announced
							// separately as PLAYLIST_SAVED or ERROR.
							savePlaylist(expanded, filename);
						}
					} else {
						// Notify the user an error occurred expanding the
						// current playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Initialize start parameters.
				final Playlist playlist = currentPlaylist;
				// Saves the static current playlist, whichever was set last, loaded or expanded.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Save the expanded playlist to the local file system.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here because onStartCommand runs at once on the main thread. onHandleIntent
			// would see it only after the running intent finished.
			if (ACTION_CANCEL.equals(action)) {
				// Indicate the playlist should be cancelled.
				cancelled = true;

				// Cancel the loader and/or expander.
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf without an id stops the service, and onDestroy cancels again. Intents
				// still queued on the worker are then not handled.
				stopSelf();
			}
		}

		// Queues the intent, including a cancel, for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

}
