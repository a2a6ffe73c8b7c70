/*
 * Loads, expands and saves a playlist on the IntentService worker thread; each ACTION_* intent is
 * handled in turn, and the outcome is reported as a local broadcast. The static sharedPlaylist
 * carries the result of a load or expand and is the input to later expand and save intents, so one
 * of those (or setSharedPlaylist) has to come first. Progress is kept in the status field and also
 * written to SharedPreferences, so other components can query it through readStatus and its
 * helpers without holding the service. A cancel intent is acted on in onStartCommand on the main
 * thread, where it sets a flag and cancels the current loader or expander; onHandleIntent checks
 * these afterwards.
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

public class Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager extends IntentService {

	/**
	 * Loader from the latest load or save; it is replaced by each one, and onDestroy and a cancel
	 * intent change its state.
	 */
	private Playlist.PlaylistLoader playlistStore;
    private Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it outlives the service instance; receivers read it through getSharedPlaylist
     * after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast, which carries only the id.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;

    // Intent actions
    private static final String ACTION_PREFIX = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.";

    private static final String EXTRA_PREFIX = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.";

    /**
     * Preferences file holding the last status under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extra action data
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	// Success broadcasts
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    // Failure broadcasts & data
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Volatile because it is written on the worker thread and read in onDestroy on the main
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Only ever set to true, so after a cancel every later load or expand handled by the same
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;


    public Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager() {
    	super("Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager");
    }

    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }


    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a saved file of any age is
     * accepted; without the extra, onHandleIntent would use a one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent itemIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.class);
    	itemIntent.putExtra(EXTRA_FILENAME, filename);
		itemIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return itemIntent;
    }


	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// Stop any running load or expansion, unless a save is in progress
		if (status != PlaylistStatus.SAVING
				&& playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Unlike the loader, the expander is cancelled whatever the status, including while a save
		// is running.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// "Load"
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms is 24 hours, applied only when the extra is missing.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename skips loading and gives ERROR_LOADING plus an error
				// broadcast.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked after the load returns, from three sources: the
					// cancel flag, the loader, and any expander left over from an earlier expand
					// in this instance.
					if (!cancelled
							&& (playlistStore == null || !playlistStore.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled()))
					{
						// Null means loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING, or the
						// loader failed without an exception, which leaves the status at LOADING.
						if (playlist != null) {
							if (playlist != null) {
								Intent itemIntent = new Intent();
								itemIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								itemIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// The shared playlist is set before the broadcast, so receivers
								// calling getSharedPlaylist already see the new one.
								sharedPlaylist = playlist;

								itemIntent.putExtra(EXTRA_FILENAME, filename);
								itemIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(itemIntent);
							}
						} else {
							Intent itemIntent = new Intent();
							itemIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							itemIntent.addCategory(Intent.CATEGORY_DEFAULT);
							itemIntent.putExtra(EXTRA_STATUS, status.name());
							itemIntent.putExtra(EXTRA_FILENAME, filename);

							broadcastManager.sendBroadcast(itemIntent);
						}
					} else {
						// This overwrites any status loadPlaylist had stored.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			// "Expand"
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Works on whatever the static field holds; with nothing loaded, the else branch
				// below reports ERROR_EXPANDING with no id.
				Playlist playlistToExpand = sharedPlaylist;
				String existingPlaylistId = null;
				Playlist playlistResult = null;

				if (playlistToExpand != null)
				{
					existingPlaylistId = playlistToExpand.id;
					// Callers must supply all four array ids, since the default of 0 names no
					// resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);

					boolean saveAfterExpanding = false;
					// A null filename passes this check, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						
						if (resources != null) {
							// Stored in the field so that onStartCommand and onDestroy can cancel
							// it while expand runs.
							playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// The id and name go through the constructor; these four values
								// are copied over so the expanded playlist keeps the old metadata.
								playlistExpander.description = playlistToExpand.description;
								playlistExpander.imageUrl = playlistToExpand.imageUrl;
								playlistExpander.author = playlistToExpand.author;
								playlistExpander.link = playlistToExpand.link;
								playlistResult = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation wins over a result: even if build returned a playlist, a
					// cancelled expander reports CANCELLED_EXPANDING and the shared playlist is
					// left unchanged.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylistId);
					} else if (playlistResult != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService is given the playlist as it was before expansion, not
						// playlistResult.
						AudioService.onPlaylistExpanded(playlistToExpand);

						if (playlistResult != null) {
							Intent itemIntent = new Intent();
							itemIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							itemIntent.addCategory(Intent.CATEGORY_DEFAULT);

							sharedPlaylist = playlistResult;
							itemIntent.putExtra(EXTRA_PLAYLIST_ID, playlistResult.id);

							broadcastManager.sendBroadcast(itemIntent);
						}

						// The save runs at once on this worker thread, so the status moves on to
						// SAVED or ERROR_SAVING and a second broadcast follows the expanded one.
						if (saveAfterExpanding) {
							savePlaylist(playlistResult, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, existingPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			// "Save"
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the shared playlist holds now; a null playlist or an empty
				// filename ends in ERROR_SAVING.
				savePlaylist(sharedPlaylist, filename);
			}

			// "Cancel"
			else if (ACTION_CANCEL.equals(action)){
				// Handled in onStartCommand
			}
		}
	}


	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while
	 * onHandleIntent is still busy with an earlier intent. stopSelf() with no start id stops the
	 * service even if other intents are waiting.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		if (intent != null) {			
			String action = intent.getAction();

			if (action != null && action.equals(ACTION_CANCEL)) {
				cancelled = true;

				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Reads only the stored value, so it gives UNKNOWN if nothing was ever written; saveStatus
	 * stores enum names, which valueOf turns back into constants.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}


	/**
	 * The field feeds the broadcasts, and the stored copy is what readStatus returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}


	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes before it returns, so a readStatus call made after setStatus
				// sees the new value.
				editor.commit();
			}
		}
	}


	/**
	 * Returns null unless the file loads, is neither cancelled nor failed, and is fresh enough.
	 * The current time is read before loading, so load time does not count toward the age. With
	 * maxAge 86400000, a file 2 hours old (age 7200000) is FRESH, one 25 hours old is STALE, and a
	 * timestamp in the future gives a negative age, which is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		// Replacing the field lets cancel and onDestroy reach the loader that is running now.
		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {			
			try {
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long ageOfFile = now - playlistStore.timestamp;
					if (maxAge <= 0L || (ageOfFile >= 0L && ageOfFile <= maxAge)) {
						playlist = playlistStore.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told only about fresh playlists.
						AudioService.onPlaylistLoaded(playlist);
					} else {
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
	 * Wraps the playlist in a new loader stored in playlistStore, so onDestroy sees SAVING and
	 * leaves it running. Every failure, including a null playlist or filename, falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			
			if (playlistStore != null) {				
				try {
					playlistStore.save(this, filename);					
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error path below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * The current status name tells receivers which step failed and why; the filename and id
	 * extras are added only when they are not null.
	 */
	private void broadcastError(String filename, String existingPlaylistId) {
		Intent itemIntent = new Intent();
		itemIntent.setAction(BROADCAST_ERROR);
		itemIntent.addCategory(Intent.CATEGORY_DEFAULT);
		itemIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			itemIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (existingPlaylistId != null) {
			itemIntent.putExtra(EXTRA_PLAYLIST_ID, existingPlaylistId);
		}

		broadcastManager.sendBroadcast(itemIntent);
	}


	private void broadcastPlaylistSaved(String filename) {
		Intent itemIntent = new Intent();
		itemIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		itemIntent.addCategory(Intent.CATEGORY_DEFAULT);
		itemIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(itemIntent);
	}


	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}


	/**
	 * Lets callers supply the playlist that later expand and save intents use.
	 */
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}


	/**
	 * These helpers go by the last stored status, which stays in preferences after the service
	 * stops.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}


	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

}
