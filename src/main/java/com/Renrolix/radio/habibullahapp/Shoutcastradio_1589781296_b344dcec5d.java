/*
 * Shows one radio playlist as a scrollable list with play, pause and stop controls, and drives a
 * bound audio service and audio cache service from it. On first creation the playlist is either
 * built at once from resource arrays or requested from the playlist manager service, whose load,
 * expand and error results come back as local broadcasts that install the playlist, reconcile it
 * with the audio service's own playlist and rebuild the adapter. onStart binds both services and
 * registers three local receivers, and onStop undoes all of it, so service calls are guarded by
 * null checks on the bound references. Playback commands go out as intents to the audio service,
 * and its state broadcasts drive the buttons, title and time display, but only while the service
 * is playing this same playlist. A long press on a track opens a context menu whose group ids
 * select track info, ringtone setting through a write-settings then storage permission chain,
 * sharing, or cache actions.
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

public class Shoutcastradio_1589781296_b344dcec5d extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
	/**
	 * Dialog ids passed to showDialog and removeDialog; onCreateDialog builds each dialog once and
	 * onPrepareDialog fills it every time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_FETCHING_TRACK_INFO = 3;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Created and registered in onStart and unregistered and cleared in onStop, like the other two
	 * receivers.
	 */
	private PlaylistManagerReceiver playlistEventReceiver;
	/**
	 * Set only while the refresh item is in the menu; null otherwise, which makes
	 * showRefreshProgress defer its request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request made before the menu existed; it is saved across recreation and replayed
	 * by onCreateOptionsMenu.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the menu; onCreate sets it when the playlist is expandable.
	 */
	private boolean needRefresh;

	private static boolean keepState = true;
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

	/**
	 * The trackInfo fields hold the info dialog's content and scroll offset and are saved and
	 * restored with the instance state, so an open dialog comes back after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running info fetch, kept so cancelling the progress dialog or destroying the activity
	 * can cancel it.
	 */
	InfoLoadTask infoTask;
	/**
	 * Item whose info is being fetched; non-null means a fetch is in progress, and it is saved so
	 * onCreate can detect and restore that fetch.
	 */
	AudioItem pendingItem;
	int trackInfoScrollY;
	/**
	 * Uri of the last live stream whose status lookup returned nothing; isNewHtml compares against
	 * it.
	 */
	volatile String lastBadHtml;
	/**
	 * When set, onStop saves the playlist and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;

	/**
	 * -1 means not resolved yet; onCreate fills it from ColorUtils.
	 */
	int themeColor = -1;
	private int toolbarColor;
	// 0xdfffffff until the toolbar theme or swatch supplies a color
	private int themeColor2 = 0xdfffffff;
	private int accentColor = 0xdfffffff;

	private String statusText;

	/**
	 * Pending ringtone request carried across the permission dialogs: the type 1, 2 or 3 and the
	 * track index, both -1 when nothing is pending.
	 */
	private int pendingPermRequest = -1;
	private int pendingPermTrackIndex = -1;
	/**
	 * Play track 0 once the service is bound; onCreate sets it only on a fresh start that did not
	 * come from a notification.
	 */
	private boolean autoPlayFirst;
	private boolean retainedInstance;
	/**
	 * Track index from the AutoPlayTrack intent extra, -1 when none; cleared by whichever of
	 * setupAdapter or onServiceConnected first runs with the service bound.
	 */
	private int autoPlayTrack = -1;

	private StreamType playerType = StreamType.STREAM;

	/**
	 * Set in onServiceConnected and cleared only in onDestroy.
	 */
	private AudioService audioService;

	private AudioCacheService audioCacheService;
	/**
	 * True from the bindService call in onStart or playTrack until onStop unbinds both services.
	 */
	private boolean bindRequested = false;
	private boolean cacheBound;

	private Toast toast = null;

	private Playlist playlist;
	private TextView trackTitleView;

	private int initialRotation = -1;

	private boolean audioBound = false;

	private boolean ringtoneAllowed = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareAllowed = false;

	private boolean shareMenuVisible = false;

	private boolean timeVisible = false;
	/**
	 * Created with the activity on the UI thread, so work posted to it from task listeners runs on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	private TextView currentTimeView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private SeekBar seekBar;

	private View trackInfoView;

	private CacheSyncTask cacheTask;

	/**
	 * Runs once a bind from onStart or playTrack completes: it caches the service, refreshes the
	 * controls, restarts the time blink when the service is paused on this playlist, reconciles
	 * the two playlists and finally consumes any pending auto-play request.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			audioBound = true;
			refreshPlaybackUi();
			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) {
				if (blinkController != null) {
					blinkController.start();
				}
			}
			if (playlist != null) {
				if (audioService != null) {
					Playlist p = audioService.getPlaylist();
					// A non-empty service playlist that is the same list as ours replaces our
					// instance, so the activity and the service share one object and its current
					// index; a non-empty but different list is left in place and ours is not
					// handed over.
					if (p != null && p.size() != 0) {
						if (playlist.isSameAs(p)) {
							playlist = p;
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							@SuppressWarnings("unchecked")
							final TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
							if (adapter != null) {
								adapter.setPlaylist(p);
							}
						}
					}
					else {
						// A null or empty service playlist is replaced by ours, with auto-play
						// switched off.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
					}
					// Auto-play only fires when the service is stopped, or paused on another
					// playlist; if it is already playing another list, canAutoPlay is false and
					// that playback is not interrupted.
					boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
					if (autoPlayTrack >= 0) {
						if (canAutoPlay) {
							playTrack(autoPlayTrack);
						}
						// The request is cleared even when it could not play, so a later reconnect
						// after onStop and onStart does not start the track again.
						autoPlayTrack = -1;
						autoPlayFirst = false;
					}
					else if (autoPlayFirst) {
						if (canAutoPlay) {
							playTrack(0);
						}
						autoPlayFirst = false;
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
		}
	};

	private AudioCacheInterface loadTask;
	/**
	 * The shared cache index audio_cache.dat is selected before this screen's own cache file is
	 * loaded and merged in.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.loadAndMergeCache("Shoutcastradio_1589781296_b344dcec5d_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			loadTask = null;
		}
	};

	/**
	 * Each tick of the blink controller flips the time label between visible and invisible;
	 * restartTimeBlink stops it and leaves the label visible, and a paused state starts it again.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Polls the service position once a second while it plays: each run updates the seek bar and
	 * time label, then reposts itself on the seek bar, or on the time label when the seek bar is
	 * gone, and stops rescheduling as soon as isPlaying is false. A position of -1 is shown as
	 * 0:00.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int sp = audioService.getPosition();
					if (sp != -1) {
						seekBar.setProgress(sp);
						setTimeText(TimeFormatter.format(sp));
					}
					else {
						seekBar.setProgress(sp);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					int sp = audioService.getPosition();
					if (sp != -1) {
						setTimeText(TimeFormatter.format(sp));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	/**
	 * Builds the share line from an item's fields. With title Song, album A, an empty artist and
	 * year 1999 it gives Song (A, 1999); a title alone gives Song; a remote item gets its uri
	 * appended after a space; without a title only the uri is used. The local named genre holds
	 * the artist field.
	 */
	private String listeningToText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			String album = item.album;
			String genre = item.artist;
			String year = item.year;
			if (title != null && title.length() > 0) {
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveGenre = genre != null && genre.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveGenre || haveYear) {
					text = title + " (";
					if (haveAlbum) {
						text += album;
						if (haveGenre) {
							text += ", " + genre;
						}
						if (haveYear) {
							text += ", " + year;
						}
					}
					else if (haveGenre) {
						text += genre;
						if (haveYear) {
							text += ", " + year;
						}
					}
					else if (haveYear) {
						text += year;
					}
					text += ")";
				}
				else {
					text = title;
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			}
			else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}
		// The text is wrapped in the listening_to string only when something was found, so callers
		// can test for an empty result and fall back to another text.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Second step of the ringtone flow after the write-settings check: records the request, then
	 * either acts at once when storage write access is already granted, shows a rationale dialog
	 * first, or asks the system directly with permType as the request code so
	 * onRequestPermissionsResult can map it back to a ringtone type.
	 */
	private void requestStoragePermission(final int permType, final int trackIndex) {
		pendingPermRequest = permType;
		// pendingPermTrackIndex holds the track index; onRequestPermissionsResult
		// later passes it to setAsRingtone as the track.
		pendingPermTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener doNothingHandler = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is the pending type, 1 to 3, which
								// onRequestPermissionsResult switches on.
								ActivityCompat.requestPermissions(Shoutcastradio_1589781296_b344dcec5d.this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermRequest);
								break;
							// Cancel, any other button and dismissal all clear the pending pair,
							// so a later result cannot act on a stale track index.
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermRequest = -1;
								pendingPermTrackIndex = -1;
								break;
							default:
								pendingPermRequest = -1;
								pendingPermTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermRequest = -1;
						pendingPermTrackIndex = -1;
					}
				};
				showConfirmDialog(message, doNothingHandler, cancelHandler);
			}
			else {
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permType);
			}
		}
		else {
			// Permission is already held, so the type maps straight to a ringtone kind: 1
			// ringtone, 2 notification, 3 alarm; any other value does nothing but still clears the
			// pending pair.
			switch (permType) {
				case 1:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingPermRequest = -1;
			pendingPermTrackIndex = -1;
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the playlist manager's results. Loaded and expanded both adopt the manager's current
	 * playlist, force repeat off with the resolved shuffle mode, reconcile it with the service and
	 * rebind the adapter; only a loaded playlist is saved again and refreshes the controls, and
	 * only an expanded one hides the refresh spinner. A failed load falls back to expanding from
	 * resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before playlist is replaced, so it compares the service's list with
				// the one this screen showed before the load; a service holding some other
				// playlist is not switched over by this branch.
				boolean updatePlayService = audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist audioPlaylist = Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.getCurrentPlaylist();
				if (audioPlaylist != null) {
					playlist = audioPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// mergePlaylist runs before the adapter is rebuilt, so a current index taken
					// from the service is already on the playlist the adapter draws.
					mergePlaylist(playlist);
					setupAdapter();
					savePlaylist();
					if (updatePlayService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					refreshPlaybackUi();
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) {
						if (blinkController != null) {
							blinkController.start();
						}
					}
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved copy: rebuild the playlist by expansion, which shows the refresh
				// spinner until an expanded or error broadcast arrives.
				startPlaylistExpand();
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updatePlayService = audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist audioPlaylist = Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.getCurrentPlaylist();
				if (audioPlaylist != null) {
					playlist = audioPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist(playlist);
					setupAdapter();
					if (updatePlayService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// Hidden even when the manager returned no playlist, so a finished expansion does
				// not leave the spinner running.
				hideRefreshProgress();
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				if (status != null) {
					// Enum.valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING changes the UI, other error
					// statuses are ignored.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Always returns radio_event, the lower-cased activity type followed by _event.
	 */
	private static String buildEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist, restores the saved
	 * scroll row, then consumes a pending auto-play request if the service is bound. While the
	 * service is unbound the request stays pending and onServiceConnected handles it instead.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1589781296_b344dcec5d));
		}
		else {
			final TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreScroll();
		if (playlist != null) {
			if (audioService != null) {
				if (autoPlayTrack >= 0) {
					boolean updatePlayService = playlist.isSameAs(audioService.getPlaylist());
					// Same rule as in onServiceConnected: play only if the service is stopped, or
					// paused on a different playlist.
					if (audioService.isStopped() || (audioService.isPaused() && !updatePlayService)) {
						playTrack(autoPlayTrack);
					}
					// A specific track request is cleared whether or not it played; autoPlayFirst
					// is cleared by the shared line after the branches.
					autoPlayTrack = -1;
				}
				else if (autoPlayFirst) {
					boolean updatePlayService = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !updatePlayService)) {
						playTrack(0);
					}
				}
				else {
					// Nothing was pending, so the flag reset below is skipped.
					return;
				}
				autoPlayFirst = false;
			}
		}
	}

	private SharedPreferences getPrefs() {
		// The preference file is named after this class's package, e.g.
		// "com.Renrolix.radio.habibullahapp.AudioActivity".
		return getSharedPreferences(getClass().getPackage().getName() + ".AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Resolves the shuffle mode by precedence: the PLAYLIST_MODE preference written by
	 * setShuffleMode, then the shown playlist, then the service's mode, then SEQUENTIAL. A saved
	 * name that is not a ShuffleMode constant makes valueOf throw.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String savedMode = prefs.getString("PLAYLIST_MODE", null);
			if (savedMode != null) {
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

	/**
	 * Reads the row saved by saveScroll from the activity's own preference file, which is separate
	 * from the file returned by getPrefs; with nothing saved it scrolls to row 0.
	 */
	private void restoreScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Records the first fully visible row, or 0 when findFirstCompletelyVisibleItemPosition
	 * returns -1 because no row is fully shown, together with the playlist's player state and
	 * current index. Nothing is written when the layout manager is missing.
	 */
	private void saveScroll() {
		int index;
		if (layoutManager != null) {
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			index = index != -1 ? index : 0;

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are stored before the caller
					// continues.
					editor.commit();
				}
			}
		}
	}

	/**
	 * Stops the blink and forces the time label visible, so it cannot be left hidden halfway
	 * through a blink.
	 */
	private void restartTimeBlink() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only while the service is bound and holds the same list as this screen; most UI updates
	 * check it so playback of another playlist does not drive these controls.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Before API 23 the write-settings permission is granted at install time, so only newer
	 * versions need Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * The seek bar is looked up again when needed because onStop drops the cached reference.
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

	/**
	 * Returns false only when a telephony service exists and reports PHONE_TYPE_NONE; if the
	 * service lookup gives null the device is treated as a phone.
	 */
	private boolean isPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Share is pinned to the action bar only when shareMenuVisible is set, otherwise removed. The
	 * refresh item is kept only when needRefresh is set, and a spinner requested before the menu
	 * existed is shown now that refreshMenuItem is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * If the refresh item does not exist yet, the request is stored in progressPending, which
	 * survives recreation and is replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Clears the pending flag too, so a later menu rebuild does not bring the spinner back.
	 */
	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, (View) null);
		}
		progressPending = false;
	}

	/**
	 * The handled flag decides whether super also sees the item; the repeat entries count as
	 * handled only when a playlist exists, and the shuffle entries are applied and then still
	 * passed to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// Refresh saves the scroll row first so the rebuilt list can return to it, then
			// re-expands the playlist.
			case R.id.refresh:
				saveScroll();
				startPlaylistExpand();
				buildEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781296_b344dcec5d");
				handled = true;
				break;
			// Share text comes from the service's now-playing text unless it is the no_track
			// placeholder, plus the uri of a remote current item; without a current service track
			// it uses the shown playlist's current item, and if both give nothing it uses the name
			// from ColorUtils.getDisplayName.
			case R.id.share:
				String text = "";
				if (audioService != null && audioService.hasCurrentTrack()) {
					AudioItem item2;
					String sp = audioService.getNowPlayingText();
					if (sp != null && sp.length() > 0 && !sp.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, sp);
					}
					item2 = audioService.getCurrentItem();
					if (item2 != null && item2.isRemote()) {
						if (text.length() > 0) {
							text += " ";
						}
						text += item2.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					String sp = listeningToText(playlist.getCurrentItem());
					text = sp;
				}
				if (text.length() == 0) {
					final String fullAppName = ColorUtils.getDisplayName(this, themeColor);
					text = getString(R.string.listening_to, fullAppName);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);
				handled = true;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			// Stop is sent as an intent carrying the service's own stop action, the same path the
			// control bar uses.
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			default:
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}


	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Publishes a fresh playlist built from the path, shuffle mode and owner class with repeat
	 * off, then asks the playlist manager service to expand it from the four resource arrays and
	 * save the result to the JSON file. The spinner stays up until an expanded or expand-error
	 * broadcast hides it.
	 */
	private void startPlaylistExpand() {
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1589781296_b344dcec5d/radio_playlist_3";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		// The playlist is published before the service is started with the expand action.
		Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589781296_b344dcec5d_track_files);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589781296_b344dcec5d_track_titles);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781296_b344dcec5d_track_descriptions);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781296_b344dcec5d_track_types);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_b344dcec5d_playlist.json");
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshProgress();
	}

	/**
	 * maxAge is in milliseconds: onCreate passes 0 when a track-info dialog or fetch must be
	 * restored and 1000 * 60 * 60 * 24 = 86,400,000, one day, otherwise. The answer arrives as a
	 * loaded or not-loaded broadcast.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_b344dcec5d_playlist.json");
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The current playlist is published to the manager before the save action starts.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.class);
		intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_b344dcec5d_playlist.json");
		Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Hands the given playlist to the service, keeping the service's current track where both lists match.
	private void mergePlaylist(Playlist p) {
		// Does nothing while the service is unbound or p is null.
		if (audioService != null) {
			if (p != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null) {
					Playlist.prepare();
					// When the service list matches neither the shown playlist nor p, the method
					// returns and the service is left untouched.
					if (!serviceList.matches(playlist)) {
						if (!serviceList.isSameAs(p)) {
							return;
						}
						else {
							// The service's own index is kept when it still points at the item the
							// service is playing.
							int jsonTrackIndex = serviceList.getCurrentIndex();
							if (jsonTrackIndex != -1 && AudioItem.areSame(serviceList.getItem(jsonTrackIndex), audioService.getCurrentItem())) {
							}
							else {
								// Otherwise the playing item is looked up in p, first as an item
								// and then by uri; if it sat at index 4 in the service list but is
								// at index 2 in p, the index becomes 2. A miss gives -1, and
								// isValidIndex then keeps p's own index.
								AudioItem item = audioService.getCurrentItem();
								if (item != null) {
									jsonTrackIndex = p.indexOf(item);
									if (jsonTrackIndex == -1) {
										jsonTrackIndex = p.indexOfUri(item.uri);
									}
								}
								else {
									jsonTrackIndex = -1;
								}
							}
							if (p.isValidIndex(jsonTrackIndex)) {
								p.setCurrentIndex(jsonTrackIndex);
							}
						}
					}
					// Whenever the service already has a list, p takes over its player state, so
					// the controls reflect what the service is doing.
					p.playerState = audioService.getState();
				}
				// With no service list the index search is skipped and p is handed over as it is.
				audioService.setPlaylist(p);
				audioService.playerType = 3;
			}
		}
	}

	/**
	 * Maps a cache key to a file path through the cache service and checks that the file exists;
	 * false when the service is unbound or the key is null or empty.
	 */
	boolean hasCachedFile(String path) {
		if (audioCacheService != null) {
			if (path != null && path.length() > 0) {
				String filePath = audioCacheService.getItemPath(path);
				return new File(filePath).exists();
			}
		}
		return false;
	}

	/**
	 * False for null or for the uri stored in lastBadHtml, so that stream is not queried again.
	 */
	boolean isNewHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Applies the mode to the shown playlist and to the service's playlist object and saves it
	 * under PLAYLIST_MODE, which currentShuffleMode reads first; a toast appears only for a
	 * non-empty message, so menu calls passing null are silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String showMessage) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0) {
			showToast(showMessage);
		}
	}

	/**
	 * Sets the mode on the service and the shown playlist and saves it under REPEAT_MODE; as with
	 * shuffle, only a non-empty message shows a toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String showMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0) {
			showToast(showMessage);
		}
	}

	/**
	 * One Toast is created lazily and reused, so repeated taps replace its text instead of
	 * queueing new toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1589781296_b344dcec5d_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	/**
	 * A swatch of -1 means none was found, so the bottom bar keeps its color; the text color is
	 * passed on regardless, where -1 again means read it from the toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			final LinearLayout bottomBar = (LinearLayout) findViewById(R.id.music_controls);
			if (bottomBar != null) {
				bottomBar.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColor(textColor);
	}

	/**
	 * The parameter shadows the themeColor field. themeColor2 is resolved first and accentColor is
	 * derived from it, then the play, pause and stop icons and the title and time labels are
	 * tinted with themeColor2. With -1 and no toolbar theme, themeColor2 keeps its previous value.
	 */
	private void applyThemeColor(int themeColor) {
		if (themeColor == -1) {
			int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (resId != 0) {
				themeColor2 = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
			}
		}
		else {
			themeColor2 = themeColor;
		}
		accentColor = themeColor2;
		// accentColor stays equal to themeColor2 when no toolbar theme is set.
		int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (resId != 0) {
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, resId), themeColor2);
		}
		ImageView image = (ImageView) findViewById(R.id.play);
		if (image != null) {
			image.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView) findViewById(R.id.pause);
		if (image != null) {
			image.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(themeColor2);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(themeColor2);
		}
		image = (ImageView) findViewById(R.id.stop);
		if (image != null) {
			image.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Builds the control bar, wires the buttons, restores the saved dialog and title state,
	 * decides whether auto-play is wanted and then starts or reuses a playlist load; service
	 * binding is left to onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1589781296_b344dcec5d_activity_title);
		ViewStub audioStub = (ViewStub) findViewById(R.id.music_controls);
		if (audioStub != null) {
			audioStub.setLayoutResource(R.layout.radio_controls);
			// setInflatedId(-1) passes View.NO_ID, so the inflated controls keep the id from their
			// own layout.
			audioStub.setInflatedId(-1);
			View stubView = audioStub.inflate();
			if (stubView == null) {
				audioStub.setVisibility(View.GONE);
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
		// The layout must contain the recycler view; the following calls use it without a null
		// check.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (themeColor == -1) {
			themeColor = ColorUtils.getThemeColor(this);
		}
		// userNotified is set when a track-info fetch was in progress at recreation, which forces
		// an immediate playlist reload below.
		boolean userNotified = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				userNotified = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean startedFromNotification = false;
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			startedFromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play of the first track is wanted only on a first creation that did not come from a
		// notification; a recreated activity or a notification launch keeps the current playback.
		autoPlayFirst = savedInstanceState == null && !startedFromNotification;

		// When the manager is idle, an expandable playlist is loaded from its saved JSON and a
		// non-expandable one is built synchronously from the resource arrays and shown at once.
		// When the manager is busy, its result arrives by broadcast after onStart registers the
		// receiver.
		if (!Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.isLoadingOrExpanding(this)) {
			final boolean easy = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781296_b344dcec5d_track_types, R.array.Shoutcastradio_1589781296_b344dcec5d_track_files);
			playlistExpandable = easy;
			if (easy) {
				needRefresh = true;
				// A max age of 0 while restoring a dialog or fetch, otherwise one day, 86,400,000
				// ms.
				startPlaylistLoad(userNotified || showingTrackInfo ? 0 : 1000 * 60 * 60 * 24);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Shoutcastradio_1589781296_b344dcec5d.this);
				expander.path = "Shoutcastradio_1589781296_b344dcec5d/radio_playlist_3";
				expander = expander.fromResources(Shoutcastradio_1589781296_b344dcec5d.this, R.array.Shoutcastradio_1589781296_b344dcec5d_track_files, R.array.Shoutcastradio_1589781296_b344dcec5d_track_titles, R.array.Shoutcastradio_1589781296_b344dcec5d_track_descriptions, R.array.Shoutcastradio_1589781296_b344dcec5d_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = currentShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = Shoutcastradio_1589781296_b344dcec5d.this.getClass().getName();

				playlist = expander.build();
				setupAdapter();
			}
		}
		else {
			// Flags are recomputed only on a fresh start; a recreated activity keeps the values
			// restored from the bundle.
			if (savedInstanceState == null) {
				final boolean easy = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781296_b344dcec5d_track_types, R.array.Shoutcastradio_1589781296_b344dcec5d_track_files);
				playlistExpandable = easy;
				needRefresh = easy;
			}
			// An expansion already running shows the spinner, deferred through progressPending
			// until the menu exists.
			if (Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}
		// Tints the controls from the toolbar theme until onToolbarSwatchReady supplies a color.
		applyThemeColor(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Binds the audio and cache services once per start, guarded by bindRequested so repeated
	 * calls do not bind twice, and registers the audio, ringtone and playlist receivers on the
	 * local broadcast manager, so only broadcasts sent inside this app reach them.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getStreamType(this);
		if (!audioBound && !bindRequested) {
			bindRequested = true;
			Intent audioIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
			// Player type 3 is the value this class puts in every PLAYER_TYPE extra and every
			// assignment to the service's playerType.
			audioIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistEventReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_b344dcec5d.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistEventReceiver = new PlaylistManagerReceiver();
			if (playlistEventReceiver != null) {
				localBroadcastManager.registerReceiver(playlistEventReceiver, intentFilter);
			}
		}
		// Does nothing until the service is bound; onServiceConnected calls it again.
		refreshPlaybackUi();
	}

	/**
	 * Mirror of onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync task, unbinds both services, unregisters all three
	 * receivers and drops cached views. audioService itself stays set until onDestroy.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Both flags are reset so the next onStart binds again.
		if (bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			audioBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistEventReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistEventReceiver);
			playlistEventReceiver = null;
		}
		// Dropping trackTitleView makes refreshPlaybackUi reload the title from the service after
		// the next bind; the seek bar is looked up again when next needed.
		trackTitleView = null;
		seekBar = null;
		// The spinner is cleared along with progressPending so a rebuilt menu starts without it.
		hideRefreshProgress();
	}

	/**
	 * Cancels a running info fetch and drops the pending item and the service reference before the
	 * activity goes away.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Saves the fields onCreate reads back. The dialog's scroll offset is read live only while the
	 * track-info dialog is shown; otherwise no offset is written and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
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
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Saves the scroll row and current track on every pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScroll();
		retainedInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * After a stop, an expandable playlist is refreshed by status: EXPANDED re-expands it and
	 * SAVED reloads the saved copy with a one-day max age, 86,400,000 ms; other statuses leave it
	 * as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.resume();
			PlaylistStatus status = Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpand();
			}
			else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000);
			}
		}
	}

	/**
	 * One listener serves both buttons and switches on which, and the cancel listener covers
	 * dismissal by back press or an outside tap.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener okClickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okClickListener).setNegativeButton(android.R.string.cancel, okClickListener).setOnCancelListener(cancelListener).create().show();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Runs each time showDialog opens one of the two dialogs. For track info it fills the inflated
	 * view from the trackInfo fields; for the progress dialog it starts the fetch whose listener
	 * later swaps the progress dialog for the info dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView text;
		switch (id) {
			case DIALOG_TRACK_INFO:
				// Only acts while showingTrackInfo is set and the view from onCreateDialog exists.
				if (showingTrackInfo && trackInfoView != null) {
					text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						// An empty title shows the track_has_no_title string; each optional field
						// below hides its heading, divider line and text together when it is
						// empty.
						text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					View line = trackInfoView.findViewById(R.id.artist_line);
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.album_line);
					heading = trackInfoView.findViewById(R.id.album_heading);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.year_line);
					heading = trackInfoView.findViewById(R.id.year_heading);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.shoutcast_line);
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					line = trackInfoView.findViewById(R.id.description_line);
					heading = trackInfoView.findViewById(R.id.description_heading);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Restoring the saved scroll offset is posted so it runs after the
								// new text is laid out.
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
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Starts the fetch for pendingItem: live streams get a status lookup, assets are read
			// from their file descriptor, and other items are fetched by uri.
			case DIALOG_FETCHING_TRACK_INFO:
				final AudioItem info = pendingItem;
				if (info != null) {
					if (info.type.isLiveStream()) {
						// A stream whose last lookup returned nothing is not queried again; it
						// goes straight to an info dialog with empty status below.
						if (isNewHtml(info.uri)) {
							pendingItem = info;
							CacheStatusTask statusTask = new CacheStatusTask(new InfoLoadTask.Listener() {
								@Override
								public void onInfoLoaded(TrackInfo2 status) {
									// remember a status page that gave no data so it is not asked again
									if (status == null || status == TrackInfo2.empty()) {
										lastBadHtml = info.uri;
									}
									showTrackInfo(info, status);
								}
							});
							// Kept in infoTask so cancelling the progress dialog or destroying the
							// activity can cancel it.
							infoTask = statusTask;
							statusTask.execute(new String[] { info.uri });
							return;
						}
						showTrackInfo(info, TrackInfo2.empty());
						return;
					}
					pendingItem = info;
					// Shared by the asset and URL branches: fills title, artist, album and year
					// from the tags, clears the status section and shows the info dialog.
					InfoLoadTask.Listener metadataListener = new InfoLoadTask.Listener() {
						@Override
						public void onInfoLoaded(TrackInfo2 result) {
							// A null result is treated as empty tags, so the item's own title is
							// used.
							final TrackInfo2 tags = result != null ? result : TrackInfo2.empty();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								// The dialog work is posted to the handler created with the
								// activity, so it runs on the UI thread whichever thread delivers
								// the result.
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_FETCHING_TRACK_INFO);
										// A non-empty song title from the tags wins; otherwise the
										// playlist title is shown.
										trackInfoTitle = tags.getSongTitle().length() > 0 ? tags.getSongTitle() : info.title;
										trackInfoArtist = tags.artist;
										trackInfoAlbum = tags.album;
										trackInfoYear = tags.year;
										trackInfoShoutcast = "";
										trackInfoDescription = info.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};
					if (info.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
						infoTask = assetTask;
						try {
							String realUrl = info.uri;
							// Assets live under the playlist folder when one is set; folder music
							// and uri a.mp3 open music/a.mp3.
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								realUrl = folder + "/" + realUrl;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(realUrl) });
							return;
						}
						catch (IOException ioe) {
							// An asset that cannot be opened still shows the dialog, filled with
							// the item's basic fields.
							ioe.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_FETCHING_TRACK_INFO);
										fillTrackInfo(info, null);
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
							return;
						}
					}
					// Anything that is neither an asset nor a live stream is fetched by its uri.
					HtmlFetchTask streamTask = new HtmlFetchTask(metadataListener);
					infoTask = streamTask;
					streamTask.execute(new String[] { info.uri });
					return;
				}
				// No pending item, so there is nothing to fetch: just dismiss the progress dialog.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_FETCHING_TRACK_INFO);
						}
					});
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onTrackClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}
		playTrack(trackIndex);
		buildEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_b344dcec5d");
	}

	/**
	 * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its fields; both OK and cancel clear showingTrackInfo so the dialog is not
	 * restored after recreation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			case DIALOG_FETCHING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running task and clears pendingItem,
				// so the fetch is not restarted after recreation.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_FETCHING_TRACK_INFO);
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

	/**
	 * Builds the dialog fields for a status lookup. With real status the title becomes the item
	 * title, two line breaks and the song title when there is one, and the status section lists
	 * online state, listener counts and bitrate one per line; artist, album and year stay empty
	 * either way.
	 */
	private void fillTrackInfo(AudioItem item, TrackInfo2 info) {
		String artistTxt = "";
		String albumTxt = "";
		String yearTxt = "";
		String shoutcastTxt = "";
		String titleTxt;
		String sep;

		// The empty TrackInfo is compared by identity, as the shared instance from
		// TrackInfo2.empty().
		if (info != null && info != TrackInfo2.empty()) {
			sep = System.getProperty("line.separator");
			titleTxt = info.getSongTitle().length() > 0 ? item.title + sep + sep + info.getSongTitle() : item.title;
			// Any non-zero status counts as online.
			int statusResId = info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
			int currentListeners = info.currentListeners;
			int uniqueListeners = info.uniqueListeners;
			int peakListeners = info.peakListeners;
			int maxListeners = info.maxListeners;
			int bitRate = info.bitrate;
			shoutcastTxt += getString(statusResId);
			shoutcastTxt += sep;
			shoutcastTxt += getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners);
			shoutcastTxt += sep;
			shoutcastTxt += getString(R.string.metadata_peak_listeners, peakListeners);
			shoutcastTxt += sep;
			shoutcastTxt += getString(R.string.metadata_max_listeners, maxListeners);
			shoutcastTxt += sep;
			shoutcastTxt += getString(R.string.metadata_bitrate, bitRate);
		}
		else {
			titleTxt = item.title;
		}

		trackInfoTitle = titleTxt;
		trackInfoShoutcast = shoutcastTxt;
		trackInfoArtist = artistTxt;
		trackInfoAlbum = albumTxt;
		trackInfoYear = yearTxt;
		trackInfoDescription = item.description;
	}

	/**
	 * Clears the fetch state at once, then on the UI thread removes the progress dialog, fills the
	 * fields and opens the info dialog scrolled to the top.
	 */
	private void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_FETCHING_TRACK_INFO);
					fillTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Each entry uses its group id as the action and the track position as its item id, and
	 * onContextItemSelected reads both back. Track info needs a real item, and the ringtone entry
	 * also needs a phone.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneAllowed && isPhone()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Only the ringtone, notification and alarm types have a name; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * The item id carries the track position and the group id the action. Groups 1 to 3 go through
	 * the write-settings check and then the storage permission before setAsRingtone runs; 6 opens
	 * track info; 4 shares; 11 to 19 drive playback and the cache.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int trackIndex = item.getItemId();
		// An item id of -1 is not a track entry and goes to the superclass.
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		final int permType = item.getGroupId();
		switch (permType) {
			// pendingItem must be set before showDialog, because onPrepareDialog reads it to start
			// the fetch.
			case 6: {
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(trackIndex);
					if (trackInfo != null) {
						pendingItem = trackInfo;
						showDialog(DIALOG_FETCHING_TRACK_INFO);
					}
				}
				break;
			}
			case 1:
				if (ringtoneAllowed) {
					// Write-settings access is checked first; only when it is already granted does
					// the flow move on to storage permission.
					if (canWriteSettings()) {
						requestStoragePermission(1, trackIndex);
					}
					else {
						requestWriteSettingsPermission(1, trackIndex);
					}
				}
				break;
			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, trackIndex);
					}
					else {
						requestWriteSettingsPermission(2, trackIndex);
					}
				}
				break;
			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, trackIndex);
					}
					else {
						requestWriteSettingsPermission(3, trackIndex);
					}
				}
				break;
			case 4: {
				if (shareAllowed) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem trackInfo = playlist.getItem(trackIndex);
						if (trackInfo != null) {
							String text = listeningToText(trackInfo);
							// An item with no title and no uri falls back to the display-name
							// text, as in the options-menu share.
							if (text.length() == 0) {
								final String namePlusTitle = ColorUtils.getDisplayName(this, themeColor);
								text = getString(R.string.listening_to, namePlusTitle);
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			}
			case 11: {
				// download the track and start playing it once it is cached
				if (playlist != null) {
					AudioItem httpItem = playlist.getItem(trackIndex);
					if (httpItem != null && httpItem.isRemote() && !httpItem.type.isLiveStream()) {
						// A new request code from NotificationIds keeps this PendingIntent from
						// matching an earlier one, since pending intents with the same request
						// code and an equal intent are treated as the same.
						int requestId = NotificationIds.next();
						String playTitle = httpItem.title;
						Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
						if (playlist != null) {
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", playlist.id);
						}
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.getPackagePrefix());
						if (playTitle != null && !playTitle.isEmpty()) {
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", playTitle);
						}
						Intent loadIntent = Shoutcastradio_1589781296_b344dcec5d_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1589781296_b344dcec5d_playlist.json");
						// The play intent carries its own PendingIntent for reloading the saved
						// playlist, together with the playlist id and manager prefix.
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
						PendingIntent autoplayIntent = PendingIntent.getService(this, requestId, playIntent, 0);
						if (autoplayIntent != null) {
							// A bound cache service is called directly; otherwise the same
							// download is requested by starting the cache service with the
							// download action.
							if (audioCacheService != null) {
								audioCacheService.downloadItem(httpItem.uri, false, true, autoplayIntent);
							}
							else {
								Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", httpItem.uri);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", autoplayIntent);
								startService(downloadIntent);
							}
							buildEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_b344dcec5d");
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			case 12: {
				if (playlist != null) {
					AudioItem httpItem = playlist.getItem(trackIndex);
					if (httpItem != null && httpItem.isRemote() && !httpItem.type.isLiveStream()) {
						// Download only, without auto-play, through a started cache service or the
						// bound one.
						if (audioCacheService == null) {
							Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", httpItem.uri);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						else {
							audioCacheService.downloadItem(httpItem.uri);
						}
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; while it is unbound nothing happens.
			case 13: {
				if (playlist != null && audioCacheService != null) {
					AudioItem httpItem = playlist.getItem(trackIndex);
					if (httpItem != null) {
						audioCacheService.cancelDownload(httpItem.uri);
					}
				}
				break;
			}
			case 14:
			case 15:
				playTrack(trackIndex);
				buildEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_b344dcec5d");
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause is sent only when this exact track is the service's current track in
					// the same playlist.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 18: {
				if (audioService != null) {
					if (playlist != null) {
						boolean wasDeleted = false;
						// For the current track playback stops before its cached size is set to 0;
						// other tracks only lose their size, and only while the cache service is
						// bound. The list is redrawn when anything changed.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
							}
							wasDeleted = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
								wasDeleted = true;
							}
						}
						if (wasDeleted) {
							final RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}
			// Delete goes to the bound cache service, or to a started one with the delete action.
			case 19: {
				if (playlist != null) {
					AudioItem httpItem = playlist.getItem(trackIndex);
					if (httpItem != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", httpItem.uri);
							startService(deleteIntent);
						}
						else {
							audioCacheService.deleteItem(httpItem.uri);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		// Every listed group reports the item as handled, even when a guard stopped the action.
		return true;
	}

	/**
	 * Control-bar clicks. Play hands the shown playlist to the service and plays its current
	 * index, or index 0 without a playlist. Previous and next go through the service when it plays
	 * this playlist; otherwise only the shown playlist's index moves and the list is redrawn.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
					buildEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_b344dcec5d");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// The toggle reads the resolved mode, so a saved preference wins over the
				// playlist's field.
				Playlist.ShuffleMode mode = currentShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// The current mode comes from the shown playlist, then the service's playlist,
				// then OFF.
				Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
				// Taps cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with its toast.
				switch (mode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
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

	/**
	 * Reacts to the audio service's local broadcasts, but only while it plays this screen's
	 * playlist. State changes update title, buttons, seek bar and the time blink and then redraw
	 * the list; position broadcasts move the seek bar and time; text broadcasts set the title;
	 * errors show their message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
				AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateName);
				switch (state) {
					// Preparing shows the now-playing text and the pause button and resets the
					// progress to 0:00 before the first position arrives.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						restartTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					// refreshPlaybackUi restarts the one-second position polling.
					case Playing:
						refreshPlaybackUi();
						updatePlayButtons(true);
						restartTimeBlink();
						break;
					// A paused track makes the time label blink.
					case Paused:
						updatePlayButtons(false);
						if (blinkController != null) {
							blinkController.start();
						}
						break;
					// Stopped clears the title unless it is null or already shows the no_track
					// placeholder.
					case Stopped:
						resetSeekBar();
						updatePlayButtons(false);
						restartTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so its rows follow the service.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int pos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setTimeText(TimeFormatter.format(pos));
				}
				else {
					int pos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(pos));
				}
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String playingText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder; while stopped, real text is blanked
				// instead unless the title shows the placeholder.
				if (playingText != null && playingText.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							playingText = "";
						}
					}
				}
				else {
					playingText = getString(R.string.no_track);
				}
				setTrackTitle(playingText);
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Moves the shown playlist to the track, then hands the playlist to the service and sends a
	 * play intent for that index. Nothing is sent when the adapter has no item there or the
	 * service is unbound.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		@SuppressWarnings("unchecked")
		final TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
				startService(serviceIntent);
				// Clearing the cached title view makes refreshPlaybackUi take the title from the
				// service.
				trackTitleView = null;
				// If the binding was dropped, the play intent is reused to bind again, and
				// onServiceConnected refreshes the controls.
				if (!audioBound) {
					bindRequested = true;
					bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Updates title, time and buttons from the service only while it plays this playlist; the
	 * title is taken only when trackTitleView is null, and position polling starts one second
	 * later when playing.
	 */
	private void refreshPlaybackUi() {
		if (audioService != null) {
			if (isPlayingCurrentPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int sp = audioService.getPosition();
					if (sp != -1) {
						String time = TimeFormatter.format(sp);
						setTimeText(time);
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && currentTimeView != null) {
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					setTimeText("0:00");
				}
				final boolean playing = audioService.isPlaying();
				updatePlayButtons(playing);
			}
		}
	}

	private void updatePlayButtons(boolean playing) {
		// The buttons show playing only for this playlist, so playback of another list leaves the
		// play button visible.
		playing = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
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
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks the time label up lazily, since callers can run before the controls have been found.
	 */
	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTrackTitle(String text) {
		// statusText is saved across recreation and compared with the no_track placeholder by the
		// state handlers, so it is set even when the label is missing.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * First step of the ringtone flow on API 23 and later: stores the request and asks in a dialog
	 * whether to open the system write-settings screen for this package with request code 50;
	 * onActivityResult continues the flow.
	 */
	private void requestWriteSettingsPermission(final int permType, final int trackIndex) {
		pendingPermRequest = permType;
		pendingPermTrackIndex = trackIndex;
		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener doNothingHandler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingPermRequest = -1;
						pendingPermTrackIndex = -1;
						break;
					default:
						pendingPermRequest = -1;
						pendingPermTrackIndex = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermRequest = -1;
				pendingPermTrackIndex = -1;
			}
		};
		showConfirmDialog(message, doNothingHandler, cancelHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				// Back from the settings screen with access granted, the flow moves on to storage
				// permission only while both pending values are still set.
				if (pendingPermRequest != -1 && pendingPermTrackIndex != -1) {
					requestStoragePermission(pendingPermRequest, pendingPermTrackIndex);
				}
			}
			else {
				// Access still refused, so the request is dropped.
				pendingPermRequest = -1;
				pendingPermTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 to 3 come from requestStoragePermission; the matching ringtone type is 1, 2 or
		// 4, and the track index comes from pendingPermTrackIndex.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending pair is cleared after any result, granted or not.
		pendingPermRequest = -1;
		pendingPermTrackIndex = -1;
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
	 * and a phone when the type is ringtone, since notification and alarm sounds are allowed
	 * without one. The item, playlist folder and type then go to SetRingtoneService; each failure
	 * shows its own toast.
	 */
	private void setAsRingtone(final int trackIndex, final int type) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					boolean streaming = item.type.isLiveStream();
					if (streaming) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						final boolean phone = isPhone();
						if (!phone) {
							if (type == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
								return;
							}
						}
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Flags that the activity is being torn down for a configuration change; onPause sets it back
	 * to false.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	// Brings the cache state of each playlist item in line with the files on disk and the player state.
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be assigned before execute, since every field the task uses is read through it.
		 */
		Shoutcastradio_1589781296_b344dcec5d activity;

		@Override
		protected Object doInBackground(Object[] arg0) {
			boolean synchedCacheStatus = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				// With separate caching off, no file counts as cached, so every pinned entry is
				// unpinned and every downloaded one is reset to NONE.
				boolean cacheSeparately = CachePreferences.isCacheEnabled();
				boolean cacheAutomatically = CachePreferences.isAutoDownloadEnabled();
				int count;
				if (activity.audioService != null) {
					boolean matchesServiceList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another list, AudioItem.empty() is used as the
					// current item, so no row counts as current.
					AudioItem currentItem = matchesServiceList ? activity.audioService.getCurrentItem() : AudioItem.empty();
					count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						// Cancellation is checked before each item, so cancel(true) from onStop
						// ends the loop between items.
						if (isCancelled()) {
							break;
						}
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String itemUrl = item.uri;
							boolean itemIsCurrent = item.isSameAs(currentItem);
							if (activity.audioCacheService.hasItem(itemUrl)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
								// A pinned entry whose file is gone is unpinned.
								if (cacheItem.pinned) {
									boolean fileIsCached = cacheSeparately && activity.hasCachedFile(cacheItem.fileName);
									if (!fileIsCached) {
										activity.audioCacheService.setItemPinned(itemUrl, false);
										synchedCacheStatus = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// A downloaded entry is pinned when its file exists and reset
									// to NONE when it does not.
									boolean fileIsCached = cacheSeparately && activity.hasCachedFile(cacheItem.fileName);
									if (fileIsCached) {
										activity.audioCacheService.setItemPinned(itemUrl, true);
									}
									else {
										activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.NONE);
									}
									synchedCacheStatus = true;
								}
								final CacheItem.CacheState status = cacheItem.state;
								// With auto-download on, queued remote items are downloaded,
								// except live streams.
								if (cacheAutomatically && status == CacheItem.CacheState.QUEUED) {
									if (item.isRemote()) {
										boolean hasExpiredUrl = false;
										if (item.type.isLiveStream()) {
											hasExpiredUrl = true;
										}
										if (!hasExpiredUrl) {
											activity.audioCacheService.downloadItem(item.uri);
										}
									}
								}
								else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
									// A PLAYING or STREAMING mark on anything other than the
									// service's current item is stale and becomes STOPPED.
									if (!matchesServiceList || !itemIsCurrent) {
										activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.STOPPED);
										synchedCacheStatus = true;
									}
								}
							}
							// The current item takes its state from the service: STREAMING or
							// PLAYING while playing, PAUSED while paused.
							if (matchesServiceList) {
								if (itemIsCurrent) {
									if (activity.audioService.isPlaying()) {
										if (activity.audioService.isStreaming()) {
											activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.STREAMING);
										}
										else {
											activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.PLAYING);
										}
										synchedCacheStatus = true;
									}
									else if (activity.audioService.isPaused()) {
										activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.PAUSED);
										synchedCacheStatus = true;
									}
								}
							}
						}
					}
				}
				else {
					// Without the audio service only pin and download states are reconciled;
					// continue skips the change flag for entries left alone.
					count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String itemUrl = item.uri;
							if (activity.audioCacheService.hasItem(itemUrl)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
								if (cacheItem.pinned) {
									boolean fileIsCached = cacheSeparately && activity.hasCachedFile(cacheItem.fileName);
									if (!fileIsCached) {
										activity.audioCacheService.setItemPinned(itemUrl, false);
									}
									else {
										continue;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileIsCached = cacheSeparately && activity.hasCachedFile(cacheItem.fileName);
									if (fileIsCached) {
										activity.audioCacheService.setItemPinned(itemUrl, true);
									}
									else {
										activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.NONE);
									}
								}
								else {
									continue;
								}
								synchedCacheStatus = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			// True when any cache status was changed.
			return synchedCacheStatus;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// The list is redrawn only when something changed and the task was not cancelled.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
