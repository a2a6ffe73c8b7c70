/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the resulting playlist in a static field that other code reads and replaces through
 * static accessors. Each step records a PlaylistStatus, both in a volatile field and committed at
 * once to shared preferences, so the static helpers can query it from any ContextWrapper. Results
 * go out as local broadcasts: loaded, not loaded, expanded, saved, or an error that carries the
 * status name. A cancel is caught in onStartCommand on the main thread, where it flags the loader
 * and expander. Expansion works on whatever playlist the static field holds, so a load or
 * setCurrentPlaylist must come first.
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
 * An IntentService to handle playlist operations.
 */
public class Shoutcastradio_1589796048_5a36e6216b_PlaylistManager extends IntentService {

	// Intent actions
	private static final String ACTION_LOAD   = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE   = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.action.CANCEL";

	// Intent extras
	private static final String EXTRA_FILENAME                 = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID              = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS        = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID             = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID            = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID       = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING     = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS                   = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.STATUS";

	// Broadcast actions
	private static final String BROADCAST_PLAYLIST_LOADED     = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED      = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR               = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.broadcast.ERROR";

	// Shared preferences key for storing the current playlist status
	private static final String PLAYLIST_STATUS = "STATUS";
	
	// The default maximum age for a loaded playlist is 1 day.
	private static final long DEFAULT_MAX_CACHE_MILLISECS = 1000 * 60 * 60 * 24;
	
	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile; the
	 * static helpers read the committed preference copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the worker thread by loadPlaylist and savePlaylist and marked CANCELLED from the main
	 * thread by onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Set only by the EXPAND branch; cancelled from the main thread the same way as the loader.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set by onStartCommand; LOAD checks it after loading, and EXPAND checks it before expanding.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives this service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist; it is replaced on each successful load or expand.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Broadcasts go only to receivers in this process.
	 */
	private LocalBroadcastManager broadcastManager; 

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Shoutcastradio_1589796048_5a36e6216b_PlaylistManager() {
		super("Shoutcastradio_1589796048_5a36e6216b_PlaylistManager");
	}

	/**
	 * Every ACTION_ and BROADCAST_ constant begins with this prefix, so receivers can match them
	 * by it.
	 */
	public static String getActionPrefix() {
		return "com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager.";
	}

	/**
	 * Creates an intent that starts this service to perform action ACTION_LOAD
	 * without a maximum age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {

		// The explicit 0 turns off the age check; without the extra, onHandleIntent would fall
		// back to the one-day default.
		final Intent intent = new Intent(
				ACTION_LOAD, null, context, Shoutcastradio_1589796048_5a36e6216b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Loads a playlist.
	 * Returns the resulting Playlist object.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		// Returns null when the playlist is stale, cancelled, failed or unreadable. A cancelled or
		// failed loader sets no status here, so LOADING stays in place.
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// Taken before load() so that the age is measured from the moment of the request,
				// not after reading.
				final long start = System.currentTimeMillis();		

				this.loader.load(this, filename);

				if (!this.loader.isCancelled() && 
						!this.loader.hasFailed()) {

					// Ignore maxAgeMillisecs if 0 or negative.
					final long age = start - this.loader.timestamp;
					// Example: with the default of 86,400,000 ms and a timestamp 90,000,000 ms
					// before start, the age exceeds the limit and the result is STALE with null
					// returned. A timestamp after start gives a negative age, which also counts as
					// STALE.
					if (( maxAgeMillisecs > 0) && 
							((age < 0L) || (age > maxAgeMillisecs))) {
						
						// The loaded playlist is too old.
						this.setStatus(PlaylistStatus.STALE);
					} else {
						// Only this path builds a playlist; AudioService is told after FRESH has
						// been committed.
						playlist = this.loader.createPlaylist(this);
						
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (final FileNotFoundException e) {
				// This catch must stay ahead of the IOException one, since FileNotFoundException
				// is its subclass and Java rejects the reverse order.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * These helpers read the committed preference rather than an instance, so any component can
	 * call them; they see UNKNOWN until a status has been written.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.LOADING) ||
				(playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING) ||
				(playlistStatus == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets callers supply the playlist that a later EXPAND or SAVE will act on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		// A null playlist or a null or empty filename skips straight to ERROR_SAVING and the error
		// broadcast; a null filename is then left out of that intent.
		if ((playlist != null) && 
				(filename != null) && 
				!"".equals(filename)) {

			this.setStatus(PlaylistStatus.SAVING);

			// Replaces the loader with one that wraps the playlist; onDestroy leaves this loader
			// alone while the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastSaved(filename);
					// Returning here keeps a successful save out of the error path below; only an
					// IOException falls through.
					return;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		} 

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Sets the status of this PlaylistManager and synchronously saves it 
	 * to shared preferences, so we can determine it outside the PlaylistManager.
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field is set before the commit, so a broadcast that follows reports the same value
		// that readers of the preference see.
		this.status = status;

		// Synchronous save, so we can immediately determine status outside this PlaylistManager.
		this.saveStatus(PLAYLIST_STATUS, status);
	}

	/**
	 * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
	 * stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				"com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager", Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains(PLAYLIST_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void broadcastSaved(final String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which operation failed and how, for example ERROR_SAVING
		// versus CANCELLED_EXPANDING.
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Synchronously saves the status of a PlaylistManager to shared preferences, 
	 * so we can determine it outside the PlaylistManager.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {

		// The preference file name must match the one in readStatus, or readers will only ever see
		// UNKNOWN.
		final SharedPreferences sharedPreferences = this.getSharedPreferences(
				"com.Renrolix.radio.sampleapp.Shoutcastradio_1589796048_5a36e6216b.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {

			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());

				// Synchronous save, so we can immediately see status outside the PlaylistManager.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// IntentService runs onCreate before delivering any intent to onHandleIntent, so every
		// broadcast method can rely on this being set.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A loader that is saving is not marked cancelled here, so a save in progress is not cut
		// off; the expander is cancelled whatever the status.
		if (this.status != PlaylistStatus.SAVING) {
			if ((this.loader != null) &&
					(this.loader.isPending() || this.loader.isRunning())) {

				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if ((this.expander != null) &&
				(this.expander.isRunning() || 
						this.expander.isPending())) {

			this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is committed before any work, so isLoadingOrExpanding is true for the
				// whole run.
				this.setStatus(PlaylistStatus.LOADING);

				// Load a playlist in the background.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// The one-day default, 86,400,000 ms, applies only when the extra is absent;
				// createLoadIntent always sets 0.
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_CACHE_MILLISECS);

				if ((filename == null) || "".equals(filename)) {

					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				} else {

					final Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_LOADING even if a playlist came back.
					if (this.cancelled || 
							((this.loader != null && this.loader.isCancelled()) ||
									(this.expander != null && this.expander.isCancelled()))) {

						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
						return;
					} else if (playlist != null) {

						// Successfully loaded playlist!
						if (playlist != null) {

							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Set before the broadcast, so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					}
				}

				// If we get here, we couldn't load a playlist.
				final Intent broadcastIntent = new Intent();
				// Reached when loadPlaylist returned null without a cancel: stale, not found, an
				// IO error, or a failed loader, which leaves LOADING. EXTRA_STATUS lets receivers
				// tell these apart.
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Let listeners know what the status is.
				broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				this.broadcastManager.sendBroadcast(broadcastIntent);
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);

				// Expand the current playlist in the background.
				Playlist playlist = null;
				
				// A local snapshot that shadows the static field, hence the class-qualified access
				// below; a later setCurrentPlaylist does not affect this run.
				final Playlist currentPlaylist = Shoutcastradio_1589796048_5a36e6216b_PlaylistManager.currentPlaylist;
				if (currentPlaylist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				final String playlistId               = currentPlaylist.id;
				final int filesResId                  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId                 = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId           = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId             = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename                 = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the flag set savePlaylist
				// is still called, rejects it and reports ERROR_SAVING.
				final boolean savePlaylistAfterExpanding = 
						!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Checked before any resources are read, so a cancel that arrives first skips
				// expansion entirely.
				if (this.cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					final Resources resources = this.getResources();
					if (resources != null) {
						this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						
						if (this.expander != null) {
							// The ids default to 0 when absent, and getStringArray throws
							// Resources.NotFoundException for an id that does not exist, so
							// callers must supply all four.
							final String[] files        = resources.getStringArray(filesResId);
							final String[] titles       = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes   = resources.getStringArray(trackTypesResId);

							// Copy shared properties.
							this.expander.path = currentPlaylist.path;
							this.expander.category = currentPlaylist.category;
							this.expander.author = currentPlaylist.author;
							this.expander.imageUrl = currentPlaylist.imageUrl;
							playlist = this.expander.expand(
									files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancellation of the expander takes precedence over a built playlist.
				if ((this.expander != null) && 
						this.expander.isCancelled()) {

					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
					return;
				} else if (playlist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the local snapshot, the playlist as held before expansion;
					// the static field is replaced only afterwards.
					AudioService.onPlaylistExpanded(currentPlaylist);

					// Successfully expanded playlist
					if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Replaced before the broadcast, so receivers read the expanded playlist.
						Shoutcastradio_1589796048_5a36e6216b_PlaylistManager.currentPlaylist = playlist;
						
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						this.broadcastManager.sendBroadcast(broadcastIntent);
					}

					// The status then moves EXPANDED, SAVING, and finally SAVED or ERROR_SAVING,
					// and a saved or error broadcast follows the expanded one.
					if (savePlaylistAfterExpanding) {
						this.savePlaylist(playlist, filename);
					}
					return;
				}

				// If we get here, we couldn't expand a playlist.
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				// Reached when resources were null or expansion produced no playlist.
				this.broadcastError(null, playlistId);
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);

				// Saves whatever the static field holds; if nothing was loaded or set,
				// savePlaylist gets null and reports ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				this.savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		if (intent != null) {
			
			final String action = intent.getAction();
			// This runs on the main thread, so a cancel takes effect while the worker is still
			// busy with an earlier intent.
			if (ACTION_CANCEL.equals(action)) {

				this.cancelled = true;

				if (this.loader != null) {
					// The loader is marked cancelled even if it is saving, unlike in onDestroy.
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (this.expander != null) {

					this.expander.cancel();
				}

				// onDestroy then repeats the cancellation for a loader or expander that is still
				// pending or running.
				stopSelf();
			}
		}

		// The cancel intent is still queued by super; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
