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
 * Radio screen: shows the station list built from resource arrays or loaded by the playlist
 * manager, and plays it through AudioService. It listens for local broadcasts from the audio
 * service, the ringtone setter and the playlist manager. Receivers are registered in onStart and
 * unregistered in onStop, so they only fire while the screen is visible.
 */
public class Shoutcastradio_1589793732_a849a93436 extends AndromoActivity implements
		View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
	// Main fields
	int themeColor = -1;
	private static boolean firstLaunch = true;
	/**
	 * Static, so one helper is shared by every instance of this screen, including ones recreated
	 * after rotation.
	 */
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

	// Playlist fields
	private Playlist playlist;
	private boolean playlistExpandable;

	// Auto-play fields
	private boolean autoPlayFirst;
	/**
	 * List index to play once the service connects or the list is shown; -1 means none was
	 * requested. It is read from the AutoPlayTrack extra in onCreate.
	 */
	private int autoPlayTrack = -1;

	// Player type to use
	private StreamType playerType = StreamType.STREAM;

	// Media player fields
	private AudioService audioService;

	// Instance state fields
	private boolean retainedInstance = false;

	// Playlist buttons fields
	private int toolbarColor;
	private int themeColor2 = -536870913;
	private int accentColor = -536870913;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	// Service binding fields
	private boolean audioBound = false;
	/**
	 * Set when bindService is called and cleared in onStop when the bindings are released, so
	 * onStart does not bind twice while a connection is pending.
	 */
	private boolean bindRequested = false;
	private AudioServiceReceiver audioReceiver;

	/**
	 * Connection callbacks arrive on the main thread after bindService. The order below matters:
	 * the display is refreshed first, then the playlist is handed over, then any pending auto-play
	 * runs against the playlist the service now holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className,
				IBinder service) {

			// Remember the audio service object
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			audioBound = true;

			updateTrackDisplay();
			if (audioService != null) {
				if (isPlaylistActive()) {
					if (audioService.getState() == AudioService.PlayerState.Paused) {
						// Blink the time display while paused
						startTimeBlink();
					}
				}
			}

			// Give audio service the playlist if it's active
			if ((playlist != null) && (audioService != null)) {
				Playlist serviceList = audioService.getPlaylist();
				// The service gets this screen's playlist only if it has none or an empty one. If
				// it already holds a list from the same source, the service's copy is adopted
				// instead, so indices and player state stay in step. A list from another source is
				// left alone.
				if ((serviceList == null) || (serviceList.size() == 0)) {
					// Give the audio service the playlist
					audioService.setPlaylist(playlist);

					// Signal audio service to setup for current player
					// type
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(serviceList)) {
					// Use the service's copy of the playlist
					playlist = serviceList;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					// Update list view
					TrackAdapter adapter = (TrackAdapter) recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}

			if ((playlist != null) && (audioService != null)) {
				// Play requested track, or first track if none
				// specified, or nothing
				// if neither
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					autoPlayFirst = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			audioBound = false;
		}
	};

	// Audio cache service fields
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// Remember the audio cache service object
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;

			// Pick the audio cache, and load/merge any previous playlist cache
			audioCacheService.selectCache("audio_cache.dat");
			// The shared cache file is selected first; the per-screen cache file is then loaded
			// and merged into it.
			audioCacheService.loadAndMergeCache("Shoutcastradio_1589793732_a849a93436_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			loadTask = null;
		}
	};

	// Broadcast manager fields
	private LocalBroadcastManager localBroadcastManager;

	// Delayed update fields
	private final Handler handler = new Handler();
	private AudioCacheInterface loadTask;

	// Dialogs fields
	volatile String lastBadHtml;

	// Permission request fields
	private int pendingPermRequest = -1;
	/**
	 * -1 in both fields means no permission request is in progress. permRequest is 1 for ringtone,
	 * 2 for notification sound and 3 for alarm; type is the playlist index to use. The values
	 * survive the trip to the settings screen or permission dialog and are cleared on every
	 * outcome.
	 */
	private int pendingPermTrackIndex = -1;

	// Play/Pause fields
	private View trackInfoView;

	private String statusText;
	private SeekBar seekBar;
	private TextView currentTimeView;

	private TextView trackTitleView;

	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress was requested before the refresh menu item existed. It is saved
	 * across recreation as StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	private boolean needRefresh;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Context Menu fields
	private boolean ringtoneAllowed = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareAllowed = false;

	// Toast field
	private Toast toast = null;

	// Options Menu fields
	private boolean shareMenuVisible = false;

	// Flashing time field
	private boolean timeVisible = false;
	/**
	 * Runs on each blink tick while paused. The flag is flipped after it is applied, so starting
	 * from false the ticks go INVISIBLE, VISIBLE, INVISIBLE, and so on. stopTimeBlink forces the
	 * view back to VISIBLE.
	 */
	private BlinkController blinkController = new BlinkController(
			new Runnable() {
				@Override
				public final void run() {
					// Toggle visibility of current time
					if (currentTimeView != null) {
						currentTimeView
								.setVisibility((timeVisible ? View.VISIBLE
										: View.INVISIBLE));
						timeVisible = !timeVisible;
					}
				}
			});

	// Updates the seek bar and time display once a second while playing
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	// Initialization override methods
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1589793732_a849a93436_activity_title);
	}

	private static String getEventName() {
		// Evaluates to "radio_event".
		return "Radio".toLowerCase() + "_event";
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
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int vibrant, int accent) {
		// -1 means no vibrant color came from the swatch, so the play area keeps its current
		// background. The accent is applied either way.
		if (vibrant != -1) {
			// Compute toolbar color
			toolbarColor = vibrant;

			// Set color of play/pause area
			LinearLayout playArea = (LinearLayout) findViewById(R.id.music_controls);
			if (playArea != null) {
				playArea.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(accent);
	}

	@Override
	protected void onUserLeaveHint() {
		// Do not finish activity in superclass
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Returning from the write settings screen
		switch (requestCode) {
		// 50 is the request code used when opening the write settings screen. If the user came
		// back without granting access, the pending request is dropped. Otherwise the flow
		// continues to the storage permission with the saved request and index.
		case 50:
			if (!canWriteSettings()) {
				// Clear pending permission request and type
				pendingPermRequest = -1;
				pendingPermTrackIndex = -1;
			} else if ((pendingPermRequest != -1) && (pendingPermTrackIndex != -1)) {
				// Request permission to save file on external storage
				ensureStoragePermission(pendingPermRequest, pendingPermTrackIndex);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Utility methods
	/**
	 * Returns the listening text for the specified broadcast item.
	 * 
	 * @param item
	 *            a broadcast item
	 * 
	 * @return the listening text
	 */
	private String buildListeningText(AudioItem item) {
		// Initialize track text
		String trackText = "";
		// Worked example: title "Song", album "Hits", no artist and year "1999" give "Song (Hits,
		// 1999)". A remote item then gets " " plus its source appended. With an empty title only
		// the source is used and nothing is appended. A null item yields empty track text, which
		// is returned as is.
		if (item != null) {
			// Fill in the track text components that we have
			String title = item.title;
			if ((title != null) && (title.length() > 0)) {
				boolean haveAlbum = ((item.album != null) && (item.album.length() > 0));
				boolean haveArtist = ((item.artist != null) && (item.artist.length() > 0));
				boolean haveYear = ((item.year != null) && (item.year.length() > 0));
				if (haveAlbum || haveArtist || haveYear) {
					trackText = title + " (";

					if (haveAlbum) {
						trackText += item.album;

						if (haveArtist) {
							trackText += ", " + item.artist;
						}

						if (haveYear) {
							trackText += ", " + item.year;
						}
					} else if (haveArtist) {
						trackText += item.artist;

						if (haveYear) {
							trackText += ", " + item.year;
						}
					} else if (haveYear) {
						trackText += item.year;
					}

					trackText += ")";
				} else {
					trackText = title;
				}

				if (item.isRemote()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}

					trackText += item.uri;
				}
			} else {
				title = item.uri;
				if ((title != null) && (title.length() > 0)) {
					trackText = item.uri;
				}
			}
		}

		// Format the listening string with the track text
		return (trackText.length() > 0) ? getString(R.string.listening_to, trackText) : "";
	}

	/**
	 * Hands a playlist to the service while keeping the service's current track and player state.
	 * Does nothing if the service or the playlist is null.
	 */
	private void applyPlaylistToService(Playlist playlist) {
		// Make sure service is available
		if ((audioService != null) && (playlist != null)) {
			// Supply the playlist and signal it to setup its player
			Playlist playerList = audioService.getPlaylist();
			if (playerList != null) {
				boolean sameList = false;

				Playlist.prepare();

				// Check if the service's list matches the current one
				if (!playerList.matches(this.playlist)) {
					// Nope, check if it comes from the same source
					if (playerList.isSameAs(playlist)) {
						// Consider this same list
						sameList = true;
					} else {
						// Not same list
						return;
					}
				}

				if (sameList) {
					// Get last player index, or if invalid or last player is
					// different from service, actual index from service
					int index = playerList.getCurrentIndex();
					// The service list's stored index is trusted only if it points at the item the
					// service is actually on. Otherwise the index is found in the new list by
					// item, then by source. It is -1 if the service has no current item.
					if ((index == -1)
							|| !AudioItem.areSame(playerList.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService
								.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}

					// Select the track the player is on
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// Preserve player state
				playlist.playerState = audioService.getState();
			}

			// Apply playlist to service
			audioService.setPlaylist(playlist);

			// Signal audio service to setup for current player type
			audioService.playerType = 3;
		}
	}

	/**
	 * Applies the specified theme color.
	 * 
	 * @param themeColor
	 *            the theme color, or -1 to use the toolbar theme's color
	 */
	private void applyToolbarColor(int themeColor) {
		// -1 asks for the color from the toolbar theme. If the theme attribute is missing (0),
		// themeColor2 keeps its previous value. Any other value is used as given.
		if (themeColor == -1) {
			// Get toolbar application theme ID if defined
			int toolbarTheme = ThemeUtils.getThemeResId(this,
					R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				themeColor2 = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(
						this, toolbarTheme));
			}
		} else {
			themeColor2 = themeColor;
		}

		// Compute highlight variant of theme color
		accentColor = themeColor2;
		// The highlight is derived from themeColor2; without a toolbar theme it equals
		// themeColor2.
		int toolbarTheme = ThemeUtils.getThemeResId(this,
				R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this,
					toolbarTheme), themeColor2);
		}

		// Update Play/Pause buttons
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}

		// Update track title
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(themeColor2);
		}

		// Update track time
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(themeColor2);
		}

		// Update Stop button
		imageView = (ImageView) findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Displays a short toast, reusing the same toast object.
	 *
	 * @param message
	 *            the message
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				// One Toast is created and reused, so a new message replaces the text on screen
				// instead of queuing behind it.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Returns whether the specified file is in the audio cache.
	 * 
	 * @param filePath the path to the file
	 * @return true if the file is cached, false if not
	 */
	private boolean isCachedFile(String filePath) {
		// The checks short-circuit, so getItemPath is never called without a cache service or with
		// a null or empty path.
		boolean cached = (audioCacheService != null && filePath != null
				&& filePath.length() > 0
				&& (new File(audioCacheService.getItemPath(filePath))).exists());
		return cached;
	}

	/**
	 * Returns whether the specified source differs from the last one that
	 * returned a bad status page.
	 *
	 * @param newLastBadHtml the source to check
	 * @return true if the source is non-null and not the last bad one
	 */
	private boolean isNewBadHtml(String newLastBadHtml) {
		// Returns false for null, and true for any non-null source when lastBadHtml is null. It
		// only compares; lastBadHtml is not changed here.
		final boolean isNew = ((newLastBadHtml != null) && !newLastBadHtml.equals(lastBadHtml));
		return isNew;
	}

	/**
	 * Checks for storage permission, requesting it if needed, and sets the
	 * ringtone once it is granted.
	 * 
	 * @param permRequest the permission request identifier (1 ringtone, 2
	 *            notification sound, 3 alarm sound)
	 * @param type        the index of the item to use
	 */
	private void ensureStoragePermission(int permRequest, int type) {
		// Track the pending permission request
		pendingPermRequest = permRequest;
		pendingPermTrackIndex = type;

		// Ask permission from the user if we do not have it
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Explain first if the user has already denied it
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(
									DialogInterface dialog, int id) {
								// -1 and -2 are DialogInterface.BUTTON_POSITIVE and
								// BUTTON_NEGATIVE. Any other button clears the pending request
								// like a refusal.
								switch (id) {
								// The request code is pendingPermRequest read at click time, so it
								// is 1, 2 or 3 as onRequestPermissionsResult expects.
								case DialogInterface.BUTTON_POSITIVE:
									// Request permission from user to
									// write external storage
									ActivityCompat.requestPermissions(
											Shoutcastradio_1589793732_a849a93436.this,
											new String[] {
													Manifest.permission.WRITE_EXTERNAL_STORAGE },
											pendingPermRequest);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									// Clear pending permission request
									// and type
									pendingPermRequest = -1;
									pendingPermTrackIndex = -1;
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								// Clear pending permission request and type
								pendingPermRequest = -1;
								pendingPermTrackIndex = -1;
							}
						});

				// Return without starting request
				return;
			}

			// Request permission from user
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permRequest);
		} else {
			// Save file using external storage
			switch (permRequest) {
			// Already granted, so the sound is set right away. 1 maps to TYPE_RINGTONE, 2 to
			// TYPE_NOTIFICATION, 3 to TYPE_ALARM. Any other code sets nothing but still clears the
			// pending request.
			case 1:
				setRingtone(type, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setRingtone(type, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setRingtone(type, RingtoneManager.TYPE_ALARM);
				break;
			}

			// Clear pending permission request and type
			pendingPermRequest = -1;
			pendingPermTrackIndex = -1;
		}
	}

	/**
	 * Sets a ringtone to the specified type.
	 * 
	 * @param index the index of the item to ringtone
	 * @param type  the type of ringtone (ringtone, notification sound, or alarm)
	 */
	private void setRingtone(int index, int type) {
		// Refusals are reported as toasts in this order: no external storage, no playlist, no item
		// at the index, live stream, then ringtone on a device without a phone. Only an item that
		// passes all checks starts SetRingtoneService, which receives the item, the playlist's
		// audio folder and the type.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				// Get the currently selected item
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (!item.type.isLiveStream()) {
						// A device without telephony cannot take a ringtone, but notification and
						// alarm sounds are allowed.
						if (isPhoneAvailable() || (type != RingtoneManager.TYPE_RINGTONE)) {
							// Create ringtone setting service intent
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER",
									playlist.folder);
							intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the name of the specified ringtone type to use in the UI.
	 * 
	 * @param ringtoneType the ringtone type
	 * 
	 * @return the name
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		int ringtoneNameId = 0;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneNameId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneNameId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneNameId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(ringtoneNameId);
	}

	/**
	 * Shows a permission prompt dialog with the given message and response
	 * listeners.
	 * 
	 * @param message    the message to display
	 * @param listener   the response listener
	 * @param onCancelLi the cancel listener
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener onCancelLi) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(onCancelLi).create().show();
	}

	/**
	 * Asks the user to grant the WRITE SETTINGS permission.
	 * 
	 * @param permRequest the permission request identifier
	 * @param type        the index of the item to use
	 */
	private void requestWriteSettingsPermission(int permRequest, int type) {
		// Track the pending permission request
		pendingPermRequest = permRequest;
		pendingPermTrackIndex = type;

		// Show rationale for why we need permission and request it as needed
		showPermissionDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int id) {
						switch (id) {
						case DialogInterface.BUTTON_POSITIVE:
							// Open the write settings screen; the result
							// comes back in onActivityResult()
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(
									Uri.parse("package:com.Renrolix.radio.habibullahapp"));
							// 50 must match the case in onActivityResult, which resumes the flow
							// from the saved pending values.
							startActivityForResult(intent, 50);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							// Clear pending permission request and type
							pendingPermRequest = -1;
							pendingPermTrackIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						// Clear pending permission request and type
						pendingPermRequest = -1;
						pendingPermTrackIndex = -1;
					}
				});
	}

	/**
	 * Sets the current shuffle mode and displays a message (unless the
	 * specified message is null or zero-length).
	 * 
	 * @param shuffleMode the shuffle mode to set
	 * 
	 * @param message     the display message
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
			String message) {
		// Shuffle is applied to both this screen's list and the service's list, since they can be
		// different objects. It is then saved as PLAYLIST_MODE in the audio preferences.
		if (playlist != null) {
			// Set shuffle mode on playlist
			playlist.shuffleMode = shuffleMode;
		}

		// Set shuffle mode for current player
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.shuffleMode = shuffleMode;
		}

		// Save shuffle mode in preferences
		SharedPreferences serviceData = getAudioPreferences();
		if (serviceData != null) {
			SharedPreferences.Editor editor = serviceData.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						shuffleMode.name());
				// commit() writes synchronously before returning.
				editor.commit();
			}
		}

		// Display the message (if any)
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Sets the current repeat mode and displays a message (unless the
	 * specified message is null or zero-length).
	 * 
	 * @param repeatMode the repeat mode to set
	 * 
	 * @param message    the display message
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// Apply repeat mode to player
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		// Remember the repeat mode in the playlist
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		// Save repeat mode in preferences
		SharedPreferences serviceData = getAudioPreferences();
		if (serviceData != null) {
			SharedPreferences.Editor editor = serviceData.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}

		// Display the message (if any)
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Shows the track info dialog for the specified item with the given
	 * Shoutcast status.
	 * 
	 * @param item the item
	 * @param info the Shoutcast status, or the empty status if none
	 */
	private void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
		// This may be called from a task callback. The dialog work is posted to the handler, which
		// was created with the activity on the main thread. Task and item are cleared first, so a
		// state save during the post does not restart the fetch.
		infoTask = null;
		infoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// The progress dialog (3) is removed before the info dialog (2) is shown. The
					// scroll offset is reset so new info opens at the top.
					removeDialog(3);
					setTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					if ((info == null) || (info == TrackInfo2.empty())) {
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}

	/**
	 * Fills the track info fields from the specified item and Shoutcast status.
	 * 
	 * @param item the item
	 * @param info the Shoutcast status, or the empty status if none
	 */
	private void setTrackInfo(AudioItem item, TrackInfo2 info) {
		String shoutcastText;
		// The empty status is recognised by reference, so only null or the TrackInfo2.empty()
		// instance take the plain branch. Example: item title "Station" and song title "Tune" give
		// "Station", two line separators, then "Tune". Status 0 reads as offline, any other value
		// as online.
		if ((info != null) && (info != TrackInfo2.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = info.getSongTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + info.getSongTitle()
					: item.title;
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
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		// Artist, album and year are cleared because the Shoutcast path fills none of them;
		// onPrepareDialog then hides those sections.
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Shows or hides the play and pause buttons.
	 * 
	 * @param playing true to show the pause button (if the playlist is active),
	 *                false to show the play button
	 */
	private void setPlayPauseVisible(boolean playing) {
		// Pause shows only when the player is playing this screen's playlist; otherwise play shows
		// even if another list is playing. The buttons are looked up lazily and kept.
		boolean showPause = playing && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
				return;
			}
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the time display blink and shows the time.
	 */
	private void stopTimeBlink() {
		if ((blinkController != null) && (currentTimeView != null)) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the time display blink.
	 */
	private void startTimeBlink() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	/**
	 * Resets the seek bar and time display.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Returns whether this activity's playlist is the one in the player.
	 * 
	 * @return true if it is active, false if not.
	 */
	private boolean isPlaylistActive() {
		// Active means the service holds a list from the same source as this screen's list, not
		// necessarily the same object.
		boolean isActive = ((audioService != null) && (playlist != null) && playlist
				.isSameAs(audioService.getPlaylist()));

		return isActive;
	}

	private boolean canWriteSettings() {
		// Before Android 6.0 (API 23) the write settings permission is granted at install, so this
		// is always true there.
		boolean canWrite = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				|| Settings.System.canWrite(this));

		return canWrite;
	}

	private boolean isPhoneAvailable() {
		// Without a TelephonyManager the device is treated as having a phone.
		boolean isAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			isAvailable = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

		return isAvailable;
	}

	private static boolean isExternalStorageMounted() {
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());

		return isMounted;
	}

	/**
	 * Returns the shuffle mode to use for the playlist.
	 * 
	 * @return the shuffle mode
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences serviceData = getAudioPreferences();
		if (serviceData != null) {
			String savedMode = serviceData.getString("PLAYLIST_MODE", null);
			if (savedMode != null) {
				shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
			}
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Dialog 2 shows track info from the trackInfo fields. Dialog 3 is the progress shown while
	 * fetching. onPrepareDialog fills 2 and starts the fetch for 3. The inflated view is kept in
	 * trackInfoView for filling and for saving the scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			}).create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);

			// Close the dialog when cancelled
			((ProgressDialog) dialog)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {

							// Stop the track info task
							if (infoTask != null) {
								// cancel(true) may interrupt the task's worker thread. Clearing
								// infoItem keeps onSaveInstanceState from recording the fetch.
								infoTask.cancel(true);
								infoTask = null;
								infoItem = null;

								// Close the dialog
								removeDialog(3);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Initialize the share menu item
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			// Remove menu item
			menu.removeItem(R.id.share);
		}

		// Initialize the refresh menu item
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Load delayed banner ad
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// Stop track info task if any
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		infoItem = null;

		// Drop the audio service reference
		audioService = null;

		// Cleanup parent
		super.onDestroy();
	}

	/**
	 * Called when an options item is clicked.
	 * 
	 * @param item the item clicked
	 * 
	 * @return true if the selection was processed
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// Save list position if applicable
			saveListState();

			// Request playlist refresh
			requestPlaylistExpand();

			// Track event
			getEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589793732_a849a93436");
			handled = true;
			break;
		case R.id.share:
			// Check if we're playing something
			String shareString = "";
			// Share text comes from the service's now-playing text while the service is active,
			// unless that text is the no_track placeholder, with a remote source appended.
			// Otherwise it comes from the selected playlist item, and if both are empty, from the
			// theme name.
			if ((audioService != null) && audioService.hasCurrentTrack()) {
				// Yes, check for now-playing text
				String nowPlayingText = audioService
						.getNowPlayingText();
				if ((nowPlayingText != null)
						&& (nowPlayingText.length() > 0)
						&& !nowPlayingText.equals(getString(R.string.no_track))) {
					// Set track text to now-playing text
					shareString = getString(R.string.listening_to,
							nowPlayingText);
				}

				// Add source URL if playing a remote item
				AudioItem currentItem = audioService.getCurrentItem();
				if ((currentItem != null) && currentItem.isRemote()) {
					if (shareString.length() > 0) {
						shareString += " ";
					}

					shareString += currentItem.uri;
				}
			} else if ((playlist != null)
					&& (playlist.getCurrentIndex() != -1)) {
				// Build now-playing text from selected item
				shareString = buildListeningText(playlist.getCurrentItem());
			}

			// If text is empty then fill by default
			if (shareString.length() == 0) {
				String filterString = ColorUtils.getDisplayName(this, themeColor);

				shareString = getString(R.string.listening_to, filterString);
			}

			// Let the user share this text
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareString);
			startActivity(intent);

			// Item handled
			handled = true;

			break;
		case R.id.stop:
			// Stop
			if (audioService != null) {
				Intent serviceIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.repeat_mode_off:
			// Turn off repeat
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			// Turn on repeat to repeat single track
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			// Turn on repeat to repeat all tracks
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// The shuffle items leave handled false, so the superclass also receives them.
		case R.id.shuffle_mode_off:
			// Turn off shuffle mode
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			// Turn on shuffle mode
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		default:
			// Nothing to do
			break;
		}

		// Process selection in parent if not handled
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onPause() {
		// List position and player state are saved on every pause, since the process may be ended
		// after it. restoreListPosition reads listIndex back.
		super.onPause();

		// Save the current list position and player state in preferences
		saveListState();

		// onRetainCustomNonConfigurationInstance sets this after the pause, so it stays true from
		// a configuration-change retain until the next pause.
		retainedInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Fill track info if we have a view to fill
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Set artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Set album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Set year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Set Shoutcast
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Set description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Get scroll view if any
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scroll the view to saved offset after it's been laid out
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// If we have an item, start a task to get its track info
			final AudioItem item = infoItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// Live stream: query its Shoutcast status unless it
					// failed last time
					if (isNewBadHtml(item.uri)) {
						infoItem = item;
						InfoLoadTask.Listener listener = new InfoLoadTask.Listener() {
							@Override
							public final void onInfoLoaded(TrackInfo2 info) {
								showTrackInfo(item, info);
							}
						};
						CacheStatusTask task = new CacheStatusTask(listener);
						infoTask = task;
						task.execute(new String[] { item.uri });
						return;
					}
					showTrackInfo(item, TrackInfo2.empty());
					return;
				}

				infoItem = item;
				final InfoLoadTask.Listener listener = new InfoLoadTask.Listener() {
					@Override
					public final void onInfoLoaded(TrackInfo2 info) {
						// A failed read (null) shows the item's own title and no tags.
						final TrackInfo2 tags = info != null ? info : TrackInfo2.empty();
						final String title = tags.getSongTitle(), album = tags.album, artist = tags.artist, year = tags.year;
						// Cleared before posting, so a state save in between does not record a
						// finished fetch.
						infoTask = null;
						infoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(3);
									trackInfoTitle = ((title != null) && (title.length() > 0)) ? title
											: item.title;
									trackInfoAlbum = album;
									trackInfoArtist = artist;
									trackInfoYear = year;
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
						}
					}
				};

				// Determine if the track is an asset
				if (item.isAsset()) {
					// Yes, get the track info of the specified asset file
					AssetInfoTask task = new AssetInfoTask(listener);
					infoTask = task;
					try {
						// Get the path to the asset file
						String assetPath = item.uri;
						// Example: folder "music" and uri "a.mp3" open "music/a.mp3". A
						// null or empty folder opens the source as is.
						if ((playlist != null) && (playlist.folder != null)
								&& !"".equals(playlist.folder)) {
							assetPath = playlist.folder + "/" + assetPath;
						}

						// Execute task on file
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
					} catch (IOException e) {
						e.printStackTrace();

						// Clear task and item
						infoTask = null;
						infoItem = null;

						// Close the dialog
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(3);
								}
							});
						}
					}
				} else {
					// No, get the track info of the specified item
					HtmlFetchTask task = new HtmlFetchTask(listener);
					infoTask = task;

					// Execute task on item
					task.execute(new String[] { item.uri });
				}
			} else {
				// Close the dialog
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public final void run() {
							removeDialog(3);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Codes 1 to 3 are the ones ensureStoragePermission passes. An empty result array means
		// the request was interrupted, and nothing is set. The pending request is cleared for
		// every code, including ones passed to the superclass.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Set selected item as ringtone
				setRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Set selected item as notification sound
				setRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Set selected item as alarm
				setRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			// Call superclass to handle any standard permissions
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		// Clear pending permission request and type
		pendingPermRequest = -1;
		pendingPermTrackIndex = -1;
	}

	// Activity override methods
	@Override
	protected void onRestart() {
		super.onRestart();

		// Finish an interrupted expansion, or reload the saved playlist if it
		// is older than one day
		if (playlistExpandable) {
			AdHelper.resume();
			PlaylistStatus status = Shoutcastradio_1589793732_a849a93436_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				requestPlaylistExpand();
			} else if (status == PlaylistStatus.SAVED) {
				// Same one-day limit: 86,400,000 ms.
				requestPlaylistLoad(1 * 24 * 60 * 60 * 1000);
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

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Called only when the activity is being recreated for a configuration change.
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle args) {
		// Keys here must match the reads in onCreate, including the spelling "LastBad7Html". The
		// scroll offset is saved only while the info dialog is showing, and onCreate then defaults
		// it to 0.
		super.onSaveInstanceState(args);

		// Save the item whose track info is being fetched, if any
		if (infoItem != null) {
			// The parcelled item tells onCreate a fetch was in progress.
			args.putParcelable("GettingTrackInfo", infoItem);
		}

		args.putString("LastBad7Html", lastBadHtml);

		// Save showing track info dialog state
		args.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			// Get scroll view
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Save the offset of the scroll view to restore later
				trackInfoScrollY = scrollView.getScrollY();
				args.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save track info
		args.putString("TrackInfoTitle", trackInfoTitle);
		args.putString("TrackInfoAlbum", trackInfoAlbum);
		args.putString("TrackInfoArtist", trackInfoArtist);
		args.putString("TrackInfoYear", trackInfoYear);
		args.putString("TrackInfoShoutcast", trackInfoShoutcast);
		args.putString("TrackInfoDescription", trackInfoDescription);

		// Save playlist refresh state
		args.putBoolean("StartProgressWhenActionReady", progressPending);

		// Save button state
		args.putBoolean("NeedRefreshAction", needRefresh);

		// Save playlist state
		args.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save status text
		args.putString("StatusText", statusText);
	}

	// Activity event handler methods

	@Override
	public void onStart() {
		super.onStart();

		// The stored stream type is read, but the bind intent and every handoff below use player
		// type 3.
		playerType = PodcastPreferences.getStreamType(this);

		// Binding happens on every start because onStop unbinds. BIND_AUTO_CREATE creates the
		// service if it is not running.
		if (!audioBound && !bindRequested) {
			// Bind to the audio service
			bindRequested = true;
			Intent intent = new Intent(
					"com.Renrolix.radio.habibullahapp.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Create audio service receiver
		if (audioReceiver == null) {
			// Create filter for receiver for playback event broadcasts
			IntentFilter audioFilter = new IntentFilter(
					"com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
			audioFilter
					.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter
					.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
			audioFilter
					.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
			audioFilter
					.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register it
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}

		// Create the ringtone setter receiver
		if (ringtoneReceiver == null) {
			IntentFilter setFilter = new IntentFilter(
					"com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
			setFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
			setFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register it
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, setFilter);
			}
		}

		// Create the playlist manager receiver
		if (playlistEventReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter(
					"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction(
					"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction(
					"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastFilter.addAction(
					"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction(
					"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register it
			playlistEventReceiver = new PlaylistManagerReceiver();
			if (playlistEventReceiver != null) {
				localBroadcastManager.registerReceiver(playlistEventReceiver, broadcastFilter);
			}
		}

		// Set display to current player state
		updateTrackDisplay();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Save playlist
		if (playlistExpandable && !Shoutcastradio_1589793732_a849a93436_PlaylistManager
				.isSavingOrExpanding(this)) {
			requestPlaylistSave();
		}

		// Stop the automatic cache task
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Disconnect from the audio service
		if (bindRequested) {
			// Both flags are reset so the next onStart binds again.
			unbindService(audioConnection);
			unbindService(cacheConnection);
			audioBound = false;
			bindRequested = false;
		}

		// Stop listening for audio service state change events
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Deregister receiver from ringtone setters
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Deregister playlist manager receiver
		if (playlistEventReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistEventReceiver);
			playlistEventReceiver = null;
		}

		// Clear references
		trackTitleView = null;
		seekBar = null;

		// Clear progress
		hideRefreshProgress();
	}

	/**
	 * Writes the specified text to the current time field.
	 * 
	 * @param timeText the time text
	 */
	private void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Saves the specified status text and writes it to the track title field.
	 * 
	 * @param text the status text
	 */
	private void setTrackTitle(String text) {
		// Save status
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Shows the current player state in the track title, time display and
	 * play/pause buttons.
	 */
	private void updateTrackDisplay() {
		// Nothing is shown unless the service holds this screen's playlist. The title is refreshed
		// only when trackTitleView is null, which playTrackAt and onStop arrange. The progress
		// loop is started while playing.
		if ((audioService != null) && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying() && (currentTimeView != null)) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			setPlayPauseVisible(audioService.isPlaying());
		}
	}

	/**
	 * Selects the specified track and tells the audio service to play it.
	 * 
	 * @param index the list index of the track
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			// The index is selected in the playlist even when the adapter has no item there; the
			// service is told to play only when it does.
			playlist.setCurrentIndex(index);
		}
		TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
		if (((adapter != null) ? (AudioItem) adapter.getItem(index) : null) != null
				&& (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so updateTrackDisplay looks the view up again and writes the now-playing
			// title.
			trackTitleView = null;
			// The play intent is also used to bind, and the display refresh is left to
			// onServiceConnected.
			if (!audioBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateTrackDisplay();
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Do nothing
			} else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillis the maximum age of the saved playlist
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1589793732_a849a93436_PlaylistManager.class);
		loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1589793732_a849a93436_playlist.json");
		loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	private void requestPlaylistSave() {
		Intent saveIntent = new Intent(
				"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1589793732_a849a93436_PlaylistManager.class);
		saveIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1589793732_a849a93436_playlist.json");
		// Set before the service starts, so the manager saves this list.
		Shoutcastradio_1589793732_a849a93436_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Expands the Shoutcastradio_1589793732_a849a93436 playlist.
	 */
	private void requestPlaylistExpand() {
		// Launch the playlist manager to expand the playlist
		Intent expandIntent = new Intent(
				"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Shoutcastradio_1589793732_a849a93436_PlaylistManager.class);

		// Build the playlist to expand
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

		expander.path = "Shoutcastradio_1589793732_a849a93436/radio_playlist_29";

		// Set source, shuffle and repeat mode
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;

		expander.ownerClassName = getClass().getName();

		// The list built here carries only the name, source and modes. The track resource IDs go
		// to the manager in the intent instead of through fromResources.
		Shoutcastradio_1589793732_a849a93436_PlaylistManager.setCurrentPlaylist(expander.build());

		// Add resources and file name of playlist to expand
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1589793732_a849a93436_track_files);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1589793732_a849a93436_track_titles);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1589793732_a849a93436_track_descriptions);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1589793732_a849a93436_track_types);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1589793732_a849a93436" + "_playlist.json");
		// Asks the manager to save after expanding, so a later start can load the file.
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		// Show progress while expanding
		showRefreshProgress();
	}

	/**
	 * Shows progress during a refresh operation, or remembers to do so once
	 * the refresh menu item exists.
	 */
	private void showRefreshProgress() {
		// With no refresh item yet, only the flag is set, and onCreateOptionsMenu starts the
		// progress later.
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Hides progress during a refresh operation.
	 */
	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, (View) null);
		}
		progressPending = false;
	}

	/**
	 * Saves the current list position and the player state in preferences.
	 */
	private void saveListState() {
		// NO_POSITION (no row fully visible) is saved as 0. currentTrack is -1 when no track is
		// selected. Nothing is saved before the layout manager exists.
		if (layoutManager != null) {
			int firstCompletePos = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstCompletePos == RecyclerView.NO_POSITION) {
				firstCompletePos = 0;
			}

			SharedPreferences savedData = getPreferences(MODE_PRIVATE);
			if (savedData != null) {
				SharedPreferences.Editor editor = savedData.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstCompletePos);
					if (playlist != null) {
						// Save the current track in the playlist and the player
						// state
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					// Force the changes out
					editor.commit();
				}
			}
		}
	}

	/**
	 * Restores the saved list position.
	 */
	private void restoreListPosition() {
		SharedPreferences savedData = getPreferences(MODE_PRIVATE);
		if (savedData != null) {
			int listIndex = savedData.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Sets or updates the list adapter and starts any pending auto-play.
	 */
	private void refreshPlaylistView() {
		// If called before onCreate sets the view, this does nothing.
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1589793732_a849a93436));
		} else {
			TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if ((playlist != null) && (audioService != null)) {
			if (autoPlayTrack >= 0) {
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so this plays when the service is idle, or when it is
				// paused on another list. Example: if the service is paused on this same list,
				// nothing starts and the listener's pause is kept.
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrackAt(autoPlayTrack);
				}
				// The requested track is consumed even when it was not played. When only
				// first-track auto-play could apply and it is not set, the method returns before
				// clearing anything.
				autoPlayTrack = -1;
			} else {
				if (!autoPlayFirst) {
					return;
				}
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !sameList) {
					playTrackAt(0);
				}
			}
			autoPlayFirst = false;
		}
	}

	@Override
	public void onClick(View target) {
		if (target != null) {
			int id = target.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Give the audio service the playlist w/updates
					audioService.setPlaylist(playlist);

					// Signal audio service to setup for current player
					// type
					audioService.playerType = 3;

					// Play the item
					Intent serviceIntent = new Intent(
							audioService.getPlayAction(),
							null, this, audioService.getClass());
					serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);

					// Track event
					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793732_a849a93436");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				// Stop
				if (audioService != null) {
					Intent serviceIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// Go to the previous track
				if (isPlaylistActive()) {
					// Notify service
					Intent serviceIntent = new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					// Select previous list item
					playlist.previous();

					// Notify list adapter of the change
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Tell the user no playlist loaded
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {
				// Go to the next track
				if (isPlaylistActive()) {
					// Notify service
					Intent serviceIntent = new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					// Select next list item
					playlist.next(Playlist.AdvanceReason.MANUAL);

					// Notify list adapter of the change
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Tell the user no playlist loaded
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// If shuffle mode is off, turn it on and display message
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					// Turn off shuffle mode and display message
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Set the repeat mode
				switch (playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF) {
				case OFF:
					// Repeat is off, so turn it on to repeat single track
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Repeat is on to repeat single track, so turn it on to
					// repeat all tracks
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Repeat is on to repeat all tracks, so turn it off
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Process receiver for audio service broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int extra;
			// Get broadcast event
			String action = intent.getAction();

			// Broadcasts are ignored unless the service holds this screen's playlist, so another
			// list's events do not change this display.
			if (!isPlaylistActive()) {
				return;
			}

			if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
				String stateExtra = intent
						.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state name.
				AudioService.PlayerState playerState = AudioService.PlayerState
						.valueOf(stateExtra);
				switch (playerState) {
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Show pause button
					setPlayPauseVisible(true);

					// Stop time display blink
					stopTimeBlink();

					// Show zero until actual seek position comes in
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;

				case Stopped:
					// Reset the seek bar and time display
					resetProgress();

					// Show play button
					setPlayPauseVisible(false);

					// Stop time display blink
					stopTimeBlink();

					// Clear the track title unless it already says no track
					if ((statusText != null)
							&& !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				case Playing:
					// Set display to current play position (and ensure time
					// updates)
					updateTrackDisplay();

					// Show pause button
					setPlayPauseVisible(true);

					// Stop time display blink
					stopTimeBlink();
					break;

				case Paused:
					// Show play button
					setPlayPauseVisible(false);

					// Blink the time display
					startTimeBlink();
					break;

				default:
					break;
				}

				// Update play/pause highlights on list items
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// Rows are redrawn on every state change so their play and pause marks follow the
				// player.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// Set progress bar and time display to the new position
					extra = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					seekBar.setProgress(extra);
					setCurrentTimeText(TimeFormatter.format(extra));
				} else {
					extra = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(extra));
				}
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");

				// Use the text from the intent, or "No track" if it is empty
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
					if ((audioService != null)
							&& (audioService.getState() == AudioService.PlayerState.Stopped)
							&& (statusText != null)
							&& !statusText.equals(getString(R.string.no_track))) {
						// Clear the title while stopped
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = getString(R.string.no_track);
				}

				setTrackTitle(nowPlayingText);
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)) {
				// Do nothing
			} else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
				// Get brief error and display
				String briefError = intent
						.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (briefError != null) {
					setTrackTitle(briefError);
				}
			}
		}

	}

	/**
	 * Process receiver for audio cache service broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Called when the user performs a short click on the button for a list item.
	 * 
	 * @param index the list index of the item
	 */
	@Override
	public final void onTrackClick(int index) {
		if (index < 0) {
			return;
		}

		// Play the item
		playTrackAt(index);

		// Track event
		getEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793732_a849a93436");
	}

	/**
	 * Creates the context menu for the specified list item.
	 * 
	 * @param menu  a Menu object
	 * @param index the list index of the item
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		// Group IDs pick the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and the
		// item ID carries the list index; onContextItemSelected reads both back. Invalid indices
		// add nothing.
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);

				// Add details option
				menu.add(6, index, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				// Only offer ringtone on devices with a phone
				if (isPhoneAvailable()) {
					menu.add(1, index, 0,
							R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationEnabled) {
				menu.add(2, index, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, index, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, index, 0,
						R.string.audio_context_menu_share);
			}

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		boolean handled = true;
		int contextIndex = item.getItemId();
		// An item ID of -1 carries no list index, so the item goes to the superclass.
		if (contextIndex != -1) {
			// Process the selected item
			switch (item.getGroupId()) {
			case 6:
				if (playlist != null) {
					// Get the currently selected item
					AudioItem podcastItem = playlist.getItem(contextIndex);
					if (podcastItem != null) {
						// Show progress while getting track info
						infoItem = podcastItem;
						showDialog(3);
					}
				}
				break;
			case 1:
				// Set the item as ringtone
				if (ringtoneAllowed) {
					// Without write settings access the user is first sent to the settings screen,
					// and onActivityResult then continues with the storage permission. Groups 2
					// and 3 follow the same flow.
					if (canWriteSettings()) {
						ensureStoragePermission(1, contextIndex);
					} else {
						requestWriteSettingsPermission(1, contextIndex);
					}
				}
				break;

			case 2:
				// Set the item as notification sound
				if (notificationEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(2, contextIndex);
					} else {
						requestWriteSettingsPermission(2, contextIndex);
					}
				}
				break;

			case 3:
				// Set the item as alarm sound
				if (alarmEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(3, contextIndex);
					} else {
						requestWriteSettingsPermission(3, contextIndex);
					}
				}
				break;

			case 4:
				// Launch a share for the specified item
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem podcastItem = playlist.getItem(contextIndex);
						if (podcastItem != null) {
							// Start by formatting the "listening" text with the
							// item
							String shareString = buildListeningText(podcastItem);

							// If text is empty then fill by default
							if (shareString.length() == 0) {
								String filterString = ColorUtils.getDisplayName(this, themeColor);

								shareString = getString(R.string.listening_to, filterString);
							}

							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
							intent = shareIntent;
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
						intent = null;
					}

					// If we got an intent, make the request
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 11:
				// Download the item, then play it
				if (playlist != null) {
					AudioItem podcastItem = playlist.getItem(contextIndex);
					if ((podcastItem != null) && podcastItem.isDownloadable()
							&& !podcastItem.type.isLiveStream()) {
						// PendingIntents that differ only in extras count as the same, so each one
						// built here gets its own request code from NotificationIds.
						int requestCode = NotificationIds.next();
						Playlist currentPlaylist = playlist;
						String title = podcastItem.title;

						// Intent that plays the item once it is downloaded
						Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", contextIndex);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID",
									currentPlaylist.id);
						}
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1589793732_a849a93436_PlaylistManager.getActionPrefix());
						if ((title != null) && !title.isEmpty()) {
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1589793732_a849a93436_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1589793732_a849a93436_playlist.json");
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
						final PendingIntent activityIntent = PendingIntent.getService(this, requestCode,
								playIntent, 0);
						if (activityIntent != null) {
							// A bound cache service is called directly. Otherwise the download
							// starts through an intent carrying the same PendingIntent.
							if (audioCacheService != null) {
								audioCacheService.downloadItem(podcastItem.uri, false, true,
										activityIntent);
							} else {
								// Launch the download service
								Intent downloadIntent = new Intent(
										"com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.Renrolix.radio.habibullahapp.extra.FROM_URI",
										podcastItem.uri);
								downloadIntent.putExtra(
										"com.Renrolix.radio.habibullahapp.extra.AUTOPLAY",
										true);
								downloadIntent.putExtra(
										"com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT",
										activityIntent);
								startService(downloadIntent);
							}

							// Track event
							getEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793732_a849a93436");
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case 12:
				// Download the item
				if (playlist != null) {
					AudioItem podcastItem = playlist.getItem(contextIndex);
					if ((podcastItem != null) && podcastItem.isDownloadable()
							&& !podcastItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							// Launch the download service
							Intent downloadIntent = new Intent(
									"com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.Renrolix.radio.habibullahapp.extra.FROM_URI",
									podcastItem.uri);
							downloadIntent.putExtra(
									"com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							audioCacheService.downloadItem(podcastItem.uri);
						}
					}
				}
				break;

			case 13:
				// Cancel the download of the item
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem podcastItem = playlist.getItem(contextIndex);
					if (podcastItem != null) {
						audioCacheService.cancelDownload(podcastItem.uri);
					}
				}
				break;

			case 14:
			case 15:
				playTrackAt(contextIndex);

				// Track event
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793732_a849a93436");
				break;

			case 16:
				// Pause playback of the current track if active in the player
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(contextIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Signal pause
						Intent serviceIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 17:
				// Stop playback of the current track if active in the player
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(contextIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Signal stop
						Intent serviceIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 18:
				if ((audioService != null) && (playlist != null)) {
					// This local shadows the needRefresh field, which is not changed here.
					boolean needRefresh = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(contextIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// Stop the player
						audioService.stopPlayback();

						// Clear item size in the audio cache
						if (audioCacheService != null) {
							// The player is stopped before the cached size is cleared, since it
							// was on this item.
							audioCacheService.setItemSize(playlist.getItemUri(contextIndex), 0);
						}
						needRefresh = true;
					} else if (audioCacheService != null) {
						// Clear item size in the audio cache
						audioCacheService.setItemSize(playlist.getItemUri(contextIndex), 0);
						needRefresh = true;
					}

					// Update list item display if needed
					if (needRefresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Remove this item from the audio cache
				if (playlist != null) {
					AudioItem podcastItem = playlist.getItem(contextIndex);
					if (podcastItem != null) {
						if (audioCacheService == null) {
							Intent removeIntent = new Intent(
									"com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							removeIntent.putExtra(
									"com.Renrolix.radio.habibullahapp.extra.FROM_URI",
									podcastItem.uri);
							startService(removeIntent);
						} else {
							audioCacheService.deleteItem(podcastItem.uri);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get local broadcast manager
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set toolbar title
		setToolbarTitle(R.string.Shoutcastradio_1589793732_a849a93436_activity_title);

		// Inflate the media player controls
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			// NO_ID keeps the id given in the inflated layout instead of replacing it.
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);

			View dialogView = musicControls.inflate();

			if (dialogView == null) {
				// Hide the view stub
				musicControls.setVisibility(View.GONE);
			}
		}

		// Connect play/pause/stop to buttons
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

		// Set up the track list
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Adapter changes do not resize the RecyclerView itself, so it can skip a full layout pass
		// on updates.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Remember theme color (if any)
		if (themeColor == -1) {
			themeColor = ColorUtils.getThemeColor(this);
		}

		// Check for saved list position or other values
		boolean isRestoring = ((savedInstanceState != null) ? true : false);
		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra(
					"fromNotification", false);
		}
		// Auto-play of the first track happens only on a fresh launch that did not come from the
		// notification. Example: a rotation (state saved) or a notification tap leaves playback
		// alone.
		autoPlayFirst = (!isRestoring && !fromNotification);

		// Whether track info is shown or being fetched
		boolean isInitializing = false;

		if (savedInstanceState != null) {

			// Restore track info dialog state
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// True when the info dialog was showing or a fetch was in progress. Such a start then
			// asks for the saved playlist with a maximum age of 0 instead of one day.
			isInitializing = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			infoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (infoItem != null) {
				isInitializing = true;
			}

			// Saved instance of track info dialog
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore status text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

		}

		// When the manager is idle, an expandable list is loaded from the saved file, and
		// PLAYLIST_NOT_LOADED triggers expansion. A fixed list is built from the resource arrays
		// right here. When the manager is busy, its broadcast brings the list later.
		if (!Shoutcastradio_1589793732_a849a93436_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1589793732_a849a93436_track_types,
					R.array.Shoutcastradio_1589793732_a849a93436_track_files);
			if (playlistExpandable) {
				needRefresh = true;

				// Accept a saved playlist up to a day old, unless track info
				// is being shown or fetched
				if (!showingTrackInfo && !isInitializing) {
					// 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product fits in an int
					// before being widened to the long parameter.
					requestPlaylistLoad(1 * 24 * 60 * 60 * 1000);
				} else {
					requestPlaylistLoad(0);
				}
			} else {
				// Build the playlist from the resources
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

				expander.path = "Shoutcastradio_1589793732_a849a93436/radio_playlist_29";

				expander = expander.fromResources(this,
						R.array.Shoutcastradio_1589793732_a849a93436_track_files,
						R.array.Shoutcastradio_1589793732_a849a93436_track_titles,
						R.array.Shoutcastradio_1589793732_a849a93436_track_descriptions,
						R.array.Shoutcastradio_1589793732_a849a93436_track_types);

				// Set source, shuffle and repeat mode
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;

				expander.ownerClassName = getClass().getName();

				playlist = expander.build();

				// Make sure list view adapter is set
				refreshPlaylistView();
			}
		} else {
			// Expandability is recomputed only on a fresh start; a restore keeps the saved value.
			if (!isRestoring) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1589793732_a849a93436_track_types,
						R.array.Shoutcastradio_1589793732_a849a93436_track_files);
				needRefresh = playlistExpandable;
			}

			// Show progress if the playlist is still being expanded
			if (Shoutcastradio_1589793732_a849a93436_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Let the volume keys control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load banner ad
		AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null) {
			initialRotation = disp.getRotation();
		}

		// Call to set toolbar color
		applyToolbarColor(-1);
	}

	private AudioItem infoItem;
	private InfoLoadTask infoTask;
	private int initialRotation = -1;
	private PlaybackCacheTask cacheTask;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistEventReceiver;

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Give the new playlist to the service only if it has none or
				// has this one
				boolean autoPlay = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService
						.getPlaylist().isSameAs(playlist))) ? true
								: false;

				// getRepeatMode always returns OFF, so each loaded list starts with repeat off.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Get new list
				Playlist newPlaylist = Shoutcastradio_1589793732_a849a93436_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylistToService(playlist);

					// Make sure list view adapter is set
					refreshPlaylistView();

					// Write updated playlist to disk
					requestPlaylistSave();

					if (autoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// Set display to current player state
					updateTrackDisplay();

					// Blink the time display while paused
					if ((audioService != null) && isPlaylistActive()) {
						if (audioService.getState() == AudioService.PlayerState.Paused) {
							startTimeBlink();
						}
					}
				}
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// Expand playlist
				requestPlaylistExpand();
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Give the new playlist to the service only if it has none or
				// has this one
				boolean autoPlay = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService
						.getPlaylist().isSameAs(playlist))) ? true
								: false;

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Get new list
				Playlist newPlaylist = Shoutcastradio_1589793732_a849a93436_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylistToService(playlist);

					// Make sure list view adapter is set
					refreshPlaylistView();

					if (autoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// Remove the progress indicator if shown
				hideRefreshProgress();
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Do nothing
			} else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793732_a849a93436.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// See if there is status in the intent
				String statusString = intent
						.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING changes the
					// display.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						// Hide the progress indicator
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
	 * A named file, separate from the getPreferences file used by saveListState, holds
	 * PLAYLIST_MODE and REPEAT_MODE.
	 */
	private SharedPreferences getAudioPreferences() {
		SharedPreferences serviceData = getSharedPreferences(
				"com.Renrolix.radio.habibullahapp.AudioActivity",
				Context.MODE_PRIVATE);
		return serviceData;
	}

	protected LinearLayoutManager layoutManager;

	protected RecyclerView recyclerView;

	/**
	 * Reconciles cache flags with the caching preferences and the player state. activity must be
	 * set before execute. doInBackground reads the activity's fields off the main thread.
	 * onPostExecute runs on the main thread and redraws rows only when something changed and the
	 * task was not cancelled. A pin is kept only while pinning is enabled and the file exists. A
	 * downloaded item becomes pinned under the same test, otherwise NONE. A queued item is
	 * downloaded when auto-download is on and the item is cacheable and not live. A PLAYING or
	 * STREAMING mark on any item other than the player's current one becomes STOPPED. The current
	 * item gets STREAMING, PLAYING or PAUSED from the player.
	 */
	final class PlaybackCacheTask extends AsyncTask<Object, Void, Object> {
		Shoutcastradio_1589793732_a849a93436 activity;

		@Override
		protected final void onPostExecute(Object result) {
			// The result is the boxed boolean from doInBackground, which always returns a non-null
			// value, so the unboxing below cannot throw.
			Boolean cacheChanged = (Boolean) result;

			// If we updated the audio cache information then force a refresh of
			// item views
			if (!isCancelled()) {
				if (cacheChanged && activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;
			Playlist list = activity.playlist;
			if ((list != null) && (activity.audioCacheService != null)) {
				// Check preferences to see what caching is requested
				boolean cachePinned = CachePreferences.isCacheEnabled();
				boolean cacheDownloaded = CachePreferences.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isCurrentTrack = activity.playlist
							.isSameAs(activity.audioService.getPlaylist());
					// When the player holds another list, items are compared against
					// AudioItem.empty() instead of the player's item.
					AudioItem currentTrack = (isCurrentTrack ? activity.audioService
							.getCurrentItem() : AudioItem.empty());

					// Update item cache flags to ensure they reflect caching
					// preferences
					int count = activity.playlist.size();
					// The loop checks isCancelled on every item, so the cancel in onStop ends it
					// early.
					for (int i = 0; (i < count) && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String itemPath = item.uri;
							boolean testIsCurrentTrack = item.isSameAs(currentTrack);

							if (activity.audioCacheService
									.hasItem(itemPath)) {
								CacheItem cacheItem = activity.audioCacheService
										.getItem(itemPath);

								// Check the item cache flags against caching
								// preferences
								if (cacheItem.pinned) {
									if (!cachePinned || !activity.isCachedFile(
											cacheItem.fileName)) {
										activity.audioCacheService
												.setItemPinned(itemPath,
														false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cachePinned && activity.isCachedFile(
											cacheItem.fileName)) {
										activity.audioCacheService
												.setItemPinned(itemPath,
														true);
									} else {
										activity.audioCacheService
												.setItemStatus(itemPath,
														CacheItem.CacheState.NONE);
									}

									changed = true;
								}

								CacheItem.CacheState itemState = cacheItem.state;

								// This uses the state read before the pin changes above.
								if (cacheDownloaded && (itemState == CacheItem.CacheState.QUEUED)) {
									// Download queued item if it can be cached
									if (item.isDownloadable()
											&& !item.type.isLiveStream()) {
										activity.audioCacheService
												.downloadItem(item.uri);
									}
								} else if ((itemState == CacheItem.CacheState.PLAYING)
										|| (itemState == CacheItem.CacheState.STREAMING)) {
									if (!isCurrentTrack
											|| !testIsCurrentTrack) {
										// Items not in the player are stopped
										activity.audioCacheService
												.setItemStatus(itemPath,
														CacheItem.CacheState.STOPPED);

										changed = true;
									}
								}
							}

							// If the current item, set its state to reflect the
							// player state
							if (isCurrentTrack && testIsCurrentTrack) {
								CacheItem.CacheState newState = null;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService
											.isStreaming()) {
										newState = CacheItem.CacheState.STREAMING;
									} else {
										newState = CacheItem.CacheState.PLAYING;
									}
								} else if (activity.audioService.isPaused()) {
									newState = CacheItem.CacheState.PAUSED;
								}

								if (newState != null) {
									activity.audioCacheService
											.setItemStatus(itemPath, newState);

									changed = true;
								}
							}
						}
					}
				} else {
					// Without the audio service only pins and downloaded flags are reconciled;
					// play states are left as they are.
					int count = activity.playlist.size();
					int i = 0;
					for (i = 0; (i < count) && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String itemPath = item.uri;
							if (activity.audioCacheService
									.hasItem(itemPath)) {
								CacheItem cacheItem = activity.audioCacheService
										.getItem(itemPath);
								if (cacheItem.pinned) {
									// Keep the pin if pinning is on and the
									// file is cached
									if (!cachePinned || !activity.isCachedFile(
											cacheItem.fileName)) {
										activity.audioCacheService
												.setItemPinned(itemPath,
														false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cachePinned && activity.isCachedFile(
											cacheItem.fileName)) {
										activity.audioCacheService
												.setItemPinned(itemPath,
														true);
									} else {
										activity.audioCacheService
												.setItemStatus(itemPath,
														CacheItem.CacheState.NONE);
									}

									changed = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}

			return changed;
		}

	}
}
