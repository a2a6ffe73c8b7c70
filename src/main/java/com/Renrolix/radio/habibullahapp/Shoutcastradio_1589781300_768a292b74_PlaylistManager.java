/*
 * An IntentService that loads, expands and saves a playlist in the background and reports each
 * outcome through local broadcasts. LOAD, EXPAND and SAVE intents are handled one at a time on the
 * worker thread in onHandleIntent. CANCEL is caught earlier, in onStartCommand on the main thread,
 * so it can flag the running loader or expander right away. The status field is written only
 * through setStatus, which also stores it in shared preferences, so the static helpers can query
 * progress without a service instance. The static currentPlaylist is replaced by a successful load
 * or expand, and SAVE and EXPAND both read it.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1589781300_768a292b74_PlaylistManager extends IntentService {
	public Shoutcastradio_1589781300_768a292b74_PlaylistManager() {
		super("Shoutcastradio_1589781300_768a292b74_PlaylistManager");
	}
	
	public static final String ACTION_LOAD = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_FILENAME = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.sampleapp.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	private volatile boolean cancelled = false;
	/**
	 * Static, so the playlist outlives this service instance, which the IntentService stops once
	 * its queue is empty.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcastManager = null;
	private static final String PREFERENCES_NAME = "com.Renrolix.radio.sampleapp.Shoutcastradio_1589781300_768a292b74.PlaylistManager";
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	
	/**
	 * A max age of 0 makes loadPlaylist accept the stored file whatever its timestamp. Without
	 * this extra, onHandleIntent would fall back to 86400000 ms.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1589781300_768a292b74_PlaylistManager.class);
		
		intent.putExtra(Shoutcastradio_1589781300_768a292b74_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Shoutcastradio_1589781300_768a292b74_PlaylistManager.EXTRA_MAX_AGE, (long) 0);
		
		return(intent);
	}
	
	/**
	 * Keeps the in-memory status and the stored copy in step, so broadcasts and readStatus report
	 * the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREFERENCE_KEY, status);
	}
	
	/**
	 * commit() writes synchronously, so the new status is stored before the broadcast that follows
	 * it.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus readStatus(android.content.ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if(prefs != null && prefs.contains(STATUS_PREFERENCE_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return(status);
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Cancellation of the loader is skipped while status is SAVING, because during a save
     * playlistLoader holds the save loader built in savePlaylist.
     */
    @Override
    public void onDestroy() {
    	if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
    		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	
    	if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
    		playlistExpander.cancel();
    	
    	super.onDestroy();
    }
	
    /**
     * Appends a trailing "." to the name, so the result differs from the name this class passes to
     * getSharedPreferences.
     */
    public static String getPreferencesName() {
    	return(PREFERENCES_NAME + ".");
    }
    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL can reach work already
     * running in onHandleIntent. The intent is still passed to super, and onHandleIntent then
     * ignores it. The cancelled flag is never cleared, so it affects every later request this
     * instance handles.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if(intent != null) {
	    	final String action = intent.getAction();
	    	
	    	if(ACTION_CANCEL.equals(action)) {
	    		cancelled = true;
	    		
	    		if(playlistLoader != null)
	    			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		
	    		if(playlistExpander != null)
	    			playlistExpander.cancel();
	    		
	    		stopSelf();
	    	}
    	}
		
		return(super.onStartCommand(intent, flags, startId));
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
        if(intent != null) {
        	final String action = intent.getAction();
        	
            // Status is LOADING before any work, so isLoadingOrExpanding returns true while the
            // file is read.
            if(ACTION_LOAD.equals(action)) {            	
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing extra gives a maximum age of 86400000 ms.
            	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
            	
            	// A null or empty filename skips loading and reports ERROR_LOADING.
            	if(filename != null && !"".equals(filename)) {
	            	Playlist playlist = loadPlaylist(filename, maxAge);
	            
		            // Cancellation is checked before the result, so a playlist loaded just before
		            // a cancel is still reported as CANCELLED_LOADING. playlistExpander may be
		            // left over from an earlier EXPAND on this instance.
		            if(cancelled ||	(playlistLoader != null && playlistLoader.isCancelled()) 
		            				|| (playlistExpander != null && playlistExpander.isCancelled())) {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filename, null);
		            } else if(playlist != null) {
		            	broadcastPlaylistLoaded(playlist, filename);
		            } else {
		            	// The NOT_LOADED broadcast carries the status loadPlaylist left: STALE,
		            	// NOT_FOUND or ERROR_LOADING. If the loader reported failure without
		            	// throwing, it is still LOADING.
		            	broadcastPlaylistNotLoaded(filename);
		            }
            	} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            	}
            } else if(ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// Works on a local snapshot, so a concurrent setCurrentPlaylist cannot swap the
            	// playlist mid-expansion.
            	Playlist workingPlaylist = currentPlaylist;
            	String playlistId = null;
            	
	    		if(workingPlaylist != null) {
	    			playlistId = workingPlaylist.id;
	    			Playlist expandedPlaylist = null;
	    			
		    		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		String filename = intent.getStringExtra(EXTRA_FILENAME);
		    		// An empty filename disables saving. A null filename with the flag set still
		    		// reaches savePlaylist, which rejects it with ERROR_SAVING.
		    		boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    		
		    		// Checks for an earlier CANCEL before building the expander.
		    		if(cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, workingPlaylist.id);
		    			return;
		    		} else if(workingPlaylist != null) {
			    		Resources resources = getResources();
			    		
			    		if(resources != null) {
			    			// The expander takes the id and name, and the lines below copy the
			    			// other metadata, so the expanded playlist keeps the original's
			    			// details.
			    			playlistExpander = new Playlist.PlaylistExpander(workingPlaylist.id, workingPlaylist.name);
			    			
			    			if(playlistExpander != null) {
					    		String[] files = resources.getStringArray(filesResId);
					    		String[] titles = resources.getStringArray(titlesResId);
					    		String[] descriptions = resources.getStringArray(descriptionsResId);
					    		String[] trackTypes = resources.getStringArray(trackTypesResId);
					    		
					    		playlistExpander.description = workingPlaylist.description;
					    		playlistExpander.category = workingPlaylist.category;
					    		playlistExpander.author = workingPlaylist.author;
					    		playlistExpander.imageUrl = workingPlaylist.imageUrl;
					    		
					    		// The four resource arrays are passed as parallel lists of files,
					    		// titles, descriptions and track types.
					    		expandedPlaylist = playlistExpander.expand(
					    				files, titles, descriptions, trackTypes).build();
			    			} else
			    				expandedPlaylist = null;
			    		} else
			    			expandedPlaylist = null;
		    		} else
		    			expandedPlaylist = null;
		    		
		    		// A cancel that arrives during expand() wins over any result.
		    		if(playlistExpander != null && playlistExpander.isCancelled()) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
		    		} else if(expandedPlaylist != null) {
		    			setStatus(PlaylistStatus.EXPANDED);
		    			// AudioService receives the pre-expansion playlist, while
		    			// broadcastPlaylistExpanded makes the expanded one current.
		    			AudioService.onPlaylistExpanded(workingPlaylist);
		    			broadcastPlaylistExpanded(expandedPlaylist);
			    		
			    		// Saving happens after the EXPANDED broadcast, so listeners see that
			    		// broadcast before SAVING and then SAVED or ERROR_SAVING.
			    		if(saveAfterExpanding)
			    			savePlaylist(expandedPlaylist, filename);
		    		} else {
		    			setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, playlistId);
		    		}
	    		} else {
	    			// With no current playlist, playlistId is null, so the error broadcast carries
	    			// neither id nor filename.
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, playlistId);
	    		}
            } else if(ACTION_SAVE.equals(action)) {
            	// savePlaylist sets SAVING again, but only after checking its inputs.
            	setStatus(PlaylistStatus.SAVING);
            	
            	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
            	// ignore
            }
        }
    }
	
	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns the playlist only when the stored copy is fresh enough, and null otherwise. curTime
	 * is taken before loading, and age = curTime - timestamp. For example, with maxAge 86400000
	 * and a file saved two hours earlier, age is 7200000, so the result is FRESH. A negative age
	 * (a timestamp in the future) counts as STALE unless maxAge <= 0.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
    	
    	if(playlistLoader != null) {
	    	try {
	    		long curTime = System.currentTimeMillis();
		    	
		    	playlistLoader.load(this, filename);
		    	
		    	if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
			    	long age = curTime - playlistLoader.timestamp;
			    	
			    	if(maxAge <= 0 || (age >= 0 && age <= maxAge)) {
				    	playlist = playlistLoader.createPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
		        		// AudioService is told about the playlist before the LOADED broadcast goes
		        		// out.
		        		AudioService.onPlaylistLoaded(playlist);
			    	} else {
		        		setStatus(PlaylistStatus.STALE);
			    	}
		    	}
	        } catch(FileNotFoundException fe) {
	        	// FileNotFoundException is caught before its superclass IOException, so a missing
	        	// file is reported as NOT_FOUND instead of ERROR_LOADING.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch(IOException ioe) {
	            ioe.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
    	}
    	
    	return(playlist);
	}
	
	/**
	 * These helpers read the stored status, so they keep reporting the last value set even after
	 * the service is destroyed.
	 */
	static boolean isLoadingOrExpanding(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(android.content.ContextWrapper context) {
		return(readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Replaces playlistLoader with one wrapping the playlist to be saved. A null playlist, a null
	 * or empty filename, or an IOException all end in ERROR_SAVING and an error broadcast, which
	 * may carry a null filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean status = false;
		
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if(playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					status = true;
		            broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		
		if(!status) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if(playlist != null) {
			Intent intent = new Intent();
			
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// currentPlaylist is set before sending, so receivers that call getCurrentPlaylist get
			// the new playlist.
			currentPlaylist = playlist;
			
			// send broadcast with unique playlist ID
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers why the load produced no playlist.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Filename and playlist id are each added only when non-null. Load and save errors pass a
	 * filename, and expand errors pass an id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if(filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		
		if(playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(playlist != null) {		
			Intent intent = new Intent();

			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// As with loading, the expanded playlist becomes current before listeners are
			// notified.
			currentPlaylist = playlist;

			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the target filename so receivers can match the save to their request.
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
}
