/*
 * Runs playlist work one intent at a time on the IntentService worker thread: loading a playlist
 * file, expanding the current playlist with track data from string-array resources, and saving it.
 * Each step records a PlaylistStatus in a private SharedPreferences file, so the static helpers
 * can read progress from any context. Each step reports its result as a LocalBroadcastManager
 * intent whose action starts with BROADCAST_PREFIX. The loaded or expanded playlist lives in a
 * static field, and expand and save read that field, so a load or setPlaylist must come first.
 * Cancel intents are handled in onStartCommand on the main thread, which flags the running loader
 * or expander and stops the service.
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

public class Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795790_1ee5ecf46b.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.";
	/**
	 * Name of the SharedPreferences file that holds the last status as an enum name under
	 * STATUS_TAG.
	 */
	private static final String STATUS_SHARED_PREFS_FILE = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795790_1ee5ecf46b.PlaylistManager";
	private static final String STATUS_TAG = "STATUS";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * A value of 0 or less turns off the staleness check in loadPlaylist. When the extra is
	 * absent, onHandleIntent uses 24 hours (86,400,000 ms).
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Kept in step with SharedPreferences by setStatus. broadcastError and
	 * broadcastPlaylistNotLoaded send its current name, so set it before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The worker thread writes these fields and onStartCommand and onDestroy read them on the main
	 * thread, which is why they are volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once set, it stays true for the life of this instance, so every later load or expand on it
	 * reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so every instance shares it. It is written by setPlaylist and by the loaded and
	 * expanded broadcasts, and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Assigned in onCreate; every broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager() {
		super("Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager");
	}

	/**
	 * Sets max age to 0, so a load started by this intent never reports STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns a playlist only when the load is neither cancelled nor failed and passes the age
	 * check, otherwise null. On null the status is STALE, NOT_FOUND or ERROR_LOADING, or it stays
	 * LOADING after a cancelled or failed load.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if(loader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if(!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;

					// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
					// now, the age is over the limit and the status becomes STALE. A timestamp in
					// the future gives a negative age and is stale too.
					if(maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {

						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch(FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first to give
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. The stored text comes from name() in saveStatus, so
	 * valueOf turns it back into the same constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences(STATUS_SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		if(sp != null && sp.contains(STATUS_TAG)) {
			status = PlaylistStatus.valueOf(sp.getString(STATUS_TAG, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Seeds the shared playlist that later expand and save intents act on.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
	 * broadcast. On success the status becomes SAVED and a saved broadcast is sent; an IOException
	 * falls through to the error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);

					// Skips the error tail below after a successful save.
					return;
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Persists each change so the static status checks in other components see it.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus(STATUS_TAG, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences(STATUS_SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		if(sp != null) {
			SharedPreferences.Editor se = sp.edit();

			if(se != null) {
				se.putString(key, value.name());
				// commit writes synchronously, which is acceptable here because this runs on the
				// worker thread.
				se.commit();
			}
		}
	}

	/**
	 * Filename and playlist id are added only when non-null. The receiver reads EXTRA_STATUS to
	 * learn which step failed.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * The three checks below read the persisted status rather than an instance field, so they work
	 * without a running service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean expanding = false;
		PlaylistStatus status = loadStatus(contextWrapper);

		if(status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}

		return expanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean loadingOrExpanding = false;
		PlaylistStatus status = loadStatus(contextWrapper);

		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			loadingOrExpanding = true;
		}

		return loadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean savingOrExpanding = false;
		PlaylistStatus status = loadStatus(contextWrapper);

		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			savingOrExpanding = true;
		}

		return savingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A loader that is saving is left alone, so a save in progress is not cancelled when the
		// service is destroyed. A pending or running expander is cancelled either way.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;

		if(intent != null) {
			final String action = intent.getAction();

			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

				// A missing or empty filename fails at once with ERROR_LOADING, before any loader
				// is created.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

					return;
				}

				playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Checked after loading, because onStartCommand may have cancelled it meanwhile.
				// Cancellation outranks the result, so even a loaded playlist is reported as
				// CANCELLED_LOADING.
				if(cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

					return;
				}

				// A null result sends the not-loaded broadcast with whichever status loadPlaylist
				// left.
				if(playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
				} else {

					broadcastPlaylistNotLoaded(filename);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager.currentPlaylist;

				if(playlist != null) {
					String playlistId = playlist.id;

					// A missing extra gives 0. Callers must supply all four ids, because
					// expandPlaylist passes each one to getStringArray.
					int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;

					// Saving after expansion is honoured only when the filename is not the empty
					// string; a null filename passes this test and savePlaylist then reports
					// ERROR_SAVING.
					if(!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist playlistWithIds = playlist;

					// Checked before expanding, so an earlier cancel skips the work entirely.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistWithIds.id);
						playlist = null;
						return;
					} else {
						playlist = expandPlaylist(playlistWithIds, filesArrayId, titlesArrayId, descriptionArrayId, trackTypesArrayId);
					}

					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

						return;
					}

					// Order: status EXPANDED, AudioService gets the playlist as it was before
					// expansion, the broadcast stores the expanded playlist as current, then the
					// optional save writes the expanded playlist.
					if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlistWithIds);

						if(playlist != null) {
							broadcastPlaylistExpanded(playlist);
						}

						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);

						return;
					}

					return;
				} else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is currently stored, which may be null, leading to
				// ERROR_SAVING.
				savePlaylist(Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager.currentPlaylist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Besides broadcasting, this stores the loaded playlist as current; loadPlaylist does not, so
	 * later expand and save intents depend on this step.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Returns null if resources are unavailable. The expander is stored in the field before
	 * expanding so onStartCommand and onDestroy can cancel it. It copies description, author,
	 * image URL and link from the source playlist, then builds from the four resource arrays.
	 */
	private Playlist expandPlaylist(Playlist playlistWithIds, int filesArrayId, int titlesArrayId, int descriptionArrayId, int trackTypesArrayId) {
		Playlist playlist = null;
		Resources resources = getResources();
		if(resources == null) {
			return playlist;
		}

		expander = new Playlist.PlaylistExpander(playlistWithIds.id, playlistWithIds.name);
		if(expander != null) {
			String[] titles;
			String[] descriptions;
			String[] files;
			String[] trackTypes = null;

			files = resources.getStringArray(filesArrayId);
			titles = resources.getStringArray(titlesArrayId);
			descriptions = resources.getStringArray(descriptionArrayId);
			trackTypes = resources.getStringArray(trackTypesArrayId);

			expander.description = playlistWithIds.description;
			expander.author = playlistWithIds.author;
			expander.imageUrl = playlistWithIds.imageUrl;
			expander.link = playlistWithIds.link;

			playlist = expander.expand(files,titles,descriptions, trackTypes).build();
		}
		return playlist;
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaces the current playlist with the expanded one, so a later save writes the expanded
		// tracks.
		Shoutcastradio_1589795790_1ee5ecf46b_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();

			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if(loader != null) {
					loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if(expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The superclass call queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}
}
