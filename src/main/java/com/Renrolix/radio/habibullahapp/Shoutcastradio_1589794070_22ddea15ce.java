/*
 * Hosts a radio playlist screen. It obtains a playlist of stream tracks, shows it in a
 * RecyclerView, and drives playback through a bound AudioService, mirroring the service's state in
 * the play/pause buttons, a time label and a status line. The playlist arrives asynchronously:
 * onCreate either builds it from resource arrays or asks the playlist manager service to load a
 * saved file or expand the arrays, and PlaylistManagerReceiver installs the result, syncs it to
 * the service and refreshes the adapter. onStart binds the audio and cache services and registers
 * three local broadcast receivers, and onStop saves, unbinds and unregisters them, so service
 * events reach the UI only between those two calls. Context-menu actions set system sounds through
 * a two-stage permission flow, share text, manage cached downloads and fetch track metadata into a
 * dialog.
 */
package com.Renrolix.radio.habibullahapp;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * An activity for managing playback of audio tracks.
 */
public class Shoutcastradio_1589794070_22ddea15ce extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener
{
	// Preference and file names
	private static final String PLAYLISTMANAGER_PLAYLIST_FILENAME = "Shoutcastradio_1589794070_22ddea15ce_playlist.json";
	/**
	 * Keys in the named audio preferences file. setShuffleMode and setRepeatMode store the enum's
	 * name() here, and getShuffleMode reads the shuffle key back with valueOf. A stored name that
	 * no longer matches a constant would therefore throw when it is read.
	 */
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

	// Pending permission request; used to deal with the asynchronous nature of permissions requests
	private static final int PERM_REQUEST_RINGTONE = 1;
	/**
	 * Like the ringtone code above, these values serve both as the requestCode given to
	 * requestPermissions and as the value kept in pendingPermRequest. trySetSound and
	 * onRequestPermissionsResult switch on them to pick the RingtoneManager sound type.
	 */
	private static final int PERM_REQUEST_NOTIFICATION_SOUND = 2;
	private static final int PERM_REQUEST_ALARM_SOUND = 3;

	// Dialog ids
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Shown as an indeterminate spinner while onPrepareDialog starts a metadata task.
	 * showTrackInfo later removes it and shows DIALOG_TRACK_INFO, so the two ids are always used
	 * in that order.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Private statics
	private static boolean flagEnabled = true;
	/**
	 * Shared by every instance of this screen; isParentReachable asks it whether the parent screen
	 * can be reached.
	 */
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

	// Private classes
	/**
	 * The BroadcastReceiver that receives broadcasts from PlaylistManager.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		public PlaylistManagerReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Dispatches on the action sent by the playlist manager service. None of the branches
			// reads a playlist from the intent; each takes the manager's static current playlist
			// instead.
			String action = intent.getAction();

			if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// There is a playlist loaded from file
				boolean playlistInUse = false;
				// The service counts as using this screen's list when it has no playlist at all,
				// or when its playlist isSameAs the one held here. This is computed before the
				// playlist field is replaced, so the comparison is against the previous playlist.
				if (audioService != null)
				{
					playlistInUse = ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				}

				// Use defaults settings
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Each time a playlist arrives, repeat is reset to OFF. Shuffle comes from
				// getShuffleMode, which prefers the saved preference and otherwise falls back to
				// the still-current old playlist's mode.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					// From here on the field holds the loaded playlist, so syncServicePlaylist,
					// updateAdapter and savePlaylist below all work on the new instance.
					playlist = loadedPlaylist;

					// Restore preferences for modes, since the preferences are not applied in serialized playlist
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Apply the playlist to the service, keeping the track it is on
					syncServicePlaylist(playlist);

					// Rebuild list of track files, which may have been reordered
					updateAdapter();

					// Save the updated playlist back to disk
					savePlaylist();

					// playlistInUse can only be true when audioService was non-null above. So this
					// hand-over runs only with a bound service that had no playlist or had the
					// previous one; a service playing some other list is left alone.
					if (playlistInUse)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// Update UI
					updateProgress();
					// A paused service keeps its old position, so the time label starts blinking
					// to show the pause, just as onServiceConnected does.
					if ((audioService != null) && isServiceUsingPlaylist() && (audioService.getState() == AudioService.PlayerState.Paused))
					{
						// Make the time blink, letting user know that it is paused
						if (blinkHandler != null)
						{
							blinkHandler.start();
						}
					}
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// There wasn't a playlist available to load, or the load failed; start expanding the playlist
				expandPlaylist();
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// There is a playlist loaded from arrays
				boolean playlistInUse = false;
				// As in the loaded branch, this flag is captured before the playlist field is
				// replaced.
				if (audioService != null)
				{
					playlistInUse = ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				}

				// Use defaults settings
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// These are the same steps as the loaded branch, except that nothing is saved
				// here. expandPlaylist already asks the manager to save after expanding.
				Playlist expandedPlaylist = Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null)
				{
					playlist = expandedPlaylist;

					// Restore preferences for modes, since the preferences are not applied in serialized playlist
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Apply the playlist to the service, keeping the track it is on
					syncServicePlaylist(playlist);

					// Sync recycler view
					updateAdapter();

					if (playlistInUse)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// This runs even when getCurrentPlaylist returned null, so an expansion that
				// produced no playlist still ends the refresh animation.
				stopRefreshAnimation();
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Get status from the intent
				String statusString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				// valueOf throws IllegalArgumentException for a status string that names no
				// PlaylistStatus constant. Only ERROR_EXPANDING changes the UI; the other statuses
				// fall through.
				if (statusString != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
						case ERROR_EXPANDING:
							// Stop animating reindexing icon
							stopRefreshAnimation();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * The BroadcastReceiver that receives broadcasts from AudioCacheService.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		public AudioCacheServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * The BroadcastReceiver that receives broadcasts from AudioService.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public AudioServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Ignores every broadcast unless the bound service's playlist isSameAs this screen's.
			// Because isServiceUsingPlaylist needs a non-null audioService and playlist, all
			// events that arrive before the bind or before a playlist exists are dropped too.
			if (!isServiceUsingPlaylist())
			{
				// Broadcasts are async, and may come after the service has been switched to another playlist
				return;
			}

			if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action))
			{
				// State changed
				String stateString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);

				// valueOf throws a NullPointerException when the state extra is missing, and an
				// IllegalArgumentException for a name that is not a PlayerState constant.
				AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateString);
				switch (state)
				{
					// A new track is starting. Show its now-playing text, switch to the pause
					// button, stop any pause blink and force the time visible, and reset the seek
					// bar and time to zero.
					case Preparing:
						// Get the title of the currently playing track
						if (audioService != null)
						{
							String currentTrackTitle = audioService.getNowPlayingText();
							setStatusText(currentTrackTitle);
						}
						updatePlayPauseButtons(true);
						if ((blinkHandler != null) && (currentTimeView != null))
						{
							blinkHandler.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;

					// updateProgress reads the current position and starts the once-per-second
					// progressRunnable. The pause blink is stopped so the time stays visible while
					// playing.
					case Playing:
						// Updates time and starts the progress updates
						updateProgress();
						updatePlayPauseButtons(true);
						if ((blinkHandler != null) && (currentTimeView != null))
						{
							blinkHandler.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					// Shows the play button and starts the blink. Each tick flips the label's
					// visibility through timeVisible.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkHandler != null)
						{
							blinkHandler.start();
						}
						break;

					case Stopped:
						// onStop clears seekBar, so it is looked up again here. If the layout has
						// no seek bar, findViewById gives null and only the time label is reset.
						if (seekBar == null)
						{
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						if ((blinkHandler != null) && (currentTimeView != null))
						{
							blinkHandler.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// The status line is cleared unless it shows the no-track message. That
						// message is kept so the user still sees that nothing is selected.
						if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
						{
							// Clear the status text
							setStatusText("");
						}
						break;

					default:
						break;
				}

				// Every state change redraws the whole list so the row indicators follow the
				// service. recyclerView is set in onCreate and is used here without a null check.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action))
			{
				// The position extra is in the same unit as AudioService.getPosition and is
				// formatted by TimeFormatter. A missing extra reads as 0. Without a seek bar, only
				// the label changes.
				if (seekBar != null)
				{
					int pos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
				else
				{
					int pos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					setCurrentTime(TimeFormatter.format(pos));
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
				// Non-empty text is shown as is, except while the service is stopped and the line
				// does not hold the no-track message; in that case the line is blanked. Empty or
				// missing text becomes the no-track message.
				if ((text != null) && (text.length() != 0))
				{
					// If stopped, clear the text if it isn't the no track message
					if ((audioService != null) && (audioService.getState() == AudioService.PlayerState.Stopped) && (statusText != null) && !statusText.equals(getString(R.string.no_track)))
					{
						text = "";
					}
				}
				else
				{
					text = getString(R.string.no_track);
				}

				setStatusText(text);
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action))
			{
				// The error extra is put on the status line as sent, without a resource lookup.
				String errorKey = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (errorKey != null)
				{
					setStatusText(errorKey);
				}
			}
		}
	}

	/**
	 * The BroadcastReceiver that receives broadcasts from SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		public SetRingtoneReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// Ringtone was set successfully
			}
			else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action))
			{
				// An error occurred when setting the ringtone
			}
		}
	}

	/**
	 * Syncs the cache state of the playlist's items with the audio cache service.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Back-reference through which the background work and onPostExecute reach the activity's
		 * playlist, services, cache-file check and list. It must be assigned before execute,
		 * because every method here dereferences it.
		 */
		Shoutcastradio_1589794070_22ddea15ce activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			// Runs off the UI thread. It reconciles each playlist item's cache record with the
			// files on disk and with the service's current track, then returns whether any record
			// changed. isCancelled is checked on each pass, so onStop's cancel(true) ends the loop
			// early.
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			// Without both a playlist and a bound cache service, no work is done and the result is
			// false.
			if ((currentPlaylist != null) && (activity.audioCacheService != null))
			{
				boolean diskCacheEnabled = CachePreferences.isCacheEnabled();
				boolean downloadQueued = CachePreferences.isAutoDownloadEnabled();

				if (activity.audioService != null)
				{
					// When the service plays this same playlist, its current item is used to mark
					// the playing or paused row. Otherwise AudioItem.empty() is compared instead.
					boolean usePlaylistFromApp = activity.playlist.isSameAs(activity.audioService.getPlaylist());

					// Get the current track being played, if the service uses this playlist
					AudioItem serviceItem = usePlaylistFromApp ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int playlistCount = activity.playlist.size();
					for (int i = 0; (i < playlistCount) && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String itemURI = item.uri;

							// Check to see if it's the service's current item
							boolean serviceItemMatch = item.isSameAs(serviceItem);

							if (activity.audioCacheService.hasItem(itemURI))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(itemURI);
								// A pinned item stays pinned only while the disk cache is enabled
								// and its file exists. A DOWNLOADED but unpinned item is pinned
								// when its file exists and reset to NONE when it does not.
								// Example: with the disk cache disabled, a pinned item fails the
								// test, setItemPinned(false) runs, and changed becomes true.
								if (cacheItem.pinned)
								{
									// Unpin the item if its file is no longer on disk
									if (!(diskCacheEnabled && activity.hasCacheFile(cacheItem.fileName)))
									{
										activity.audioCacheService.setItemPinned(itemURI, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (diskCacheEnabled && activity.hasCacheFile(cacheItem.fileName))
									{
										activity.audioCacheService.setItemPinned(itemURI, true);
									}
									else
									{
										activity.audioCacheService.setItemStatus(itemURI, CacheItem.CacheState.NONE);
									}
									changed = true;
								}

								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued items start downloading only when auto-download is on and
								// the item is a downloadable, non-live file. A row still marked
								// PLAYING or STREAMING is set to STOPPED unless it is the
								// service's current item in this same playlist.
								if (downloadQueued && (cacheState == CacheItem.CacheState.QUEUED))
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
									{
										activity.audioCacheService.downloadItem(item.uri);
									}
								}
								else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && (!usePlaylistFromApp || !serviceItemMatch))
								{
									activity.audioCacheService.setItemStatus(itemURI, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// Finally, the service's current item gets STREAMING, PLAYING or
							// PAUSED from the live service state. These writes happen whether or
							// not the cache service already had a record for the item.
							if (usePlaylistFromApp && serviceItemMatch)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.audioCacheService.setItemStatus(itemURI, CacheItem.CacheState.STREAMING);
									}
									else
									{
										activity.audioCacheService.setItemStatus(itemURI, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setItemStatus(itemURI, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// With no bound audio service, only the pin and download reconciliation runs
					// and no playing state is touched. The continue statements skip items that are
					// already consistent, so changed is set only for items that were actually
					// updated.
					int playlistCount = activity.playlist.size();
					for (int i = 0; (i < playlistCount) && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String itemURI = item.uri;
							if (activity.audioCacheService.hasItem(itemURI))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(itemURI);
								if (cacheItem.pinned)
								{
									if (diskCacheEnabled && activity.hasCacheFile(cacheItem.fileName))
									{
										continue;
									}
									activity.audioCacheService.setItemPinned(itemURI, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									{
										continue;
									}
									if (diskCacheEnabled && activity.hasCacheFile(cacheItem.fileName))
									{
										activity.audioCacheService.setItemPinned(itemURI, true);
									}
									else
									{
										activity.audioCacheService.setItemStatus(itemURI, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}

			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// doInBackground always returns an autoboxed boolean, so the cast and unboxing never
			// see null. The list is redrawn only when a record changed and the task was not
			// cancelled in the meantime.
			Boolean changedFlag = (Boolean)result;
			if (!isCancelled() && changedFlag && (activity.recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Private members
	// Activity theme
	private int toolbarColor;
	/**
	 * The last text given to setStatusText. It is saved and restored across recreation, and
	 * compared with the no-track string to decide whether stopping should clear it.
	 */
	private String statusText;

	// Playback controls and info
	private AudioService audioService;
	/**
	 * Receivers exist only between onStart and onStop. A null field means "not registered", which
	 * is how onStart avoids registering a receiver twice.
	 */
	private AudioServiceReceiver audioReceiver;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistEventReceiver;
	/**
	 * Cancelled and cleared in onStop so that no reconciliation outlives the visible screen.
	 */
	private CacheSyncTask cacheTask;
	private LocalBroadcastManager localBroadcastManager;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private SeekBar seekBar;

	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog from the trackInfo fields below.
	 * Those fields survive recreation through onSaveInstanceState.
	 */
	private View trackInfoView;	// Owned by dialog
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the info dialog is open; its OK and cancel handlers clear it. onCreate also
	 * checks it to pick a freshness limit of 0 instead of one day for the playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose metadata is being fetched. It is set by the track-info menu action, read by
	 * onPrepareDialog, and cleared by showTrackInfo. It is saved as a Parcelable so a fetch
	 * interrupted by recreation can be started again.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task. Cancelling the progress dialog cancels it, and so does onDestroy.
	 */
	InfoLoadTask playlistAsyncTask;
	/**
	 * URI of the last live stream whose metadata came back null. shouldFetchInfo refuses that URI,
	 * so the same stream is not fetched again straight away.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It gates
	 * saving in onStop, reloading in onRestart, and whether the refresh action exists.
	 */
	private boolean playlistExpandable;

	/**
	 * The refresh item exists only after the options menu is built. Until then,
	 * startRefreshAnimation just sets progressPending, and onCreateOptionsMenu starts the spinner
	 * once the item is found.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable.
	 */
	private boolean needRefresh;
	/**
	 * Requests playing track 0 once both the playlist and the service are ready. It is set only
	 * for a fresh launch that did not come from the notification.
	 */
	private boolean autoPlayFirst;
	private boolean retainedInstance;

	// List contents
	private Playlist playlist;

	private AudioCacheInterface loadTask;

	// List adapter
	protected RecyclerView recyclerView;
	/**
	 * Used by restoreListPosition to scroll and by saveListPosition to find the first fully
	 * visible row.
	 */
	protected LinearLayoutManager layoutManager;

	// Color info
	int themeColor = -1;

	// Pending permission request; used to deal with the asynchronous nature of permissions requests
	private int pendingPermRequest = -1;
	/**
	 * -1 means nothing is pending. Both values are set together when a sound request starts and
	 * reset together when it ends, whatever the outcome; onActivityResult resumes only when both
	 * are set.
	 */
	private int pendingPermIndex = -1;

	private StreamType playerType = StreamType.STREAM;

	// Various
	private Toast toast = null;

	// Status
	private int themeColor2 = -536870913;
	/**
	 * themeColor2 tints the play, pause and stop icons and the title and time texts. accentColor
	 * is derived from it in applyThemeColor.
	 */
	private int accentColor = -536870913;

	// Audio service status
	private boolean audioBound = false;
	/**
	 * Set as soon as bindService is called, before onServiceConnected sets audioBound. onStart
	 * therefore does not bind twice, and onStop unbinds even if the connection never arrived.
	 */
	private boolean bindRequested = false;

	// Ringtone setting status
	private boolean ringtoneAllowed = false;
	/**
	 * Each flag adds one context-menu entry in onCreateTrackContextMenu and is checked again in
	 * onContextItemSelected before the action runs.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareAllowed = false;

	/**
	 * Decides whether onCreateOptionsMenu keeps the share action as an always-shown icon or
	 * removes it.
	 */
	private boolean shareMenuVisible = false;

	// UI
	private boolean timeVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread. showTrackInfo depends on this.
	 */
	private final Handler handler = new Handler();

	// Screen rotation when the activity was created
	private int initialRotation = -1;

	/**
	 * Index from the launching intent's AutoPlayTrack extra, or -1. It is consumed once by
	 * whichever of onServiceConnected and updateAdapter first sees both a playlist and a bound
	 * service.
	 */
	private int autoPlayTrack = -1;

	// Listeners for service binding
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName arg0, IBinder arg1)
		{
			// The binder carries a reference to the service. The service may already hold a
			// playlist from an earlier session or another screen, which the steps below reconcile.
			audioService = (AudioService) ((ServiceBinder) arg1).serviceRef.get();
			audioBound = true;
			updateProgress();
			if ((audioService != null) && isServiceUsingPlaylist() && (audioService.getState() == AudioService.PlayerState.Paused))
			{
				// Make the time blink, letting user know that it is paused
				if (blinkHandler != null)
				{
					blinkHandler.start();
				}
			}

			// Service may be playing a different list
			if ((playlist != null) && (audioService != null))
			{
				// If the service holds a non-empty playlist from the same source, this screen
				// adopts the service's instance so both share one list and one current index. If
				// the service holds nothing, this screen's playlist is handed over with autoplay
				// off. A different non-empty playlist is left untouched.
				Playlist servicePlaylist = audioService.getPlaylist();
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					boolean sameSource = playlist.isSameAs(servicePlaylist);
					if (sameSource)
					{
						playlist = servicePlaylist;

						// There is already a playlist loaded so let it continue
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Sync in case the service's playlist is different than what the adapter has
						TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Auto-play starts a track only when the service is stopped, or paused on another
				// playlist, so reopening the screen never interrupts this list. Example: the
				// service is paused on this same playlist, so canAutoPlay is false and a pending
				// autoPlayTrack of 2 is simply dropped.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0)
				{
					if (canAutoPlay)
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					if (canAutoPlay)
					{
						playTrack(0);
					}
					autoPlayFirst = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0)
		{
			// Only the bound flag drops. audioService keeps its reference until onDestroy clears
			// it.
			audioBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder arg1)
		{
			// Selects the shared cache file, then merges this screen's own cache file into it, in
			// that order.
			audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.loadAndMergeCache("Shoutcastradio_1589794070_22ddea15ce_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0)
		{
			cacheBound = false;
			// The load task handle is dropped together with the connection.
			loadTask = null;
		}
	};

	private boolean cacheBound;

	// Toggles the current time's visibility, letting user know that playback is paused
	private BlinkController blinkHandler = new BlinkController(new Runnable()
	{
		@Override
		public final void run()
		{
			// Each tick flips the time label between visible and invisible. BlinkController
			// decides when ticks happen and when they start and stop.
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			// Refreshes the seek bar and time once, then reposts itself every 1000 ms while the
			// service is playing, so the loop ends on its own after a pause or stop. A position of
			// -1 means the service has none: the label shows 0:00 and -1 is passed to the seek
			// bar.
			if (audioService != null)
			{
				if (seekBar != null)
				{
					// See how far along the seek bar the service is
					int curPos = audioService.getPosition();
					if (curPos != -1)
					{
						seekBar.setProgress(curPos);
						setCurrentTime(TimeFormatter.format(curPos));
					}
					else
					{
						seekBar.setProgress(curPos);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else
				{
					// Only show the time
					int curPos = audioService.getPosition();
					if (curPos != -1)
					{
						setCurrentTime(TimeFormatter.format(curPos));
					}
					else
					{
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying())
					{
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	// Private methods
	/**
	 * Returns a string that indicates what the user is listening to, based on the track's info.
	 */
	private String getListeningToText(AudioItem item)
	{
		// Builds "title (artist, album, year)" from the parts present, appends the URI for remote
		// items, and wraps the result in the listening_to string. With no title, the URI alone is
		// used.
		String itemDescription = "";
		if (item != null)
		{
			String itemTitle = item.title;
			if ((itemTitle != null) && (itemTitle.length() > 0))
			{
				// Title
				String creditsInfo = item.artist;
				String copyrightInfo = item.album;
				String licenseInfo = item.year;

				boolean hasCredits = (creditsInfo != null) && (creditsInfo.length() > 0);
				boolean hasCopyright = (copyrightInfo != null) && (copyrightInfo.length() > 0);
				boolean hasLicense = (licenseInfo != null) && (licenseInfo.length() > 0);
				// Example: title "Song", artist "A", no album, year "1999". " (" and "A" are
				// appended, then ", 1999", then ")", giving "Song (A, 1999)". With only the album:
				// "Song (B)". With album and year: "Song (B, 1999)".
				if (hasCredits || hasCopyright || hasLicense)
				{
					// Title followed by the extra info in parentheses
					String creditsSeparator = " (";
					if (hasCredits)
					{
						itemTitle += creditsSeparator;
						creditsSeparator = "";
						itemTitle += creditsInfo;
						if (hasCopyright)
						{
							itemTitle += ", ";
							itemTitle += copyrightInfo;
							creditsSeparator = "";
						}

						if (hasLicense)
						{
							itemTitle += creditsSeparator;
							itemTitle += ", ";
							itemTitle += licenseInfo;
						}
					}
					else
					{
						// No credits; either copyright, license, or both
						if (hasCopyright)
						{
							itemTitle += creditsSeparator;
							creditsSeparator = "";
							itemTitle += copyrightInfo;
							if (hasLicense)
							{
								itemTitle += creditsSeparator;
								itemTitle += ", ";
								itemTitle += licenseInfo;
							}
						}
						else if (hasLicense)
						{
							itemTitle += creditsSeparator;
							itemTitle += licenseInfo;
						}
					}
					itemTitle += ")";
				}

				// Append the URL if it should be shared
				if (item.isRemote())
				{
					// A remote item gets a space and then its URI after the title text, so shared
					// text carries the stream address.
					if (itemTitle.length() > 0)
					{
						itemTitle += " ";
					}
					itemTitle += item.uri;
				}

				itemDescription = itemTitle;
			}
			else
			{
				// With no title the uri alone is used. With neither, the empty description is
				// returned as is.
				String itemURL = item.uri;
				// With no title, the URI alone becomes the description. With neither a title nor a
				// URI, the empty description is returned as is.
				if ((itemURL != null) && (itemURL.length() > 0))
				{
					// No title
					itemDescription = item.uri;
				}
			}
		}

		// An empty description yields "" rather than a half-filled listening_to string. The share
		// paths check for this and substitute their own fallback text.
		return itemDescription.length() > 0 ? getString(R.string.listening_to, itemDescription) : "";
	}

	/**
	 * Records the pending request, then checks WRITE_EXTERNAL_STORAGE. If it is granted, the sound
	 * is set at once and the pending pair is cleared. If not, a rationale dialog or a direct
	 * requestPermissions follows, and onRequestPermissionsResult finishes the job from
	 * pendingPermIndex. requestType doubles as the permission request code.
	 */
	private void trySetSound(int requestType, int index)
	{
		pendingPermRequest = requestType;
		pendingPermIndex = index;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// We can't write to external storage yet
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show the user UI explaining why we need the permission
				showPermissionDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									// pendingPermRequest still holds the requestType stored above,
									// so the result arrives under the same code that
									// onRequestPermissionsResult switches on.
									ActivityCompat.requestPermissions(Shoutcastradio_1589794070_22ddea15ce.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermRequest);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
								default:
									// Declining in the rationale dialog abandons the request, so a
									// later grant does not act on an old index.
									pendingPermRequest = -1;
									pendingPermIndex = -1;
									break;
							}
						}
					},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingPermRequest = -1;
						pendingPermIndex = -1;
					}
				});
			}
			else
			{
				// Request the permission directly
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
			}
		}
		else
		{
			// Permission granted already
			switch (requestType)
			{
				// Maps the request code to the matching RingtoneManager type; an unknown code sets
				// nothing but still clears the pending pair below.
				case PERM_REQUEST_RINGTONE:
					// Set the ringtone now
					setSound(index, RingtoneManager.TYPE_RINGTONE);
					break;

				case PERM_REQUEST_NOTIFICATION_SOUND:
					// Set the notification sound now
					setSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case PERM_REQUEST_ALARM_SOUND:
					// Set the alarm sound now
					setSound(index, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}

			pendingPermRequest = -1;
			pendingPermIndex = -1;
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, sending
	 * freshnessDurationMillis as the maximum age. The reply comes back to PlaylistManagerReceiver
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long freshnessDurationMillis)
	{
		// Try to load playlist
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", PLAYLISTMANAGER_PLAYLIST_FILENAME);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", freshnessDurationMillis);
		startService(intent);
	}

	/**
	 * Called from the metadata listeners and the error paths. It clears the task state at once and
	 * defers the dialog work to the UI thread through handler, where the progress dialog is
	 * replaced by the info dialog.
	 */
	private void showTrackInfo(final AudioItem audioItem, final TrackInfo2 info)
	{
		playlistAsyncTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					// Update the dialog by removing the progress spinner
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					String trackShoutcastInfo;
					// With real metadata, the title gets the stream's song title after a blank
					// line. The status block lists online state, current and unique listeners,
					// peak, maximum and bitrate, one per line. Artist, album and year are always
					// emptied, so those sections stay hidden in the dialog.
					if ((info != null) && (info != TrackInfo2.empty()))
					{
						// Show the metadata
						String lineSeparator = System.getProperty("line.separator");
						trackInfoTitle = info.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + info.getSongTitle() : audioItem.title;
						trackShoutcastInfo = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
								getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
								getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
								getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
								getString(R.string.metadata_bitrate, info.bitrate);
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
					}
					else
					{
						trackInfoTitle = audioItem.title;
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
						trackShoutcastInfo = "";
					}
					trackInfoShoutcast = trackShoutcastInfo;
					trackInfoDescription = audioItem.description;
					// The scroll offset is reset so a newly fetched dialog starts at the top. Only
					// a restored one uses a saved offset.
					trackInfoScrollY = 0;

					// There is at least some info available to show
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					shouldFetchInfo(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, which may be a
	 * different list. It then saves the mode's name so getShuffleMode prefers it later, and shows
	 * a toast only when text is given; menu items pass null to stay silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
		}

		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
		}

		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null)
		{
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null)
			{
				preferencesEditor.putString(PREFS_PLAYLIST_MODE, mode.name());
				preferencesEditor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setShuffleMode, except the service is told through its own setRepeatMode and
	 * the name is stored under PREFS_REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}

		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null)
		{
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null)
			{
				preferencesEditor.putString(PREFS_REPEAT_MODE, mode.name());
				preferencesEditor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	/**
	 * Both buttons share one click handler, which tells them apart by its which argument.
	 * Dismissing the dialog with back or an outside tap reaches cancelListener instead.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickHandler, DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, clickHandler)
			.setNegativeButton(android.R.string.cancel, clickHandler)
			.setOnCancelListener(cancelListener)
			.create().show();
	}

	/**
	 * Show play and pause imagebuttons.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause is shown only when playing and the service uses this screen's playlist; otherwise
		// play is shown, so playback of another list looks stopped here. The buttons are looked up
		// lazily because they come from the inflated ViewStub.
		boolean usingPlaylist = isPlaying && isServiceUsingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setVisibility(usingPlaylist ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(usingPlaylist ? View.VISIBLE : View.GONE);
		}
	}

	private boolean shouldFetchInfo(String fromURI)
	{
		// False for a null URI, or for the URI whose last fetch failed. A stream is not fetched
		// again after a failure until lastBadHtml points at another URI.
		return ((fromURI != null) && !fromURI.equals(lastBadHtml));
	}

	private boolean hasCacheFile(String fileName)
	{
		// True only with a bound cache service and a non-empty name whose resolved path exists on
		// disk. It does file I/O and is called from CacheSyncTask's background work.
		return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0) && new File(audioCacheService.getItemPath(fileName)).exists();
	}

	/**
	 * From Android M on, changing system sounds needs a separate grant made on the system settings
	 * screen. This opens that screen for this package with request code 50. onActivityResult then
	 * checks the grant and continues through trySetSound.
	 */
	private void requestWriteSettings(int requestType, int index)
	{
		pendingPermRequest = requestType;
		pendingPermIndex = index;

		// We can't write system settings yet
		showPermissionDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
							startActivityForResult(intent, 50);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermRequest = -1;
							pendingPermIndex = -1;
							break;
					}
				}
			},
		new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingPermRequest = -1;
				pendingPermIndex = -1;
			}
		});
	}

	/**
	 * Applies the playlist to the service, keeping the track the service is on.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Hands newPlaylist to the service while keeping the service on the same track. When the
		// service's list no longer matches this screen's but shares its source, the current index
		// is found in newPlaylist. A playlist from a different source makes the method return
		// without touching the service.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}

					// In case current track has changed while loading, get actual index in current playlist being played
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only while it still points at the
					// service's current item; otherwise the item is searched for, first with
					// indexOf and then by URI. Example: the service is on index 4, but after
					// reordering its item sits at 2 in newPlaylist, so setCurrentIndex(2) runs.
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(item.uri);
							}
						}
						else
						{
							index = -1;
						}
					}

					// An item found in neither way leaves index at -1. In that case newPlaylist
					// keeps whatever current index it already had.
					if (newPlaylist.isValidIndex(index))
					{
						// Index was valid
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Restore player state
				newPlaylist.playerState = audioService.getState();
			}

			// Apply modified playlist to service
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void showToast(String message)
	{
		// One Toast is created lazily and reused, with its text replaced on each call. Null or
		// empty messages show nothing.
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void applyThemeColor(int triadThemeColor)
	{
		// -1 means no swatch was given. The toolbar theme's text color is then used when the theme
		// attribute resolves; otherwise themeColor2 keeps its previous value. accentColor is
		// derived afterwards, and the controls are tinted with themeColor2 in SRC_IN mode.
		int swatchColor = triadThemeColor;
		if (swatchColor == -1)
		{
			// No color given; fall back to the toolbar theme's color
			int toolbarThemeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarThemeAttr != 0)
			{
				swatchColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeAttr));
				themeColor2 = swatchColor;
			}
		}
		else
		{
			// Use the given swatch color
			themeColor2 = swatchColor;
		}

		accentColor = themeColor2;
		int toolbarThemeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarThemeAttr != 0)
		{
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeAttr), themeColor2);
		}

		ImageView image = (ImageView) findViewById(R.id.play);
		if (image != null)
		{
			image.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}

		ImageView image2 = (ImageView) findViewById(R.id.pause);
		if (image2 != null)
		{
			image2.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
		{
			trackTitle.setTextColor(themeColor2);
		}

		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
		{
			timeCurrent.setTextColor(themeColor2);
		}

		ImageView stopImage = (ImageView) findViewById(R.id.stop);
		if (stopImage != null)
		{
			stopImage.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setSound(int trackIndex, int ringtoneType)
	{
		// Checks, in order, that external storage is mounted, that there is a playlist, that the
		// index is valid and that the item is not a live stream, and shows a toast for the first
		// failure. SetRingtoneService does the actual work and reports back through
		// SetRingtoneReceiver.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				// Get the audio track and launch intent service to set it as the sound
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						// Unable to set live stream as the sound
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						boolean data = hasTelephony();
						// Notification and alarm sounds work on any device; only the ringtone type
						// needs a phone radio. hasTelephony also answers true when no
						// TelephonyManager is available.
						if (data || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							// Can't set a ringtone on a device without telephony
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}

					return;
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private void setCurrentTime(String timeCurrentString)
	{
		// The time view is looked up lazily because onStop may have left it unset or the controls
		// may not exist yet.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeCurrentString);
		}
	}

	/**
	 * Play the selected track.
	 */
	private void playTrack(int position)
	{
		// Sets the index on this screen's playlist, hands the playlist to the service with
		// autoplay off, and sends the service's play action with the track index. The adapter
		// lookup only confirms that the position holds an item. Nothing happens while audioService
		// is null.
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		// Launch the intent to start the audio service
		TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(position) : null;
		if ((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next updateProgress fill the status line
			// from the service's now-playing text.
			trackTitleView = null;
			// If the connection is down, the service is bound again with the same play intent;
			// otherwise the UI is refreshed at once.
			if (!audioBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				// Update UI
				updateProgress();
			}
		}
	}

	private void setStatusText(String title)
	{
		// The text is stored even when no title view exists yet, so it can be saved and restored.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	private String getSoundTypeName(int ringtoneType)
	{
		String soundTypeString;
		// Returns the localized name of the sound type for the error toasts. Any type other than
		// ringtone, notification or alarm throws IllegalArgumentException.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				soundTypeString = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeString = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				soundTypeString = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return soundTypeString;
	}

	private static String getAnalyticsEventName()
	{
		// Lower-cases the category and appends "_event", giving "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Start expanding the current playlist.
	 */
	private void expandPlaylist()
	{
		// Start playlist expanding service on background thread to update arrays
		Intent listIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.class);

		// Create playlist containing the tracks to expand
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The expander's settings are built and stored as the manager's current playlist before
		// the service starts. The service then fills that playlist from the four resource arrays.
		// Repeat is set to OFF here, and the receiver resets it to OFF again when
		// PLAYLIST_EXPANDED arrives.
		expander.path = "Shoutcastradio_1589794070_22ddea15ce/radio_playlist_30";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;  // Gets replaced when the expanded playlist arrives
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.setCurrentPlaylist(expander.build());

		listIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589794070_22ddea15ce_track_files);
		listIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589794070_22ddea15ce_track_titles);
		listIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589794070_22ddea15ce_track_descriptions);
		listIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589794070_22ddea15ce_track_types);
		listIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", PLAYLISTMANAGER_PLAYLIST_FILENAME);
		// The manager saves after expanding, which is why the PLAYLIST_EXPANDED branch of the
		// receiver does not call savePlaylist itself.
		listIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(listIntent);

		// Animate the reindexing icon
		startRefreshAnimation();
	}

	/**
	 * Sync the tracks we currently have with the ones in the service.
	 */
	private void updateAdapter()
	{
		// Set view adapter
		if (recyclerView == null)
			return;
		// The first call creates the TrackAdapter, with the activity acting as both click and
		// context-menu listener; later calls only swap in the current playlist. Scrolling is then
		// restored, and any pending auto-play runs under the same rule as onServiceConnected.
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1589794070_22ddea15ce));
		}
		else
		{
			TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if ((playlist != null) && (audioService != null))
		{
			// When no service is bound yet, both auto-play flags stay set for onServiceConnected
			// to consume. Once a service is bound, each flag is tried once and then cleared,
			// whether or not playback started.
			if (autoPlayTrack >= 0)
			{
				boolean usePlaylistFromApp = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !usePlaylistFromApp))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (autoPlayFirst)
			{
				boolean usePlaylistFromApp = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !usePlaylistFromApp))
				{
					playTrack(0);
				}
			}
			else
			{
				// No auto-play is pending, so autoPlayFirst is already false and nothing more is
				// needed.
				return;
			}
			autoPlayFirst = false;
		}
	}

	/**
	 * Get the preference object for any saved values.
	 */
	private SharedPreferences getAudioPreferences()
	{
		// A named private preferences file, separate from the per-activity getPreferences file
		// that stores the list position.
		return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Priority order: the saved preference, then this playlist's mode, then the service's mode,
	 * then SEQUENTIAL. A saved name that matches no constant makes valueOf throw.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		// No mode yet
		Playlist.ShuffleMode fallbackShuffleMode = null;
		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null)
		{
			String savedMode = preferences.getString(PREFS_PLAYLIST_MODE, null);
			if (savedMode != null)
			{
				fallbackShuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
			}
		}
		if (fallbackShuffleMode == null)
		{
			// Otherwise use the shuffle mode currently specified by this playlist (or by the audio service)
			if (playlist != null)
			{
				fallbackShuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				fallbackShuffleMode = audioService.getShuffleMode();
			}
			else
			{
				fallbackShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return fallbackShuffleMode;
	}

	/**
	 * Scroll to previous top track.
	 */
	private void restoreListPosition()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			// Defaults to row 0, the top of the list, when no position was saved.
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				// Scroll to index
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Save scroll position for any views and current track info.
	 */
	private void saveListPosition()
	{
		// Stores the first fully visible row, or 0 when none is fully visible, plus the playlist's
		// player state name and current index. It runs on pause and before a refresh, so the list
		// returns to the same row after the playlist is rebuilt.
		final LinearLayoutManager linearLayout = layoutManager;

		// Save scroll position for the top of the list
		if (linearLayout != null)
		{
			int firstVisiblePos = linearLayout.findFirstCompletelyVisibleItemPosition();
			if (firstVisiblePos == RecyclerView.NO_POSITION)
			{
				firstVisiblePos = 0;
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisiblePos);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Returns true if the service is using this activity's playlist.
	 */
	private boolean isServiceUsingPlaylist()
	{
		// False whenever the service is unbound or no playlist exists. Most UI updates from
		// broadcasts and controls depend on this check.
		boolean usingPlaylist = ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
		return usingPlaylist;
	}

	/**
	 * Returns true if the app already has permission to modify Settings.
	 */
	private boolean canWriteSettings()
	{
		// Below Android M the settings-write permission is granted at install, so true is returned
		// without asking.
		boolean allowed = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			allowed = Settings.System.canWrite(this);
		}

		return allowed;
	}

	/**
	 * Returns true if the device has a phone radio (or its type can't be determined).
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
		// answers false.
		return (telMgr == null) || (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private static boolean isExternalStorageMounted()
	{
		// Check if external storage is available
		String state = Environment.getExternalStorageState();
		// Only the fully mounted, writable state counts; read-only media is reported as
		// unavailable.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private void startRefreshAnimation()
	{
		// Without a menu item, the request is remembered in progressPending and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	private void stopRefreshAnimation()
	{
		// Clears progressPending as well, so a menu built later does not start a spinner for work
		// that has already ended.
		if (refreshMenuItem != null)
		{
			MenuItemCompat.setActionView(refreshMenuItem, (View) null);
		}

		progressPending = false;
	}

	/**
	 * Update seek position and timers.
	 */
	private void updateProgress()
	{
		// Does nothing unless the service plays this playlist. The status line is refreshed only
		// when trackTitleView is uncached, and the once-per-second progressRunnable is started
		// only while playing. The buttons always follow the service's playing flag.
		if ((audioService != null) && isServiceUsingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// Get the title of the currently playing track
				if (trackTitleView == null)
				{
					String currentTrackTitle = audioService.getNowPlayingText();
					setStatusText(currentTrackTitle);
				}

				int pos = audioService.getPosition();
				setCurrentTime((pos != -1) ? TimeFormatter.format(pos) : "0:00");

				// Start updating the seek position and timers
				if (audioService.isPlaying() && (currentTimeView != null))
				{
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			}
			else
			{
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Saves the current playlist.
	 */
	private void savePlaylist()
	{
		// Publishes this screen's playlist as the manager's current one before asking the manager
		// service to write it to the fixed file. Completion arrives as PLAYLIST_SAVED.
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", PLAYLISTMANAGER_PLAYLIST_FILENAME);
		Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Public methods
	@Override
	public final void onTrackClick(int index)
	{
		// Validate the index
		if (index < 0)
		{
			// Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
			return;
		}

		playTrack(index);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794070_22ddea15ce");
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		// Each menu item carries the track index as its item id and the action as its group id: 6
		// for info, 1 for ringtone, 2 for notification, 3 for alarm and 4 for share.
		// onContextItemSelected switches on the group and uses the id as the index.
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, matching the check setSound makes
			// later.
			if (ringtoneAllowed && hasTelephony())
			{
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1589794070_22ddea15ce_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared helper with a fixed key.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Code 50 is the result of requestWriteSettings. If the user granted the permission,
			// the stored request resumes through trySetSound, which may still ask for storage
			// permission; otherwise the pending request is dropped.
			case 50:
				// Result of the request to change system settings
				boolean canWrite = canWriteSettings();
				if (canWrite)
				{
					// We can set the ringtone, notification, etc. now
					if ((pendingPermRequest != -1) && (pendingPermIndex != -1))
					{
						trySetSound(pendingPermRequest, pendingPermIndex);
					}
				}
				else
				{
					pendingPermRequest = -1;
					pendingPermIndex = -1;
				}

				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int resourceID = view.getId();

			// Buttons for controlling playback
			if (resourceID == R.id.play)
			{
				// Hands this playlist to the service and plays its current index, or 0 when there
				// is no playlist, tagging the intent with the same player type used at bind time.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
					startService(intent);

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794070_22ddea15ce");
				}
			}
			else if (resourceID == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (resourceID == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (resourceID == R.id.prev)
			{
				// Use the service to scan through the playing files
				if (isServiceUsingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();

						// Update the UI
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (resourceID == R.id.next)
			{
				// Use the service to scan through the playing files
				if (isServiceUsingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(Playlist.AdvanceReason.MANUAL);

						// Update the UI
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Other status
			else if (resourceID == R.id.indicator_shuffle)
			{
				// The current mode comes from getShuffleMode, so the saved preference takes
				// precedence over the playlist's own field when toggling.
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (resourceID == R.id.indicator_repeat)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. The current mode is
				// read from this playlist, then from the service's playlist, else OFF.
				Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
				switch (mode)
				{
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemID = item.getItemId();
		// Items without an id are passed to the base class untouched.
		if (itemID == -1)
		{
			return super.onContextItemSelected(item);
		}

		Intent intent = null;
		boolean logPlay = false;
		int groupID = item.getGroupId();
		switch (groupID)
		{
			// Ringtone settings
			case 1:
			{
				if (ringtoneAllowed)
				{
					// The settings-write grant is checked first, then the storage permission
					// inside trySetSound; either step may defer to a callback that resumes from
					// pendingPermRequest and pendingPermIndex.
					if (canWriteSettings())
					{
						trySetSound(PERM_REQUEST_RINGTONE, itemID);
					}
					else
					{
						requestWriteSettings(PERM_REQUEST_RINGTONE, itemID);
					}
				}

				break;
			}

			// Notification sound settings
			case 2:
			{
				if (notificationEnabled)
				{
					if (canWriteSettings())
					{
						trySetSound(PERM_REQUEST_NOTIFICATION_SOUND, itemID);
					}
					else
					{
						requestWriteSettings(PERM_REQUEST_NOTIFICATION_SOUND, itemID);
					}
				}

				break;
			}

			// Alarm sound settings
			case 3:
			{
				if (alarmEnabled)
				{
					if (canWriteSettings())
					{
						trySetSound(PERM_REQUEST_ALARM_SOUND, itemID);
					}
					else
					{
						requestWriteSettings(PERM_REQUEST_ALARM_SOUND, itemID);
					}
				}

				break;
			}

			// Share the selected item
			case 4:
			{
				if (shareAllowed)
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(itemID);
						if (item2 != null)
						{
							// When the item yields no description, the text falls back to
							// listening_to filled with ColorUtils.getDisplayName for themeColor.
							String selectedItemName = getListeningToText(item2);
							if (selectedItemName.length() == 0)
							{
								selectedItemName = getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
							}

							// Start the share activity
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, selectedItemName);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
					{
						startActivity(intent);
					}
				}

				break;
			}

			// Track info
			case 6:
			{
				// Stores the item and shows the spinner dialog. onPrepareDialog then starts the
				// fetch for pendingItem.
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(itemID);
					if (item2 != null)
					{
						pendingItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}

			// Download the item and play it once it is cached
			case 11:
			{
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(itemID);
					// Builds a PendingIntent that plays the track through AudioService. It carries
					// the playlist id, the manager's action prefix, the title, and a nested
					// PendingIntent that reloads the saved playlist. This is passed with the
					// download request, directly when the cache service is bound and otherwise by
					// startService. Each PendingIntent gets its own NotificationIds request code
					// so none replaces another.
					if ((item2 != null) && item2.isDownloadable() && !item2.type.isLiveStream())
					{
						int requestCode = NotificationIds.next();
						Playlist currentPlaylist = playlist;
						String title = item2.title;
						Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", itemID);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null)
						{
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.getActionPrefix());
						if ((title != null) && !title.isEmpty())
						{
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.createLoadIntent(this, PLAYLISTMANAGER_PLAYLIST_FILENAME);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.downloadItem(item2.uri, false, true, playPendingIntent);
							}
							else
							{
								Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item2.uri);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(downloadIntent);
							}
							logPlay = true;
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}

			// Download the item
			case 12:
			{
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(itemID);
					if ((item2 != null) && item2.isDownloadable() && !item2.type.isLiveStream())
					{
						// Without a bound cache service, the download goes through an intent with
						// autoplay off; otherwise it is requested directly.
						if (audioCacheService == null)
						{
							Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item2.uri);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						else
						{
							audioCacheService.downloadItem(item2.uri);
						}
					}
				}
				break;
			}

			case 13:
			{
				// Cancelling needs the bound cache service; without it nothing happens.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem item2 = playlist.getItem(itemID);
					if (item2 != null)
					{
						audioCacheService.cancelDownload(item2.uri);
					}
				}
				break;
			}

			// Play the item
			case 14:
			case 15:
			{
				playTrack(itemID);
				logPlay = true;
				break;
			}

			// Pause the item, if it is the current one
			case 16:
			{
				// Pausing acts only when the selected row is the current item of the playlist the
				// service is playing.
				if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			}

			// Stop the item, if it is the current one
			case 17:
			{
				if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}

			case 18:
			{
				if ((audioService != null) && (playlist != null))
				{
					// If the row is the one playing here, playback stops and its cached size is
					// zeroed when the cache service is bound; other rows only get the size reset.
					// The list is redrawn only when something changed.
					boolean changed = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null)
						{
							audioCacheService.setItemSize(playlist.getItemUri(itemID), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setItemSize(playlist.getItemUri(itemID), 0);
						changed = true;
					}

					if (changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			// Delete the cached item
			case 19:
			{
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(itemID);
					if (item2 != null)
					{
						// Like downloads, deletion goes through an intent when the cache service
						// is not bound.
						if (audioCacheService == null)
						{
							Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item2.uri);
							startService(deleteIntent);
						}
						else
						{
							audioCacheService.deleteItem(item2.uri);
						}
					}
				}
				break;
			}

			default:
				return super.onContextItemSelected(item);
		}

		if (logPlay)
		{
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794070_22ddea15ce");
		}

		// Every recognized group reports the event as handled, including ones whose enabling flag
		// was off and which therefore did nothing.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Needed before onStart registers the local receivers.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		this.setToolbarTitle(R.string.Shoutcastradio_1589794070_22ddea15ce_activity_title);

		// Inflate the music controls
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls live in a ViewStub that is swapped for radio_controls. setInflatedId(NO_ID)
		// keeps the inflated layout's own root id, and the stub is hidden if inflation returns
		// nothing.
		if (musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicCtrlView = musicControlsStub.inflate();
			if (musicCtrlView == null)
			{
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		// Wire up listeners
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Initialize playlist
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Row changes never resize the RecyclerView itself, which lets it skip relayout when the
		// adapter changes.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeColor == -1)
		{
			themeColor = ColorUtils.getThemeColor(this);
		}

		boolean showingTrackInfo2 = false;
		// The keys read here match those written in onSaveInstanceState, including "LastBad7Html".
		// A restored pendingItem means a fetch was in progress, and showingTrackInfo2 records
		// that.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			showingTrackInfo2 = (pendingItem != null);

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setStatusText(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction", false);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
		}

		// Get auto-play track number
		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			// Check to see if it is coming from the notification; if so, don't automatically start playing
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Only a fresh launch that did not come from the notification auto-plays the first track.
		// An AutoPlayTrack index, when given, still takes precedence over this in updateAdapter
		// and onServiceConnected.
		autoPlayFirst = (savedInstanceState == null) && !fromNotification;

		// Initialize or load rest of activity data, including the playlist
		if (!Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Set the flag telling us if this playlist can be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589794070_22ddea15ce_track_types, R.array.Shoutcastradio_1589794070_22ddea15ce_track_files);

			// Try to load playlist file before creating it
			if (playlistExpandable)
			{
				// Expandable playlists are loaded from the saved file first, and the reply decides
				// whether expansion is needed. A maximum age of one day is used unless a
				// track-info dialog was open or being fetched, in which case 0 is passed.
				needRefresh = true;

				long freshnessDurationMillis = 0L;

				if (!showingTrackInfo && !showingTrackInfo2)
				{
					freshnessDurationMillis = Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.ONE_DAY;
				}

				loadPlaylist(freshnessDurationMillis);
			}
			else
			{
				// Creates a playlist from default track list
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// Non-expandable playlists are built synchronously from the resource arrays, so
				// the list appears without waiting for the manager.
				expander.path = "Shoutcastradio_1589794070_22ddea15ce/radio_playlist_30";
				expander = expander.fromResources(this, R.array.Shoutcastradio_1589794070_22ddea15ce_track_files, R.array.Shoutcastradio_1589794070_22ddea15ce_track_titles, R.array.Shoutcastradio_1589794070_22ddea15ce_track_descriptions, R.array.Shoutcastradio_1589794070_22ddea15ce_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();

				// Sync recycler view
				updateAdapter();
			}
		}
		else
		{
			// Set flag telling us if this playlist can be expanded
			if (savedInstanceState == null)
			{
				// A load or expansion is already running, and its result will reach the receiver
				// that onStart registers. Here only the flags are set (for a fresh launch), plus
				// the spinner while expanding.
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589794070_22ddea15ce_track_types, R.array.Shoutcastradio_1589794070_22ddea15ce_track_files);
				needRefresh = playlistExpandable;
			}

			if (Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load ad after the content
		AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// The rotation the screen was created in is recorded here.
			initialRotation = display.getRotation();
		}

		// Handle activity theming
		applyThemeColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			// Both the OK button and cancelling clear showingTrackInfo, so a recreated activity
			// does not reopen the dialog.
			case DIALOG_TRACK_INFO:
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public final void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					})
					.create();
			}

			break;

			case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the spinner cancels the running fetch and drops pendingItem.
				// removeDialog discards the dialog so the next showDialog builds a fresh one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						if (playlistAsyncTask != null)
						{
							playlistAsyncTask.cancel(true);
							playlistAsyncTask = null;
							pendingItem = null;

							// Update the dialog by removing the progress spinner
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
			}

			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is forced to show as an always-visible icon when enabled, and removed
		// from the menu otherwise.
		if (shareMenuVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Save view for updating later
		if (needRefresh)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Load ad after the content
		AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		// Cancels any metadata fetch and clears the service reference, so work that finishes later
		// finds no pending item or service.
		if (playlistAsyncTask != null)
		{
			playlistAsyncTask.cancel(true);
			playlistAsyncTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			// Always shows the no-current-track message.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.refresh:
				// The list position is saved before expanding so updateAdapter can restore it when
				// the rebuilt playlist arrives.
				saveListPosition(); // Save position information
				expandPlaylist();  // Starts reindexing and subsequently reload the playlist
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589794070_22ddea15ce");
				handled = true;
				break;

			// The repeat menu items act, and count as handled, only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			// handled stays false for the shuffle items, so they are also passed to
			// super.onOptionsItemSelected.
			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
			}

			break;

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
			}

			break;

			case R.id.share:
			{
				String playlistName = "";

				// The share text prefers the service's now-playing text, ignoring the no-track
				// message, plus the URI of a remote current item. Without a current track in the
				// service it uses this playlist's current item, and as a last resort the display
				// name of themeColor.
				if ((audioService != null) && audioService.hasCurrentTrack())
				{
					// Get currently playing track name
					String trackName = audioService.getNowPlayingText();
					if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track)))
					{
						playlistName = getString(R.string.listening_to, trackName);
					}

					// Add the URL if it should be shared
					AudioItem currentItem = audioService.getCurrentItem();
					if ((currentItem != null) && currentItem.isRemote())
					{
						if (playlistName.length() > 0)
						{
							playlistName += " ";
						}
						playlistName += currentItem.uri;
					}
				}
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					// Sharing without streaming service
					playlistName = getListeningToText(playlist.getCurrentItem());
				}
				if (playlistName.length() == 0)
				{
					playlistName = getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
				}

				// Show the share dialog
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, playlistName);
				startActivity(intent);

				handled = true;
				break;
			}

			// Stop counts as handled even when no service is bound and nothing is sent.
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Save previous position information
		saveListPosition();
		retainedInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case DIALOG_TRACK_INFO:
			{
				// Update the track info
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null)
					{
						title.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View artistView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistView != null)
						{
							artistView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artist != null)
						{
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistView != null)
						{
							artistView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (artist != null)
						{
							artist.setVisibility(View.GONE);
						}
					}

					View albumView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumView != null)
						{
							albumView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (album != null)
						{
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumView != null)
						{
							albumView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (album != null)
						{
							album.setVisibility(View.GONE);
						}
					}

					View yearView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearView != null)
						{
							yearView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (year != null)
						{
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearView != null)
						{
							yearView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (year != null)
						{
							year.setVisibility(View.GONE);
						}
					}

					// This block shows the multi-line stream status that showTrackInfo builds from
					// metadata; it stays hidden for items without one.
					View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastInfoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (shoutcastView != null)
						{
							shoutcastView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastInfoView != null)
						{
							shoutcastInfoView.setText(trackInfoShoutcast);
							shoutcastInfoView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastView != null)
						{
							shoutcastView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastInfoView != null)
						{
							shoutcastInfoView.setVisibility(View.GONE);
						}
					}

					View descriptionView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (description != null)
						{
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);

							// Scroll to the saved scroll position
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted so the scroll happens once the view is laid out
								scrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (description != null)
						{
							description.setVisibility(View.GONE);
						}
					}
				}
			}
			break;

			case DIALOG_GETTING_TRACK_INFO:
			{
				// Get the item from the menu selection
				final AudioItem item = pendingItem;
				// Chooses the fetch by item kind. Live streams go to CacheStatusTask unless their
				// URI already failed, assets are read through an AssetFileDescriptor under the
				// playlist folder, and everything else goes to HtmlFetchTask. Every path ends in
				// showTrackInfo, which swaps the spinner for the info dialog.
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						String streamURI = item.uri;
						if (shouldFetchInfo(streamURI))
						{
							// Fetch the stream's metadata
							pendingItem = item;
							InfoLoadTask.Listener listener = new InfoLoadTask.Listener()
							{
								@Override
								public void onInfoLoaded(TrackInfo2 info)
								{
									// A null result marks the stream URI as bad, so the next
									// request skips fetching and shows the dialog without
									// metadata.
									if (info != null)
									{
										showTrackInfo(item, info);
										return;
									}
									lastBadHtml = streamURI;
									showTrackInfo(item, TrackInfo2.empty());
								}
							};
							CacheStatusTask task = new CacheStatusTask(listener);
							playlistAsyncTask = task;
							task.execute(new String[] {streamURI});
						}
						else
						{
							// Fetching the metadata already failed for this stream
							showTrackInfo(item, TrackInfo2.empty());
						}
					}
					else
					{
						pendingItem = item;
						InfoLoadTask.Listener listener = new InfoLoadTask.Listener()
						{
							@Override
							public void onInfoLoaded(TrackInfo2 info)
							{
								showTrackInfo(item, (info != null) ? info : TrackInfo2.empty());
							}
						};

						if (item.isAsset())
						{
							// Embedded asset
							AssetInfoTask task = new AssetInfoTask(listener);
							playlistAsyncTask = task;
							try
							{
								String fromURI = item.uri;
								String folderPath = (playlist != null) ? playlist.folder : null;
								String assetPath;
								// Example: folder "radio" and URI "a.mp3" give "radio/a.mp3". A
								// null or empty folder uses the URI alone.
								if ((folderPath == null) || "".equals(folderPath))
								{
									assetPath = fromURI;
								}
								else
								{
									assetPath = folderPath + "/" + fromURI;
								}

								task.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
							}
							catch (IOException e)
							{
								// When the asset cannot be opened, the task is abandoned and the
								// dialog shows only the playlist's own fields, posted like the
								// normal path.
								e.printStackTrace();
								playlistAsyncTask = null;
								pendingItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public final void run()
										{
											// No track info for this track
											showTrackInfo(item, TrackInfo2.empty());
										}
									});
								}
							}
						}
						else
						{
							// Remote file
							HtmlFetchTask task = new HtmlFetchTask(listener);
							playlistAsyncTask = task;
							task.execute(new String[] {item.uri});
						}
					}
				}
				else
				{
					// With no pending item, there is nothing to fetch, and only the spinner is
					// removed on the next pass of the UI loop.
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public final void run()
							{
								// Update the dialog by removing the progress spinner
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						});
					}
				}
			}

			break;

			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty grantResults, as from an interrupted request, counts as denied. Whatever the
		// outcome, the pending pair is reset at the end, including for codes handled by the base
		// class.
		switch (requestCode)
		{
			case PERM_REQUEST_RINGTONE:
			{
				// Check to see if the permissions were granted
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					// Permission was just granted; use pending ringtone
					setSound(pendingPermIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}

			break;

			case PERM_REQUEST_NOTIFICATION_SOUND:
			{
				// Check to see if the permissions were granted
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					// Permission was just granted; use pending notification sound
					setSound(pendingPermIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}

			break;

			case PERM_REQUEST_ALARM_SOUND:
			{
				// Check to see if the permissions were granted
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					// Permission was just granted; use pending alarm sound
					setSound(pendingPermIndex, RingtoneManager.TYPE_ALARM);
				}
			}

			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingPermRequest = -1;
		pendingPermIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Activity left and came back - refresh the playlist in case it was updated
		if (playlistExpandable)
		{
			AdHelper.resume();

			PlaylistStatus status = Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the instance is being retained across a configuration change; onPause sets
		// the flag back to false.
		retainedInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save any info dialog box info
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		// Save any track info dialog data
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing; otherwise no
		// offset is written and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Bind to the music service
		playerType = PodcastPreferences.getStreamType(this);
		if (!audioBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for audio service events
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		// Listen for ringtone setting result
		if (ringtoneReceiver == null)
		{
			IntentFilter readFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
			readFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
			readFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(ringtoneReceiver, readFilter);
			}
		}

		// Listen for playlist load/changes sent from the PlaylistManager
		if (playlistEventReceiver == null)
		{
			IntentFilter eventFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_LOADED");
			eventFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			eventFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_SAVED");
			eventFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			eventFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794070_22ddea15ce.PlaylistManager.broadcast.ERROR");
			eventFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistEventReceiver = new PlaylistManagerReceiver();
			if (playlistEventReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistEventReceiver, eventFilter);
			}
		}

		// Update the playback time in case it's stuck due to activity being stopped
		updateProgress();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Save the playlist data in case it has changed
		if (playlistExpandable && !Shoutcastradio_1589794070_22ddea15ce_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		// Stop synchronizing with cache service
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbind audio service
		if (audioBound || bindRequested)
		{
			unbindService(audioConnection);
			unbindService(cacheConnection);
			audioBound = false;
			bindRequested = false;
		}

		// Stop listening for audio service events
		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Stop listening for ringtone setting result
		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Stop listening for playlist events from the PlaylistManager
		if (playlistEventReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistEventReceiver);
			playlistEventReceiver = null;
		}

		// Cached views are dropped so they are looked up again after a restart. A null
		// trackTitleView also lets updateProgress refresh the status line.
		trackTitleView = null;
		seekBar = null;

		// Update the reindexing icon in case we left the app before reindexing finished
		stopRefreshAnimation();
	}

	@Override
	protected void onToolbarSwatchReady(int groupColor, int swatchColor)
	{
		// Color the music controls
		if (groupColor != -1)
		{
			// A group color of -1 leaves the controls' background unchanged, but the icons and
			// texts are always re-tinted from the swatch.
			toolbarColor = groupColor;

			LinearLayout llm = (LinearLayout) findViewById(R.id.music_controls);
			if (llm != null)
			{
				llm.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColor(swatchColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		// Supplies this screen's layout. onCreate calls findViewById straight after
		// super.onCreate, so the base class must have set this layout by then.
		setContentView(R.layout.audio_main);
	}
}
