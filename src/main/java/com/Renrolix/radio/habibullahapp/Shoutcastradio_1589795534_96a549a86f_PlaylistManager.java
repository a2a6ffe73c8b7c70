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
 * An IntentService handles intents one at a time on its worker thread. Its status is mirrored into
 * shared preferences so that other components can read it through readStatus without binding to
 * the service.
 */
public class Shoutcastradio_1589795534_96a549a86f_PlaylistManager extends IntentService {
	/**
	 * Prefix for all actions of the PlaylistManager.
	 */
	private static String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.";

	/**
	 * Prefix for all extras of the PlaylistManager.
	 */
	static String EXTRA_PREFIX = "com.Renrolix.radio.habibullahapp.PlaylistManager.";

	/**
	 * Action to load a playlist file
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	/**
	 * Action to save the current playlist to a file
	 */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/**
	 * Action to expand the current playlist
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX
			+ "action.EXPAND";

	/**
	 * Action to cancel loading, expanding and saving.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Extra key for the file name.
	 */
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	/**
	 * Extra key to set a maximum age of the loaded playlist. If the playlist is
	 * older, it isn't loaded.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";

	/**
	 * Extra key for the status response.
	 */
	static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Key-preference for the status.
	 */
	private static final String PREF_STATUS = ("STATUS");

	/**
	 * Shared preferences file for the PlaylistManager.
	 */
	private static final String PREFS_FILE = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager";

	/**
	 * Extra key for the id field of the playlist.
	 */
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";

	/**
	 * Extra key for resource IDs of the array with filenames which needs to be
	 * expanded
	 */
	static final String EXTRA_FILES_RES_ID = (EXTRA_PREFIX + "extra.FILES_RES_ID");

	/**
	 * Extra key for resource IDs of the array with titles of the files which
	 * needs to be expanded
	 */
	static final String EXTRA_TITLES_RES_ID = (EXTRA_PREFIX + "extra.TITLES_RES_ID");

	/**
	 * Extra key for resource IDs of the array with descriptions of the files
	 * which needs to be expanded
	 */
	static final String EXTRA_DESCRIPTIONS_RES_ID = (EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID");

	/**
	 * Extra key for resource IDs of the array with track types for the files
	 * which needs to be expanded
	 */
	static final String EXTRA_TRACK_TYPES_RES_ID = (EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID");

	/**
	 * Key for the boolean extra. If true the playlist will be written to a
	 * file, after expanding.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = (EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING");

	/**
	 * Broadcast for successfully loaded playlists
	 */
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast for not loaded playlists.
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast for expanded playlists
	 */
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast for saved playlists
	 */
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast for errors.
	 */
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * The loader.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * The expander.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The current playlist
	 * 
	 * @see #getCurrentPlaylist()
	 */
	private static Playlist currentPlaylist;

	/**
	 * The broadcast manager
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The current object status. Stored in preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Indicates if the service is cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates the service.
	 */
	public Shoutcastradio_1589795534_96a549a86f_PlaylistManager() {
		super(
				"Shoutcastradio_1589795534_96a549a86f_PlaylistManager");
	}

	/**
	 * Creates and returns an load intent.
	 * 
	 * @param context
	 *            The application's environment.
	 * @param pFilename
	 *            The filename of the file to load.
	 * @return An PlaylistManager intent with all needed extras.
	 */
	static Intent createLoadIntent(
			final Context context, final String pFilename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1589795534_96a549a86f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, pFilename);
		// A max age of 0 disables the age check. Without this extra, onHandleIntent would apply
		// its one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads a playlist from a file.
	 * 
	 * @param pFilename
	 *            The filename of the file to load.
	 * 
	 * @param pMaxAgeMilliSecs
	 *            The maximum age of the playlist file in milliseconds. If the file
	 *            is older, the playlist isn't loaded and returns <code>null</code>.
	 *            To disable the check for the last-modified, set the number to <= 0.
	 * 
	 * @return The loaded playlist or <code>null</code> if the file could not be
	 *         loaded.
	 * 
	 * @see #createLoadIntent(Context, String)
	 */
	private Playlist loadPlaylist(final String pFilename,
			long pMaxAgeMilliSecs) {

		// Initialize the return value.
		Playlist playlist = null;

		// The field is assigned before load so that a cancel from onStartCommand or onDestroy
		// reaches this loader. It replaces any previous loader, including one used for saving.
		loader = new Playlist.PlaylistLoader();

		try {
			if (loader != null) {
				// Store the current time.
				long now = System.currentTimeMillis();

				// Load the file.
				loader.load(this, pFilename);

				// If the loading has been cancelled or has failed, do nothing.
				if (loader.isCancelled() || loader.hasFailed()) {
					// Do nothing.
				} else {
					// Calculate the age of the playlist file in milliseconds.
					long age = now - loader.timestamp;

					// If an maximum-age is set, the stored date isn't
					// <= 0 and the age is greater, stop processing.
					if ((pMaxAgeMilliSecs > 0)
							&& ((age < 0) || (age > pMaxAgeMilliSecs))) {
						// Reached only when a positive max age is set and the age is negative or
						// above it. For example, a max of 86400000 and an age of 90000000 gives
						// STALE and a null return.
						setStatus(PlaylistStatus.STALE);
					} else {
						// Parse the loaded playlist.
						playlist = loader.createPlaylist(this);
						// FRESH is set only after parse returns. If parse throws IOException, the
						// status becomes ERROR_LOADING.
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}

		} catch (FileNotFoundException fnf) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first.
			// Otherwise a missing file would be reported as ERROR_LOADING instead of NOT_FOUND.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		// Null is returned when the file is stale, missing, unreadable, cancelled or failed.
		// Callers tell these apart by status; cancelled or failed loads leave it at LOADING.
		return playlist;
	}

	/**
	 * Returns the status.
	 * 
	 * @param pConver
	 *            The context wrapper.
	 * 
	 * @return The stored status or {@link PlaylistStatus#UNKNOWN} if none is
	 *         stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper pConver) {
		// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
		// name. Only a missing key falls back to UNKNOWN.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = pConver.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE);

		if ((preferences != null) && preferences.contains(PREF_STATUS)) {
			status = PlaylistStatus
					.valueOf(preferences.getString(
							PREF_STATUS,
							PlaylistStatus.UNKNOWN
									.name()));
		}

		return status;
	}

	/**
	 * Returns the prefix for all action. Can be used to create an intent for
	 * the service.
	 * 
	 * @return The action prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the playlist to the current playlist field.
	 * 
	 * @param pPlaylist
	 * 
	 * @see #getCurrentPlaylist()
	 */
	static void setCurrentPlaylist(Playlist pPlaylist) {
		// Static, so the service and its callers share one playlist within the process.
		currentPlaylist = pPlaylist;
	}

	/**
	 * Saves the specified playlist to a file and notifies observers (UI)
	 * 
	 * @param pPlaylist
	 *            The playlist to save.
	 * @param pFilename
	 *            The name of the file to write.
	 */
	private void savePlaylist(Playlist pPlaylist, String pFilename) {
		// Write the playlist to a file.
		if (pPlaylist == null || pFilename == null || "".equals(pFilename)) {
			// A null playlist, or a null or empty filename, fails without touching the loader.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(pFilename, null);
		}
		else {
			// Set status for storing.
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(pPlaylist);

			if (loader != null) {
				try {
					loader.save(this, pFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(pFilename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(pFilename, null);
				}
			}
		}
	}

	/**
	 * Sets the status and stores it in preferences.
	 * 
	 * @param pStatus
	 *            The status.
	 */
	private void setStatus(PlaylistStatus pStatus) {
		// The field is updated first because broadcastError reads it for EXTRA_STATUS.
		status = pStatus;
		saveStatus(PREF_STATUS, pStatus);
	}

	/**
	 * Broadcasts a playlist that has been saved
	 * @param pFilename The name of the file where the playlist was saved to
	 */
	private void broadcastSaved(String pFilename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, pFilename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Saves a key&value pair in the preferences.
	 * @param pKey
	 *            The key.
	 * @param pValue
	 *            The value.
	 */
	private void saveStatus(String pKey, PlaylistStatus pValue) {
		SharedPreferences preferences = getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE);

		// Store the value if the preferences are available.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				// Stored as the enum name so that readStatus can restore it with valueOf.
				editor.putString(pKey, pValue.name());
				// Commit changed values and close the editor.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast that an error occurred while working on a playlist
	 * @param pFilename Name of the playlist file
	 * @param pPlaylistId Id of the playlist
	 */
	private void broadcastError(String pFilename, String pPlaylistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must set the status before broadcasting so that receivers see the reason.
		broadcast.putExtra(EXTRA_STATUS, status.name());

		if (pFilename != null) {
			broadcast.putExtra(EXTRA_FILENAME, pFilename);
		}

		if (pPlaylistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, pPlaylistId);
		}

		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Returns the current playlist.
	 * 
	 * @return The playlist or <code>null</code>.
	 * 
	 * @see #setCurrentPlaylist(Playlist)
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Checks whether expanding is in progress.
	 * 
	 * @param pCaller
	 *            The calling activity.
	 * 
	 * @return <code>true</code> if expanding is in progress, else
	 *         <code>false</code>
	 */
	static boolean isExpanding(ContextWrapper pCaller) {
		// These helpers read preferences, not the field, so they work from any component and see
		// the last persisted value.
		return readStatus(pCaller) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns if the playlist is currently loading or expanding
	 * @param pCaller Calling activity
	 * @return <code>true</code> if loading, else <code>false</code>
	 */
	static boolean isLoadingOrExpanding(ContextWrapper pCaller) {
		PlaylistStatus status = readStatus(pCaller);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns if the playlist is currently saving or expanding
	 * @param pCaller Calling activity
	 * @return <code>true</code> if saving, else <code>false</code>
	 */
	static boolean isSavingOrExpanding(ContextWrapper pCaller) {
		PlaylistStatus status = readStatus(pCaller);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper depends on this being set before onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is not cancelled, because saving also uses the loader field. Only the
	 * status SAVING tells the two uses apart.
	 */
	@Override
	public void onDestroy() {
		// If the loading of the playlist file is running, cancel it.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// If the expanding of the playlist is running, cancel it.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent pIntent) {
		if (pIntent != null) {
			final String action = pIntent.getAction();

			if (ACTION_LOAD.equals(action)) {

				// Store the status in the preferences.
				setStatus(PlaylistStatus.LOADING);

				// The default of 86400000 ms is 24 * 60 * 60 * 1000 and applies only when the
				// extra is absent.
				final String filename = pIntent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAgeMilliSecs = pIntent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				// A filename is given, load the file.
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// If the processing has been cancelled, do cancel
					// processing.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Cancellation wins over a successful load: the playlist is discarded and
						// currentPlaylist is left unchanged. An expander cancelled earlier in this
						// service instance also lands here.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Broadcast the new playlist
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            // The current playlist is replaced only on a successful, uncancelled
				            // load.
				            currentPlaylist = playlist;
				            broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
				            broadcastManager.sendBroadcast(broadcast);
						} else {
							// Broadcast that we didn't successfully load or process the playlist
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            // Receivers get the reason here: STALE, NOT_FOUND, ERROR_LOADING, or
				            // LOADING when the load was cancelled or failed.
				            broadcast.putExtra(EXTRA_STATUS, status.name());
				            broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Store the status in the preferences.
				setStatus(PlaylistStatus.EXPANDING);

				// The static field is read once so that changes made elsewhere during expansion do
				// not affect this run.
				final Playlist playlist = currentPlaylist;

				if (playlist != null) {
					final String playlistId = playlist.id;

					// Determine the resource ids of the list data and the
					// filename.
					int filesResId = pIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = pIntent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = pIntent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = pIntent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					// An empty filename forces saveAfterExpanding to false. A null filename still
					// reads the extra, and a save with it ends in ERROR_SAVING.
					String filename = pIntent.getStringExtra(EXTRA_FILENAME);

					// Determine whether the the expanded playlist needs to be
					// written into a file.
					final boolean saveAfterExpanding = !("".equals(filename)) ? pIntent
							.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING,
									false) : false;

					// The expanded playlist.
					Playlist evaluatedPlaylist = null;

					// If the cancel request is set, do nothing.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					// If the playlist is valid, try to expand it.
					else if (playlist != null) {

						// Get this service's Resources object.
						Resources resources = getResources();

						if (resources != null) {

							// Instantiate a new PlaylistExpander.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.sourceUrl);

							if (expander != null) {

								// All four resource ids must be supplied. The default 0 is not a
								// valid resource id, and getStringArray throws
								// Resources.NotFoundException for it.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(trackTypesResId);

								// Set the predefined meta information.
								expander.title = playlist.title;
								expander.category = playlist.category;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;

								evaluatedPlaylist = expander.expand(files,
										titles, descriptions, types).build();
							}
						}
					}

					// If the expanding has been cancelled, do cancel processing.
					if ((expander != null) && expander.isCancelled()) {
						// Cancellation takes precedence over a playlist that was already built.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (evaluatedPlaylist != null) {
						// Set status for expanded.
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is notified with the source playlist before currentPlaylist
						// is replaced below.
						AudioService.onPlaylistExpanded(playlist);

						if (evaluatedPlaylist != null) {
							// Broadcast the expanded playlist
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
				            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            currentPlaylist = evaluatedPlaylist;
				            broadcast.putExtra(EXTRA_PLAYLIST_ID, evaluatedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}

						// Write the playlist to a file.
						if (saveAfterExpanding) {
							// Saving overwrites the stored EXPANDED status with SAVED or
							// ERROR_SAVING and sends its own broadcast.
							savePlaylist(evaluatedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist there is neither a filename nor an id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Store the status in the preferences.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;
				final String filename = pIntent.getStringExtra(EXTRA_FILENAME);
				// Saves the static current playlist; a null playlist ends in ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Cancels operations on a cancel request and starts the service.
	 * 
	 * @param pIntent
	 * @param pFlags
	 * @param pStartId
	 * 
	 * @return The result of the super class.
	 */
	@Override
	public int onStartCommand(final Intent pIntent, final int pFlags,
			final int pStartId) {

		// This runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand that is running on the worker thread. The intent is still passed to super, and
		// onHandleIntent treats it as a no-op.
		if (pIntent != null) {
			final String action = pIntent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// Volatile, because it is set here on the main thread and read by the worker. It
				// is never reset for this service instance.
				cancelled = true;

				// Cancel the loading of the playlist file.
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				// Cancel the expansion.
				if (expander != null)
					expander.cancel();

				// After this, onDestroy cancels anything still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(pIntent, pFlags, pStartId);
	}
}
