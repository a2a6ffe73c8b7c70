/*
 * Drives a radio screen that lists stations from a playlist in a RecyclerView and controls
 * playback through a bound AudioService, with an AudioCacheService bound beside it for download
 * and cache state. The playlist is either built at once from resource arrays or, when it is
 * expandable, loaded or expanded by the playlist manager service, whose results arrive as local
 * broadcasts handled by PlaylistManagerReceiver. Playback commands go to the player as
 * startService intents. AudioServiceReceiver turns the service's state, position and text
 * broadcasts into button, title and time updates, but only while the service is playing this
 * screen's playlist. Services are bound and receivers registered in onStart and released in
 * onStop. Track-info, permission and write-settings requests keep their pending state in fields
 * and in the saved instance state, so they survive dialogs and recreation.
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
 * The activity is the click listener for the control buttons and also the adapter's row-click and
 * context-menu listener, which is why refreshList passes this three times to the TrackAdapter
 * constructor.
 */
public class Shoutcastradio_1589781299_52a74ac7ba extends AndromoActivity implements View.OnClickListener,
	TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener
{
	/**
	 * These three codes serve two roles: they are the request codes given to
	 * ActivityCompat.requestPermissions, and they are the keys saveAsSound and
	 * onRequestPermissionsResult use to choose a RingtoneManager type.
	 */
	private static final int RINGTONE_REQUEST_CODE = 1;
	private static final int NOTIFICATION_REQUEST_CODE = 2;
	private static final int ALARM_REQUEST_CODE = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to retry the
	 * pending save-as-sound request.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Dialog ids for showDialog and removeDialog. They are a separate id space from the permission
	 * request codes, so sharing the value 2 with NOTIFICATION_REQUEST_CODE does not collide.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS_INFO = 3;

	private static boolean defaultFlag = true;
	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be
	 * reached.
	 */
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

	private int musicBarColor;
	private Toast toast = null;
	/**
	 * Starting value only; applyThemeColor, called at the end of onCreate and again from
	 * onToolbarSwatchReady, overwrites both colors.
	 */
	private int themeColor = -536870913;
	private int themeColorDark = -536870913;
	private AudioService audioService;
	/**
	 * serviceBound turns true once playerConnection connects. bindRequested turns true as soon as
	 * bindService is called, so a second onStart before the connection arrives does not bind
	 * twice. onStop clears both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private AudioServiceReceiver audioReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private TextView titleView;
	private SeekBar seekBar;
	private TextView timeView;
	private String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = false;
	private boolean shareMenuVisible = false;
	private boolean blinkState = false;
	private final Handler handler = new Handler();
	/**
	 * Rotation read from the default display in onCreate; -1 means it has not been read.
	 */
	private int displayRotation = -1;
	/**
	 * Row index taken from the "AutoPlayTrack" intent extra, -1 meaning none. onServiceConnected
	 * and refreshList each consume it once both the playlist and the service exist, then reset it
	 * to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Filled in onCreate from ColorUtils.getThemeColor when still -1, and later passed to
	 * ColorUtils.getDisplayName to build the fallback share text.
	 */
	int stationId = -1;
	/**
	 * Remember which save-as-sound action and which row are waiting on a permission or settings
	 * grant; -1 in either means nothing is pending. Every grant, denial and cancel path resets
	 * both.
	 */
	private int permissionRequestCode = -1;
	private int permissionTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType playerMode = StreamType.STREAM;
	private AudioCacheInterface cacheTask;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the resource arrays describe a playlist that the manager service must load or
	 * expand. It decides whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh launch that did not come from a notification, and it means row 0 should
	 * start playing once playlist and service are both ready.
	 */
	private boolean startPlaybackOnLoad;
	private boolean configChanging;
	protected RecyclerView recycler;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * progressPending records that the refresh spinner was asked for before the refresh menu item
	 * existed. needRefresh decides whether that menu item is kept at all. Both survive recreation
	 * through the saved instance state.
	 */
	private boolean progressPending;
	private boolean needRefresh;
	private Playlist playlist;
	private CacheSyncTask syncTask;
	/**
	 * The trackInfo fields hold the content of the track-info dialog separately from the views, so
	 * onPrepareDialog can rebuild it and onSaveInstanceState can store it across rotation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched while the progress dialog is up. It is saved as
	 * "GettingTrackInfo" so the fetch restarts after recreation.
	 */
	AudioItem pendingItem;
	InfoLoadTask infoTask;
	/**
	 * URI of the last live stream whose status lookup came back empty; hasNewHtml uses it to skip
	 * another lookup of the same stream.
	 */
	volatile String lastBadHtml;

	/**
	 * The player service is bound when the activity starts and unbound when it stops.
	 */

	private ServiceConnection playerConnection = new ServiceConnection()
	{
		// Runs once the player service binds. It refreshes the controls, resumes blinking if
		// playback is paused, reconciles this screen's playlist with the service's, and then
		// performs at most one pending auto-play.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder)service;
			// The reference taken from the binder can be null, so the code below checks
			// audioService before each use.
			audioService = (AudioService)binder.serviceRef.get();
			serviceBound = true;

			// Called first so the title, time and buttons match the service before any new
			// playback is started.
			updatePlaybackUi();
			if ((audioService != null) && isPlaylistPlaying())
			{
				if (audioService.getState() == AudioService.PlayerState.Paused)
				{
					if (blinker != null)
					{
						blinker.start();
					}
				}
			}

			// Three cases. If the service already holds an equal non-empty playlist, the service's
			// instance is adopted so both sides share one current index. If the service holds none
			// or an empty one, this screen's playlist is handed over. If it holds a different
			// non-empty playlist, nothing is handed over.
			if ((playlist != null) && (audioService != null))
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					if (playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;

						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						TrackAdapter adapter = (TrackAdapter)recycler.getAdapter();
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

				// Auto-play must not interrupt what the user is already listening to. It is
				// allowed when the service is stopped, or when it is paused on another playlist.
				// For example, a service paused on this same playlist gives false, so the track is
				// not restarted.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// An explicit track from the intent wins over the default of row 0. Both flags are
				// cleared even when playback is not allowed, so the launch request is tried only
				// once.
				if (autoPlayTrack >= 0)
				{
					if (canAutoPlay)
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					startPlaybackOnLoad = false;
				}
				else if (startPlaybackOnLoad)
				{
					if (canAutoPlay)
					{
						playTrack(0);
					}
					startPlaybackOnLoad = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cache service's binder exposes the service the same way the player's does.
			ServiceBinder binder = (ServiceBinder)service;
			cacheService = (AudioCacheService)binder.serviceRef.get();
			cacheBound = true;

			// Select and load an application-specific cache file
			cacheService.selectCache("audio_cache.dat");
			// The cache file named for this screen is merged into the shared selected cache as
			// soon as the connection is made.
			cacheService.loadAndMergeCache("Shoutcastradio_1589781299_52a74ac7ba_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// cacheTask is cleared with the connection because it depends on the bound cache
			// service.
			cacheTask = null;
		}
	};

	// ----------------------------------------------------------
	// An AsyncTask that synchronizes the cache states of the items in the playlist

	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Must be assigned before execute; doInBackground reads the playlist and both services
		 * through it.
		 */
		Shoutcastradio_1589781299_52a74ac7ba activity;

		@Override
		protected final Object doInBackground(Object[] unused)
		{
			// Brings every cached entry of the playlist into line with the files on disk and with
			// the player. It returns true when any entry changed so that onPostExecute redraws the
			// list. Without a cache service nothing is checked and the result is false.
			boolean listChanged = false;

			if ((activity.playlist != null) && (activity.cacheService != null))
			{
				// isCached below is false whenever the first setting is off. In that case every
				// pinned entry is unpinned and every downloaded entry is reset to NONE, even if
				// its file still exists.
				boolean autoDelete = CachePreferences.isCacheEnabled();
				boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

				if (activity.audioService != null)
				{
					// Decided once before the loop; the per-row checks below depend on whether the
					// service is playing this playlist.
					boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another playlist, an empty item is used here, so
					// isSameAs is false for every row.
					AudioItem currentItem = (playlistIsPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty());

					int n = activity.playlist.size();
					// The loop checks isCancelled on each row, so onStop's cancel(true) ends it
					// early.
					for (int i = 0; (i < n) && !isCancelled(); ++i)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String itemKey = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (activity.cacheService.hasItem(itemKey))
							{
								CacheItem cacheItem = activity.cacheService.getItem(itemKey);
								// A pinned entry whose file has gone is unpinned. A downloaded,
								// unpinned entry is pinned when its file exists and otherwise
								// dropped back to NONE. For example, a downloaded row whose file
								// was deleted ends as NONE and is redrawn.
								if (cacheItem.pinned)
								{
									boolean isCached = (autoDelete && activity.isCachedFile(cacheItem.fileName));
									if (!isCached)
									{
										activity.cacheService.setItemPinned(itemKey, false);
										listChanged = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean isCached = (autoDelete && activity.isCachedFile(cacheItem.fileName));
									if (isCached)
									{
										activity.cacheService.setItemPinned(itemKey, true);
									}
									else
									{
										activity.cacheService.setItemStatus(itemKey, CacheItem.CacheState.NONE);
									}
									listChanged = true;
								}

								// The state is read from the CacheItem fetched before the updates
								// above.
								CacheItem.CacheState itemState = cacheItem.state;
								if (autoDownload && (itemState == CacheItem.CacheState.QUEUED))
								{
									// Start downloading the queued item
									if (item.isDownloadable() && !item.type.isLiveStream())
									{
										activity.cacheService.downloadItem(item.uri);
									}
								}
								else if ((itemState == CacheItem.CacheState.PLAYING) || (itemState == CacheItem.CacheState.STREAMING))
								{
									// A row still marked PLAYING or STREAMING after the player
									// moved on, or while it plays another playlist, is downgraded
									// to STOPPED.
									if (!playlistIsPlaying || !isCurrentItem)
									{
										// The item is no longer playing; fix its state
										activity.cacheService.setItemStatus(itemKey, CacheItem.CacheState.STOPPED);
										listChanged = true;
									}
								}
							}
							// Runs for the current row whether or not it has a cache entry, so the
							// playing row always gets a live status. A stopped player leaves the
							// row as it is.
							if (playlistIsPlaying && isCurrentItem)
							{
								if (activity.audioService.isPlaying())
								{
									// It's playing; set its status
									activity.cacheService.setItemStatus(itemKey,
										(activity.audioService.isStreaming()
											? CacheItem.CacheState.STREAMING
											: CacheItem.CacheState.PLAYING));
									listChanged = true;
								}
								else if (activity.audioService.isPaused())
								{
									// It's paused; set its status
									activity.cacheService.setItemStatus(itemKey, CacheItem.CacheState.PAUSED);
									listChanged = true;
								}
							}
						}
					}
				}
				else
				{
					// With no player bound there is no current item, so only the pinned and
					// downloaded reconciliation runs.
					int n = activity.playlist.size();
					for (int i = 0; (i < n) && !isCancelled(); ++i)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String key = item.uri;
							if (activity.cacheService.hasItem(key))
							{
								CacheItem cacheItem = activity.cacheService.getItem(key);
								if (cacheItem.pinned)
								{
									boolean isCached = (autoDelete && activity.isCachedFile(cacheItem.fileName));
									if (!isCached)
									{
										activity.cacheService.setItemPinned(key, false);
										listChanged = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean isCached = (autoDelete && activity.isCachedFile(cacheItem.fileName));
									if (isCached)
									{
										activity.cacheService.setItemPinned(key, true);
									}
									else
									{
										activity.cacheService.setItemStatus(key, CacheItem.CacheState.NONE);
									}
									listChanged = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}

			// Autoboxed to Boolean; onPostExecute unboxes it.
			return listChanged;
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			boolean listChanged = (Boolean)result;

			// A cancelled task leaves the list as it is, and an unchanged list avoids a redraw.
			if (!isCancelled() && listChanged)
			{
				if (activity.recycler != null)
				{
					RecyclerView.Adapter adapter = activity.recycler.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled()
		{
		}
	}

	// ----------------------------------------------------------
	private boolean isCachedFile(String fileName)
	{
		// True only if the cache service is bound, the name is non-empty and a file exists at the
		// path the cache service builds for that name.
		return ((cacheService != null) &&
			(fileName != null) && (fileName.length() > 0) &&
			(new File(cacheService.getItemPath(fileName)).exists()));
	}

	// ----------------------------------------------------------
	private void showTrackInfo(final AudioItem item, final TrackInfo2 info2)
	{
		// Clearing these first marks the fetch as finished, so a later cancel or save does not act
		// on it.
		pendingItem = null;
		infoTask = null;

		if (handler != null)
		{
			// The dialog work is posted to the handler created with the activity, so it runs on
			// the main thread whichever thread delivered the result.
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					// The progress dialog is removed, not just dismissed, so the next request
					// builds a fresh one.
					removeDialog(DIALOG_PROGRESS_INFO);

					String shoutcastInfo = "";
					// TrackInfo2.empty() is compared by reference, so only that shared instance or
					// null counts as "no data".
					if ((info2 != null) && (info2 != TrackInfo2.empty()))
					{
						String lineEnd = System.getProperty("line.separator");
						// When the stream reports a song, it goes under the station name after a
						// blank line. For example, "Radio One" and "Morning Show" become "Radio
						// One", two line breaks, then "Morning Show".
						trackInfoTitle = ((info2.getSongTitle().length() > 0)
							? item.title + lineEnd + lineEnd + info2.getSongTitle()
							: item.title);
						// Builds one line each for online or offline status (any non-zero status
						// counts as online), current and unique listeners, peak listeners, maximum
						// listeners and bitrate, joined with the platform line separator.
						shoutcastInfo = getString(
							(info2.status != 0)
								? R.string.metadata_status_online
								: R.string.metadata_status_offline) + lineEnd +
							getString(R.string.metadata_current_listeners,
								info2.currentListeners, info2.uniqueListeners) + lineEnd +
							getString(R.string.metadata_peak_listeners, info2.peakListeners) + lineEnd +
							getString(R.string.metadata_max_listeners, info2.maxListeners) + lineEnd +
							getString(R.string.metadata_bitrate, info2.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcastInfo;
					// A stream has no artist, album or year, so these are blanked and
					// onPrepareDialog hides their sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					hasNewHtml(item.uri);
				}
			});
		}
	}

	// ----------------------------------------------------------
	private BlinkController blinker = new BlinkController(new Runnable()
	{
		@Override
		public final void run()
		{
			if (timeView != null)
			{
				timeView.setVisibility(blinkState ? View.VISIBLE : View.INVISIBLE);
				blinkState = !blinkState;
			}
		}
	});

	// ----------------------------------------------------------
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int currentPosition = audioService.getPosition();
					// A position of -1 means the service has none, so the text falls back to
					// "0:00".
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setTimeText(TimeFormatter.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(currentPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						// The repost goes through whichever view exists, seekBar or timeView.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1)
					{
						setTimeText(TimeFormatter.format(currentPosition));
					}
					else
					{
						setTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						timeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	// ----------------------------------------------------------
	private void updatePlaybackUi()
	{
		if ((audioService != null) && isPlaylistPlaying())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is written only when titleView is null, which happens after playTrack
				// or onStop clear it. Broadcasts keep it current after that.
				if (titleView == null)
				{
					setTitleText(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();
				setTimeText((pos != -1) ? TimeFormatter.format(pos) : "0:00");

				// Starts the one-second progress loop; later runs keep posting it only while
				// playing.
				if (audioService.isPlaying())
				{
					if (timeView != null)
					{
						timeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}

			boolean isPlaying = audioService.isPlaying();
			updatePlayButtons(isPlaying);
		}
	}

	// ----------------------------------------------------------
	@Override
	public final void onTrackClick(final int position)
	{
		// Negative positions such as RecyclerView.NO_POSITION are ignored.
		if (position >= 0)
		{
			playTrack(position);
			eventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781299_52a74ac7ba");
		}
	}

	// ----------------------------------------------------------
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		// Each menu item's group id selects the action in onContextItemSelected and its item id
		// carries the row position, so one handler serves every row.
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires a device with a phone radio; hasPhoneService treats
			// a missing TelephonyManager as having one.
			if (ringtoneAllowed && hasPhoneService())
			{
				menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed)
			{
				menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed)
			{
				menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed)
			{
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	// ----------------------------------------------------------
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1589781299_52a74ac7ba_activity_title);
	}

	// ----------------------------------------------------------
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	// ----------------------------------------------------------
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return(false);
	}

	// ----------------------------------------------------------
	// Returns the class names of the parents of this activity
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// ----------------------------------------------------------
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	// ----------------------------------------------------------
	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared ParentChecker with the "material" key.
		return activityHelper.isReachable(this, "material");
	}

	// ----------------------------------------------------------
	@Override
	protected boolean isToolbarEnabled()
	{
		return(true);
	}

	// ----------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When the user returns from the write-settings screen, the pending request is retried
		// only if the permission is now granted and both pending values are set. Otherwise they
		// are reset so a stale request cannot run later.
		switch (requestCode)
		{
			case REQUEST_WRITE_SETTINGS:
			{
				if (canWriteSettings())
				{
					if ((permissionRequestCode != -1) && (permissionTrackIndex != -1))
					{
						saveAsSound(permissionRequestCode, permissionTrackIndex);
					}
				}
				else
				{
					permissionRequestCode = -1;
					permissionTrackIndex = -1;
				}
				break;
			}
		}

		// The superclass always sees the result, including request codes this method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ----------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	// ----------------------------------------------------------
	// overrides View.OnClickListener
	@Override
	public void onClick(View view)
	{
		// Play sends the service this playlist and its current index (0 if there is no playlist).
		// Prev and next go to the service only when it is playing this playlist; otherwise they
		// just move the local selection and redraw the rows.
		if (view != null)
		{
			final int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The playlist and player type are set on the bound instance before the play
					// intent is delivered, so the service plays from this screen's list.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;

					Intent notifyIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
					notifyIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
					notifyIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
					startService(notifyIntent);

					eventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781299_52a74ac7ba");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent notifyIntent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
					startService(notifyIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent notifyIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(notifyIntent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlaylistPlaying())
				{
					Intent notifyIntent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
					startService(notifyIntent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = recycler.getAdapter();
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
			else if (id == R.id.next)
			{
				if (isPlaylistPlaying())
				{
					Intent notifyIntent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
					startService(notifyIntent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recycler.getAdapter();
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
			else if (id == R.id.indicator_shuffle)
			{
				// A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// The repeat mode is read from this screen's playlist, then from the service's,
				// then defaults to OFF. Each tap moves it OFF to ONE_TRACK to ALL_TRACKS and back
				// to OFF.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;

				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	// ----------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id holds the row position and the group id picks the action; id -1 and unknown
		// groups go to the superclass. Returning true tells the platform the selection was
		// handled.
		final int position = item.getItemId();
		if (position != -1)
		{
			final int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1: // Ringtone
				{
					if (ringtoneAllowed)
					{
						// Without the system write-settings grant, the request is parked and the
						// user is sent to the settings screen first; onActivityResult resumes it.
						if (canWriteSettings())
						{
							saveAsSound(RINGTONE_REQUEST_CODE, position);
						}
						else
						{
							requestWriteSettings(RINGTONE_REQUEST_CODE, position);
						}
					}
					break;
				}

				case 2: // Notification
				{
					if (notificationAllowed)
					{
						if (canWriteSettings())
						{
							saveAsSound(NOTIFICATION_REQUEST_CODE, position);
						}
						else
						{
							requestWriteSettings(NOTIFICATION_REQUEST_CODE, position);
						}
					}
					break;
				}

				case 3: // Alarm
				{
					if (alarmAllowed)
					{
						if (canWriteSettings())
						{
							saveAsSound(ALARM_REQUEST_CODE, position);
						}
						else
						{
							requestWriteSettings(ALARM_REQUEST_CODE, position);
						}
					}
					break;
				}

				case 4: // Share
				{
					if (shareAllowed)
					{
						Intent intent = null;

						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								// Uses the formatted title, album, artist and link line, falling
								// back to "listening to" plus the display name when the item gives
								// no text.
								String nowPlaying = getNowPlayingLine(audioItem);
								if (nowPlaying.length() == 0)
								{
									nowPlaying = getString(R.string.listening_to, ColorUtils.getDisplayName(this, stationId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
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

				case 6: // Get Info
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// The item is stored before showDialog because onPrepareDialog reads
							// pendingItem to choose and start the loader.
							pendingItem = audioItem;
							showDialog(DIALOG_PROGRESS_INFO);
						}
					}
					break;
				}

				case 11: // Save locally
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						// Only downloadable, non-live items can be saved; other rows do nothing.
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							// A fresh id from NotificationIds.next() is the request code of the
							// play PendingIntent, and a second one is used for the load
							// PendingIntent, so the two are kept apart.
							int id = NotificationIds.next();
							Playlist playlistItf = playlist;

							// This intent starts the AudioService
							Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null,
								this, AudioService.class);
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
							if (playlistItf != null)
							{
								playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", playlistItf.id);
							}

							String className = Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.getActionPrefix();
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", className);

							String title = audioItem.title;
							if (title != null && !title.isEmpty())
								playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);

							// This intent loads the playlist
							Intent loadIntent = Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1589781299_52a74ac7ba_playlist.json");
							PendingIntent loadPendingIntent = PendingIntent.getService(this,
								NotificationIds.next(), loadIntent, 0);
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

							PendingIntent pendingIntent = PendingIntent.getService(this,
								id, playIntent, 0);
							if (pendingIntent != null)
							{
								// The bound cache service is called directly. When it is not
								// bound, the same download with autoplay is requested through an
								// explicit service intent.
								if (cacheService != null)
								{
									cacheService.downloadItem(audioItem.uri, false, true, pendingIntent);
								}
								else
								{
									Intent downloadIntent = new Intent(
										"com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT",
										pendingIntent);
									startService(downloadIntent);
								}
								eventName();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781299_52a74ac7ba");
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}

				// Plain download: no autoplay intent, and live or non-downloadable items are
				// skipped.
				case 12: // Download
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.downloadItem(audioItem.uri);
							}
							else
							{
								Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				}

				case 13: // Cancel download
				{
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				}

				// Both groups start the row, just like tapping it.
				case 14:
				case 15:
				{
					playTrack(position);
					eventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781299_52a74ac7ba");
					break;
				}

				case 16: // Pause
				{
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing; otherwise the player keeps playing.
					boolean isCurrentTrack = ((audioService != null) && (playlist != null) &&
						playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isCurrentTrack)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						Intent notifyIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
						startService(notifyIntent);
					}
					break;
				}

				case 17: // Stop
				{
					boolean isCurrentTrack = ((audioService != null) && (playlist != null) &&
						playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isCurrentTrack)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						Intent notifyIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
						startService(notifyIntent);
					}
					break;
				}

				// Deleting the current track stops playback first. Either way the cached size of
				// that row's URI is set to 0, and the rows are redrawn only if something changed.
				case 18: // Delete
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean changed = false;
						boolean isCurrentTrack = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
						if (isCurrentTrack)
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);

							audioService.stopPlayback();
							if (cacheService != null)
							{
								cacheService.setItemSize(playlist.getItemUri(position), 0);
							}
							changed = true;
						}
						else if (cacheService != null)
						{
							cacheService.setItemSize(playlist.getItemUri(position), 0);
							changed = true;
						}

						if (changed)
						{
							RecyclerView.Adapter adapter = recycler.getAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				// Removes the row's cached copy, through the bound cache service or, when unbound,
				// a DELETE intent to it.
				case 19: // Delete from cache
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteItem(audioItem.uri);
							}
							else
							{
								Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
								startService(deleteIntent);
							}
						}
					}
					break;
				}

				default:
				{
					return(super.onContextItemSelected(item));
				}
			}
		}
		else
		{
			return(super.onContextItemSelected(item));
		}

		return true;
	}

	// ----------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Setup order matters: the controls are inflated and wired, state is restored, then the
		// playlist is built or requested. Theme colors are applied last so the inflated controls
		// exist to be tinted.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1589781299_52a74ac7ba_activity_title);

		// The stub is replaced by the radio controls layout; keeping the inflated id as NO_ID
		// leaves the layout's own view ids in place.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// The list rows keep a fixed size, which lets the RecyclerView skip re-measuring itself
		// when the adapter changes.
		recycler = (RecyclerView)findViewById(R.id.recycler);
		recycler.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);
		if (stationId == -1)
		{
			stationId = ColorUtils.getThemeColor(this);
		}

		boolean fromNotification = false;
		boolean trackInfoPending = false;

		// Keys here match those written in onSaveInstanceState; a missing key gives null, false or
		// 0.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoPending = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// A track-info fetch that was running at rotation is restarted: showDialog, called by
			// the framework for the restored dialog, reaches onPrepareDialog, which reads
			// pendingItem.
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				trackInfoPending = true;
			}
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
				setTitleText(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Auto-start happens only on a fresh launch: not after recreation, and not when the screen
		// was opened from the playback notification.
		startPlaybackOnLoad = (savedInstanceState == null) && !fromNotification;

		// When the manager service is already loading or expanding, its result arrives by
		// broadcast, so nothing new is requested here.
		if (!Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Shoutcastradio_1589781299_52a74ac7ba_track_types,
				R.array.Shoutcastradio_1589781299_52a74ac7ba_track_files);
			if (playlistExpandable)
			{
				long maxAge = 86400000L;	// If saved playlist is less than a day old, use saved playlist

				needRefresh = true;
				// A track-info dialog that is shown or pending passes 0 instead of a one-day age
				// to the load request.
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? maxAge : 0L);
			}
			else
			{
				// A playlist that cannot be expanded is built straight from the four resource
				// arrays and shown at once, with repeat off and the saved or current shuffle mode.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.path = "Shoutcastradio_1589781299_52a74ac7ba/radio_playlist_11";
				Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
					R.array.Shoutcastradio_1589781299_52a74ac7ba_track_files,
					R.array.Shoutcastradio_1589781299_52a74ac7ba_track_titles,
					R.array.Shoutcastradio_1589781299_52a74ac7ba_track_descriptions,
					R.array.Shoutcastradio_1589781299_52a74ac7ba_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshList();
			}
		}
		else
		{
			// After recreation the saved flags are kept. On a fresh start they are recomputed, and
			// the refresh item is needed exactly when the playlist is expandable.
			if (savedInstanceState == null)
			{
				playlistExpandable =
					Playlist.isExpandable(this,
						R.array.Shoutcastradio_1589781299_52a74ac7ba_track_types,
						R.array.Shoutcastradio_1589781299_52a74ac7ba_track_files);
				needRefresh = playlistExpandable;
			}

			if (Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}

		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
			getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}

		// -1 asks applyThemeColor to take the text color from the toolbar theme.
		applyThemeColor(-1);
	}

	// ----------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int dialog)
	{
		// The progress dialog shows while track info loads, and canceling it also cancels the
		// running task. The track-info dialog is built once per id; its text is filled in
		// onPrepareDialog each time it is shown.
		Dialog result;
		switch (dialog)
		{
			case DIALOG_PROGRESS_INFO:
			{
				ProgressDialog progDialog = new ProgressDialog(this);
				progDialog.setMessage(getString(R.string.getting_track_info));
				progDialog.setIndeterminate(true);
				progDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dlg)
					{
						// Cancel does nothing when no task is running.
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_PROGRESS_INFO);
						}
					}
				});
				result = progDialog;
				break;
			}
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface unused1, int unused2)
					{
						// Both OK and cancel clear showingTrackInfo, which stops
						// onSaveInstanceState from restoring the dialog.
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dlg)
					{
						showingTrackInfo = false;
					}
				}).create();
				break;
			}
			default:
			{
				result = super.onCreateDialog(dialog);
			}
		}
		return(result);
	}

	// ----------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share item appears only when shareMenuVisible is set. The refresh item is kept only
		// when the playlist can be refreshed, and a spinner requested before the menu existed
		// starts now.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuVisible)
		{
			MenuItem item = menu.findItem(R.id.share);

			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefresh)
		{
			refreshItem = menu.findItem(R.id.refresh);

			// Picks up a startRefreshAnimation call made while refreshItem was still null.
			if (progressPending)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return(super.onCreateOptionsMenu(inflater, menu, true));
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	// ----------------------------------------------------------
	@Override
	public void onDestroy()
	{
		// Cancels any running info fetch and drops references so nothing is delivered into a
		// destroyed activity.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	// ----------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.share:
			{
				// Share text prefers the service's now-playing title, with the item's URI added
				// for remote items. For example, title "Jazz FM" on a remote item with URI u gives
				// the "listening to" text for "Jazz FM" followed by " u".
				String nowPlaying = "";
				if ((audioService != null) && audioService.hasCurrentTrack())
				{
					String title = audioService.getNowPlayingText();
					// The placeholder "no track" string is not shared as a title.
					if ((title != null) && (title.length() > 0) &&
						!title.equals(getString(R.string.no_track)))
					{
						nowPlaying = getString(R.string.listening_to, title);
					}

					AudioItem audioItem = audioService.getCurrentItem();
					if ((audioItem != null) && audioItem.isRemote())
					{
						if (nowPlaying.length() > 0)
						{
							nowPlaying += " ";
						}
						nowPlaying += audioItem.uri;
					}
				}
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					AudioItem audioItem = playlist.getCurrentItem();
					nowPlaying = getNowPlayingLine(audioItem);
				}

				if (nowPlaying.length() == 0)
				{
					nowPlaying = getString(R.string.listening_to,
						ColorUtils.getDisplayName(this, stationId));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(intent);
				handled = true;
				break;
			}

			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent notifyIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(notifyIntent);
				}
				handled = true;
				break;
			}

			case R.id.refresh:
			{
				// The scroll position is saved before expanding, and restoreListPosition brings it
				// back when the expanded list is shown.
				saveListPosition();

				expandPlaylist();
				eventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781299_52a74ac7ba");
				handled = true;
				break;
			}

			case R.id.shuffle_mode_off:
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}

			case R.id.shuffle_mode_on:
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}

			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;

				break;
			}
		}

		return(handled || super.onOptionsItemSelected(item));
	}

	// ----------------------------------------------------------
	@Override
	public void onPause()
	{
		super.onPause();

		// Saving the list position on every pause lets refreshList restore the scroll after
		// reloads or recreation.
		saveListPosition();
		configChanging = false;
	}

	// ----------------------------------------------------------
	@Override
	protected void onPrepareDialog(int dialog, Dialog dlg)
	{
		// For the track-info dialog, each of the five sections is shown only when its text is
		// non-empty, and its heading, divider and text are all hidden otherwise. For the progress
		// dialog, it picks and starts the loader for pendingItem.
		super.onPrepareDialog(dialog, dlg);
		switch (dialog)
		{
			case DIALOG_TRACK_INFO:
			{
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
					{
						// An empty or missing title falls back to the "no title" string instead of
						// hiding the section.
						textView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
							? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View view = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
								R.id.scrollview);
							if (scrollView != null)
							{
								// The scroll is posted so it runs after layout, when the restored
								// offset can actually be reached.
								scrollView.post(new Runnable()
								{
									@Override
									public final void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case DIALOG_PROGRESS_INFO:
			{
				// Live streams ask for stream status unless the same URI failed last time, in
				// which case an empty info dialog appears at once. Assets are read through a file
				// descriptor, and any other item goes through HtmlFetchTask.
				final AudioItem item = pendingItem;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						if (hasNewHtml(item.uri))
						{
							StreamInfoListener listener = new StreamInfoListener(item);
							CacheStatusTask statusTask = new CacheStatusTask(listener);
							infoTask = statusTask;
							statusTask.execute(new String[] { item.uri });
						}
						else
						{
							showTrackInfo(item, TrackInfo2.empty());
						}
					}
					else
					{
						TagInfoListener listener = new TagInfoListener(item);
						String assetName;
						if (item.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(listener);
							infoTask = assetTask;
							try
							{
								assetName = item.uri;
								String assetFolder = playlist != null ? playlist.folder : null;
								// Assets live under the playlist's folder when it has one. For
								// example, folder "music" and URI "a.mp3" open "music/a.mp3".
								if ((assetFolder != null) && !"".equals(assetFolder))
								{
									assetName = assetFolder + "/" + assetName;
								}
								AssetFileDescriptor assetFd = getAssets().openFd(assetName);
								assetTask.execute(new AssetFileDescriptor[] { assetFd });
							}
							catch (IOException ex)
							{
								ex.printStackTrace();

								infoTask = null;
								pendingItem = null;

								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public final void run()
										{
											removeDialog(DIALOG_PROGRESS_INFO);
										}
									});
								}
							}
						}
						else
						{
							HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
							infoTask = htmlTask;
							htmlTask.execute(new String[] { item.uri });
						}
					}
				}
				else
				{
					// With nothing pending, such as a restored dialog whose item was not saved,
					// the progress dialog is simply removed.
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public final void run()
							{
								removeDialog(DIALOG_PROGRESS_INFO);
							}
						});
					}
				}
				break;
			}
		}
	}

	// ----------------------------------------------------------
	// Receives the status of a live stream
	class StreamInfoListener implements InfoLoadTask.Listener
	{
		AudioItem audioItem;

		// ----------------------------------------------------------
		public StreamInfoListener(AudioItem item)
		{
			audioItem = item;
		}

		// ----------------------------------------------------------
		@Override
		public final void onInfoLoaded(TrackInfo2 info2)
		{
			// An empty result marks this URI so the next request for it skips the lookup; any real
			// result clears the mark.
			if ((info2 == null) || (info2 == TrackInfo2.empty()))
			{
				lastBadHtml = audioItem.uri;
			}
			else
			{
				lastBadHtml = null;
			}

			showTrackInfo(audioItem, info2);
		}
	}

	// ----------------------------------------------------------
	// Receives the tags read from an audio file
	class TagInfoListener implements InfoLoadTask.Listener
	{
		AudioItem audioItem;

		// ----------------------------------------------------------
		public TagInfoListener(AudioItem item)
		{
			audioItem = item;
		}

		// ----------------------------------------------------------
		@Override
		public final void onInfoLoaded(TrackInfo2 info)
		{
			// A null result is treated as empty tags, so the dialog still opens, using the item's
			// own title and description.
			TrackInfo2 tags = (info != null) ? info : TrackInfo2.empty();
			infoTask = null;
			pendingItem = null;
			removeDialog(DIALOG_PROGRESS_INFO);

			// The title from the tags wins over the playlist title when it is non-empty.
			trackInfoTitle = ((tags.getSongTitle().length() > 0) ? tags.getSongTitle() : audioItem.title);
			trackInfoAlbum = tags.album;
			trackInfoArtist = tags.artist;
			trackInfoYear = tags.year;
			trackInfoShoutcast = "";
			trackInfoDescription = audioItem.description;
			trackInfoScrollY = 0;
			showingTrackInfo = true;
			showDialog(DIALOG_TRACK_INFO);
		}
	}

	// ----------------------------------------------------------
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return(super.onPrepareOptionsMenu(menu));
	}

	// ----------------------------------------------------------
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults)
	{
		// A granted storage permission resumes the parked request with the remembered row and the
		// matching RingtoneManager type; a denial does nothing.
		switch (requestCode)
		{
			case RINGTONE_REQUEST_CODE:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case NOTIFICATION_REQUEST_CODE:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case ALARM_REQUEST_CODE:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

		// Reset on every outcome, including unknown request codes, so a pending index cannot leak
		// into a later request.
		permissionRequestCode = -1;
		permissionTrackIndex = -1;
	}

	// ----------------------------------------------------------
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Coming back to a stopped screen refreshes an expandable playlist: it expands again if
		// the manager last expanded it, or reloads the saved file (up to a day old) if it last
		// saved it.
		if (playlistExpandable)
		{
			AdHelper.resume();

			PlaylistStatus status = Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = 86400000L;	// If saved playlist is less than a day old, use saved playlist
				loadPlaylist(maxAge);
			}
		}
	}

	// ----------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	// ----------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
	}

	// ----------------------------------------------------------
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		configChanging = true;
		return(super.onRetainCustomNonConfigurationInstance());
	}

	// ----------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The pending item is written only when a fetch is running, so onCreate can tell whether
		// to restart it.
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view so the restored dialog reopens at
		// the same spot.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View view = (View)trackInfoView.findViewById(R.id.scrollview);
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

	// ----------------------------------------------------------
	@Override
	public void onStart()
	{
		super.onStart();

		// The stream type is re-read on each start to pick up preference changes made elsewhere.
		playerMode = PodcastPreferences.getStreamType(this);

		// Both services are bound together and only once per start; onStop unbinds both.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			// The START action and player type go to AudioService through the bind intent.
			Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered on LocalBroadcastManager only if not already registered, and
		// onStop unregisters and nulls it, so starts and stops stay paired.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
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

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the controls up to date with a service that may already be bound.
		updatePlaybackUi();
	}

	// ----------------------------------------------------------
	@Override
	public void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable)
		{
			if (!Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if (syncTask != null)
		{
			syncTask.cancel(true);
			syncTask = null;
		}

		// bindService registers the connection even before it connects, so it is released here
		// whenever a bind was requested.
		if (serviceBound || bindRequested)
		{
			unbindService(playerConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so they are looked up again after the next start.
		titleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	// ----------------------------------------------------------
	@Override
	protected void onToolbarSwatchReady(int swatchTitleColor, int swatchBodyColor)
	{
		// -1 means the swatch has no title color; the controls bar keeps its background.
		if (swatchTitleColor != -1)
		{
			musicBarColor = swatchTitleColor;
			LinearLayout musicBar = (LinearLayout)findViewById(R.id.music_controls);
			if (musicBar != null)
				musicBar.setBackgroundColor(musicBarColor);
		}
		applyThemeColor(swatchBodyColor);
	}

	// ----------------------------------------------------------
	@Override
	protected void onUserLeaveHint()
	{
		// Do *not* call the superclass implementation!
	}

	// ----------------------------------------------------------
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	// ----------------------------------------------------------
	private static String eventName()
	{
		// Always yields "radio_event".
		return("Radio".toLowerCase() + "_event");
	}

	// ----------------------------------------------------------
	private void expandPlaylist()
	{
		// The template playlist is stored in the manager before the service starts. The intent
		// then carries the four resource array ids, the save file name and a request to save after
		// expanding, and the refresh spinner runs until PLAYLIST_EXPANDED or an expanding error
		// arrives.
		Intent intent = new Intent(
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.EXPAND",
			null, getApplicationContext(),
			Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.path = "Shoutcastradio_1589781299_52a74ac7ba/radio_playlist_11";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.setLoadedPlaylist(builder.build());
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
			R.array.Shoutcastradio_1589781299_52a74ac7ba_track_files);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Shoutcastradio_1589781299_52a74ac7ba_track_titles);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Shoutcastradio_1589781299_52a74ac7ba_track_descriptions);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Shoutcastradio_1589781299_52a74ac7ba_track_types);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
			"Shoutcastradio_1589781299_52a74ac7ba_playlist.json");
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	// ----------------------------------------------------------
	private void refreshList()
	{
		// The adapter is created on the first call and only given the new playlist afterwards. The
		// scroll position is then restored, and any pending auto-play is tried once.
		if (recycler == null)
			return;
		if (recycler.getAdapter() == null)
		{
			recycler.setAdapter(new TrackAdapter(this, this, this, playlist,
				R.layout.audio_list_row_shoutcastradio_1589781299_52a74ac7ba));
		}
		else
		{
			TrackAdapter adapt = (TrackAdapter)recycler.getAdapter();
			if (adapt != null)
			{
				adapt.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if ((playlist != null) && (audioService != null))
		{
			if (autoPlayTrack >= 0)
			{
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Auto-start happens only when the service is stopped, or when it is paused on
				// a different playlist. The flags are cleared either way, so there is only one
				// attempt.
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				startPlaybackOnLoad = false;
			}
			else if (startPlaybackOnLoad)
			{
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
				{
					playTrack(0);
				}
				startPlaybackOnLoad = false;
			}
		}
	}

	// ----------------------------------------------------------
	private static Playlist.RepeatMode getDefaultRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	// ----------------------------------------------------------
	private SharedPreferences appPrefs()
	{
		// Shuffle and repeat modes are stored in this named preferences file rather than in the
		// per-activity preferences used for the list position.
		return(getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", MODE_PRIVATE));
	}

	// ----------------------------------------------------------
	private Playlist.ShuffleMode getShuffleMode()
	{
		// Order: saved preference, then this playlist's mode, then the service's, then SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = null;

		SharedPreferences prefs = appPrefs();
		if (prefs != null)
		{
			String savedMode = prefs.getString("PLAYLIST_MODE", null);
			if (savedMode != null)
			{
				// valueOf turns the stored enum name back into the mode.
				shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
			}
		}

		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return(shuffleMode);
	}

	// ----------------------------------------------------------
	private void restoreListPosition()
	{
		// Uses the per-activity preferences, with row 0 when nothing is saved.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	// ----------------------------------------------------------
	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			// The first fully visible row is stored; NO_POSITION, as on an empty list, is stored
			// as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION)
				index = 0;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", index);
					// The playlist's player state and current index are stored with the scroll
					// position.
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

	// ----------------------------------------------------------
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		// The mode is applied to the service and to this playlist, then persisted; the toast
		// appears only when a message is given.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = appPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	// ----------------------------------------------------------
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		// Both this playlist and the service's playlist get the new mode so it takes effect
		// whichever one is playing.
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
		}

		Playlist svcPlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
		if (svcPlaylist != null)
		{
			svcPlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences prefs = appPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	// ----------------------------------------------------------
	// Hands the loaded playlist to the service, keeping the service's current track and state
	private void replacePlaylist(Playlist newPlaylist)
	{
		// When the service holds a playlist that no longer matches the field playlist but is the
		// same list, the current index is carried over. The service's index is kept if it still
		// points at the playing item; otherwise that item is searched for by identity and then by
		// URI. For example, if the playing item moved from 4 to 2, index 2 is selected. If it is a
		// different list, the method returns without handing anything over.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// prepare is called before the comparisons below.
				Playlist.prepare();
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes on the service's player state so the rows show the right
				// status.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	// ----------------------------------------------------------
	private boolean isPlaylistPlaying()
	{
		// True only when the service is bound and holds a playlist equal to this screen's.
		return((audioService != null) && (playlist != null) &&
			playlist.isSameAs(audioService.getPlaylist()));
	}

	// ----------------------------------------------------------
	private boolean canWriteSettings()
	{
		// On Android 6.0 (API 23) and later, changing system sounds needs the special
		// write-settings grant; older versions always allow it.
		return((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true);
	}

	// ----------------------------------------------------------
	private boolean hasPhoneService()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts
		// as no phone.
		return((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	// ----------------------------------------------------------
	private void requestWriteSettings(int requestCode, int position)
	{
		// The request is parked first; OK opens the system write-settings screen for this package,
		// whose result returns through onActivityResult. Cancel or back clears the parked request.
		permissionRequestCode = requestCode;
		permissionTrackIndex = position;

		showConfirmDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						Intent intent = new Intent(
							android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
					}

					case DialogInterface.BUTTON_NEGATIVE:
					default:
					{
						permissionRequestCode = -1;
						permissionTrackIndex = -1;
						break;
					}
				}
			}
		},
			new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				permissionRequestCode = -1;
				permissionTrackIndex = -1;
			}
		});
	}

	// ----------------------------------------------------------
	private static boolean isStorageMounted()
	{
		// Sounds are set only when external storage reports MEDIA_MOUNTED.
		String sdCardState = Environment.getExternalStorageState();
		return(Environment.MEDIA_MOUNTED.equals(sdCardState));
	}

	// ----------------------------------------------------------
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			// One Toast is reused, so a new message replaces the one on screen instead of queuing
			// behind it.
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

	// ----------------------------------------------------------
	private void startRefreshAnimation()
	{
		// If the menu item does not exist yet, progressPending stays true and onCreateOptionsMenu
		// starts the spinner later.
		progressPending = true;

		if (refreshItem != null)
		{
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
			progressPending = false;
		}
	}

	// ----------------------------------------------------------
	private void stopRefreshAnimation()
	{
		if (refreshItem != null)
		{
			// The flag is cleared even without a menu item so a later menu does not start a stale
			// spinner.
			MenuItemCompat.setActionView(refreshItem, (View) null);
		}
		progressPending = false;
	}

	// ----------------------------------------------------------
	private void loadPlaylist(long maxAge)
	{
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter leads to
		// expandPlaylist.
		Intent intent = new Intent(
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.LOAD",
			null, this,
			Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781299_52a74ac7ba_playlist.json");
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	// ----------------------------------------------------------
	private String getNowPlayingLine(AudioItem audioItem)
	{
		// Returns "" when the item is null or has neither title nor URI; otherwise the text is
		// wrapped in the "listening to" string.
		String nowPlaying = "";
		if (audioItem != null)
		{
			String itemTitle = audioItem.title;
			if ((itemTitle != null) && (itemTitle.length() > 0))
			{
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// Example: title "Song", album "A", no artist, year "1999", URL "u" gives "Song
				// (A, 1999) u". Without a title, only the URL is used. Without either,
				// the result is "".
				if (hasAlbum || hasArtist || hasYear)
				{
					itemTitle += " (";
					if (hasAlbum)
					{
						itemTitle += album;
						if (hasArtist)
						{
							itemTitle += ", " + artist;
						}
						if (hasYear)
						{
							itemTitle += ", " + year;
						}
					}
					else if (hasArtist)
					{
						itemTitle += artist;
						if (hasYear)
						{
							itemTitle += ", " + year;
						}
					}
					else if (hasYear)
					{
						itemTitle += year;
					}
					itemTitle += ")";
				}

				// Remote items add their URI so the shared text includes a link.
				if (audioItem.isRemote())
				{
					if (itemTitle.length() > 0)
					{
						itemTitle += " ";
					}
					itemTitle += audioItem.uri;
				}

				nowPlaying = itemTitle;
			}
			else
			{
				String itemLink = audioItem.uri;

				if ((itemLink != null) && (itemLink.length() > 0))
				{
					nowPlaying = audioItem.uri;
				}
			}
		}

		String result = (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
		return(result);
	}

	// ----------------------------------------------------------
	private void applyThemeColor(int defaultColor)
	{
		// -1 takes the text color from the toolbar theme, keeping the current color when that
		// theme is not set; any other value is used as given. The play, pause and stop icons and
		// the title and time texts are then tinted with it.
		if (defaultColor == -1)
		{
			int styleId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (styleId != 0)
			{
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleId));
			}
		}
		else
		{
			themeColor = defaultColor;
		}

		themeColorDark = themeColor;
		int theme_res = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (theme_res != 0)
		{
			// The dark color starts as the theme color and is replaced by the theme's accent color
			// when the toolbar theme is set.
			themeColorDark = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme_res), themeColor);
		}
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
		{
			titleView.setTextColor(themeColor);
		}

		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null)
		{
			tv.setTextColor(themeColor);
		}

		ImageView stopButton = (ImageView)findViewById(R.id.stop);
		if (stopButton != null)
		{
			stopButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
	}

	// ----------------------------------------------------------
	private void setAsSound(int trackIndex, int type)
	{
		// The checks run in order: storage mounted, playlist present, valid row, item not a live
		// stream, and for ringtones a phone radio. Each failure shows its own toast, and only when
		// all pass does SetRingtoneService receive the item, folder and type.
		if (isStorageMounted())
		{
			AudioItem audioItem = null;

			if (playlist != null)
			{
				if (playlist.isValidIndex(trackIndex))
				{
					audioItem = playlist.getItem(trackIndex);
				}

				if (audioItem != null)
				{
					if (audioItem.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(Shoutcastradio_1589781299_52a74ac7ba.this,
							SetRingtoneService.class);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(Shoutcastradio_1589781299_52a74ac7ba.this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Shoutcastradio_1589781299_52a74ac7ba.this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Shoutcastradio_1589781299_52a74ac7ba.this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	// ----------------------------------------------------------
	private void setTitleText(String title)
	{
		// The text is kept in statusText so it survives recreation and can be compared with the
		// "no track" string.
		statusText = title;

		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}

	// ----------------------------------------------------------
	private void setTimeText(String timeText)
	{
		if (timeView == null)
		{
			timeView = (TextView)findViewById(R.id.time_current);
		}
		if (timeView != null)
		{
			timeView.setText(timeText);
		}
	}

	// ----------------------------------------------------------
	private void playTrack(int position)
	{
		// The row comes from the adapter, so an index outside it starts nothing. The current index
		// is still moved in the playlist.
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		TrackAdapter adapter = (TrackAdapter)recycler.getAdapter();
		AudioItem audioItem = (adapter != null ? (AudioItem)adapter.getItem(position) : null);
		if ((audioItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent notifyIntent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			notifyIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
			startService(notifyIntent);

			// Clearing titleView lets the next updatePlaybackUi write the new title.
			titleView = null;
			// If the service is not bound yet, the play intent itself is used to bind, and
			// onServiceConnected refreshes the controls.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(notifyIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	// ----------------------------------------------------------
	private void savePlaylist()
	{
		// The playlist is stored in the manager before the SAVE intent starts the service.
		Intent intent = new Intent(
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.action.SAVE",
			null, this,
			Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781299_52a74ac7ba_playlist.json");
		Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	// ----------------------------------------------------------
	private boolean hasNewHtml(String url)
	{
		// True for any non-null URL except the last one that failed. For example, after stream s
		// failed, s gives false and any other URL gives true.
		return((url != null) && !url.equals(lastBadHtml));
	}

	// ----------------------------------------------------------
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
		DialogInterface.OnCancelListener cancelListener)
	{
		(new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).
			setOnCancelListener(cancelListener).create().show();
	}

	// ----------------------------------------------------------
	private void updatePlayButtons(boolean playing)
	{
		// Play is shown unless this screen's playlist is playing, and pause is shown exactly in
		// that case.
		boolean isPlaying = (playing && isPlaylistPlaying());

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// ----------------------------------------------------------
	private void saveAsSound(int requestCode, int position)
	{
		// Without storage permission, either a rationale dialog is shown or the permission is
		// requested directly; the request resumes in onRequestPermissionsResult and this method
		// returns. With the permission granted, it runs at once and the parked values are cleared.
		permissionRequestCode = requestCode;
		permissionTrackIndex = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
								{
									// The stored code is used so the grant maps back to the right
									// sound type.
									ActivityCompat.requestPermissions(Shoutcastradio_1589781299_52a74ac7ba.this,
										new String[]
										{
											Manifest.permission.WRITE_EXTERNAL_STORAGE
									},
										permissionRequestCode);
									break;
								}
								case DialogInterface.BUTTON_NEGATIVE:
								default:
								{
									permissionRequestCode = -1;
									permissionTrackIndex = -1;
									break;
								}
							}
						}
					},
					new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						permissionRequestCode = -1;
						permissionTrackIndex = -1;
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(this,
					new String[]
					{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				},
					requestCode);
			}
			return;
		}

		switch (requestCode)
		{
			case RINGTONE_REQUEST_CODE:
			{
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case NOTIFICATION_REQUEST_CODE:
			{
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case ALARM_REQUEST_CODE:
			{
				setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			}
		}

		permissionRequestCode = -1;
		permissionTrackIndex = -1;
	}

	// ----------------------------------------------------------
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		// ----------------------------------------------------------
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	// ----------------------------------------------------------
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		// ----------------------------------------------------------
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	// ----------------------------------------------------------
	private String getSoundTypeName(int ringtoneType)
	{
		// Throws IllegalArgumentException for any type other than alarm, ringtone or notification.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:
			{
				return(getString(R.string.alarm_sound));
			}
			case RingtoneManager.TYPE_RINGTONE:
			{
				return(getString(R.string.ringtone));
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				return(getString(R.string.notification_sound));
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
	}

	// ----------------------------------------------------------
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		// ----------------------------------------------------------
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// LOADED adopts the loaded playlist with default repeat and the current shuffle, hands
			// it to the service, redraws and saves. EXPANDED does the same without saving and
			// stops the spinner. NOT_LOADED falls back to expanding.
			String action = intent.getAction();

			if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the field is replaced, so it compares against the old playlist.
				// It is also true when the service holds no playlist, and then the service is
				// given the new one.
				boolean isSamePlaylist = ((audioService != null) &&
					((audioService.getPlaylist() == null) ||
						audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.getLoadedPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					replacePlaylist(playlist);
					refreshList();
					savePlaylist();

					if (isSamePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updatePlaybackUi();

					// A paused service restarts the blinking time once the list is in place.
					if ((audioService != null) && isPlaylistPlaying())
					{
						if (audioService.getState() == AudioService.PlayerState.Paused)
						{
							if (blinker != null)
							{
								blinker.start();
							}
						}
					}
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// There is no saved playlist; expand one
				expandPlaylist();
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean isSamePlaylist = ((audioService != null) &&
					((audioService.getPlaylist() == null) ||
						audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1589781299_52a74ac7ba_PlaylistManager.getLoadedPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					replacePlaylist(playlist);
					refreshList();

					if (isSamePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// Runs even when no playlist was delivered, so the spinner never stays on.
				stopRefreshAnimation();
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781299_52a74ac7ba.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// valueOf turns the status name from the extra back into a PlaylistStatus;
					// only ERROR_EXPANDING needs handling, to stop the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
						{
							stopRefreshAnimation();
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
	}

	// ----------------------------------------------------------
	/**
	 * This class is a broadcast receiver that receives the various
	 * broadcasts from the audio service and responds accordingly.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		// ----------------------------------------------------------
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts for another playlist are dropped so this screen does not show someone
			// else's playback.
			if (!isPlaylistPlaying())
			{
				return;
			}

			if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action))
			{
				String playerStateStr = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				int playerType = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
				// The state name in the extra is turned back into PlayerState. Preparing and
				// Playing show the pause button and a steady time, Paused shows play and starts
				// the blink, and Stopped resets time and progress and blanks the title.
				switch (AudioService.PlayerState.valueOf(playerStateStr))
				{
					case Preparing:
					{
						if (audioService != null)
						{
							setTitleText(audioService.getNowPlayingText());
						}

						updatePlayButtons(true);
						if ((blinker != null) && (timeView != null))
						{
							blinker.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					}

					case Playing:
					{
						updatePlaybackUi();
						updatePlayButtons(true);
						if ((blinker != null) && (timeView != null))
						{
							blinker.stop();
							timeView.setVisibility(View.VISIBLE);
						}
						break;
					}

					case Paused:
					{
						updatePlayButtons(false);
						if (blinker != null)
						{
							blinker.start();
						}
						break;
					}

					case Stopped:
					{
						if (seekBar == null)
						{
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}

						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}

						setTimeText("0:00");
						updatePlayButtons(false);

						if ((blinker != null) && (timeView != null))
						{
							blinker.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						// The title is blanked unless it already shows the "no track" text.
						if ((statusText != null) &&
							!statusText.equals(getString(R.string.no_track)))
						{
							setTitleText("");
						}
						break;
					}

					default:
					{
						break;
					}
				}

				// The rows are redrawn after every state change so each row's status matches the
				// player.
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// The position extra defaults to 0 and is formatted the same way as the
					// one-second updater.
					int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the "no track" string. While stopped, a title other than that
				// placeholder is blanked. For example, "Song" arriving after a stop is shown as
				// "".
				if ((nowPlaying == null) || (nowPlaying.length() == 0))
				{
					nowPlaying = getString(R.string.no_track);
				}
				else if (audioService != null)
				{
					if ((audioService.getState() == AudioService.PlayerState.Stopped) && (statusText != null) &&
						!statusText.equals(getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
				}
				setTitleText(nowPlaying);
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action))
			{
				// Error text from the service replaces the title; a missing message leaves it
				// unchanged.
				String errorText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (errorText != null)
				{
					setTitleText(errorText);
				}
			}
		}
	}
}
