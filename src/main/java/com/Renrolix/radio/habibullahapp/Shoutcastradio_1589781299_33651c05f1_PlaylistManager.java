/*
 * Runs playlist work in the background as queued requests: loading a stored playlist with an
 * optional age limit, expanding the last playlist from string-array resources, and saving it, each
 * reporting its outcome as a local broadcast. A static last-playlist slot links the steps, since
 * expansion and saving act on whatever the last load or expansion stored there. Each step records
 * its progress in a status that is kept in a field and also written to shared preferences, which
 * the static loading, expanding and saving checks read from any context. Cancel requests take
 * effect on the main thread by setting a flag and stopping the active loader or expander.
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

public class Shoutcastradio_1589781299_33651c05f1_PlaylistManager extends IntentService {
	// Actions to which this service will respond
	private static final String BASE =
			"com.Renrolix.radio.demoapp.Shoutcastradio_1589781299_33651c05f1.PlaylistManager";
	private static final String ACTION_LOAD = BASE + ".action.LOAD";           // params: filename, max age
	private static final String ACTION_EXPAND = BASE + ".action.EXPAND";       // params: resource IDs, filename, save flag
	private static final String ACTION_SAVE = BASE + ".action.SAVE";           // params: filename
	private static final String ACTION_CANCEL = BASE + ".action.CANCEL";
	// Action prefix from which public broadcasts will start
	public static String getActionPrefix() { return BASE + "."; }
	// Broadcast events
	private static final String BC_ERROR = BASE + ".broadcast.ERROR";
	private static final String BC_PLAYLIST_LOADED = BASE + ".broadcast.PLAYLIST_LOADED";
	private static final String BC_PLAYLIST_NOT_LOADED = BASE + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BC_PLAYLIST_EXPANDED = BASE + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BC_PLAYLIST_SAVED = BASE + ".broadcast.PLAYLIST_SAVED";
	// Extras (params)
	private static final String EXTRA_BASE = "com.Renrolix.radio.demoapp.PlaylistManager";
	private static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
	private static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel work in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives a service instance; EXPAND and SAVE operate on it, so a
	 * successful LOAD or a setLastPlaylist call must come first.
	 */
	private static Playlist lastPlaylist;
	private LocalBroadcastManager broadcastManager;

	// Static creator methods to create intents for sending requests to this service
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1589781299_33651c05f1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a stored playlist of
		// any age is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Shoutcastradio_1589781299_33651c05f1_PlaylistManager() {
		super("Shoutcastradio_1589781299_33651c05f1_PlaylistManager");
	}

	/**
	 * Returns the playlist only when loading succeeded and it is fresh enough; otherwise it
	 * returns null and records the reason in the status, except that a cancelled or failed loader
	 * leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before loading, so the time spent reading does not count toward the
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// A non-positive max age accepts any age; otherwise the timestamp must not be
					// in the future and must be within the limit, e.g. a max of 1000 with a
					// timestamp 500 ms ago gives age 500 and is accepted, while 1500 ms ago is
					// stale.
					if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
					else {
						// Old, stale playlist.
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException fnfex) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Rejects a null playlist or a null or empty filename; every path that does not reach SAVED
	 * ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field is reused as the writer, and onDestroy leaves it alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the in-memory status, which broadcasts read, in step with the persisted copy, which
	 * other components read through readStatus.
	 */
	private void setStatus(PlaylistStatus stat) {
		status = stat;
		writeStatus("STATUS", stat);
	}

	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Reads the value written by writeStatus; the stored name must match a PlaylistStatus
		// constant or valueOf throws IllegalArgumentException.
		SharedPreferences sp = ctx.getSharedPreferences(BASE, MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(BASE, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				// commit writes synchronously, so a status check made by another component right
				// after this call sees the new value.
				ed.commit();
			}
		}
	}

	/**
	 * Carries the current status, so callers set the failure status before calling; the filename
	 * and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BC_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BC_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist lastPlaylist2) {
		lastPlaylist = lastPlaylist2;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so every onHandleIntent call, which runs after onCreate, has a manager to
		// broadcast through.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, whereas onHandleIntent takes intents one
		// at a time in order, so cancelling here reaches work already running instead of waiting
		// behind it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A load or expansion still pending or running is cancelled, but a save is left to finish.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist;
			if (ACTION_LOAD.equals(action)) {
				// Record that we're loading a playlist.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit defaults to 86400000 ms; createLoadIntent passes 0
				// instead.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				playlist = loadPlaylist(filename, maxAge);
				// Checked after loading, so a cancel that arrived during the load discards the
				// result even if the loader finished.
				if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist == null) {
					// Couldn't load the playlist.
					Intent bcast = new Intent();
					bcast.setAction(BC_PLAYLIST_NOT_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING, or still
					// LOADING when the loader failed without throwing.
					bcast.putExtra(EXTRA_STATUS, status.name());
					bcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bcast);
					return;
				}
				if (playlist != null) {
					Intent bcast = new Intent();
					bcast.setAction(BC_PLAYLIST_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before broadcasting so receivers that call getLastPlaylist get this
					// playlist.
					lastPlaylist = playlist;
					bcast.putExtra(EXTRA_FILENAME, filename);
					bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(bcast);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Record that we're expanding a playlist.
				setStatus(PlaylistStatus.EXPANDING);
				playlist = lastPlaylist;
				String playlistId = null;
				Playlist expanded = null;
				if (playlist != null) {
					playlistId = playlist.id;
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// A missing extra defaults to 0, which is not a valid resource ID, so all four
				// arrays must be supplied.
				int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off saving; a null one leaves it to the flag, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = res.getStringArray(fileResId);
							String[] titles = res.getStringArray(titleResId);
							String[] descriptions = res.getStringArray(descriptionResId);
							String[] types = res.getStringArray(typeResId);
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expander.description = playlist.description;
							expander.link = playlist.link;
							expanded = expander.expand(files, titles, descriptions, types).build();
						}
					}
				}
				// The expander may have been cancelled from onStartCommand while expand ran, and
				// its result is then dropped.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (expanded != null) {
						Intent bcast = new Intent();
						bcast.setAction(BC_PLAYLIST_EXPANDED);
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the stored one before the broadcast, so
						// later SAVE requests write it.
						lastPlaylist = expanded;
						bcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(bcast);
					}
					// Saving runs in the same request, moving the status on from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expanded, filename);
						return;
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Record that we're saving a playlist.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever lastPlaylist holds; when nothing has been loaded, savePlaylist
				// reports ERROR_SAVING.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(lastPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
}
