/*
 * IntentService that loads a saved playlist from a file, expands the current playlist from
 * string-array resources, and saves a playlist to a file, reporting each outcome as a local
 * broadcast. onHandleIntent handles intents one at a time on the worker thread. onStartCommand
 * runs on the main thread and acts on ACTION_CANCEL at once, flagging the service and cancelling
 * any loader or expander. The static currentPlaylist links the steps: a successful load or
 * expansion replaces it, and expand and save read it. Every status change goes through setStatus
 * into a private SharedPreferences file, so getStatus and the is... helpers can read progress
 * without a reference to the service.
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

/**
 * A background service that manages loading, expanding of playlists.
 */
public class Shoutcastradio_1589794070_22ddea15ce_PlaylistManager extends IntentService {
	/**
	 * Actions and broadcasts share the prefix returned by getActionPrefix.
	 */
	public static final String ACTION_LOAD = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.CANCEL";
	/**
	 * Extras use a shorter prefix without the Shoutcastradio segment, so getActionPrefix does not
	 * cover them.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * 86,400,000 ms; the max age used when a load intent carries no EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.ERROR";

	private static final String SHARED_PREFS_NAME = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager";
	public static final String SHARED_PREFS_STATUS = "STATUS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy read them on the main thread
	 * while onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance within the process; shared by load, expand
	 * and save.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Nothing here clears the flag once it is set, so it holds for every later intent handled by
	 * this instance; a new instance starts false.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1589794070_22ddea15ce_PlaylistManager() {
		super("Shoutcastradio_1589794070_22ddea15ce_PlaylistManager");
	}

	/**
	 * Max age 0 turns off the staleness check in loadPlaylist, so a saved playlist of any age
	 * loads.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null on cancel, failure, staleness, missing file or IO error, and the caller reads
	 * status to tell these apart.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {

			try {
				// Time is taken before loading, so the time spent loading does not count toward
				// the playlist's age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);

				// A cancelled or failed load returns null without changing status, which stays
				// LOADING.
				if (loader.isCancelled() || loader.hasFailed())
					return playlist;

				// Example: maxAge ONE_DAY and a file stamped 25 hours ago gives age 90,000,000 >
				// 86,400,000, so STALE; a negative age, with the stamp ahead of now, counts as
				// stale too.
				final long playlistAgeMillisecs = now - loader.timestamp;
				if (maxAgeMillisecs > 0 && (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMillisecs)) {
					// the playlist is older than the allowed age
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				// AudioService is told before onHandleIntent checks for cancellation, so it hears
				// of the playlist even if the load is later treated as cancelled.
				AudioService.onPlaylistLoaded(playlist);

			} catch (final FileNotFoundException e1) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	public static String getActionPrefix() {
		return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.";
	}

	// ================================================================================================================

	static void setCurrentPlaylist(final Playlist currentPlaylist) {
		// Replaces the playlist that the next ACTION_EXPAND or ACTION_SAVE will use.
		Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast method depends on this manager, which the framework creates in onCreate
		// before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// cancel the loader (unless saving) and the expander while they are still busy
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent is ignored with no status change and no broadcast.
		if (intent == null)
			return;
		Playlist playlist;

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);

			// a loaded playlist older than maxAgeMillisecs counts as stale; zero or less disables the check
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.ONE_DAY);

			// A null filename is left out of the error broadcast, while an empty one is sent as
			// "".
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			playlist = loadPlaylist(filename, maxAgeMillisecs);

			// check if cancelled
			if (cancelled || ((loader != null && loader.isCancelled())
				|| (expander != null && expander.isCancelled()))) {

				// Any of three signals counts: the service flag, the loader's state, or a
				// cancelled expander left from an earlier ACTION_EXPAND. In each case even a
				// loaded playlist is neither stored nor broadcast.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {
				// playlist has loaded
				if (playlist != null) {
					final Intent notIntent = new Intent();
					notIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					notIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only on a successful, uncancelled load.
					currentPlaylist = playlist;

					notIntent.putExtra(EXTRA_FILENAME, filename);
					notIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					// Broadcast intent
					broadcastManager.sendBroadcast(notIntent);
				}

				return;
			} else {
				final Intent notIntent = new Intent();
				notIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still
				// LOADING when the loader failed without a cancel.
				notIntent.putExtra(EXTRA_STATUS, status.name());
				notIntent.putExtra(EXTRA_FILENAME, filename);

				// Broadcast intent
				broadcastManager.sendBroadcast(notIntent);
			}

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			playlist = currentPlaylist; // use the most recent playlist for expansion

			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// The source playlist and its id are kept because playlist is reassigned to the
			// expanded result; AudioService and error broadcasts use the source.
			final Playlist sourcePlaylist = playlist;
			final String playlistId = playlist.id;

			// Each ID must name a string-array resource; getStringArray throws
			// Resources.NotFoundException otherwise, and nothing here catches it.
			final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing filename still passes this test, since null is not "", and savePlaylist
			// then fails it with ERROR_SAVING.
			final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// check if cancelled
			if (cancelled) {
				// A cancel that arrives before expansion begins ends here with the source id in
				// the error broadcast.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				playlist = null;
				return;
			} else if (playlist != null) {
				final Resources res = getResources();
				if (res != null) {
					// The expander is stored in the field before it runs, so onStartCommand or
					// onDestroy can cancel it partway through.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						final String[] files = res.getStringArray(filesResID);
						final String[] titles = res.getStringArray(titlesResID);
						final String[] descriptions = res.getStringArray(descriptionsResID);
						final String[] trackTypes = res.getStringArray(trackTypesResID);
						final Playlist.PlaylistExpander playlistExpander = expander;
						// Metadata is copied from the source, while id and title pass through the
						// constructor, so the expanded playlist keeps them.
						playlistExpander.author = playlist.author;
						playlistExpander.imageUrl = playlist.imageUrl;
						playlistExpander.description = playlist.description;
						playlistExpander.link = playlist.link;
						playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
			}

			// A cancel during expansion reaches this point through expander.cancel() in
			// onStartCommand.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);

			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService receives the source playlist, not the expanded one.
				AudioService.onPlaylistExpanded(sourcePlaylist);

				if (playlist != null) {
					final Intent notIntent = new Intent();
					notIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					notIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// A following ACTION_SAVE will save the expanded playlist.
					currentPlaylist = playlist;

					notIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					// Broadcast intent
					broadcastManager.sendBroadcast(notIntent);
				}

				// Saving runs on the same worker thread after the broadcast, so status moves from
				// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfter)
					savePlaylist(playlist, filename);

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		} else if (ACTION_SAVE.equals(action)) {
			// The status is set before saving so that onDestroy leaves the loader running during
			// the save.
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever currentPlaylist holds; if none is set, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * Writes through a loader that wraps the playlist, and reports the result as a SAVED broadcast
	 * or an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader field lets onDestroy see this saving loader; it is spared only
		// while status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set first, so broadcastError, which reads status.name(), reports the new value;
	 * the preference copy serves readers outside the service.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus(SHARED_PREFS_STATUS, status);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistSaved(final String filename) {
		// Broadcast intent
		final Intent notIntent = new Intent();
		notIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		notIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(notIntent);
	}

	/**
	 * Each call site sets status first, so EXTRA_STATUS names the failure; null filename or id
	 * extras are omitted.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// Broadcast intent
		final Intent notIntent = new Intent();
		notIntent.setAction(BROADCAST_ERROR);
		notIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			notIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			notIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(notIntent);
	}

	/**
	 * commit writes synchronously, so once this returns getStatus elsewhere sees the new value;
	 * the enum is stored by name.
	 */
	private void putStatus(final String key, final PlaylistStatus status) {

		final SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sp == null)
			return;
		final SharedPreferences.Editor edit = sp.edit();
		if (edit != null) {
			edit.putString(key, status.name());
			edit.commit();
		}
	}

	/**
	 * These helpers read the stored status, not the field, so a value left by a process that
	 * stopped mid-task stays until the next setStatus.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when the key is absent; valueOf expects a name that putStatus wrote.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if (sp != null) {
			if (sp.contains(SHARED_PREFS_STATUS))
				status = PlaylistStatus.valueOf(sp.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

}
