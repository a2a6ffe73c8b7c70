/*
 * Drives a radio screen that lists playlist tracks in a RecyclerView with play, pause and stop
 * controls, and hands playback to a bound AudioService while AudioCacheService tracks downloads.
 * onStart requests binding to both services and registers three local broadcast receivers. onStop
 * saves an expandable playlist, unbinds and unregisters, so service references and receivers are
 * live only between those two calls. The playlist is either built directly from resource arrays or
 * produced by the playlist manager service, whose loaded, expanded and error broadcasts replace
 * the local list, push it to the service and rebuild the rows. Context menu actions send ringtone,
 * notification and alarm requests through write-settings and storage permission steps before
 * SetRingtoneService runs, and the track info action loads metadata in a background task behind a
 * progress dialog.
 */
package com.Renrolix.radio.habibullahapp;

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
 * Acts as its own click listener and as the adapter's track click and context-menu listener, so
 * list rows and the play, pause and stop buttons route back into the methods below. State is split
 * between fields saved in the instance bundle (track info, status text, refresh flags) and
 * references that exist only while the services are bound.
 */
public class Shoutcastradio_1589781297_4a63c2019b extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
	private static boolean firstRun = true;
	/**
	 * Shared by every instance; isParentReachable passes it this activity and the "material" key
	 * to decide whether the parent screen can be reached.
	 */
	private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();

	/**
	 * Text shown in the track info dialog (id 2). showTrackInfo fills these fields,
	 * onPrepareDialog copies them into the view, and onSaveInstanceState and onCreate carry them
	 * across recreation so a reopened dialog shows the same text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the track info dialog should be visible; set by showTrackInfo and cleared by the
	 * dialog's OK button or cancel. When restored as true, onCreate loads the saved playlist with
	 * a maximum age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the description ScrollView; captured in onSaveInstanceState only while
	 * the dialog is showing and reapplied by a posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated in onCreateDialog(2); onPrepareDialog and onSaveInstanceState look up child views
	 * through it, so it stays null until that dialog has been built.
	 */
	private View trackInfoView;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * saved and reapplied in onCreate.
	 */
	private String statusText;

	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; set from
	 * playlistExpandable in onCreate or restored from the bundle.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * Set when startRefreshIndicator runs before the menu exists (refreshItem still null);
	 * onCreateOptionsMenu sees it and starts the spinner once the refresh item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * True when the resource arrays describe a playlist that has to be expanded through the
	 * playlist manager service; it gates loading in onCreate, saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	private int toolbarColor;
	/**
	 * -1 means not yet resolved; onCreate fills it from ColorUtils, and share text uses its
	 * display name as a fallback.
	 */
	int themeColor = -1;
	/**
	 * True only for a fresh launch that did not come from a notification; whichever of
	 * onServiceConnected or setupRecycler first has both a playlist and a service consumes it and
	 * may start track 0.
	 */
	private boolean autoPlayPending;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Pending ringtone request: code 1, 2 or 3 (ringtone, notification, alarm) and the track
	 * index, both -1 when nothing is pending. They outlive the permission dialog and the system
	 * settings screen so the request can resume afterwards.
	 */
	private int permissionRequestCode = -1;
	private int permissionTrackIndex = -1;
	/**
	 * Item whose info the progress dialog (id 3) is fetching; saved under GettingTrackInfo so a
	 * recreated activity knows a fetch was underway.
	 */
	AudioItem pendingItem;
	/**
	 * Background fetch for pendingItem; cancelled when the progress dialog is cancelled or the
	 * activity is destroyed.
	 */
	InfoLoadTask infoTask;
	/**
	 * Uri of the last live stream whose info came back empty; isNewHtml compares against it so
	 * that stream is not queried again. Saved and restored under LastBad7Html.
	 */
	volatile String lastBadHtml;

	private Playlist playlist;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;

	/**
	 * Views cached lazily by the setters and updatePlayPauseButtons; titleView and seekBar are
	 * dropped in onStop, which makes the next updateNowPlayingUi write the title again.
	 */
	private TextView titleView;
	private TextView timeView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Each receiver is non-null exactly while it is registered with localBroadcastManager: onStart
	 * creates and registers it, onStop unregisters and nulls it.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private AudioCacheInterface pendingTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Shoutcastradio_1589781297_4a63c2019b.PlaylistCacheTask cacheTask;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one already showing
	 * instead of stacking another.
	 */
	private Toast toast = null;

	/**
	 * Overwritten by applyToolbarColors, which tints the control icons and the title and time text
	 * with textColor.
	 */
	private int textColor = -536870913;
	private int accentColor = -536870913;

	/**
	 * serviceBound flips in the audio connection callbacks; bindRequested is set as soon as
	 * bindService is called so onStart does not bind again while a connection is still pending.
	 * onStop clears both after unbinding.
	 */
	private boolean cacheBound;
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Feature switches read by onCreateTrackContextMenu to add entries and checked again in
	 * onContextItemSelected before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = false;

	/**
	 * Keeps the share action in the options menu when true; otherwise onCreateOptionsMenu removes
	 * it.
	 */
	private boolean shareVisible = false;

	/**
	 * Flipped by the blinker runnable on each run, so successive runs alternate the time view
	 * between visible and invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread; dialog work is posted through it so it runs
	 * after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Screen rotation read in onCreate from the default display; stays -1 when no display was
	 * returned.
	 */
	private int rotation = -1;
	/**
	 * Track index from the AutoPlayTrack intent extra, -1 when absent; reset to -1 after the first
	 * attempt to use it, whether or not playback started.
	 */
	private int autoPlayIndex = -1;
	/**
	 * Binding callbacks for AudioService; connecting reconciles this screen's playlist with the
	 * service's and applies any pending autoplay.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder carries a reference to the service object; the cast expects the bound
			// service to hand back a ServiceBinder.
			Shoutcastradio_1589781297_4a63c2019b.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			Shoutcastradio_1589781297_4a63c2019b.this.serviceBound = true;
			// Runs before the reconciliation below, so it checks against whatever playlist the
			// service already held.
			Shoutcastradio_1589781297_4a63c2019b.this.updateNowPlayingUi();
			// A paused player on this list stops the time blink.
			if ((Shoutcastradio_1589781297_4a63c2019b.this.audioService != null) && (Shoutcastradio_1589781297_4a63c2019b.this.isCurrentPlaylistActive()) && (Shoutcastradio_1589781297_4a63c2019b.this.audioService.getState() == AudioService.PlayerState.Paused) && (Shoutcastradio_1589781297_4a63c2019b.this.blinker != null))
				Shoutcastradio_1589781297_4a63c2019b.this.blinker.stop();
			// Reconciliation and autoplay need both a local playlist and the service; without
			// either the callback ends here.
			if ((Shoutcastradio_1589781297_4a63c2019b.this.playlist != null) && (Shoutcastradio_1589781297_4a63c2019b.this.audioService != null)) {
				Playlist servicePlaylist = Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPlaylist();
				// When the service already holds a non-empty list that is the same as ours, this
				// screen adopts the service's instance so both share one current index and state;
				// a different non-empty list is left alone.
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
					if (Shoutcastradio_1589781297_4a63c2019b.this.playlist.isSameAs(servicePlaylist)) {
						Shoutcastradio_1589781297_4a63c2019b.this.playlist = servicePlaylist;
						Shoutcastradio_1589781297_4a63c2019b.this.audioService.playerType = 3;
						Shoutcastradio_1589781297_4a63c2019b.this.audioService.setAutoPlay(false);
						TrackAdapter adapter = (TrackAdapter) Shoutcastradio_1589781297_4a63c2019b.this.recyclerView.getAdapter();
						if (adapter != null) adapter.setPlaylist(servicePlaylist);
					}
				} else {
					// The service has no tracks yet, so it receives this screen's playlist with
					// its autoplay turned off.
					Shoutcastradio_1589781297_4a63c2019b.this.audioService.setPlaylist(Shoutcastradio_1589781297_4a63c2019b.this.playlist);
					Shoutcastradio_1589781297_4a63c2019b.this.audioService.playerType = 3;
					Shoutcastradio_1589781297_4a63c2019b.this.audioService.setAutoPlay(false);
				}
				// Autoplay is allowed only when the service is stopped, or paused on a list other
				// than ours. Example: service paused on this same list gives false, so the paused
				// track stays paused.
				boolean canAutoPlay = Shoutcastradio_1589781297_4a63c2019b.this.audioService.isStopped() || (Shoutcastradio_1589781297_4a63c2019b.this.audioService.isPaused() && !Shoutcastradio_1589781297_4a63c2019b.this.playlist.isSameAs(Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPlaylist()));
				// An explicit index from the intent wins over the generic pending autoplay and
				// clears both flags even if playback was not allowed; the return skips the track 0
				// branch.
				if (Shoutcastradio_1589781297_4a63c2019b.this.autoPlayIndex >= 0) {
					if (canAutoPlay) {
						Shoutcastradio_1589781297_4a63c2019b.this.playTrack(Shoutcastradio_1589781297_4a63c2019b.this.autoPlayIndex);
					}
					Shoutcastradio_1589781297_4a63c2019b.this.autoPlayIndex = -1;
					Shoutcastradio_1589781297_4a63c2019b.this.autoPlayPending = false;
					return;
				}
				// A fresh launch with no explicit index starts the first track, subject to the
				// same canAutoPlay rule.
				if (Shoutcastradio_1589781297_4a63c2019b.this.autoPlayPending) {
					if (canAutoPlay) {
						Shoutcastradio_1589781297_4a63c2019b.this.playTrack(0);
					}
					Shoutcastradio_1589781297_4a63c2019b.this.autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			Shoutcastradio_1589781297_4a63c2019b.this.serviceBound = false;
		}
	};
	/**
	 * Binding callbacks for AudioCacheService; on connect the shared audio_cache.dat is selected
	 * first and this screen's own cache file is then merged into it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			Shoutcastradio_1589781297_4a63c2019b.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			Shoutcastradio_1589781297_4a63c2019b.this.cacheBound = true;
			Shoutcastradio_1589781297_4a63c2019b.this.cacheService.selectCache("audio_cache.dat");
			Shoutcastradio_1589781297_4a63c2019b.this.cacheService.loadAndMergeCache("Shoutcastradio_1589781297_4a63c2019b_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// pendingTask is dropped along with the binding.
			Shoutcastradio_1589781297_4a63c2019b.this.cacheBound = false;
			Shoutcastradio_1589781297_4a63c2019b.this.pendingTask = null;
		}
	};
	/**
	 * Run by BlinkController while started; each run toggles the time view, producing the blink
	 * shown during stopped, preparing and playing states.
	 */
	private BlinkController blinker = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			if (Shoutcastradio_1589781297_4a63c2019b.this.timeView != null) {
				if (Shoutcastradio_1589781297_4a63c2019b.this.blinkVisible) {
					Shoutcastradio_1589781297_4a63c2019b.this.timeView.setVisibility(View.VISIBLE);
				} else {
					Shoutcastradio_1589781297_4a63c2019b.this.timeView.setVisibility(View.INVISIBLE);
				}
				Shoutcastradio_1589781297_4a63c2019b.this.blinkVisible = !Shoutcastradio_1589781297_4a63c2019b.this.blinkVisible;
			}
		}
	});
	/**
	 * Reschedules itself every 1000 ms while the service reports playing, so the chain ends on its
	 * own once playback pauses or stops. A position of -1 shows 0:00; any other value is formatted
	 * by TimeFormatter, and the seek bar, when present, moves to it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (Shoutcastradio_1589781297_4a63c2019b.this.audioService != null) {
				int position;
				// The seek bar is the view the next run is posted on when it exists; otherwise the
				// time view is used.
				if (Shoutcastradio_1589781297_4a63c2019b.this.seekBar != null) {
					position = Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPosition();
					if (position != -1) {
						Shoutcastradio_1589781297_4a63c2019b.this.seekBar.setProgress(position);
						Shoutcastradio_1589781297_4a63c2019b.this.setTimeText(TimeFormatter.format(position));
					} else {
						Shoutcastradio_1589781297_4a63c2019b.this.seekBar.setProgress(position);
						Shoutcastradio_1589781297_4a63c2019b.this.setTimeText("0:00");
					}

					if (Shoutcastradio_1589781297_4a63c2019b.this.audioService.isPlaying()) {
						Shoutcastradio_1589781297_4a63c2019b.this.seekBar.postDelayed(Shoutcastradio_1589781297_4a63c2019b.this.progressUpdater, 1000L);
					}
				} else {
					position = Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPosition();
					if (position != -1) {
						Shoutcastradio_1589781297_4a63c2019b.this.setTimeText(TimeFormatter.format(position));
					} else {
						Shoutcastradio_1589781297_4a63c2019b.this.setTimeText("0:00");
					}

					if (Shoutcastradio_1589781297_4a63c2019b.this.audioService.isPlaying()) {
						Shoutcastradio_1589781297_4a63c2019b.this.timeView.postDelayed(Shoutcastradio_1589781297_4a63c2019b.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Negative indexes are ignored; any other index plays the track and logs a Play analytics
	 * event.
	 */
	@Override
	public final void onTrackClick(int index) {
		if (index >= 0) {
			playTrack(index);
			getEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_4a63c2019b");
		}

	}

	/**
	 * Menu item ids are set to the track index and group ids name the action, so
	 * onContextItemSelected can recover both from the chosen MenuItem. Nothing is added for an
	 * index the playlist rejects.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		if ((this.playlist != null) && (this.playlist.isValidIndex(index))) {
			AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Track info appears only when the item exists; the ringtone entry also needs a
				// phone, checked through hasTelephony.
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if ((this.ringtoneEnabled) && (hasTelephony())) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * Second step of the ringtone flow after write-settings access. The request is stored first so
	 * onRequestPermissionsResult and the dialog handlers can finish or clear it; with storage
	 * permission already granted the service starts immediately and the pending state is cleared.
	 */
	private void checkStoragePermission(int requestCode, int trackIndex) {
		this.permissionRequestCode = requestCode;
		this.permissionTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// When the platform says a rationale should be shown, the request waits behind a
			// confirm dialog: OK asks for the permission, Cancel or dismissal clears the pending
			// request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				// We must explain to the user why we want the permission.

				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode = -1;
								Shoutcastradio_1589781297_4a63c2019b.this.permissionTrackIndex = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is the stored 1, 2 or 3, so
								// onRequestPermissionsResult knows which sound type to set.
								ActivityCompat.requestPermissions(Shoutcastradio_1589781297_4a63c2019b.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode);

								break;
							default:
								Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode = -1;
								Shoutcastradio_1589781297_4a63c2019b.this.permissionTrackIndex = -1;
						}

					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode = -1;
						Shoutcastradio_1589781297_4a63c2019b.this.permissionTrackIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
			}
		} else {
			// Codes 1, 2 and 3 select ringtone, notification and alarm; any other code does
			// nothing but still clears the pending state.
			switch (requestCode) {
				case 1:
					startSetRingtoneService(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					startSetRingtoneService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					startSetRingtoneService(trackIndex, RingtoneManager.TYPE_ALARM);
					break;

			}

			this.permissionRequestCode = -1;
			this.permissionTrackIndex = -1;
		}

	}

	/**
	 * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so this returns
	 * true there.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1589781297_4a63c2019b_activity_title);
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
		// Parent class names come from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Request 50 is the system write-settings screen opened by requestWriteSettingsPermission. On
	 * return, if access is now granted and a request is pending, the flow moves on to the storage
	 * permission step; if not, the pending request is dropped. super runs for every request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if ((this.permissionRequestCode != -1) && (this.permissionTrackIndex != -1)) {
					checkStoragePermission(this.permissionRequestCode, this.permissionTrackIndex);
				}
			} else {
				this.permissionRequestCode = -1;
				this.permissionTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes clicks by view id. Play, pause and stop reach the service through startService
	 * intents built from the service's own action strings, and do nothing while the service is not
	 * bound.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (this.audioService != null) {
					// The service is handed this playlist before each play, so the button plays
					// from this screen's list; the index is the playlist's current one, or 0
					// without a playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.playerType = 3;

					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int index = 0;
					if (this.playlist != null) {
						index = this.playlist.getCurrentIndex();
					}
					intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
					intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
					startService(intent);

					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_4a63c2019b");
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this list, the service moves to the previous track;
				// otherwise only the local current index moves and the rows redraw to show it.
				if (isCurrentPlaylistActive()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Any mode other than SEQUENTIAL counts as on, so a press switches it to
				// SEQUENTIAL.
				if (resolvePlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// The current repeat mode comes from the local playlist, then the service's
				// playlist, then OFF. Presses cycle OFF to ONE_TRACK to ALL_TRACKS and back to
				// OFF, each with a toast.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
			}

		}

	}

	/**
	 * The menu item id is the track index and the group id the action. Groups handled here return
	 * true; an id of -1 or an unknown group falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean processed = false;
		boolean trackPlay = false;

		if (id != -1) {
			processed = true;

			switch (item.getGroupId()) {
				// Groups 1 to 3 share one flow: write-settings access first, then storage
				// permission, then SetRingtoneService with the matching sound type. Each step
				// stores the request so it can resume after the system screens.
				case 1:
					if (this.ringtoneEnabled) {
						if (canWriteSettings()) {
							checkStoragePermission(1, id);
						} else {
							requestWriteSettingsPermission(1, id);
						}
					}
					break;
				case 2:
					if (this.notificationEnabled) {
						if (canWriteSettings()) {
							checkStoragePermission(2, id);
						} else {
							requestWriteSettingsPermission(2, id);
						}
					}
					break;
				case 3:
					if (this.alarmEnabled) {
						if (canWriteSettings()) {
							checkStoragePermission(3, id);
						} else {
							requestWriteSettingsPermission(3, id);
						}
					}
					break;
				case 4:
					// Shares a text/plain description of the chosen track; an empty label falls
					// back to a listening_to line with the theme colour's display name.
					if (this.shareEnabled) {
						Intent shareIntent = null;

						if (this.playlist != null) {
							AudioItem selectedItem = this.playlist.getItem(id);
							if (selectedItem != null) {
								String title = buildTrackLabel(selectedItem);
								if (title.length() == 0)
									title = getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor));
								shareIntent = new Intent("android.intent.action.SEND");
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", title);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Groups 14 and 15 both play the track and count as a play for analytics.
				case 14:
				case 15:
					playTrack(id);
					trackPlay = true;
					break;
				// Stores the item and shows the progress dialog; onPrepareDialog(3) then starts
				// the info task that matches the item's type.
				case 6:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(id);
						if (selectedItem != null) {
							this.pendingItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				// Pause and stop act only when the service is playing this list and the chosen row
				// is its current track; for any other row they do nothing.
				case 16:
					if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(id))) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 17:
					if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(id))) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				// Stops playback when the chosen row is the one playing from this list, and resets
				// the item's cached size to 0 when the cache service is bound; rows redraw only if
				// one of those happened. Without the cache service, a non-current row is left
				// untouched.
				case 18:
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean updateDisplay = false;
						if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(id))) {
							this.audioService.playerType = 3;
							this.audioService.setAutoPlay(false);
							this.audioService.stopPlayback();
							if (this.cacheService != null) this.cacheService.setItemSize(this.playlist.getItemUri(id), 0);
							updateDisplay = true;
						} else if (this.cacheService != null) {
							this.cacheService.setItemSize(this.playlist.getItemUri(id), 0);
							updateDisplay = true;
						}
						if (updateDisplay) {
							RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				case 11:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(id);
						if (selectedItem != null) {
							// Only downloadable items that are not live streams are fetched;
							// others are skipped without a message.
							if ((selectedItem.isDownloadable()) && (!selectedItem.type.isLiveStream())) {
								// The autoplay PendingIntent and the nested playlist-load
								// PendingIntent each get a fresh request code from
								// NotificationIds.next(); PendingIntents whose intents differ only
								// in extras are treated as the same by the system unless their
								// request codes differ.
								int autoPlayRequestId = NotificationIds.next();
								Playlist listData = this.playlist;
								String title = selectedItem.title;

								Intent autoplayIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
								// The play intent carries the track index, player type, playlist
								// id when present, manager prefix and title, plus a PendingIntent
								// that reloads this screen's playlist file through the manager.
								autoplayIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", id);
								autoplayIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
								if (listData != null) {
									autoplayIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", listData.id);
								}
								autoplayIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getPrefix());
								if ((title != null) && (!title.isEmpty())) {
									autoplayIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
								}

								Intent showPlaylistIntent = Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1589781297_4a63c2019b_playlist.json");
								autoplayIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.next(), showPlaylistIntent, 0));

								PendingIntent pendingAutoplayIntent = PendingIntent.getService(this, autoPlayRequestId, autoplayIntent, 0);
								if (pendingAutoplayIntent != null) {
									// With the cache service bound the download is requested
									// directly; otherwise the same request goes out as a DOWNLOAD
									// intent with the autoplay PendingIntent attached.
									if (this.cacheService != null) {
										this.cacheService.downloadItem(selectedItem.uri, false, true, pendingAutoplayIntent);
									} else {
										Intent extra = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										extra.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
										extra.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
										extra.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", pendingAutoplayIntent);
										startService(extra);
									}
									trackPlay = true;
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					break;
				// Same download path as group 11, without autoplay and without counting as a play.
				case 12:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(id);
						if (selectedItem != null) {
							if ((selectedItem.isDownloadable()) && (!selectedItem.type.isLiveStream())) {
								if (this.cacheService != null) {
									this.cacheService.downloadItem(selectedItem.uri);
								} else {
									Intent extra = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									extra.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
									extra.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
									startService(extra);
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; without it the request is ignored.
				case 13:
					if ((this.playlist != null) && (this.cacheService != null)) {
						AudioItem selectedItem = this.playlist.getItem(id);
						if (selectedItem != null) {
							this.cacheService.cancelDownload(selectedItem.uri);
						}
					}
					break;
				// Delete goes through the bound service when available, else through a DELETE
				// intent that starts it.
				case 19:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(id);
						if (selectedItem != null) {
							if (this.cacheService == null) {
								Intent extra = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								extra.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
								startService(extra);
							} else {
								this.cacheService.deleteItem(selectedItem.uri);
							}
						}
					}
					break;
				default:
					processed = false;
			}
		}

		// Analytics is logged once after the switch, for group 11 downloads and for groups 14 and
		// 15.
		if (trackPlay) {
			getEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_4a63c2019b");
		}

		boolean result;
		if (processed) {
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Order matters here: controls are inflated before the buttons are looked up, saved state is
	 * read before the playlist is chosen because the info dialog flag changes the load age, and
	 * the intent extras set the autoplay flags before any playlist arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1589781297_4a63c2019b_activity_title);

		// The stub gets the radio_controls layout; if inflation returns nothing the stub is
		// hidden.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			// Select which layout to inflate
			musicControlsStub.setLayoutResource(R.layout.radio_controls);

			// Inflate the layout
			musicControlsStub.setInflatedId(-1);
			View inflatedControls = musicControlsStub.inflate();
			if (inflatedControls == null) musicControlsStub.setVisibility(View.GONE);
		}

		if (this.playButton == null) this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null) this.playButton.setOnClickListener(this);
		if (this.pauseButton == null) this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);
		if (this.stopButton == null) this.stopButton = ((ImageButton) findViewById(R.id.stop));
		if (this.stopButton != null) this.stopButton.setOnClickListener(this);

		// Later code calls recyclerView.getAdapter() without null checks, so this view has to
		// exist in the audio_main layout.
		this.recyclerView = ((RecyclerView) findViewById(R.id.recycler));
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		if (this.themeColor == -1) this.themeColor = ColorUtils.getThemeColor(this);
		boolean restoredShowingTrackInfo = false;
		boolean gettingTrackInfoInBundle = false;

		// Restores the dialog, status and menu state written by onSaveInstanceState; the keys have
		// to match that method, including LastBad7Html.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));
			if (this.pendingItem != null) gettingTrackInfoInBundle = true;
			// A fetch in progress counts as showing track info for the load decision below.
			restoredShowingTrackInfo = this.showingTrackInfo | gettingTrackInfoInBundle;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// A restored status line is written straight back to the title view.
			if (this.statusText != null) setTrackTitle(this.statusText);
			this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			this.autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Recreations such as rotation pass a bundle, so autoplay is attempted only on the first
		// creation, and not at all when opened from a notification.
		this.autoPlayPending = ((savedInstanceState == null) && (!fromNotification));

		// When the manager is not busy: an expandable playlist is loaded from the saved JSON with
		// a maximum age of 0 while track info is showing or being fetched, otherwise 86,400,000 ms
		// (24 hours); a plain playlist is built at once from the resource arrays and shown.
		if (!Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781297_4a63c2019b_track_types, R.array.Shoutcastradio_1589781297_4a63c2019b_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				loadPlaylist((this.showingTrackInfo) || (restoredShowingTrackInfo) ? 0L : 86400000L);
			} else {
				// The non-expandable path builds the list synchronously, with shuffle from
				// preferences, repeat OFF, and this class's name as owner.
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.path = "Shoutcastradio_1589781297_4a63c2019b/radio_playlist_6";
				Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this, R.array.Shoutcastradio_1589781297_4a63c2019b_track_files, R.array.Shoutcastradio_1589781297_4a63c2019b_track_titles, R.array.Shoutcastradio_1589781297_4a63c2019b_track_descriptions, R.array.Shoutcastradio_1589781297_4a63c2019b_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = resolvePlaylistMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.ownerClassName = getClass().getName();
				this.playlist = resourceExpander.build();
				setupRecycler();
			}
		} else {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781297_4a63c2019b_track_types, R.array.Shoutcastradio_1589781297_4a63c2019b_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.isExpanding(this)) startRefreshIndicator();
		}

		setVolumeControlStream(3);

		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The rotation is recorded once here.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}

		// Passing -1 makes applyToolbarColors read the text colour from the toolbar theme.
		applyToolbarColors(-1);
	}

	/**
	 * Managed dialogs: 3 is an indeterminate progress dialog shown while track info loads, 2 is
	 * the track info dialog itself; other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 3:
				ProgressDialog progressDialog;
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				((ProgressDialog) progressDialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						// Cancelling stops the fetch and removes the dialog, so the next
						// showDialog(3) builds a new one.
						if (Shoutcastradio_1589781297_4a63c2019b.this.infoTask != null) {
							Shoutcastradio_1589781297_4a63c2019b.this.infoTask.cancel(true);
							Shoutcastradio_1589781297_4a63c2019b.this.infoTask = null;
							Shoutcastradio_1589781297_4a63c2019b.this.pendingItem = null;
							Shoutcastradio_1589781297_4a63c2019b.this.removeDialog(3);
						}
					}
				});
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder _trackInfo = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					// Both OK and cancel clear showingTrackInfo, so the dialog is not saved as
					// open on the next recreation.
					@Override
					public final void onClick(DialogInterface dialog, int which) { Shoutcastradio_1589781297_4a63c2019b.this.showingTrackInfo = false; }

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) { Shoutcastradio_1589781297_4a63c2019b.this.showingTrackInfo = false; }

				});

				dialog = _trackInfo.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Menu items are removed rather than hidden: share survives only with shareVisible, and
	 * refresh only with needRefreshAction. If a refresh began before the menu existed,
	 * progressWhenReady starts its spinner now that refreshItem is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (this.shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (this.needRefreshAction) {
			// refreshItem is kept so startRefreshIndicator and stopRefreshIndicator can swap its
			// action view later.
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) startRefreshIndicator();
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels the info fetch and drops the service reference; unbinding is done in onStop.
	 */
	@Override
	public void onDestroy() {
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;

		this.audioService = null;
		super.onDestroy();
	}

	/**
	 * Items that set handled return true; any other item, including the shuffle entries, is also
	 * passed to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			// No lookup of the current track happens here; the item only shows the
			// no_current_track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			// Repeat items need a local playlist; without one they fall through to super.
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);

					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);

					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);

					handled = true;
				}
				break;
			// Saves the scroll position first, then starts expansion, which also shows the refresh
			// spinner.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781297_4a63c2019b");
				handled = true;
				break;
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			// Share text priority: the service's now-playing text (unless it is the no_track text)
			// plus the uri of a remote item, then a label built from this playlist's current item,
			// then a listening_to line with the theme colour's display name.
			case R.id.share:
				String title = "";
				if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
					String temp = this.audioService.getNowPlayingText();
					if ((temp != null) && (temp.length() > 0) && (!temp.equals(getString(R.string.no_track))))
						title = getString(R.string.listening_to, temp);
					AudioItem playingItem = this.audioService.getCurrentItem();
					if ((playingItem != null) && (playingItem.isRemote())) {
						if (title.length() > 0) title = title + " ";
						title = title + playingItem.uri;
					}
				} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
					AudioItem playingItem = this.playlist.getCurrentItem();
					title = buildTrackLabel(playingItem);
				}
				if (title.length() == 0) title = getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor));
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra("android.intent.extra.TEXT", title);
				startActivity(shareIntent);

				handled = true;
		}

		boolean result;

		if (handled) {
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Scroll position and player state are written on every pause so restoreListPosition can
	 * return to them.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * Runs on every showDialog. For dialog 2 it copies the stored track info into the view, hiding
	 * each heading, underline and text together when its value is empty. For dialog 3 it starts
	 * the fetch matching the pending item's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						// An empty or null title shows track_has_no_title instead of a blank line.
						titleTextView.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
					View artistUnderline = this.trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
					if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistUnderline != null) artistUnderline.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(this.trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistUnderline != null) artistUnderline.setVisibility(View.GONE);
						if (artistTextView != null) artistTextView.setVisibility(View.GONE);
					}

					View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
					View albumUnderline = this.trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
					if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumUnderline != null) albumUnderline.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(this.trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumUnderline != null) albumUnderline.setVisibility(View.GONE);
						if (albumTextView != null) albumTextView.setVisibility(View.GONE);
					}

					View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
					View yearUnderline = this.trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
					if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearUnderline != null) yearUnderline.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(this.trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearUnderline != null) yearUnderline.setVisibility(View.GONE);
						if (yearTextView != null) yearTextView.setVisibility(View.GONE);
					}

					View stationHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View stationUnderline = this.trackInfoView.findViewById(R.id.shoutcast_line);
					TextView stationTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
					if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
						if (stationHeading != null) stationHeading.setVisibility(View.VISIBLE);
						if (stationUnderline != null) stationUnderline.setVisibility(View.VISIBLE);
						if (stationTextView != null) {
							stationTextView.setText(this.trackInfoShoutcast);
							stationTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (stationHeading != null) stationHeading.setVisibility(View.GONE);
						if (stationUnderline != null) stationUnderline.setVisibility(View.GONE);
						if (stationTextView != null) stationTextView.setVisibility(View.GONE);
					}

					View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
					View descriptionUnderline = this.trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
					if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionUnderline != null) descriptionUnderline.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView.setText(this.trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the ScrollView lays out
								// the new text.
								scrollView.post(new Runnable() {
									@Override
									public final void run() { scrollView.scrollTo(0, Shoutcastradio_1589781297_4a63c2019b.this.trackInfoScrollY); }
								});
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionUnderline != null) descriptionUnderline.setVisibility(View.GONE);
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			if (this.pendingItem != null) {
				final AudioItem item = this.pendingItem;
				// Live streams: a uri that last returned empty info is shown straight away with
				// empty info; any other uri is queried with CacheStatusTask.
				if (item.type.isLiveStream()) {
					if (!isNewHtml(item.uri)) {
						showTrackInfo(item, TrackInfo2.empty());
					} else {
						this.pendingItem = item;
						CacheStatusTask statusTask = new CacheStatusTask(new InfoLoadTask.Listener() {
							@Override
							public final void onInfoLoaded(TrackInfo2 info) {
								Shoutcastradio_1589781297_4a63c2019b.this.showTrackInfo(item, info);
							}

						});
						this.infoTask = statusTask;
						statusTask.execute(new String[]{item.uri});
					}
				} else {
					this.pendingItem = item;
					InfoLoadTask.Listener metadataListener = new InfoLoadTask.Listener() {
						@Override
						public final void onInfoLoaded(TrackInfo2 info) {
							Shoutcastradio_1589781297_4a63c2019b.this.showTrackInfo(item, info);
						}
					};

					// Asset items are opened through an AssetFileDescriptor, with the playlist
					// folder prefixed when set. Example: folder radio and uri a.mp3 open
					// radio/a.mp3.
					if (item.isAsset()) {
						AssetInfoTask loadTask = new AssetInfoTask(metadataListener);
						this.infoTask = loadTask;
						try {
							String path = item.uri;
							String folder = this.playlist != null ? this.playlist.folder : null;
							if ((folder != null) && (!"".equals(folder))) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(path);
							loadTask.execute(new AssetFileDescriptor[]{descriptor});
						} catch (IOException exception) {
							exception.printStackTrace();
							this.infoTask = null;
							this.pendingItem = null;
							if (this.handler != null) this.handler.post(new Runnable() {
								@Override
								public final void run() {
									Shoutcastradio_1589781297_4a63c2019b.this.removeDialog(3);
									Shoutcastradio_1589781297_4a63c2019b.this.showTrackInfo(item, TrackInfo2.empty());
								}
							});
						}
					} else {
						// Any other item is fetched by HtmlFetchTask from its uri.
						HtmlFetchTask loadTask = new HtmlFetchTask(metadataListener);
						this.infoTask = loadTask;
						loadTask.execute(new String[]{item.uri});
					}
				}
			} else if (this.handler != null) {
				this.handler.post(new Runnable() {
					@Override
					public final void run() { Shoutcastradio_1589781297_4a63c2019b.this.removeDialog(3); }

				});
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For codes 1 to 3 a granted first result starts SetRingtoneService with the stored track
	 * index; a denial does nothing. Other codes go to super. The pending request is cleared for
	 * every code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					startSetRingtoneService(this.permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					startSetRingtoneService(this.permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					startSetRingtoneService(this.permissionTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		this.permissionRequestCode = -1;
		this.permissionTrackIndex = -1;
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED reloads
	 * with a maximum age of 86,400,000 ms (24 hours), and any other status keeps the current list.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			AdHelper.resume();
			PlaylistStatus status = Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the instance is being kept across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Mirrors the restore block in onCreate; the scroll position is captured only while the info
	 * dialog is open and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (this.pendingItem != null) outState.putParcelable("GettingTrackInfo", this.pendingItem);
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds both services once per start and stop cycle, registers the three local receivers when
	 * missing, then refreshes the now-playing UI from whatever service is already bound.
	 */
	@Override
	public void onStart() {
		super.onStart();

		this.playerType = PodcastPreferences.getStreamType(this);

		if ((!this.serviceBound) && (!this.bindRequested)) {
			this.bindRequested = true;

			// The bind intent carries a START action and the player type extra, separate from the
			// play intent playTrack binds with.
			Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
			bindService(intent, this.audioConnection, 1);
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
		}

		// Registration happens only when no receiver exists, so a second onStart without an onStop
		// in between cannot register twice.
		if (this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			this.audioReceiver = new AudioServiceReceiver();

			if (this.audioReceiver != null) {
				this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			this.ringtoneReceiver = new SetRingtoneReceiver();

			if (this.ringtoneReceiver != null) {
				this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			this.playlistReceiver = new PlaylistManagerReceiver();

			if (this.playlistReceiver != null) {
				this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
			}
		}

		updateNowPlayingUi();
	}

	/**
	 * Reverse of onStart: saves an expandable playlist unless the manager is busy, cancels the
	 * cache pass, unbinds both services, unregisters the receivers and forgets cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if ((this.playlistExpandable) && (!Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.isWorking(this))) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// bindRequested also covers a bind whose connection never arrived, so that binding is
		// released here too.
		if ((this.serviceBound) || (this.bindRequested)) {
			unbindService(this.audioConnection);
			unbindService(this.cacheConnection);

			this.serviceBound = false;
			this.bindRequested = false;
		}

		if (this.audioReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Dropping titleView makes the next updateNowPlayingUi write the current title again.
		this.titleView = null;
		this.seekBar = null;

		stopRefreshIndicator();
	}

	/**
	 * A background of -1 leaves the controls colour unchanged; the text colour is applied either
	 * way.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
			this.toolbarColor = backgroundColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(this.toolbarColor);
			}
		}

		applyToolbarColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Example: title "Song", artist "A" and year "2001" give "Song (A, 2001)". A remote item gets
	 * its url added after a space. With no title, the url alone is used. A non-empty result is
	 * wrapped in listening_to; an empty one is returned as is.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			String title = item.title;
			if ((title != null) && (title.length() > 0)) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				if ((haveArtist) || (haveAlbum) || (haveYear)) {
					title = title + " (";
					if (haveArtist) {
						title = title + artist;
						if (haveAlbum) title = title + ", " + album;
						if (haveYear) title = title + ", " + year;
					} else if (haveAlbum) {
						title = title + album;
						if (haveYear) title = title + ", " + year;
					} else if (haveYear) {
						title = title + year;
					}
					title = title + ")";
				}
				label = title;
				if (item.isRemote()) {
					if (label.length() > 0) label = label + " ";
					label = label + item.uri;
				}
			} else {
				String uri = item.uri;
				if ((uri != null) && (uri.length() > 0)) {
					label = item.uri;
				}
			}
		}
		if (label.length() > 0) label = getString(R.string.listening_to, label);
		return label;
	}

	/**
	 * Asks the manager service to load the playlist JSON, passing how old the saved file may be in
	 * milliseconds; results are handled by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781297_4a63c2019b_playlist.json");
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Null gives false; any uri other than lastBadHtml gives true. Example: with lastBadHtml set
	 * to uri U, asking for U gives false and the stream's info is not fetched again.
	 */
	private boolean isNewHtml(String url) {
		boolean isNewHtml;
		if (url != null) {
			if (!url.equals(this.lastBadHtml)) {
				isNewHtml = true;
			} else isNewHtml = false;
		} else isNewHtml = false;
		return isNewHtml;
	}

	/**
	 * True only when the cache service is bound, the name is non-empty and the file at the
	 * service's path for it exists.
	 */
	private boolean isCachedFile(String path) {
		return (this.cacheService != null) && (path != null) && (path.length() > 0) && (new File(this.cacheService.getItemPath(path)).exists());
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelHandler) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelHandler).create().show();
	}

	/**
	 * First step of the ringtone flow when write-settings access is missing. OK opens the system
	 * write-settings screen for this package with request code 50, which onActivityResult picks
	 * up; Cancel or dismissal drops the pending request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		this.permissionRequestCode = requestCode;
		this.permissionTrackIndex = trackIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
						Shoutcastradio_1589781297_4a63c2019b.this.startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode = -1;
						Shoutcastradio_1589781297_4a63c2019b.this.permissionTrackIndex = -1;
						break;
					default:
						Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode = -1;
						Shoutcastradio_1589781297_4a63c2019b.this.permissionTrackIndex = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Shoutcastradio_1589781297_4a63c2019b.this.permissionRequestCode = -1;
				Shoutcastradio_1589781297_4a63c2019b.this.permissionTrackIndex = -1;
			}
		});
	}

	// Hands a freshly loaded playlist to the audio service, keeping the service's current track.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds a list that neither matches this screen's current list nor is the
		// same as the new one, the method returns without touching the service. Otherwise the
		// current index is carried over: when the service's index is -1 or no longer points at its
		// current item, that item is looked up in the new list by item, then by uri.
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist active = this.audioService.getPlaylist();
			if (active != null) {
				Playlist.prepare();
				if (!active.matches(this.playlist)) {
					if (!active.isSameAs(newPlaylist)) return;
					int activeIndex = active.getCurrentIndex();
					if ((activeIndex == -1) || (!AudioItem.areSame(active.getItem(activeIndex), this.audioService.getCurrentItem()))) {
						AudioItem activeItem = this.audioService.getCurrentItem();
						if (activeItem != null) {
							activeIndex = newPlaylist.indexOf(activeItem);
							if (activeIndex == -1) activeIndex = newPlaylist.indexOfUri(activeItem.uri);
						} else {
							activeIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(activeIndex)) newPlaylist.setCurrentIndex(activeIndex);
				}
				// The new list inherits the service's player state before it is handed over; a
				// service with no list receives the new one directly.
				newPlaylist.playerState = this.audioService.getState();
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.playerType = 3;
		}
	}

	/**
	 * AudioServiceReceiver ignores every broadcast and updateNowPlayingUi does nothing while this
	 * is false.
	 */
	private boolean isCurrentPlaylistActive() {
		boolean result = (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
		return result;
	}

	/**
	 * Gives radio_event.
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * mounted is the state Environment reports for readable and writable external storage.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * The text is stored before the view lookup so it is saved even when the title view is
	 * missing.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if (this.titleView == null) this.titleView = ((TextView) findViewById(R.id.track_title));
		if (this.titleView != null) this.titleView.setText(title);
	}

	private void setTimeText(String text) {
		if (this.timeView == null) this.timeView = ((TextView) findViewById(R.id.time_current));
		if (this.timeView != null) this.timeView.setText(text);
	}

	/**
	 * Pause shows only while playing from this screen's list; in every other case play shows
	 * instead.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean currentPlaylistActive = (playing) && (isCurrentPlaylistActive());
		if (this.playButton == null) this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null) {
			if (currentPlaylistActive) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}

		}

		if (this.pauseButton == null) this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null) {
			if (currentPlaylistActive) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Sets the local current index first, then plays only if the adapter has an item at that index
	 * and the service is bound.
	 */
	private void playTrack(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		TrackAdapter adapter = (TrackAdapter) this.recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(index);
		}

		if ((item != null) && (this.audioService != null)) {
			// The service receives this list, has its autoplay turned off and is started with the
			// track index.
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 3;
			this.audioService.setAutoPlay(false);

			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

			intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing titleView forces updateNowPlayingUi to write the title for the new track.
			this.titleView = null;

			// If the service is not bound yet, binding with the same play intent lets
			// onServiceConnected update the UI once it connects.
			if (!this.serviceBound) {
				this.bindRequested = true;
				bindService(intent, this.audioConnection, 1);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * With the refresh item present its action view becomes a progress spinner; without it the
	 * request is remembered in progressWhenReady for onCreateOptionsMenu.
	 */
	private void startRefreshIndicator() {
		boolean waitForOptionsMenu;
		if (this.refreshItem != null) {
			MenuItemCompat.setActionView(this.refreshItem, R.layout.refresh_progress);
			waitForOptionsMenu = false;
		} else {
			waitForOptionsMenu = true;
		}
		this.progressWhenReady = waitForOptionsMenu;
	}

	private void stopRefreshIndicator() {
		if (this.refreshItem != null) MenuItemCompat.setActionView(this.refreshItem, (View) null);
		this.progressWhenReady = false;
	}

	/**
	 * A named preferences file, so the shuffle and repeat settings are shared with any code
	 * opening the same name, unlike getPreferences, which is tied to this activity.
	 */
	private SharedPreferences getAudioPrefs() {
		return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Scroll position saved by saveListPosition; 0 when none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Does nothing unless the service is playing this list. The title is written only when
	 * titleView is null, which is why other methods clear that field before calling here; a
	 * progress update is scheduled while playing.
	 */
	private void updateNowPlayingUi() {
		if ((this.audioService != null) && (isCurrentPlaylistActive())) {
			boolean playing = this.audioService.hasCurrentTrack();
			if (playing) {
				int currentPosition;
				if (this.titleView == null) setTrackTitle(this.audioService.getNowPlayingText());
				currentPosition = this.audioService.getPosition();
				if (currentPosition != -1) setTimeText(TimeFormatter.format(currentPosition));
				else setTimeText("0:00");
				if (this.audioService.isPlaying() && this.timeView != null) {
					this.timeView.postDelayed(this.progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	private void saveListPosition() {
		if (this.layoutManager != null) {
			// First fully visible row; -1, meaning no row is fully visible, is stored as 0. commit
			// writes synchronously.
			int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) index = 0;
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.playerState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The playlist is handed to the manager through its static setLastPlaylist before the SAVE
	 * intent is sent, since the intent carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent;
		intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781297_4a63c2019b_playlist.json");
		Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.setLastPlaylist(this.playlist);
		startService(intent);
	}

	private void expandPlaylist() {
		// Expansion starts from a base list built with the same path and modes as onCreate but
		// without the resource arrays, whose ids are passed separately in the intent.
		// SAVE_AFTER_EXPANDING is set to true, and the application context keeps the intent
		// independent of this activity.
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1589781297_4a63c2019b/radio_playlist_6";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = resolvePlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();

		Playlist basePlaylist = expander.build();
		Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.setLastPlaylist(basePlaylist);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589781297_4a63c2019b_track_files);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589781297_4a63c2019b_track_titles);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781297_4a63c2019b_track_descriptions);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781297_4a63c2019b_track_types);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781297_4a63c2019b_playlist.json");
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshIndicator();
	}

	/**
	 * Creates the adapter on first use and swaps the playlist into it afterwards, restores the
	 * scroll position, then applies pending autoplay when the service is bound.
	 */
	private void setupRecycler() {
		if (this.recyclerView == null) {
			return;
		}

		TrackAdapter adapter = (TrackAdapter) this.recyclerView.getAdapter();
		if (adapter == null) {
			this.recyclerView.setAdapter(new TrackAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1589781297_4a63c2019b));
		} else {
			adapter = (TrackAdapter) this.recyclerView.getAdapter();
			if (adapter != null) adapter.setPlaylist(this.playlist);
		}

		restoreListPosition();

		if ((this.playlist != null) && (this.audioService != null)) {
			if (this.autoPlayIndex >= 0) {
				boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				// Autoplay only starts when the service is stopped, or paused on another list,
				// so playback that is already running is not interrupted.
				if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
					playTrack(this.autoPlayIndex);
				}
				this.autoPlayIndex = -1;
			} else {
				// Nothing pending: autoPlayPending is left as it is and the method stops.
				if (!this.autoPlayPending) {
					return;
				}
				boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
					playTrack(0);
				}
			}
			this.autoPlayPending = false;
		}
	}

	/**
	 * Clears the fetch state at once, then posts the UI work: removing the progress dialog,
	 * building the station summary from the info, and showing dialog 2.
	 */
	private void showTrackInfo(AudioItem item, TrackInfo2 info) {
		this.infoTask = null;
		this.pendingItem = null;

		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					Shoutcastradio_1589781297_4a63c2019b.this.removeDialog(3);

					String station = "";
					if ((info != null) && (info != TrackInfo2.empty())) {
						String newline = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0) {
							Shoutcastradio_1589781297_4a63c2019b.this.trackInfoTitle = item.title + newline + newline + info.getSongTitle();
						} else {
							Shoutcastradio_1589781297_4a63c2019b.this.trackInfoTitle = item.title;
						}
						// Station summary lines: online or offline from status (non-zero means
						// online), current and unique listeners, peak, maximum, and bitrate,
						// joined with the platform line separator.
						station = Shoutcastradio_1589781297_4a63c2019b.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)}) + newline + Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.peakListeners)}) + newline + Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.maxListeners)}) + newline + Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.bitrate)});
					} else {
						Shoutcastradio_1589781297_4a63c2019b.this.trackInfoTitle = item.title;
					}

					Shoutcastradio_1589781297_4a63c2019b.this.trackInfoShoutcast = station;
					// Artist, album and year are blanked so onPrepareDialog hides those sections;
					// the description comes from the playlist item.
					Shoutcastradio_1589781297_4a63c2019b.this.trackInfoArtist = "";
					Shoutcastradio_1589781297_4a63c2019b.this.trackInfoAlbum = "";
					Shoutcastradio_1589781297_4a63c2019b.this.trackInfoYear = "";
					Shoutcastradio_1589781297_4a63c2019b.this.trackInfoDescription = item.description;
					Shoutcastradio_1589781297_4a63c2019b.this.trackInfoScrollY = 0;
					Shoutcastradio_1589781297_4a63c2019b.this.showingTrackInfo = true;

					Shoutcastradio_1589781297_4a63c2019b.this.showDialog(2);

					// A live stream that returned no info is remembered so isNewHtml skips it next
					// time.
					if (item.type.isLiveStream() && (info == null || info == TrackInfo2.empty())) {
						Shoutcastradio_1589781297_4a63c2019b.this.lastBadHtml = item.uri;
					}
				}
			});
		}
	}

	/**
	 * A phone type of 0 gives false; if the TelephonyManager is unavailable the device is treated
	 * as having telephony.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() != 0) hasTelephony = true;
			else hasTelephony = false;
		} else hasTelephony = true;
		return hasTelephony;
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid item, not a live
	 * stream, then telephony for ringtones only. Each failure shows a toast; success sends the
	 * item, playlist folder and sound type to SetRingtoneService.
	 */
	private void startSetRingtoneService(int trackIndex, int previousType) {
		if (isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem selectedItem = null;
				if (this.playlist.isValidIndex(trackIndex)) {
					selectedItem = this.playlist.getItem(trackIndex);
				}
				if (selectedItem != null) {
					if (selectedItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeLabel(previousType)}), Toast.LENGTH_LONG).show();
					} else if ((hasTelephony()) || (previousType != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", previousType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(previousType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels for messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		int labelId = -1;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				labelId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				labelId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				labelId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(labelId);
	}

	/**
	 * A stored PLAYLIST_MODE name wins; otherwise the local playlist's mode, then the service's,
	 * then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode resolvePlaylistMode() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			String savedMode = prefs.getString("PLAYLIST_MODE", null);
			if (savedMode != null) mode = Playlist.ShuffleMode.valueOf(savedMode);
		}
		if (mode == null) {
			if (this.playlist != null) mode = this.playlist.shuffleMode;
			else if (this.audioService != null) mode = this.audioService.getShuffleMode();
			else mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Applies the mode to both the local and service playlists and stores it, so
	 * resolvePlaylistMode returns it for later loads; a null or empty toast text shows nothing.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toast) {
		if (this.playlist != null) this.playlist.shuffleMode = mode;
		Playlist listData = null;
		if (this.audioService != null) listData = this.audioService.getPlaylist();
		if (listData != null) listData.shuffleMode = mode;

		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toast != null) && (toast.length() > 0)) showToast(toast);
	}

	/**
	 * The service is told through setRepeatMode and the local list's field is set. REPEAT_MODE is
	 * stored, while loaded and expanded playlists in PlaylistManagerReceiver start with
	 * RepeatMode.OFF.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
		if (this.audioService != null) this.audioService.setRepeatMode(mode);
		if (this.playlist != null) this.playlist.repeatMode = mode;

		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toast != null) && (toast.length() > 0)) showToast(toast);
	}

	/**
	 * Creates the Toast on first use and reuses it afterwards.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (this.toast == null) this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * -1 means resolve from the toolbar theme; if no theme is found textColor keeps its previous
	 * value. The accent colour comes from the same theme. Play, pause and stop icons are tinted
	 * with SRC_IN and the title and time text recoloured.
	 */
	private void applyToolbarColors(int toolbarTextColor) {
		if (toolbarTextColor == -1) {
			int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				toolbarTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				this.textColor = toolbarTextColor;
			}
		} else {
			this.textColor = toolbarTextColor;
		}

		this.accentColor = this.textColor;
		int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), this.textColor);
		}

		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) playButton.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) titleView.setTextColor(this.textColor);
		TextView currentView = (TextView) findViewById(R.id.time_current);
		if (currentView != null) currentView.setTextColor(this.textColor);
		ImageView stopButton = (ImageView) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Updates the controls from audio service broadcasts registered in onStart.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AudioService.PlayerState state;
			// Each broadcast is ignored unless the service is playing this screen's list.
			if (!Shoutcastradio_1589781297_4a63c2019b.this.isCurrentPlaylistActive()) return;
			if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
				String stateKey = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
				// The state name is parsed with valueOf, so the extra has to name a PlayerState
				// constant.
				state = AudioService.PlayerState.valueOf(stateKey);

				switch (state) {
					// Stopped: progress reset to 0:00, play button shown, time blinking, and a
					// real title blanked while the no_track text stays.
					case Stopped:
						if (Shoutcastradio_1589781297_4a63c2019b.this.seekBar == null)
							Shoutcastradio_1589781297_4a63c2019b.this.seekBar = ((SeekBar) Shoutcastradio_1589781297_4a63c2019b.this.findViewById(R.id.seekbar));
						if (Shoutcastradio_1589781297_4a63c2019b.this.seekBar != null)
							Shoutcastradio_1589781297_4a63c2019b.this.seekBar.setProgress(0);
						Shoutcastradio_1589781297_4a63c2019b.this.setTimeText("0:00");

						Shoutcastradio_1589781297_4a63c2019b.this.updatePlayPauseButtons(false);
						if ((Shoutcastradio_1589781297_4a63c2019b.this.blinker != null) && (Shoutcastradio_1589781297_4a63c2019b.this.timeView != null)) {
							Shoutcastradio_1589781297_4a63c2019b.this.blinker.start();
							Shoutcastradio_1589781297_4a63c2019b.this.timeView.setVisibility(View.VISIBLE);
						}
						if ((Shoutcastradio_1589781297_4a63c2019b.this.statusText != null) && (!Shoutcastradio_1589781297_4a63c2019b.this.statusText.equals(Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.no_track))))
							Shoutcastradio_1589781297_4a63c2019b.this.setTrackTitle("");
						break;
					// Preparing shows the service's now-playing text and the pause button before
					// audio starts.
					case Preparing:
						if (Shoutcastradio_1589781297_4a63c2019b.this.audioService != null)
							Shoutcastradio_1589781297_4a63c2019b.this.setTrackTitle(Shoutcastradio_1589781297_4a63c2019b.this.audioService.getNowPlayingText());
						Shoutcastradio_1589781297_4a63c2019b.this.updatePlayPauseButtons(true);
						if ((Shoutcastradio_1589781297_4a63c2019b.this.blinker != null) && (Shoutcastradio_1589781297_4a63c2019b.this.timeView != null)) {
							Shoutcastradio_1589781297_4a63c2019b.this.blinker.start();
							Shoutcastradio_1589781297_4a63c2019b.this.timeView.setVisibility(View.VISIBLE);
						}
						if (Shoutcastradio_1589781297_4a63c2019b.this.seekBar != null)
							Shoutcastradio_1589781297_4a63c2019b.this.seekBar.setProgress(0);
						Shoutcastradio_1589781297_4a63c2019b.this.setTimeText("0:00");
						break;
					// Playing refreshes the now-playing line and starts the progress updater
					// through updateNowPlayingUi.
					case Playing:
						Shoutcastradio_1589781297_4a63c2019b.this.updateNowPlayingUi();
						Shoutcastradio_1589781297_4a63c2019b.this.updatePlayPauseButtons(true);
						if ((Shoutcastradio_1589781297_4a63c2019b.this.blinker != null) && (Shoutcastradio_1589781297_4a63c2019b.this.timeView != null)) {
							Shoutcastradio_1589781297_4a63c2019b.this.blinker.start();
							Shoutcastradio_1589781297_4a63c2019b.this.timeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused shows the play button and stops the blinker.
					case Paused:
						Shoutcastradio_1589781297_4a63c2019b.this.updatePlayPauseButtons(false);
						if (Shoutcastradio_1589781297_4a63c2019b.this.blinker != null)
							Shoutcastradio_1589781297_4a63c2019b.this.blinker.stop();
						break;
				}

				// Rows redraw after any state change so each row can reflect the new state.
				RecyclerView.Adapter adapter = Shoutcastradio_1589781297_4a63c2019b.this.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
				if (Shoutcastradio_1589781297_4a63c2019b.this.seekBar != null) {
					int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					Shoutcastradio_1589781297_4a63c2019b.this.seekBar.setProgress(position);
					Shoutcastradio_1589781297_4a63c2019b.this.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					Shoutcastradio_1589781297_4a63c2019b.this.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text shows no_track. While the service is stopped and a real title is
				// showing, new text blanks the title instead of replacing it.
				String status = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
				if ((status == null) || (status.length() == 0)) {
					status = Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.no_track);
				} else if ((Shoutcastradio_1589781297_4a63c2019b.this.audioService != null) && (Shoutcastradio_1589781297_4a63c2019b.this.audioService.getState() == AudioService.PlayerState.Stopped) && (Shoutcastradio_1589781297_4a63c2019b.this.statusText != null) && (!Shoutcastradio_1589781297_4a63c2019b.this.statusText.equals(Shoutcastradio_1589781297_4a63c2019b.this.getString(R.string.no_track))))
					status = "";
				Shoutcastradio_1589781297_4a63c2019b.this.setTrackTitle(status);
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action));
			else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a missing message leaves it.
				String errorText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (errorText != null) Shoutcastradio_1589781297_4a63c2019b.this.setTrackTitle(errorText);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Background pass that reconciles cache entries with the playlist and player state, returning
	 * true when rows need redrawing. Every reference goes through the activity field, so it has to
	 * be set before execute. Cancellation is checked before each track.
	 */
	final class PlaylistCacheTask extends AsyncTask {
		Shoutcastradio_1589781297_4a63c2019b activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist tracks = this.activity.playlist;
			boolean updateUi = false;
			if ((tracks != null) && (this.activity.cacheService != null)) {
				boolean enableCache = CachePreferences.isCacheEnabled();
				boolean removeUnplayedTracks = CachePreferences.isAutoDownloadEnabled();
				if (this.activity.audioService != null) {
					boolean playlistPlaying = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
					// When this list is not the one playing, an empty item stands in as the
					// current item.
					AudioItem currentItem = playlistPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = this.activity.playlist.size();
					for (int index = 0; (index < trackCount) && (!isCancelled()); index++) {
						AudioItem track = this.activity.playlist.getItem(index);
						if (track == null) continue;
						String uri = track.uri;
						boolean isCurrentItem = track.isSameAs(currentItem);
						if (this.activity.cacheService.hasItem(uri)) {
							CacheItem item = this.activity.cacheService.getItem(uri);
							if (item.pinned) {
								// A pinned entry stays pinned only while caching is enabled and
								// its file exists; otherwise it is unpinned.
								if (!((enableCache) && (this.activity.isCachedFile(item.fileName)))) {
									this.activity.cacheService.setItemPinned(uri, false);
									updateUi = true;
								}
							} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
								if ((enableCache) && (this.activity.isCachedFile(item.fileName))) {
									this.activity.cacheService.setItemPinned(uri, true);
								} else {
									this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}
								updateUi = true;
							}
							CacheItem.CacheState state = item.state;
							// Queued entries are downloaded when auto-download is enabled,
							// skipping live streams and non-downloadable items. An entry still
							// marked PLAYING or STREAMING that is not the current item of the
							// playing list is set to STOPPED.
							if ((removeUnplayedTracks) && (state == CacheItem.CacheState.QUEUED)) {
								if ((track.isDownloadable()) && (!track.type.isLiveStream()))
									this.activity.cacheService.downloadItem(track.uri);
							} else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!playlistPlaying) || (!isCurrentItem))) {
								this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								updateUi = true;
							}
						}
						// The current item of the playing list gets STREAMING, PLAYING or PAUSED
						// from the service; a stopped service leaves it unchanged.
						if ((playlistPlaying) && (isCurrentItem)) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
								} else {
									this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
								}
								updateUi = true;
							} else if (this.activity.audioService.isPaused()) {
								this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
								updateUi = true;
							}
						}
					}
				} else {
					// Without the audio service only the pin rules run; playback states are
					// untouched.
					int trackCount = this.activity.playlist.size();

					for (int index = 0; (index < trackCount) && (!isCancelled()); index++) {
						AudioItem track = this.activity.playlist.getItem(index);
						if (track == null) continue;
						String uri = track.uri;
						if (this.activity.cacheService.hasItem(uri)) {
							CacheItem item = this.activity.cacheService.getItem(uri);
							if (item.pinned) {
								if ((enableCache) && (this.activity.isCachedFile(item.fileName))) continue;
								this.activity.cacheService.setItemPinned(uri, false);
							} else {
								if (item.state != CacheItem.CacheState.DOWNLOADED) continue;
								if ((enableCache) && (this.activity.isCachedFile(item.fileName))) {
									this.activity.cacheService.setItemPinned(uri, true);
								} else {
									this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}
							}
							updateUi = true;
						}
					}
				}
			} else if (this.activity.playlist != null) {
				AudioCacheService cacheManager = this.activity.cacheService;
			}
			return updateUi;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Rows redraw only when the pass changed something and was not cancelled.
			if ((!isCancelled()) && (((Boolean) result).booleanValue()) && (this.activity.recyclerView != null)) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles playlist manager results: a loaded or expanded playlist replaces the local one and
	 * is pushed to the service, a failed load falls back to expansion, and an expansion error
	 * stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before this.playlist is replaced, so it compares the service's list
				// with the previous local list; also true when the service has no list.
				boolean autoPlay = (Shoutcastradio_1589781297_4a63c2019b.this.audioService != null) && ((Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPlaylist() == null) || (Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1589781297_4a63c2019b.this.playlist)));

				Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode currentShuffle = Shoutcastradio_1589781297_4a63c2019b.this.resolvePlaylistMode();
				Playlist newPlaylist = Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getLastPlaylist();
				if (newPlaylist != null) {
					Shoutcastradio_1589781297_4a63c2019b.this.playlist = newPlaylist;
					// Repeat is reset to OFF and shuffle taken from preferences on every load.
					Shoutcastradio_1589781297_4a63c2019b.this.playlist.repeatMode = currentRepeat;
					Shoutcastradio_1589781297_4a63c2019b.this.playlist.shuffleMode = currentShuffle;
					// Syncing comes before setupRecycler, so when the service takes the new list
					// its autoplay checks compare against it.
					Shoutcastradio_1589781297_4a63c2019b.this.syncServicePlaylist(Shoutcastradio_1589781297_4a63c2019b.this.playlist);
					Shoutcastradio_1589781297_4a63c2019b.this.setupRecycler();
					// A loaded list is written back to the manager's file.
					Shoutcastradio_1589781297_4a63c2019b.this.savePlaylist();
					if (autoPlay) {
						Shoutcastradio_1589781297_4a63c2019b.this.audioService.setPlaylist(Shoutcastradio_1589781297_4a63c2019b.this.playlist);
						Shoutcastradio_1589781297_4a63c2019b.this.audioService.playerType = 3;
					}
					Shoutcastradio_1589781297_4a63c2019b.this.updateNowPlayingUi();
					if ((Shoutcastradio_1589781297_4a63c2019b.this.audioService != null) && (Shoutcastradio_1589781297_4a63c2019b.this.isCurrentPlaylistActive()) && (Shoutcastradio_1589781297_4a63c2019b.this.audioService.getState() == AudioService.PlayerState.Paused) && (Shoutcastradio_1589781297_4a63c2019b.this.blinker != null))
						Shoutcastradio_1589781297_4a63c2019b.this.blinker.stop();
				}
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be used, so the playlist is built again from the resource
				// arrays.
				Shoutcastradio_1589781297_4a63c2019b.this.expandPlaylist();
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as a load without saving here, since expandPlaylist asked the manager
				// to save after expanding; the spinner stops even when no list arrived.
				boolean autoPlay = (Shoutcastradio_1589781297_4a63c2019b.this.audioService != null) && ((Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPlaylist() == null) || (Shoutcastradio_1589781297_4a63c2019b.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1589781297_4a63c2019b.this.playlist)));

				Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode currentShuffle = Shoutcastradio_1589781297_4a63c2019b.this.resolvePlaylistMode();
				Playlist newPlaylist = Shoutcastradio_1589781297_4a63c2019b_PlaylistManager.getLastPlaylist();
				if (newPlaylist != null) {
					Shoutcastradio_1589781297_4a63c2019b.this.playlist = newPlaylist;
					Shoutcastradio_1589781297_4a63c2019b.this.playlist.repeatMode = currentRepeat;
					Shoutcastradio_1589781297_4a63c2019b.this.playlist.shuffleMode = currentShuffle;
					Shoutcastradio_1589781297_4a63c2019b.this.syncServicePlaylist(Shoutcastradio_1589781297_4a63c2019b.this.playlist);
					Shoutcastradio_1589781297_4a63c2019b.this.setupRecycler();
					if (autoPlay) {
						Shoutcastradio_1589781297_4a63c2019b.this.audioService.setPlaylist(Shoutcastradio_1589781297_4a63c2019b.this.playlist);
						Shoutcastradio_1589781297_4a63c2019b.this.audioService.playerType = 3;
					}
				}
				Shoutcastradio_1589781297_4a63c2019b.this.stopRefreshIndicator();
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_4a63c2019b.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING stops the spinner; other statuses are ignored.
				String statusKey = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				if (statusKey != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusKey);
					switch (status) {
						case ERROR_EXPANDING:
							Shoutcastradio_1589781297_4a63c2019b.this.stopRefreshIndicator();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
