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
 * A service class for loading, expanding and saving playlists in a background thread.
 * Results and errors are reported through local broadcasts.
 */
public class Shoutcastradio_1589791359_3bb545f493_PlaylistManager extends IntentService {

	/**
	 * The platform instantiates services through this no-argument constructor. The name passed to
	 * super names the IntentService worker thread.
	 */
	public Shoutcastradio_1589791359_3bb545f493_PlaylistManager() {
		super(Shoutcastradio_1589791359_3bb545f493_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Maximum age of zero: a loaded playlist is never treated as stale.
	 */
	public static final long MENU_RESOURCE = 0;

    /** Default maximum age of a playlist file: one day. */
    public static final long DEFAULT_EXPIRATION_MILLISECONDS = 86400000L;

    /**
     * Load a playlist from a playlist file. Loads but does not expand the playlist--that
     * must be done with a separate call.
     */
    public static final String ACTION_LOAD = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791359_3bb545f493.PlaylistManager.action.LOAD";

    /** Expand the current playlist with the entries of resource arrays */
    public static final String ACTION_EXPAND = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791359_3bb545f493.PlaylistManager.action.EXPAND";

    /** Save a playlist to a file. */
    public static final String ACTION_SAVE = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791359_3bb545f493.PlaylistManager.action.SAVE";

    /** Cancel loading/expanding */
    public static final String ACTION_CANCEL = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791359_3bb545f493.PlaylistManager.action.CANCEL";

    /** Package name prefix */
    public static String getPackagePrefix() {
		return "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791359_3bb545f493.PlaylistManager.";
	}

	/**
	 * Name of the shared preferences that hold the status of the playlist manager.
	 */
	public static final String PREFERENCES_KEY = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589791359_3bb545f493.PlaylistManager";
	
	/**
	 * Extra for intent with the name of a playlist to save or load.
	 */
	public static final String EXTRA_FILENAME = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME";

    /**
     * Extra for intent with the max age the playlist being loaded can be.
     * If the age is exceeded, the playlist is not loaded and its status is stale.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Extra for intents to save the playlist once it has been expanded.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extra for intent with the id of a playlist.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Extra for intent with the id (R.array....) of a list of files.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Extra for intent with the id (R.array....) of a list of titles of files.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Extra for intent with the id (R.array....) of a list of descriptions of files.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Extra for intent with the id (R.array....) of a list of track types of files.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * This action is broadcast after saving a playlist to a file.
	 */
	public static final String ACTION_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";

	/**
	 * This action is broadcast after a new playlist is loaded.
	 */
	public static final String ACTION_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * This action is broadcast if a playlist fails to load
     * (because the playlist is outdated, the file wasn't found,
     * an IO error occurred, etc.).
     * In the intent, the broadcast includes an error / status code:
     * {@link #EXTRA_STATUS}
     * @see #EXTRA_STATUS
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * This action is broadcast after a playlist is expanded. A playlist must
     * be loaded before it can be expanded.
     */
    public static final String ACTION_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * This action is broadcast if there is an error or a cancellation while
     * loading, expanding or saving a playlist. A broadcast message of this type
     * contains a status code.
     * @see #EXTRA_STATUS
     */
    public static final String ACTION_ERROR = getPackagePrefix() + "broadcast.ERROR";

    /**
	 * Key of the status included in error broadcasts. The corresponding object is a String
	 * which is one of the names in the {@link PlaylistStatus} enumeration.
	 */
	public static final String EXTRA_STATUS = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.STATUS";

	/**
	 * This is the key of the status inside the PREFERENCES_KEY preferences file. getStatus reads
	 * the same key.
	 */
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Currently-loaded playlist in memory.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Loader for last playlist submitted to be loaded or saved.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Expander for last playlist submitted to be expanded.
	 */
	private volatile Playlist.PlaylistExpander _expander;

	/**
	 * For broadcasting messages about playlist changes.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * What the playlist manager is doing now.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Whether the current action was cancelled (loading or expanding).
	 */
	private volatile boolean cancelled;

    /**
     * Create a new intent for loading a playlist.
     * @param context
     * @param filename
     * @return
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // The intent names this class explicitly, so it starts this service directly.
        final Intent i = new Intent(Shoutcastradio_1589791359_3bb545f493_PlaylistManager.ACTION_LOAD, null,
                context, Shoutcastradio_1589791359_3bb545f493_PlaylistManager.class);
        i.putExtra(Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_FILENAME, filename);
        // A maximum age of zero turns off the age check in loadPlaylist, so a load started here
        // never reports STALE.
        i.putExtra(Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, MENU_RESOURCE);
        return i;
    }

    /**
	 * Load a playlist into memory and return it. If the playlist file is older
	 * than the maximum age, the status is set to stale and nothing is read.
	 * @param filename Name of the playlist file.
	 * @param maxMillisecs Maximum age of the playlist file; zero or less means no limit.
	 * @return The loaded playlist, or null if it couldn't be loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxMillisecs) {
	    Playlist p = null;
		// The loader is stored in the field before open() so that onStartCommand and onDestroy,
		// which run on another thread, can mark it cancelled while it is still reading.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
                // The time is taken before open(), so time spent opening the file does not count
                // toward the playlist's age.
                final long start = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// A playlist that is older than the maximum age is not read.
					final long msSinceSaved = start - loader.timestamp; 
					// With a limit, a save time in the future (negative age) also counts as stale.
					// Example: with a limit of 86400000 ms, a file saved 90000000 ms ago is stale.
					if (maxMillisecs > 0L && (msSinceSaved < 0L || msSinceSaved > maxMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the new playlist before currentPlaylist is
						// replaced and before the loaded broadcast goes out.
						AudioService.onPlaylistLoaded(p);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException catch, because FileNotFoundException
				// is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null comes back when the playlist was stale, cancelled, failed or threw, and in those
		// cases currentPlaylist is left unchanged.
		return p;
	}

	/**
	 * Save a playlist to a file and broadcast the result.
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, or a null or empty filename, skips writing and falls through to
		// ERROR_SAVING.
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field. onDestroy does not cancel it because the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// broadcastError sends the current status field, so setStatus must run first.
		broadcastError(filename, null);
	}

	/**
	 * @param d The status of the playlist manager. Status is saved to local
	 *      storage so that it can be read from other components.
	 */
	private void setStatus(final PlaylistStatus d) {
		status = d;
		// The status is committed synchronously on every change, so components reading the
		// preferences see it at once.
		saveStatus(STATUS_KEY, status); 
	}

	/**
	 * Broadcast a message that a playlist was saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Broadcast an error with the current status, and the filename and
	 * playlist id if they are given.
	 */
	private void broadcastError(String filename, String playlistID) {
		final Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends whatever status was set last; callers set the status before calling.
		i.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Save the status of the playlist manager to shared preferences.
	 * Useful for knowing if a playlist is loading in the background
	 * when an activity starts up its user interface again.
	 * @param key
	 * @param value
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(key, value.name());
				e.commit();
			}
		}
	}

	/**
	 * Load, expand or save a playlist and notify receivers of success or an error.
	 * Status of the playlist manager is saved to shared preferences.
	 * @param intent An intent with an action and the extras it needs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the limit defaults to one day.
				final long maxMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_EXPIRATION_MILLISECONDS);
				if (filename != null && !"".equals(filename)) {
					final Playlist p = loadPlaylist(filename, maxMilliseconds);
					// Cancellation is checked after loading returns. A cancel flag on the loader
					// or on an expander from earlier work also counts as cancelled.
					if (this.cancelled
							|| (this.loader != null && this.loader.isCancelled())
							|| (this._expander != null && this._expander.isCancelled())) {
						// Load has been cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						// Successful loading
						if (p != null) {
							final Intent j = new Intent();
							j.setAction(ACTION_PLAYLIST_LOADED);
							j.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only after a successful, uncancelled
							// load.
							currentPlaylist = p;
							j.putExtra(EXTRA_FILENAME, filename);
							j.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(j);
						}
					} else {
						// Loading failed without being cancelled.
						final Intent j = new Intent();
						j.setAction(ACTION_PLAYLIST_NOT_LOADED);
						j.addCategory(Intent.CATEGORY_DEFAULT);
						// This carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING. It is still LOADING if the loader failed without
						// throwing.
						j.putExtra(EXTRA_STATUS, status.name());
						j.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(j);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the playlist already in memory, so a load must finish first.
				final Playlist p = currentPlaylist;
				if (p != null) {
	                // The id is kept for the error broadcasts below.
	                final String playlistID = p.id;
					// Each array id defaults to 0 when its extra is absent, and 0 is not a valid
					// resource id.
					final int filesResID = intent.getIntExtra(
	                    Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_FILES_RES_ID, 0
	                );
					final int titlesResID = intent.getIntExtra(
	                    Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_TITLES_RES_ID, 0
	                );
	                final int descriptionsResID = intent.getIntExtra(
	                        Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0
	                );
	                final int trackTypesResID = intent.getIntExtra(
	                    Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0
	                );
	                final String filename = intent.getStringExtra(Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_FILENAME);
					// A null filename passes this check. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) ?
	                    intent.getBooleanExtra(
	                        Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					Playlist expanded = null;

					// Only the service-wide cancel flag is checked before expanding starts.
					if (this.cancelled) {
						// Expanding has been cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					} else {
	                    Resources r = getResources();
	                    if (r != null) {
	                        this._expander = new Playlist.PlaylistExpander(p.id, p.title);
	                        if (_expander != null) {
	                            final String[] filesArray = r.getStringArray(filesResID);
	                            final String[] titlesArray = r.getStringArray(titlesResID);
	                            final String[] descriptionsArray = r.getStringArray(descriptionsResID);
	                            final String[] trackTypeStrArray = r.getStringArray(trackTypesResID);
	                            // The volatile field is read once here, so all of the following
	                            // calls use the same expander.
	                            final Playlist.PlaylistExpander expander = this._expander;
	                            // The expanded playlist keeps the source playlist's location,
	                            // annotation, info and image.
	                            expander.location = p.location;
	                            expander.description = p.description;
	                            expander.link = p.link;
	                            expander.imageUrl = p.imageUrl;
								expanded = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypeStrArray).build();
	                        }
	                    }
					}

					// A null expander counts as not cancelled.
					if (_expander == null || !_expander.isCancelled()) {
						// Expanding was not cancelled.
						if (expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
	                        // AudioService is given the source playlist p, not the expanded
	                        // result.
	                        AudioService.onPlaylistExpanded(p);
							// Success expanding new playlist
							if (expanded != null) {
								final Intent j = new Intent();
								j.setAction(ACTION_PLAYLIST_EXPANDED);
								j.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the current one before receivers
								// are told.
								currentPlaylist = expanded;
								j.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
								broadcastManager.sendBroadcast(j);
							}
							
							if (saveAfterExpanding) {
								// Saving comes after the expanded broadcast, so the final status
								// becomes SAVED or ERROR_SAVING rather than EXPANDED.
								savePlaylist(expanded, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					} else {
						// Expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					// There is no loaded playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist p = currentPlaylist;
				final String filename = intent.getStringExtra(Shoutcastradio_1589791359_3bb545f493_PlaylistManager.EXTRA_FILENAME);
				// currentPlaylist may be null here; savePlaylist then reports ERROR_SAVING.
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * @see #setCurrentPlaylist(Playlist)
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Set the current playlist.
	 */
	static void setCurrentPlaylist(final Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * @return True if a playlist is being expanded in the background.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// The status comes from the preferences, so it can be read without a reference to the
		// running service.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return True if a playlist is being loaded or expanded in the background.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus type = getStatus(context);
		return type == PlaylistStatus.LOADING || type == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return True if something is saving or expanding a playlist in the background.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus type = getStatus(context);
		return type == PlaylistStatus.SAVING || type == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return An enumerated type which represents the state of the playlist manager,
	 * or {@link PlaylistStatus#UNKNOWN} if no status has been saved yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// The stored string must be a PlaylistStatus name; valueOf throws
			// IllegalArgumentException otherwise.
			retVal = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return retVal;
	}

	/**
	 * Create broadcast manager.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// IntentService calls onCreate before any intent is handled, so broadcastManager is set
		// before use.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is writing is not cancelled, so a save in progress is left to finish.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (_expander != null && (_expander.isPending() || _expander.isRunning())) {
			_expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @param intent An intent which may have an action of type {@link #ACTION_CANCEL}.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent runs on the worker, so a
		// cancel takes effect at once instead of waiting behind the current job.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (_expander != null) {
					_expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued by super, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
