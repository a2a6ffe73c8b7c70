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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * acted on in onStartCommand instead, so it does not wait behind the intent being handled.
 */
public class Shoutcastradio_1589790821_76885a09d6_PlaylistManager extends IntentService {
	public static String getActionPrefix() {
		return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589790821_76885a09d6" + ".PlaylistManager.";
	}

	/**
	 * No trailing dot here: each action and broadcast name below adds its own leading dot.
	 */
	private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589790821_76885a09d6.PlaylistManager";
	public static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast.";

	public static final String EXTRA_FILENAME = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_STATUS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

	// Preference key under which current playlist status is stored
	private static final String PREFERENCE_STATUS = "STATUS";

	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * The fields below are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Reads playlist status from app's shared preferences file
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		// File name must match the one writeStatus uses, or stored status is never seen here.
		SharedPreferences prefs = context.getSharedPreferences("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589790821_76885a09d6" + ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			// The stored string must be a PlaylistStatus constant name; valueOf throws for any
			// other value.
			if (prefs.contains(PREFERENCE_STATUS))
				ret = PlaylistStatus.valueOf(prefs.getString(PREFERENCE_STATUS,
						PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	/**
	 * Creates an Intent to load a playlist from saved XSPF file, regardless of
	 * its age.
	 *
	 * @param context
	 * @param filename
	 *            File name to read playlist from
	 * @return Intent to be sent to Playlist Manager service to load the
	 *         playlist
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent ret = new Intent(Shoutcastradio_1589790821_76885a09d6_PlaylistManager.ACTION_LOAD,
				null, context, Shoutcastradio_1589790821_76885a09d6_PlaylistManager.class);
		ret.putExtra(Shoutcastradio_1589790821_76885a09d6_PlaylistManager.EXTRA_FILENAME, filename);
		// 0 disables the age check. Without this extra, onHandleIntent defaults to 24 hours.
		ret.putExtra(Shoutcastradio_1589790821_76885a09d6_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
		return ret;
	}

	/**
	 * Cancels the expand operation.
	 */
	private void cancelExpand() {
		if (expander != null)
			expander.cancel();
	}

	/**
	 * Cancels the load operation.
	 */
	private void cancelLoad() {
		if (loader != null)
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}

	/**
	 * Loads playlist from the specified XSPF file. Tries to read stale
	 * playlists (maxAgeMillisecs == 0) and completely ignores modification
	 * time.
	 *
	 * @param filename
	 *            XSPF file to read
	 * @param maxAgeMillisecs
	 *            If 0: tries to read and load the playlist, regardless of its
	 *            age. If > 0, and file is too old, it wil not read it. If file
	 *            is in the future, assumes it is stale.
	 * @return Playlist or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist ret = null;
		// Kept in a field so cancelLoad, called from the main thread, can reach the running
		// loader.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so the time the load takes is not counted in the file's
				// age.
				long currentDate = System.currentTimeMillis();
				loader.load(this, filename);
				// When cancelled or failed, status is left as the caller set it and null is
				// returned.
				if (!loader.isCancelled()) {
					if (!loader.hasFailed()) {
						long dateDiff = currentDate - loader.timestamp;
						// Example: with maxAge 86,400,000 (24 h), a file modified 25 h ago gives
						// dateDiff 90,000,000, so it is STALE. A future lastModified gives a
						// negative dateDiff and is also STALE.
						if (maxAgeMillisecs <= 0 || (dateDiff >= 0 && dateDiff <= maxAgeMillisecs)) {
							ret = loader.createPlaylist(this);
							updateStatus(PlaylistStatus.FRESH);

							//TODO: Move this somewhere more appropriate
							AudioService.onPlaylistLoaded(ret);
						} else {
							updateStatus(PlaylistStatus.STALE);
						}
					}
				}
			} catch (FileNotFoundException e) {
				ret = null;
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				ret = null;
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * Saves playlist to XSPF file.
	 *
	 * @param playlist
	 *            Playlist to be saved
	 * @param filename
	 *            Destination file name
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename goes straight to ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// onDestroy does not cancel this loader while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Skips the error status and broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on invalid arguments or an IOException during save.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates current status in preferences persistent storage and locally
	 *
	 * @param newStatus
	 *            New playlist status
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		// The field is set first so broadcastError reports the new status.
		status = newStatus;
		writeStatus(PREFERENCE_STATUS, newStatus);
	}

	/**
	 * Throws a local message when a playlist has been saved.
	 *
	 * @param filename
	 *            Destination file name to which playlist was saved
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Writes playlist status to shared preferences.
	 *
	 * @param key
	 *            Preference key
	 * @param value
	 *            Preference value
	 */
	private void writeStatus(String key, PlaylistStatus value) {
		String preferenceStampId = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589790821_76885a09d6" + ".PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(preferenceStampId, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus sees the value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Throws a local message when an error occurred
	 *
	 * @param filename
	 *            Destination file name to which playlist was being saved (if
	 *            any)
	 * @param playlistId
	 *            ID of playlist for which expand was called (if any)
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why the operation failed.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Gets the currently loaded playlist
	 *
	 * @return Currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Checks whether playlist is being expanded
	 *
	 * @return True if expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so this works without a running service instance.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks whether playlist is being loaded or expanded
	 *
	 * @return True if loading, false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks whether playlist is being saved or expanded
	 *
	 * @return True if saving, false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Sets current playlist.
	 *
	 * @param playlist
	 *            Playlist to be set as current
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Instantiates a new Playlist Manager
	 */
	public Shoutcastradio_1589790821_76885a09d6_PlaylistManager() {
		super("Shoutcastradio_1589790821_76885a09d6" + "_PlaylistManager");
	}

	/**
	 * Creates Playlist Manager service
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled; every broadcast goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Stops current load and expand activity (if any)
	 */
	@Override
	public void onDestroy() {
		// A loader that is saving is left running, so a save in progress is not marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			cancelLoad();
		if (expander != null && (expander.isPending() || expander.isRunning()))
			cancelExpand();
		super.onDestroy();
	}

	/**
	 * Performs requested action
	 *
	 * @param intent
	 *            Intent specifying action to be taken and its parameters
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			updateStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Default is 24 × 3600 × 1000 = 86,400,000 ms when the extra is absent.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000l);

			if (filename == null || "".equals(filename)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation wins over any loaded result, which is then discarded. This class only
			// sets cancelled and never clears it.
			if (cancelled || loader != null && loader.isCancelled() || expander != null
					&& expander.isCancelled()) {
				updateStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before the broadcast so receivers calling getCurrentPlaylist get the new
				// playlist.
				currentPlaylist = playlist;
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcast);
			} else {
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Here status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
				// failed or was cancelled.
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcast);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			// Expanding needs a current playlist from an earlier LOAD or setCurrentPlaylist.
			Playlist playlist = currentPlaylist;
			if (playlist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			Playlist expandedList = null;
			String playlistId = playlist.id;
			// All four resource ids default to 0 and are passed straight to getStringArray, so
			// callers must supply them.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Only an empty filename turns saving off. A null filename with the flag set reaches
			// savePlaylist and ends in ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				Resources res = getResources();
				if (res != null) {
					// Kept in a field so cancelExpand can stop it from the main thread.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descs = res.getStringArray(descsResId);
						String[] types = res.getStringArray(typeResId);

						expander.author = playlist.author;
						expander.date = playlist.date;
						expander.link = playlist.link;
						expander.imageUrl = playlist.imageUrl;
						expandedList = expander.expand(files, titles, descs, types).build();
					}
				}
			}
			// A cancelled expander discards expandedList, even if it was built.
			if (expander != null && expander.isCancelled()) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (expandedList != null) {
				updateStatus(PlaylistStatus.EXPANDED);

				//TODO: Move this somewhere more appropriate
				AudioService.onPlaylistExpanded(playlist);

				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before the broadcast so receivers see the expanded playlist.
				currentPlaylist = expandedList;
				broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedList
						.id);
				broadcastManager.sendBroadcast(broadcast);

				// Runs after the EXPANDED broadcast, so the SAVED or error broadcast follows it.
				if (saveAfterExpanding)
					savePlaylist(expandedList, filename);
			} else {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			updateStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent
					.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL takes effect while another intent
	 * is still being handled. The intent is still queued through super; onHandleIntent ignores
	 * CANCEL.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (Shoutcastradio_1589790821_76885a09d6_PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				cancelLoad();
				cancelExpand();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
