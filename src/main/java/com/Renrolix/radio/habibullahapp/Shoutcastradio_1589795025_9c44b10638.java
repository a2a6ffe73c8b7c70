/*
 * Drives a radio-station list screen: it builds or loads a playlist of streams, shows it in a
 * RecyclerView through TrackAdapter, and controls playback by binding to AudioService and sending
 * it play, pause, stop, previous and next intents. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers, and onStop undoes all of it, so
 * service updates reach the UI only while the screen is started. Loading and expanding the
 * playlist run in the playlist manager service, whose broadcasts swap the new playlist in, hand it
 * to AudioService and refresh the adapter. Track info is fetched by background tasks behind a
 * progress dialog and then shown in a managed dialog whose texts survive recreation through the
 * saved-instance bundle. Context-menu actions set sounds, share, download or control one track,
 * with the write-settings and storage permission steps chained through two pending-request fields.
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

public class Shoutcastradio_1589795025_9c44b10638 extends AndromoActivity implements View.OnClickListener,
		TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
	private static boolean sharedFlag = true;
	/**
	 * Shared by every instance of this screen; isParentReachable asks it whether the "material"
	 * parent can be reached from here.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume the
	 * pending sound request. It is kept apart from 1 to 3, which serve as runtime-permission
	 * request codes.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * These three values name the kind of sound throughout the flow: they are the request types
	 * stored in pendingRequestTypeA, the request codes passed to requestPermissions, and the cases
	 * that handleStoragePermission and onRequestPermissionsResult map to RingtoneManager types.
	 */
	private static final int REQUEST_WRITE_SETTINGS_RINGTONE = 1;
	private static final int REQUEST_WRITE_SETTINGS_NOTIFICATION = 2;
	private static final int REQUEST_WRITE_SETTINGS_ALARM = 3;

	// Modal dialog for displaying track metadata.
	private static final int DIALOG_TRACK_INFO = 2;
	// Progress dialog shown while track metadata is being retrieved.
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Written into audioService.playerType, and into the PLAYER_TYPE extra, whenever this screen
	 * hands its playlist to the service or asks it to play.
	 */
	private static final int PLAYER_TYPE_STREAM = 3;

	/**
	 * Starting value of both toolbar colors; applyToolbarColors replaces them in onCreate and
	 * again when the toolbar swatch arrives.
	 */
	private static final int DEFAULT_COLOR = 0xdfffffff;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, sent as the maximum playlist age with load requests
	 * from onCreate and onRestart; onCreate sends 0 instead when track info has to be shown.
	 */
	private static final long PLAYLIST_CACHE_TIME = 24L * 60L * 60L * 1000L; // 1 day

	/**
	 * Every load, expand and save intent carries this file name, so all three requests to the
	 * playlist manager refer to the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME_EXTRA = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1589795025_9c44b10638_playlist.json";
	/**
	 * Actions understood by the playlist manager service; each is started with startService, and
	 * its outcome comes back later as one of the PLAYLIST_BROADCAST_* actions.
	 */
	private static final String PLAYLIST_EXPAND_ACTION =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.action.EXPAND";
	private static final String PLAYLIST_LOAD_ACTION =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.action.LOAD";
	private static final String PLAYLIST_SAVE_ACTION =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.action.SAVE";

	/**
	 * Broadcasts from the playlist manager, delivered through LocalBroadcastManager to
	 * PlaylistManagerReceiver only between onStart and onStop.
	 */
	private static final String PLAYLIST_BROADCAST_LOADED =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_BROADCAST_NOT_LOADED =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_BROADCAST_SAVED =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_BROADCAST_EXPANDED =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_BROADCAST_ERROR =
			"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795025_9c44b10638.PlaylistManager.broadcast.ERROR";

	/**
	 * Audio service broadcasts handled by AudioServiceReceiver, which ignores all of them unless
	 * the service is playing this screen's playlist.
	 */
	private static final String AUDIO_BROADCAST_STATE_CHANGED = "com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED";
	private static final String AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED =
			"com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String AUDIO_BROADCAST_POSITION_CHANGED = "com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED";
	private static final String AUDIO_BROADCAST_TRACK_CHANGED = "com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED";
	private static final String AUDIO_BROADCAST_ERROR = "com.Renrolix.radio.habibullahapp.broadcast.ERROR";

	/**
	 * Registered for in onStart together with the ringtone error action and delivered to
	 * SetRingtoneReceiver.
	 */
	private static final String RINGTONE_BROADCAST_SET = "com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET";
	private static final String RINGTONE_BROADCAST_ERROR = "com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR";

	/**
	 * Keys in this activity's own preferences: saveListState writes all three, while
	 * restoreScrollPosition reads back only the list index.
	 */
	private static final String PLAYLIST_LAST_TRACK_EXTRA = "currentTrack";
	private static final String PLAYLIST_LIST_INDEX_EXTRA = "listIndex";
	private static final String PLAYLIST_STATE_EXTRA = "playerState";

	/**
	 * Extras on intents to the audio service: the index of the track to play and the player type.
	 */
	private static final String TRACK_INDEX_EXTRA = "com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX";
	private static final String PLAYER_TYPE_EXTRA = "com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE";

	/**
	 * Read from the launching intent in onCreate: a track index to auto-play, and a flag that,
	 * when true, turns off auto-play of the first track.
	 */
	private static final String AUTO_PLAY_TRACK_EXTRA = "AutoPlayTrack";
	private static final String FROM_BACKGROUND_EXTRA = "fromNotification";

	/**
	 * Keys of the saved-instance bundle, written together in onSaveInstanceState and read back in
	 * onCreate when the activity is recreated.
	 */
	private static final String TRACK_INFO_SHOWING_KEY = "ShowingTrackInfo";
	private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String REFRESH_NOT_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_EXTRA = "PlaylistIsExpandable";

	/**
	 * Light swatch color from onToolbarSwatchReady, applied as the background of the music
	 * controls.
	 */
	private int swatchColor;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no_track string by the stopped-state handling.
	 */
	private String statusText;
	/**
	 * Taken from the binder in onServiceConnected and set to null in onDestroy; almost every
	 * playback path checks it for null before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	/**
	 * Bound cache service; while it is null, download and delete requests are sent as intents
	 * started on AudioCacheService instead of direct calls.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheUpdateTask cacheUpdateTask;
	/**
	 * Content view of the track-info dialog, inflated once in onCreateDialog and filled again in
	 * every onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog: saved in onSaveInstanceState, reset to 0 for each
	 * newly fetched item, and applied after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by the track-info dialog, filled by setShoutcastTrackInfo and kept in the bundle
	 * so a recreated activity can show the same dialog again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched; set while the progress dialog is up and saved in the
	 * bundle, so onCreate can tell that a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running fetch task; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	InfoLoadTask infoLoaderTask;
	/**
	 * Uri of the last live stream whose info came back null or empty; isNewBadHtml compares with
	 * it so the same stream is not fetched again.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources have to be expanded by the playlist manager; it governs
	 * loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onCreate for a fresh start not opened from the background; consumed the first time
	 * both the service and the playlist are ready, and then plays the first track.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh spinner should show while the menu item does not exist yet;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean refreshPending;
	/**
	 * Whether the refresh menu item is kept at all; only expandable playlists set it.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog should be visible; its OK and cancel handlers clear it, and
	 * onPrepareDialog fills the dialog only when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * The playlist this screen shows; replaced by loaded or expanded playlists, or by the
	 * service's copy when both are the same list.
	 */
	private Playlist playlist;
	private AudioCacheInterface cacheClient;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 until onCreate resolves ColorUtils.getThemeColor.
	 */
	int colorStyle = -1;
	/**
	 * Sound request type (1 to 3) and track index kept across the permission dialogs; -1 in either
	 * means nothing is pending, and every outcome of the flow resets both.
	 */
	private int pendingRequestTypeA = -1;
	private int pendingRequestTypeB = -1;
	private StreamType playbackType = StreamType.STREAM;
	/**
	 * One toast is reused, so a new message replaces the one showing instead of queuing behind it.
	 */
	private Toast toast = null;
	private int toolbarColor = DEFAULT_COLOR;
	private int toolbarAccentColor = DEFAULT_COLOR;
	/**
	 * serviceBinding is set as soon as bindService is called, so onStart does not bind twice and
	 * onStop unbinds even if the connection has not completed yet.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * All four start false; onCreateTrackContextMenu adds an entry only when its switch is true,
	 * and onContextItemSelected checks the switch again before acting.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = false;
	/**
	 * Decides in onCreateOptionsMenu whether the toolbar share item is kept or removed.
	 */
	private boolean shareAvailable = false;
	/**
	 * Flips on each blink tick; a tick shows the time view when it is true and hides it when it is
	 * false.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created at construction on the activity's thread, so runnables posted from task callbacks
	 * run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from AUTO_PLAY_TRACK_EXTRA, or -1; it takes precedence over autoPlayPending and
	 * is cleared after its first use.
	 */
	private int autoPlayTrackIndex = -1;

	private ServiceConnection audioConnection = new ServiceConnection() {
		// When the service connects, this screen adopts the service's playlist if it is the same
		// list, or hands over its own if the service has none, and then performs any pending
		// auto-play.
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			// Set up the view.
			syncPlayerUi();

			// A paused player of this same playlist makes the elapsed time blink, as the Paused
			// broadcast would.
			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlayerState.Paused) {
				startBlinking();
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// When the lists match, the service's copy is kept here too, so the adapter
					// shows the index and state the player already has.
					if (playlist.isSameAs(servicePlaylist)) {
						// Accept the playlist that the service already holds.
						playlist = servicePlaylist;
						// Any other non-empty service playlist is left alone and only the flags
						// below are skipped; the auto-play check that follows still runs.
						audioService.playerType = PLAYER_TYPE_STREAM;
						audioService.setAutoPlay(false);

						TrackAdapter trackAdapter = (TrackAdapter) recyclerView.getAdapter();
						if (trackAdapter != null) {
							trackAdapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					// Service does not already have a playlist, so send it the local playlist.
					audioService.setPlaylist(playlist);
					// Auto-play is turned off in the service so that only this screen's own
					// playTrack call decides what starts.
					audioService.playerType = PLAYER_TYPE_STREAM;
					audioService.setAutoPlay(false);
				}

				// Auto-play may start only when the player is stopped, or paused on a different
				// playlist; a paused track of this list is left paused. Example: service paused on
				// this same list gives canAutoPlay false, so the requested index is dropped
				// without playing.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// An explicit index from the launching intent wins over the default of the first
				// track.
				if (autoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrackIndex);
					}
					// Clearing both flags makes auto-play one-shot, so a later reconnect does not
					// start playback again.
					autoPlayTrackIndex = -1;
					autoPlayPending = false;
					return;
				}
				if (autoPlayPending) {
					// If auto-playing, assume the first stream on the list.
					if (canAutoPlay) {
						// Auto-play without an index starts the first stream in the list.
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			// The binder carries a reference to the cache service; it is kept here for direct
			// calls from the context menu and the cache task.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The shared cache file is selected before this screen's own cache file is loaded and
			// merged into it.
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.loadAndMergeCache("Shoutcastradio_1589795025_9c44b10638_cache.dat");
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			cacheClient = null;
		}
	};

	/**
	 * Each tick run by the controller toggles the time view's visibility, making the paused
	 * position flash; stopBlinking stops it and makes the view visible again.
	 */
	private BlinkController blinkHandler = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				int visibility;
				if (blinkVisible) {
					visibility = View.VISIBLE;
				}
				else {
					visibility = View.INVISIBLE;
				}
				timeCurrentView.setVisibility(visibility);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Updates the seek bar and elapsed time from the service once and, while the service is
	 * playing, reposts itself after 1000 ms, so the loop ends by itself when playback stops.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					// getPosition returns -1 when there is no position; the time then reads 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}

					// If still playing, schedule another update a short interval from now.
					if (audioService.isPlaying()) {
						// The repeat is posted on the seek bar when one exists, otherwise on the
						// time view below.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
					return;
				}
				// Without a seek bar only the time text is updated.
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					timeCurrentView.postDelayed(progressRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * Builds the share text for an item: its title with artist, album and year in parentheses,
	 * followed by the uri for remote items; an item without a title gives just its uri. Example:
	 * title "T", artist "A", no album, year "Y", not remote gives "T (A, Y)", then wrapped in
	 * listening_to.
	 */
	private String describeItem(final AudioItem item) {
		String text = "";
		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				boolean hasArtist = item.artist != null && item.artist.length() > 0;
				boolean hasAlbum = item.album != null && item.album.length() > 0;
				boolean hasYear = item.year != null && item.year.length() > 0;
				// The parentheses are added only when at least one detail is present, so a bare
				// title stays "T".
				if (hasArtist || hasAlbum || hasYear) {
					// Has at least one of artist, album, or year.
					String details = trackTitle + " (";
					if (hasArtist) {
						details += item.artist;
						if (hasAlbum) {
							details += ", " + item.album;
						}
						if (hasYear) {
							details += ", " + item.year;
						}
					}
					else if (!hasAlbum) {
						// With neither artist nor album only the year goes in, without a leading
						// comma. Example: title "T" and year "Y" give "T (Y)".
						if (hasYear) {
							details += item.year;
						}
					}
					else {
						// No artist but an album: the album leads and the year follows after a
						// comma, as in "T (B, Y)".
						details += item.album;
						if (hasYear) {
							details += ", " + item.year;
						}
					}
					trackTitle = details + ")";
				}
				if (item.isRemote()) {
					// trackTitle is never empty here, so a space always separates it from the uri.
					text = (trackTitle.length() > 0 ? trackTitle + " " : trackTitle) + item.uri;
				}
				else {
					text = trackTitle;
				}
			}
			else {
				// Without a title, the uri alone is used; a null item, or one with neither title
				// nor uri, yields "", which is returned as is.
				String streamUri = item.uri;
				// Without a title the uri alone is used if present.
				if (streamUri != null && streamUri.length() > 0) {
					text = item.uri;
				}
			}
		}
		// A non-empty text is wrapped in the listening_to string; "" is returned unchanged so
		// callers can pick their own fallback text.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Storage step of setting a sound: records the request, then either asks for
	 * WRITE_EXTERNAL_STORAGE (through a rationale dialog when the system wants one) or, when the
	 * permission is already held, sets the sound at once. When a request goes out,
	 * onRequestPermissionsResult finishes the job.
	 */
	private void handleStoragePermission(final int ringtoneType, final int index) {
		pendingRequestTypeA = ringtoneType;
		pendingRequestTypeB = index;
		// Only a missing permission leads to a request; the early returns below keep both pending
		// fields set until the result arrives.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// permission has not been granted yet
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The rationale dialog asks first; declining or cancelling it clears the pending
				// request.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										pendingRequestTypeA = -1;
										pendingRequestTypeB = -1;
										break;
									case DialogInterface.BUTTON_POSITIVE:
										// The request code is the pending request type, so
										// onRequestPermissionsResult can tell ringtone,
										// notification and alarm apart.
										ActivityCompat.requestPermissions(Shoutcastradio_1589795025_9c44b10638.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingRequestTypeA);
										break;
									default:
										pendingRequestTypeA = -1;
										pendingRequestTypeB = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								pendingRequestTypeA = -1;
								pendingRequestTypeB = -1;
							}
						});
				return;
			}
			// No rationale needed: the permission is requested straight away with the request type
			// as its code.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					ringtoneType);
			return;
		}
		// Permission already held: the request type maps to its RingtoneManager type; an unknown
		// type does nothing.
		switch (ringtoneType) {
			case REQUEST_WRITE_SETTINGS_RINGTONE:
				setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_WRITE_SETTINGS_NOTIFICATION:
				setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_WRITE_SETTINGS_ALARM:
				setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		// Clearing here ends a request that completed on the spot.
		pendingRequestTypeA = -1;
		pendingRequestTypeB = -1;
	}

	/**
	 * Asks the playlist manager to load the stored playlist with timeLimit as its maximum age in
	 * milliseconds; the answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * the receiver call expandPlaylist.
	 */
	private void startLoadPlaylist(final long timeLimit) {
		// Load existing playlist in a background service.
		Intent loadIntent =
				new Intent(PLAYLIST_LOAD_ACTION, null, this,
						Shoutcastradio_1589795025_9c44b10638_PlaylistManager.class);
		loadIntent.putExtra(PLAYLIST_FILENAME_EXTRA, PLAYLIST_FILENAME);
		loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", timeLimit);
		startService(loadIntent);
	}

	/**
	 * Called from the fetch tasks: it clears the fetch state, then on the UI thread replaces the
	 * progress dialog with the info dialog. A live stream without usable info is remembered in
	 * lastBadHtml, so onPrepareDialog will show empty info for it next time without fetching.
	 */
	private void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
		infoLoaderTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setShoutcastTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					// item.type must not be null here; this runs for every item, live or not.
					if (item.type.isLiveStream() && (info == null || info == TrackInfo2.empty())) {
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}

	/**
	 * Applies the mode to the local playlist, the service's playlist and the PLAYLIST_MODE
	 * preference; getShuffleMode reads that preference first, so the saved value is what later
	 * reads return.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode mode, final String toastText) {
		// Update current playlist.
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}

		// Update current service.
		Playlist backingPlaylist;
		if (audioService != null) {
			backingPlaylist = audioService.getPlaylist();
		}
		else {
			backingPlaylist = null;
		}
		if (backingPlaylist != null) {
			backingPlaylist.shuffleMode = mode;
		}

		// Update current preference.
		SharedPreferences prefs = getAudioPreferences();
		// commit writes the preference synchronously before the toast is shown.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// The menu entries pass null, so they change the mode without a toast; the toolbar toggle
		// passes text.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Updates the service and the local playlist and stores REPEAT_MODE; the playlist receivers
	 * set a newly loaded list's repeat mode from getRepeatMode instead of this preference.
	 */
	private void setRepeatMode(final Playlist.RepeatMode mode, final String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		// Update current preference.
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Fills the dialog fields from stream statistics. With usable info the title gains the current
	 * song after a blank line, and the statistics text lists status, listeners, peak, maximum and
	 * bitrate, one per line; without it only the item title and description remain. Artist, album
	 * and year are always cleared, so their rows are hidden.
	 */
	private void setShoutcastTrackInfo(final AudioItem item, final TrackInfo2 info) {
		String shoutcastText;
		// Compared by reference with the object returned by TrackInfo2.empty(), the value the
		// live-stream path passes when nothing could be read.
		if (info != null && info != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = info.getSongTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + info.getSongTitle()
					: item.title;
			// A status of 0 reads as offline and any other value as online; the current-listeners
			// line takes both the current and the unique count.
			shoutcastText = new StringBuilder()
					.append(getString(info.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.peakListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.maxListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.bitrate))).toString();
		}
		else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument; back press or
	 * an outside touch goes to cancelListener instead.
	 */
	private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener,
			final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Shows exactly one of play and pause: pause when show is true and the service plays this
	 * playlist, play otherwise. Views are looked up on first use and cached in the fields.
	 */
	private void updatePlayPauseButtons(final boolean show) {
		boolean isPlaying = show && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty name and an existing file at the path the
	 * service gives for that name.
	 */
	boolean isCachedFilePresent(final String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getItemPath(fileName)).exists();
	}

	/**
	 * A null uri never counts as new; any other uri that differs from lastBadHtml does, including
	 * when lastBadHtml is still null.
	 */
	private boolean isNewBadHtml(final String badHtml) {
		return badHtml != null && !badHtml.equals(lastBadHtml);
	}

	/**
	 * Used when canWriteSettings is false: after confirmation it opens the system write-settings
	 * screen for this package, and onActivityResult resumes the stored request with the storage
	 * step.
	 */
	private void requestWriteSettingsPermission(final int ringtoneType, final int index) {
		pendingRequestTypeA = ringtoneType;
		pendingRequestTypeB = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestTypeA = -1;
								pendingRequestTypeB = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// The result comes back to onActivityResult under
								// REQUEST_WRITE_SETTINGS, while the pending fields still hold the
								// request.
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							default:
								pendingRequestTypeA = -1;
								pendingRequestTypeB = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						pendingRequestTypeA = -1;
						pendingRequestTypeB = -1;
					}
				});
	}

	// Hands the new playlist to the audio service, keeping the current track position in sync.
	private void syncServicePlaylist(final Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist; a service with no playlist just
		// receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service list does not match the old local playlist, the current track
				// index has to be carried over; a service playing some other list entirely is left
				// untouched.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service list's own index is trusted only if it still points at the item
					// actually playing; otherwise that item is looked up in the new list, first as
					// an item and then by uri. Example: service index 4 but the playing item sits
					// at 2 in the new list, so index 2 is set.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// A lookup that failed leaves -1, which is not a valid index, so the new list
					// keeps its own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the player's state so that checks made on the playlist agree
				// with the service.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE_STREAM;
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(final String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * -1 means no swatch: the text color of the toolbar theme is used if the theme sets one, else
	 * toolbarColor keeps its previous value. The accent color is then derived from the same theme
	 * with toolbarColor as its fallback, and the control views are tinted with toolbarColor.
	 */
	private void applyToolbarColors(int swatch) {
		if (swatch == -1) {
			int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				swatch = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.toolbarColor = swatch;
			}
		}
		else {
			this.toolbarColor = swatch;
		}

		// Without a toolbar theme the accent simply equals the toolbar color.
		this.toolbarAccentColor = this.toolbarColor;
		int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			this.toolbarAccentColor =
					ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.toolbarColor);
		}

		// Update toolbar button colors.
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.toolbarColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.toolbarColor);
		}

		imageView = (ImageView) findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, an item at the index, not a live
	 * stream, and for ringtones the device check; the first failure shows a long toast. Otherwise
	 * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
	 */
	private void setRingtoneFromItem(final int index, final int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// A live stream has no file to use, so all three sound types refuse it with a
					// message naming the type.
					if (item.type.isLiveStream()) {
						Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else {
						// isNonPhoneDevice returns true when the device reports any phone type
						// other than PHONE_TYPE_NONE, or when no TelephonyManager is available; a
						// false result blocks only the ringtone type.
						final boolean isPhone = isNonPhoneDevice();
						if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent =
									new Intent(Shoutcastradio_1589795025_9c44b10638.this,
											SetRingtoneService.class);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER",
									playlist.folder);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up on first use; onStop does not clear this field.
	 */
	private void setTimeText(final String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Marks the index current, hands the playlist to the service and starts it with the play
	 * action and the index. If the service is not bound yet, the same intent is used to bind, and
	 * onServiceConnected does the UI sync; otherwise the UI is synced at once.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The item comes from the adapter, so nothing plays before the adapter exists or when it
		// returns no item for the index.
		TrackAdapter trackAdapter = (TrackAdapter) recyclerView.getAdapter();
		AudioItem item = trackAdapter != null ? (AudioItem) trackAdapter.getItem(index) : null;

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE_STREAM;
			audioService.setAutoPlay(false);

			Intent playTrackIntent =
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playTrackIntent.putExtra(TRACK_INDEX_EXTRA, index);
			startService(playTrackIntent);

			// Reset the track title to force an update.
			trackTitleView = null;
			// With the title view cleared just above, syncPlayerUi calls setTrackTitle, which
			// looks the view up again and writes the now-playing text.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playTrackIntent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			syncPlayerUi();
		}
	}

	/**
	 * statusText keeps the text even when the view is missing, so it can be saved and restored
	 * after recreation.
	 */
	private void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Loaded and expanded playlists get this value in PlaylistManagerReceiver.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		int typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: "
						+ String.valueOf(ringtoneType));
		}
		return getString(typeName);
	}

	private static String analyticsEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Builds a playlist with this screen's path, modes and owner, places it in the manager as the
	 * current playlist, and asks the manager to expand the track resource arrays and save the
	 * result under PLAYLIST_FILENAME. The refresh spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		Intent expandIntent =
				new Intent(PLAYLIST_EXPAND_ACTION, null, getApplicationContext(),
						Shoutcastradio_1589795025_9c44b10638_PlaylistManager.class);
		Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
		playlistBuilder.path = "Shoutcastradio_1589795025_9c44b10638/radio_playlist_33";
		playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = getShuffleMode();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.ownerClassName = getClass().getName();
		// The manager picks the playlist up from this static slot rather than from the intent, so
		// this must happen before startService.
		Shoutcastradio_1589795025_9c44b10638_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1589795025_9c44b10638_track_files);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1589795025_9c44b10638_track_titles);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1589795025_9c44b10638_track_descriptions);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1589795025_9c44b10638_track_types);
		expandIntent.putExtra(PLAYLIST_FILENAME_EXTRA, PLAYLIST_FILENAME);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		// Show in the Toolbar that the expansion is in progress.
		showRefreshAction();
	}

	/**
	 * Creates the TrackAdapter on the first call and later only swaps its playlist, then restores
	 * the scroll position and runs any pending auto-play by the same rules as onServiceConnected.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1589795025_9c44b10638));
		}
		else {
			TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				// Update the track list.
				adapter.setPlaylist(playlist);
			}
		}

		// Runs on every refresh, so a newly loaded list scrolls back to the saved row.
		restoreScrollPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||: play when the player is stopped, or paused on a
				// different list.
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			}
			else {
				// Nothing pending: return without touching autoPlayPending.
				if (!autoPlayPending) {
					return;
				}
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Preference file for shuffle and repeat modes, shared by name, unlike getPreferences, which
	 * saveListState uses for this activity alone.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Order: saved preference, then the local playlist, then the service, then SEQUENTIAL.
	 * Example: nothing saved, no playlist, service bound gives the service's mode.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			String savedMode = prefs.getString("PLAYLIST_MODE", null);
			if (savedMode != null) {
				// valueOf throws IllegalArgumentException for a stored name that is not a
				// ShuffleMode constant.
				shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
			}
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void restoreScrollPosition() {
		// Scroll the RecyclerView to the position saved in SharedPreferences.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			// Defaults to row 0 when no position has been saved.
			int index = preferences.getInt(PLAYLIST_LIST_INDEX_EXTRA, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the scroll row and the playlist's state and current index; called from onPause and
	 * before a manual refresh.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			// Use the first completely visible position so that item is visible when restoring.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION when no row is fully visible, for example in an empty list; 0 is saved
			// instead.
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt(PLAYLIST_LIST_INDEX_EXTRA, index);

					// Now do the same for the playlist item and state.
					if (playlist != null) {
						editor.putString(PLAYLIST_STATE_EXTRA, playlist.playerState.name());
						editor.putInt(PLAYLIST_LAST_TRACK_EXTRA, playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * The view is set back to VISIBLE so the time is not left hidden halfway through a blink.
	 */
	private void stopBlinking() {
		if (blinkHandler != null && timeCurrentView != null) {
			blinkHandler.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used throughout to decide whether broadcasts, toolbar buttons and sync concern this screen's
	 * list at all.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Before API 23 (M) writing system settings needs no runtime grant, so it counts as allowed.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Returns the seek bar to 0 and the time to 0:00, as the Stopped state requires.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private boolean isNonPhoneDevice() {
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Swaps the refresh item for a progress layout; if the menu has not been built yet,
	 * refreshPending records it so onCreateOptionsMenu can do it later.
	 */
	private void showRefreshAction() {
		boolean pending;
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			pending = false;
		}
		else {
			// Save state until the option is added to the menu.
			pending = true;
		}
		refreshPending = pending;
	}

	/**
	 * Removes the spinner and drops any pending request for it.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, (View) null);
		}
		refreshPending = false;
	}

	private void startBlinking() {
		if (blinkHandler != null) {
			blinkHandler.start();
		}
	}

	/**
	 * Acts only when the service plays this playlist. The title is set only when trackTitleView
	 * was cleared, the position is shown, and a playing service restarts the progress loop after
	 * 1000 ms.
	 */
	private void syncPlayerUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// Synchronize track name and position displays.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				// The loop needs the time view for posting; without it the time is shown once and
				// not refreshed.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressRunnable, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Hands the current playlist over through the manager's static setCurrentPlaylist, then starts
	 * the save for PLAYLIST_FILENAME.
	 */
	private void savePlaylist() {
		Intent saveIntent =
				new Intent(PLAYLIST_SAVE_ACTION, null, this,
						Shoutcastradio_1589795025_9c44b10638_PlaylistManager.class);
		saveIntent.putExtra(PLAYLIST_FILENAME_EXTRA, PLAYLIST_FILENAME);
		Shoutcastradio_1589795025_9c44b10638_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Negative indexes from the adapter are ignored; any other index plays and logs a Play event.
	 */
	@Override
	public final void onTrackClick(final int index) {
		if (index < 0) {
			return;
		}
		playTrack(index);
		analyticsEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795025_9c44b10638");
	}

	/**
	 * The group id names the action and the item id carries the track index, which
	 * onContextItemSelected reads back. Track info needs an item at the index; the other entries
	 * depend only on their switches.
	 */
	@Override
	public final void onCreateTrackContextMenu(final ContextMenu menu, final int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isNonPhoneDevice to return true, the same test
			// setRingtoneFromItem applies.
			if (ringtoneAllowed && isNonPhoneDevice()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1589795025_9c44b10638_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Back from the write-settings screen: if writing is now allowed, the pending request
	 * continues with the storage step; otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingRequestTypeA != -1 && pendingRequestTypeB != -1) {
					handleStoragePermission(pendingRequestTypeA, pendingRequestTypeB);
				}
			}
			else {
				pendingRequestTypeA = -1;
				pendingRequestTypeB = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes the toolbar buttons. Play hands the playlist to the service and plays its current
	 * index; prev and next go through the service when it plays this playlist, else they only move
	 * the local index and redraw the list.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_STREAM;

					Intent playTrackIntent =
							new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the play request names track 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playTrackIntent.putExtra(TRACK_INDEX_EXTRA, trackIndex);
					playTrackIntent.putExtra(PLAYER_TYPE_EXTRA, PLAYER_TYPE_STREAM);
					startService(playTrackIntent);

					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795025_9c44b10638");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// The service is asked to step only when it holds this list; otherwise stepping is
				// local and nothing starts playing.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// Toggle shuffle mode.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					// The toggle compares with SEQUENTIAL, so any other mode turns into SEQUENTIAL
					// on the next press.
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Switch repeat mode.
				Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
				switch (mode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id is the track index; -1 means the entry is not tied to a track and goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// Group 6 is the track-info entry.
		if (groupId == 6) {
			// Track info.
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				if (selectedItem != null) {
					pendingItem = selectedItem;
					// showDialog runs onPrepareDialog, which starts the fetch for pendingItem.
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}

		boolean logPlayEvent = false;
		switch (groupId) {
			case 1:
				if (ringtoneAllowed) {
					// Groups 1 to 3 first need permission to write settings; with it they go on to
					// the storage permission step, without it the user is sent to the settings
					// screen.
					if (canWriteSettings()) {
						handleStoragePermission(REQUEST_WRITE_SETTINGS_RINGTONE, itemId);
					}
					else {
						requestWriteSettingsPermission(REQUEST_WRITE_SETTINGS_RINGTONE, itemId);
					}
				}
				break;
			case 2:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						handleStoragePermission(REQUEST_WRITE_SETTINGS_NOTIFICATION, itemId);
					}
					else {
						requestWriteSettingsPermission(REQUEST_WRITE_SETTINGS_NOTIFICATION, itemId);
					}
				}
				break;
			case 3:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						handleStoragePermission(REQUEST_WRITE_SETTINGS_ALARM, itemId);
					}
					else {
						requestWriteSettingsPermission(REQUEST_WRITE_SETTINGS_ALARM, itemId);
					}
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null) {
							// describeItem returns an empty text as is and wraps any other in listening_to.
							String text = describeItem(selectedItem);
							// An item that describes to nothing is shared as listening to the
							// display name for colorStyle.
							String shareText = text.length() == 0
									? getString(R.string.listening_to, ColorUtils.getDisplayName(this, colorStyle))
									: text;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Download then play: the play intent is wrapped in a PendingIntent and handed to the
			// cache service as its autoplay intent, carrying the playlist id, the manager's action
			// prefix, the title and a PendingIntent that loads the stored playlist.
			case 11:
				// Download and play.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
						// Separate request codes from NotificationIds keep the two PendingIntents
						// apart; with the same code and intent identity, getService with flags 0
						// would return the existing PendingIntent with its old extras.
						int requestCode = NotificationIds.next();
						Playlist currentPlaylist = playlist;
						String title = selectedItem.title;
						Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra(TRACK_INDEX_EXTRA, itemId);
						playIntent.putExtra(PLAYER_TYPE_EXTRA, PLAYER_TYPE_STREAM);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID",
									currentPlaylist.id);
						}
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1589795025_9c44b10638_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1589795025_9c44b10638_PlaylistManager.createLoadIntent(this,
								PLAYLIST_FILENAME);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null) {
							// A bound cache service gets the call directly; otherwise an intent to
							// AudioCacheService carries the same uri and autoplay data.
							if (audioCacheService != null) {
								audioCacheService.downloadItem(selectedItem.uri, false, true, playPendingIntent);
							}
							else {
								Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT",
										playPendingIntent);
								startService(downloadIntent);
							}
							logPlayEvent = true;
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Plain download, without autoplay; live streams and items that are not downloadable
			// are skipped.
			case 12:
				// Download.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						else {
							audioCacheService.downloadItem(selectedItem.uri);
						}
					}
				}
				break;
			// Cancelling needs the bound service; no intent fallback is used here.
			case 13:
				// Cancel download.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;
			// Both groups play the selected track and log a Play event.
			case 14:
			case 15:
				playTrack(itemId);
				logPlayEvent = true;
				break;
			// Pause and stop apply only to the track that is current in this playlist while the
			// service holds it.
			case 16:
				// Pause.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = PLAYER_TYPE_STREAM;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = PLAYER_TYPE_STREAM;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// For the playing track the service is stopped first; in both branches the cached size
			// is set to 0, and the list is redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = PLAYER_TYPE_STREAM;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemUri(itemId), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getItemUri(itemId), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// A bound cache service deletes directly; otherwise the request goes as an intent to
			// AudioCacheService.
			case 19:
				// Delete download.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
							startService(deleteIntent);
						}
						else {
							audioCacheService.deleteItem(selectedItem.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		// Logged only after the play or download-and-play actions above succeed in starting.
		if (logPlayEvent) {
			analyticsEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795025_9c44b10638");
		}
		return true;
	}

	/**
	 * Builds the controls, restores saved dialog and toolbar state, decides on auto-play and
	 * starts getting a playlist: expandable resources go through the playlist manager, others are
	 * built right here. Binding to the services waits until onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1589795025_9c44b10638_activity_title);

		// The controls layout is inflated into the stub; NO_ID keeps the ids inside the inflated
		// layout.
		ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
		if (viewstub != null) {
			viewstub.setLayoutResource(R.layout.radio_controls);
			viewstub.setInflatedId(View.NO_ID);
			if (viewstub.inflate() == null) {
				// The layout could not be inflated; hide the empty ViewStub.
				viewstub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The RecyclerView is required; findViewById returning null here would throw on this call.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// colorStyle is resolved only once per instance.
		if (colorStyle == -1) {
			colorStyle = ColorUtils.getThemeColor(this);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING_KEY);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);
			// A saved pendingItem means a fetch was under way, so the screen counts as restoring
			// track info.
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Spinner and refresh-item state carry over so the menu built after recreation
			// matches.
			refreshPending = savedInstanceState.getBoolean(REFRESH_NOT_READY_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_EXTRA);
		}
		else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		boolean startFromBackground;
		if (intent != null) {
			// -1 when the extra is absent, so no track is auto-played by index.
			autoPlayTrackIndex = intent.getIntExtra(AUTO_PLAY_TRACK_EXTRA, -1);
			startFromBackground = intent.getBooleanExtra(FROM_BACKGROUND_EXTRA, false);
		}
		else {
			startFromBackground = false;
		}

		// Auto-play only on a fresh start not opened from the background. Example: after rotation
		// a bundle is present, so it is false.
		autoPlayPending = savedInstanceState == null && !startFromBackground;

		// If the manager is already loading or expanding, its broadcast will deliver the playlist;
		// only the flags and the spinner are set here.
		if (!Shoutcastradio_1589795025_9c44b10638_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1589795025_9c44b10638_track_types,
					R.array.Shoutcastradio_1589795025_9c44b10638_track_files);
			// Expandable: the refresh item appears and a load is started; the maximum age drops to
			// 0 when track info is shown or being fetched.
			if (playlistExpandable) {
				// Display Toolbar item to manually refresh the list.
				needRefreshAction = true;
				// Track info being shown or fetched needs the playlist immediately.
				startLoadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_CACHE_TIME : 0L);
			}
			else {
				// Build the playlist directly from the resources.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// Not expandable: the playlist is built here from the same four resource arrays
				// and shown at once.
				builder.path = "Shoutcastradio_1589795025_9c44b10638/radio_playlist_33";
				Playlist.PlaylistExpander expander = builder.fromResources(this,
						R.array.Shoutcastradio_1589795025_9c44b10638_track_files,
						R.array.Shoutcastradio_1589795025_9c44b10638_track_titles,
						R.array.Shoutcastradio_1589795025_9c44b10638_track_descriptions,
						R.array.Shoutcastradio_1589795025_9c44b10638_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();

				playlist = expander.build();
				// The service may not be bound yet, so any auto-play waits for onServiceConnected.
				refreshPlaylistAdapter();
			}
		}
		else {
			if (savedInstanceState == null) {
				// Only a fresh start recomputes these; after recreation the bundle already
				// supplied them.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1589795025_9c44b10638_track_types,
						R.array.Shoutcastradio_1589795025_9c44b10638_track_files);
			}

			// An expansion in progress keeps the spinner visible.
			if (Shoutcastradio_1589795025_9c44b10638_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The display rotation is recorded in lastRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 takes the toolbar theme's text color until the swatch arrives.
		applyToolbarColors(-1);
	}

	/**
	 * Managed dialogs: each id is created once and refilled by onPrepareDialog before every show.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Clearing the flag stops onSaveInstanceState from restoring the
								// dialog.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the fetch, so showTrackInfo is not
				// reached for it.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						if (infoLoaderTask != null) {
							infoLoaderTask.cancel(true);
							infoLoaderTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is forced into the toolbar with an icon when sharing is available,
		// otherwise removed.
		if (shareAvailable) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The superclass variant receives the inflater and the menu built here.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// The running fetch is cancelled so its callback does not open a dialog after the activity
		// is gone.
		if (infoLoaderTask != null) {
			infoLoaderTask.cancel(true);
			infoLoaderTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(Shoutcastradio_1589795025_9c44b10638.this,
						R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			// The scroll position is saved first so the expanded list returns to the same row.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589795025_9c44b10638");
				handled = true;
				break;

			// Repeat entries act only with a playlist; otherwise they fall through to the
			// superclass.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;

			// Share text: the service's now-playing text plus the uri for a remote item, else the
			// description of the playlist's current item, else listening to the display name.
			case R.id.share: {
				String shareText = "";
				// A now-playing text equal to no_track is not shared.
				if (audioService != null && audioService.hasCurrentTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (shareText.length() > 0) {
							shareText = shareText + " ";
						}
						shareText = shareText + currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = describeItem(playlist.getCurrentItem());
				}

				String text = shareText.length() == 0
						? getString(R.string.listening_to, ColorUtils.getDisplayName(this, colorStyle))
						: shareText;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(share);
				handled = true;
				break;
			}

			// Shuffle entries report not handled, so the superclass also sees them after the mode
			// is set.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			default:
				handled = false;
				break;
		}
		// Unhandled items, including the shuffle entries, go to the superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For the info dialog, each optional row, made of heading, divider and text, is shown only
	 * when its text is non-empty. For the progress dialog the fetch for pendingItem starts here.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Without the flag or the view the dialog keeps whatever it showed last.
			if (showingTrackInfo && trackInfoView != null) {
				View view;
				View line;
				TextView textview;

				// Title is always present.
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				// An empty or missing title shows the track_has_no_title text.
				if (titleView != null) {
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				// Artist.
				view = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textview = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Artist, album and year rows stay hidden for radio items, since
				// setShoutcastTrackInfo clears their texts.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoArtist);
						textview.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				// Album.
				view = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textview = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoAlbum);
						textview.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				// Year.
				view = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textview = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoYear);
						textview.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				// Shoutcast statistics.
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textview = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				// The statistics row appears only for a live stream whose info arrived.
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoShoutcast);
						textview.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				// Description.
				view = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textview = (TextView) trackInfoView.findViewById(R.id.description_text);
				// The scroll offset is applied only when there is a description to scroll.
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoDescription);
						textview.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting delays the scroll until the ScrollView is laid out;
							// scrolling earlier could be clamped to 0.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Three paths: a live stream not seen failing before is fetched by CacheStatusTask; an
			// asset is read through its file descriptor; anything else goes through HtmlFetchTask.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// A stream that already failed shows empty info at once instead of fetching
					// again.
					if (isNewBadHtml(item.uri)) {
						pendingItem = item;
						InfoLoadTask.Listener shoutcastListener = new InfoLoadTask.Listener() {
							@Override
							public void onInfoLoaded(TrackInfo2 info) {
								// A null result is shown as
								// TrackInfo2.empty().
								showTrackInfo(item, (info != null)
										? info : TrackInfo2.empty());
							}
						};
						// The task runs on the uri, and its listener turns a null result into
						// TrackInfo2.empty().
						CacheStatusTask task = new CacheStatusTask(shoutcastListener);
						infoLoaderTask = task;
						task.execute(new String[] { item.uri });
						return;
					}
					showTrackInfo(item, TrackInfo2.empty());
					return;
				}
				pendingItem = item;
				InfoLoadTask.Listener metadataListener = new InfoLoadTask.Listener() {
					@Override
					public void onInfoLoaded(TrackInfo2 info) {
						// The metadata listener ignores the loaded info and passes null, so the
						// dialog shows only the item's title and description.
						showTrackInfo(item, null);
					}
				};
				if (item.isAsset()) {
					// For an asset, the background task reads the AssetFileDescriptor.
					AssetInfoTask task = new AssetInfoTask(metadataListener);
					infoLoaderTask = task;
					try {
						// Example: folder "radio" and uri "a.mp3" open the asset "radio/a.mp3";
						// with no folder the uri alone is opened.
						String currentTrack = item.uri;
						String playlistDir = playlist != null ? playlist.folder : null;
						// If a playlist directory is specified, prepend it to the file path.
						String path = playlistDir != null && !"".equals(playlistDir)
								? playlistDir + "/" + currentTrack : currentTrack;
						// Example: folder "radio" and uri "a.mp3" open the asset "radio/a.mp3"; a
						// null or empty folder, or no playlist yet, opens "a.mp3".
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						return;
					}
					catch (IOException e) {
						// If the asset cannot be opened, the dialog switches to the basic info
						// from the UI thread.
						e.printStackTrace();
						infoLoaderTask = null;
						pendingItem = null;
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									showTrackInfo(item, null);
								}
							});
						}
						return;
					}
				}
				HtmlFetchTask task = new HtmlFetchTask(metadataListener);
				infoLoaderTask = task;
				task.execute(new String[] { item.uri });
				return;
			}
			// Without a pending item, for example when the fetch ended before recreation, the
			// progress dialog is just closed.
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound type; on a grant the sound is set for the track in
	 * pendingRequestTypeB, while an empty or denied result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_SETTINGS_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(pendingRequestTypeB, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case REQUEST_WRITE_SETTINGS_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(pendingRequestTypeB, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_WRITE_SETTINGS_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(pendingRequestTypeB, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Both pending fields are cleared whatever the outcome.
		pendingRequestTypeA = -1;
		pendingRequestTypeB = -1;
	}

	/**
	 * For expandable playlists, picks up work the manager finished while stopped: an EXPANDED
	 * status starts a new expansion, a SAVED status a reload with the one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.resume();
			PlaylistStatus status = Shoutcastradio_1589795025_9c44b10638_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				startLoadPlaylist(PLAYLIST_CACHE_TIME);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the instance is being retained across a configuration change; onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// A fetch still in progress is saved so onCreate can start it again.
		if (pendingItem != null) {
			// Track info is still being retrieved.
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}

		outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);

		outState.putBoolean(TRACK_INFO_SHOWING_KEY, showingTrackInfo);
		// The scroll offset is read from the view only while the dialog is showing; otherwise the
		// field's value is saved as is.
		if (showingTrackInfo && trackInfoView != null) {
			// Save the current scrolling position of the ScrollView.
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(REFRESH_NOT_READY_KEY, refreshPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_EXTRA, playlistExpandable);

		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The stream type preference is read on every start.
		playbackType = PodcastPreferences.getStreamType(this);

		// Bind to the audio service.
		if (!serviceBound && !serviceBinding) {
			// The flag is set before binding so a second onStart, or playTrack, does not bind
			// again.
			serviceBinding = true;
			Intent audioIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this,
					AudioService.class);
			audioIntent.putExtra(PLAYER_TYPE_EXTRA, PLAYER_TYPE_STREAM);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound in the same step, so onStop unbinds both based on the
			// audio service flags.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created only when missing, so repeated starts do not register twice.
		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter(AUDIO_BROADCAST_STATE_CHANGED);
			broadcastFilter.addAction(AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			broadcastFilter.addAction(AUDIO_BROADCAST_POSITION_CHANGED);
			broadcastFilter.addAction(AUDIO_BROADCAST_TRACK_CHANGED);
			broadcastFilter.addAction(AUDIO_BROADCAST_ERROR);
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter(RINGTONE_BROADCAST_SET);
			setRingtoneFilter.addAction(RINGTONE_BROADCAST_ERROR);
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(PLAYLIST_BROADCAST_LOADED);
			playlistFilter.addAction(PLAYLIST_BROADCAST_NOT_LOADED);
			playlistFilter.addAction(PLAYLIST_BROADCAST_SAVED);
			playlistFilter.addAction(PLAYLIST_BROADCAST_EXPANDED);
			playlistFilter.addAction(PLAYLIST_BROADCAST_ERROR);
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Brings the UI up to date at once if the service was already bound.
		syncPlayerUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Shoutcastradio_1589795025_9c44b10638_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}

		// Unbinding both connections and clearing both flags lets the next onStart bind again.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping the view references makes the next sync look them up again and rewrite the
		// title.
		trackTitleView = null;
		seekBar = null;

		// The spinner is removed; onRestart or a new broadcast restores it if needed.
		hideRefreshAction();
	}

	/**
	 * The light swatch, if any, colors the control bar; the dark one, or -1, goes to
	 * applyToolbarColors.
	 */
	@Override
	protected void onToolbarSwatchReady(final int swatchLight, final int swatchDark) {
		if (swatchLight != -1) {
			swatchColor = swatchLight;
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(swatchColor);
			}
		}
		applyToolbarColors(swatchDark);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (!RINGTONE_BROADCAST_SET.equals(action)) {
				RINGTONE_BROADCAST_ERROR.equals(action);
			}
		}
	}

	/**
	 * LOADED adopts the playlist with fresh modes, syncs it to the service, refreshes the adapter,
	 * saves it and resumes blinking if paused. NOT_LOADED triggers an expansion. EXPANDED does the
	 * same as LOADED without saving or UI sync, then hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (PLAYLIST_BROADCAST_LOADED.equals(action)) {
				boolean needPlaylistSync = true;
				// Decided before playlist is replaced, so it compares the service with the old
				// local list: false without a service or when the service holds a different list.
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
					needPlaylistSync = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1589795025_9c44b10638_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist carries the playing index over; needPlaylistSync then
					// hands the list over again when the service was on the old local list.
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					savePlaylist();
					if (needPlaylistSync) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_STREAM;
					}
					syncPlayerUi();
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlayerState.Paused) {
						startBlinking();
					}
				}
				return;
			}
			if (PLAYLIST_BROADCAST_NOT_LOADED.equals(action)) {
				expandPlaylist();
				return;
			}
			if (PLAYLIST_BROADCAST_EXPANDED.equals(action)) {
				boolean needPlaylistSync = true;
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
					needPlaylistSync = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expandedPlaylist = Shoutcastradio_1589795025_9c44b10638_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					if (needPlaylistSync) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_STREAM;
					}
				}
				hideRefreshAction();
				return;
			}
			// Only an ERROR broadcast with an ERROR_EXPANDING status has an effect, hiding the
			// spinner; valueOf throws for a status name that is not a PlaylistStatus constant.
			if (!PLAYLIST_BROADCAST_SAVED.equals(action) && PLAYLIST_BROADCAST_ERROR.equals(action)) {
				String statusString =
						intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
		}
	}

	/**
	 * Applies service broadcasts to the UI, but only while the service plays this screen's
	 * playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if (AUDIO_BROADCAST_STATE_CHANGED.equals(action)) {
				String state = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				intent.getIntExtra(PLAYER_TYPE_EXTRA, 0);
				// valueOf throws for a state name that is not a PlayerState constant.
				switch (AudioService.PlayerState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						// Preparing shows pause and the new title with the time at 0:00.
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopBlinking();
						// A title other than no_track is blanked on stop.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Playing syncs the title and time and restarts the progress loop.
					case Playing:
						syncPlayerUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					// Paused shows play and makes the time blink.
					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;
					default:
						break;
				}
				// Every state change redraws the list so row indicators follow the player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// Position updates without the extra read as 0, shown as 0:00.
			if (AUDIO_BROADCAST_POSITION_CHANGED.equals(action)) {
				int seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
				if (seekBar != null) {
					seekBar.setProgress(seekPosition);
				}
				setTimeText(TimeFormatter.format(seekPosition));
				return;
			}
			if (AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				String nowPlayingText =
						intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					// While stopped, a new now-playing text blanks the title unless it already
					// shows no_track; an empty or missing text shows no_track.
					if (audioService != null
							&& audioService.getState() == AudioService.PlayerState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				else {
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
				return;
			}
			// Track-changed broadcasts pass without action; only ERROR puts its message into the
			// title.
			if (!AUDIO_BROADCAST_TRACK_CHANGED.equals(action) && AUDIO_BROADCAST_ERROR.equals(action)) {
				String errorMessage = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Reconciles each playlist item's cache entry with the file on disk and with the player's
	 * state, returning whether anything changed; onPostExecute redraws the list in that case.
	 */
	final class CacheUpdateTask extends AsyncTask {
		Shoutcastradio_1589795025_9c44b10638 activity;

		@Override
		protected final Object doInBackground(final Object[] params) {
			Playlist localPlaylist = activity.playlist;
			boolean changesMade = false;
			if (localPlaylist != null && activity.audioCacheService != null) {
				boolean validateCache = CachePreferences.isCacheEnabled();
				boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean playerOwnsPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the player holds another list, AudioItem.empty() stands in, so no item
					// counts as current.
					AudioItem currentAudioItem = playerOwnsPlaylist
							? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem currentItem = activity.playlist.getItem(i);
						if (currentItem != null) {
							String streamUri = currentItem.uri;
							boolean isCurrentItem = currentItem.isSameAs(currentAudioItem);
							if (activity.audioCacheService.hasItem(streamUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(streamUri);
								// A pinned entry is unpinned unless validation is on and its file
								// exists.
								if (cacheItem.pinned) {
									if (!(validateCache && activity.isCachedFilePresent(cacheItem.fileName))) {
										// Podcast episode is not downloaded.
										activity.audioCacheService.setItemPinned(streamUri, false);
										changesMade = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// A downloaded entry is pinned when its file is present and
									// validation is on, otherwise set back to NONE; both count as
									// a change.
									if (validateCache && activity.isCachedFilePresent(cacheItem.fileName)) {
										activity.audioCacheService.setItemPinned(streamUri, true);
									}
									else {
										activity.audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.NONE);
									}
									changesMade = true;
								}

								// Check queue and play status.
								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued entries start downloading when auto-download is on;
								// entries still marked playing or streaming that are no longer
								// current are set to STOPPED.
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
									if (currentItem.isDownloadable() && !currentItem.type.isLiveStream()) {
										activity.audioCacheService.downloadItem(currentItem.uri);
									}
								}
								else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
										&& (!playerOwnsPlaylist || !isCurrentItem)) {
									// Stream was playing before, but no longer is.
									activity.audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.STOPPED);
									changesMade = true;
								}
							}

							// Make sure the current item's status reflects the player state.
							if (playerOwnsPlaylist && isCurrentItem) {
								// The current item's entry takes STREAMING, PLAYING or PAUSED from
								// the player.
								CacheItem.CacheState playerState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										playerState = CacheItem.CacheState.STREAMING;
									}
									else {
										playerState = CacheItem.CacheState.PLAYING;
									}
								}
								else {
									if (!activity.audioService.isPaused()) {
										// Neither playing nor paused: the entry's status is left
										// as it is.
										continue;
									}
									playerState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setItemStatus(streamUri, playerState);
								changesMade = true;
							}
						}
					}
				}
				else {
					// Not bound to the audio service, so only cache status can be checked.
					int count = activity.playlist.size();
					// Without the audio service only pinning and file presence are checked; no
					// entry counts as current.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem currentItem = activity.playlist.getItem(i);
						if (currentItem != null) {
							String streamUri = currentItem.uri;
							if (activity.audioCacheService.hasItem(streamUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(streamUri);
								if (cacheItem.pinned) {
									if (validateCache && activity.isCachedFilePresent(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setItemPinned(streamUri, false);
								}
								else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (validateCache && activity.isCachedFilePresent(cacheItem.fileName)) {
										activity.audioCacheService.setItemPinned(streamUri, true);
									}
									else {
										activity.audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.NONE);
									}
								}
								changesMade = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changesMade;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(final Object result) {
			Boolean changesMade = (Boolean) result;
			// A cancelled task never redraws, and neither does one that found no changes.
			if (!isCancelled() && changesMade && activity.recyclerView != null) {
				// Update row backgrounds.
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
