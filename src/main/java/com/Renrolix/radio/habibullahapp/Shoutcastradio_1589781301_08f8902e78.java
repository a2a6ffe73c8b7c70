/*
 * Shows a radio station list and drives playback through a bound AudioService, while a bound
 * AudioCacheService tracks downloaded copies of tracks. The list is built directly from
 * string-array resources, or loaded and expanded by a companion playlist manager service that
 * reports back by local broadcast. onStart binds both services and registers three receivers, and
 * onStop saves an expandable playlist, unbinds and unregisters them, so the service fields are
 * only refreshed between those callbacks. Buttons, list taps and both menus either send action
 * intents to the audio service or change the Playlist object, which the activity and the service
 * share as one instance once isSameAs matches. A per-track info dialog is filled by background
 * tasks whose callbacks post to the main-thread handler, and its text lives in fields saved across
 * recreation.
 */
package com.Renrolix.radio.habibullahapp;

import android.Manifest.permission;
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

import com.Renrolix.radio.habibullahapp.AudioService.PlayerState;
import com.Renrolix.radio.habibullahapp.CacheItem.CacheState;
import com.Renrolix.radio.habibullahapp.Playlist.AdvanceReason;
import com.Renrolix.radio.habibullahapp.Playlist.PlaylistSource;
import com.Renrolix.radio.habibullahapp.Playlist.RepeatMode;
import com.Renrolix.radio.habibullahapp.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the button, track-click and track context-menu listener interfaces, so the buttons
 * and the TrackAdapter route their events back into this activity's handlers.
 */
public class Shoutcastradio_1589781301_08f8902e78 extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener
{
	private static boolean initialFlag = true;

	/**
	 * Static, so every instance shares it; isParentReachable asks it about reachability using the
	 * key "material".
	 */
	private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
	
	/**
	 * Holds the last toolbar color from onToolbarSwatchReady; it is only assigned when that color
	 * is not -1.
	 */
	private int toolbarColor;

	/**
	 * Last text passed to setTrackTitle. It is saved under "StatusText", re-applied in onCreate,
	 * and compared with the no_track string to decide whether the title is blanked when playback
	 * stops.
	 */
	private String statusText;
	
	/**
	 * Set by audioConnection when the binding arrives and cleared in onDestroy. Until then it is
	 * null, which is why nearly every method checks it before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * Set by cacheConnection. When it is null, the download and delete menu actions fall back to
	 * starting AudioCacheService with an intent that carries the same data as extras.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistEventReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and dropped in onStop, so a reconciliation pass never outlives the visible
	 * activity.
	 */
	private PlaybackCacheTask cacheTask;
	
	/**
	 * Inflated by onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills its child views, and
	 * onSaveInstanceState reads the scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the dialog's text outside the dialog, so onSaveInstanceState can
	 * store them and onCreate can rebuild the same dialog after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is non-null from the context-menu pick until a
	 * result arrives. It is saved as "GettingTrackInfo", so a fetch restarts after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch. It is cancelled by the progress dialog's cancel listener and by
	 * onDestroy, and cleared by showTrackInfo.
	 */
	InfoLoadTask infoTask;
	/**
	 * isNewBadHtml compares against it before a live stream's status is fetched. It is persisted
	 * under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the track resources need expanding by the playlist manager. It gates the reload in
	 * onRestart and the save in onStop, and it is kept in the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onCreate only for a fresh launch that did not come from a notification. It is
	 * consumed once, by refreshPlaylistView or by the service connection.
	 */
	private boolean autoPlayFirst;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that a refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu replays it once the refresh item is found.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
	 * is expandable.
	 */
	private boolean needRefresh;
	/**
	 * True while the track info dialog should be visible. It is cleared by the dialog's OK and
	 * cancel handlers, and it is saved, so a rotation reopens the dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * The list shown by the adapter. When its id matches the service's list, it is replaced by the
	 * service's own instance, so both sides see the same current index.
	 */
	private Playlist playlist;
	
	private AudioCacheInterface loadTask;
	
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Ids for the deprecated managed-dialog API. showDialog and removeDialog take them, and they
	 * are handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	
	/**
	 * -1 marks the color as not yet resolved; onCreate then fills it from ColorUtils. It is later
	 * used for the display name in the fallback share text.
	 */
	int themeColor = -1;
	/**
	 * These request codes double as the values of pendingPermRequest and as the requestPermissions
	 * codes, so onRequestPermissionsResult can tell which ringtone type was asked for.
	 */
	private static final int PERM_REQUEST_RINGTONE = 1;
	private static final int PERM_REQUEST_NOTIFICATION = 2;
	private static final int PERM_REQUEST_ALARM = 3;
	/**
	 * -1 means nothing is pending. Both fields are set together and cleared together once the
	 * request finishes, is refused or is cancelled.
	 */
	private int pendingPermRequest = -1;
	private int pendingPermTrackIndex = -1;
	
	/**
	 * Re-read from PodcastPreferences in each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	
	/**
	 * A single Toast reused by showToast, so each new mode message replaces the text of the same
	 * toast instead of queueing another one.
	 */
	private Toast toast = null;
	
	/**
	 * applyThemeColor assigns themeColor2 whenever it resolves a color. It sets accentColor from
	 * themeColor2 or from the toolbar theme's accent.
	 */
	private int themeColor2 = -536870913;
	private int accentColor = -536870913;
		
	/**
	 * audioBound becomes true in onServiceConnected. bindRequested becomes true as soon as
	 * bindService is called, so onStart does not bind twice and onStop unbinds even before the
	 * connection arrives.
	 */
	private boolean audioBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Each flag gates one context-menu entry in onCreateTrackContextMenu and the matching action
	 * in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareAllowed = false;


	/**
	 * Read by onCreateOptionsMenu: when true the share item is forced into the toolbar with an
	 * icon, and otherwise it is removed.
	 */
	private boolean shareMenuVisible = false;
	
	/**
	 * Flipped on every blink tick, so currentTimeView alternates between visible and invisible.
	 */
	private boolean timeVisible = false;

	/**
	 * Created while the activity is constructed on the main thread. Task callbacks post their
	 * dialog work through it, so the views are touched on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the default display at creation time.
	 */
	private int initialRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" intent extra, where -1 means none. It takes priority
	 * over autoPlayFirst and is reset to -1 after one use.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Posted when an asset file cannot be opened. It replaces the progress dialog with an info
	 * dialog built from empty info, so the spinner does not stay up.
	 */
	class FileErrorRunnable implements Runnable
	{
		Shoutcastradio_1589781301_08f8902e78 activity;
		AudioItem item;
		
		FileErrorRunnable(Shoutcastradio_1589781301_08f8902e78 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void run()
		{
			this.activity.showTrackInfo(this.item, TrackInfo2.empty());
		}
	}
	
	/**
	 * Posted when the progress dialog is prepared with no pending item, for example after the
	 * fetch was cleared. Removing the dialog keeps it from spinning with nothing to wait for.
	 */
	class ResetLoadingRunnable implements Runnable
	{
		Shoutcastradio_1589781301_08f8902e78 activity;
		
		ResetLoadingRunnable(Shoutcastradio_1589781301_08f8902e78 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void run()
		{
			this.activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
		}
	}
	
	/**
	 * Listener for the CacheStatusTask that fetches a live stream's status. Each of its paths ends
	 * in showTrackInfo, which swaps the progress dialog for the info dialog.
	 */
	class OnlineInfoCallback implements CacheStatusTask.Listener
	{
		Shoutcastradio_1589781301_08f8902e78 activity;
		AudioItem item;
		
		OnlineInfoCallback(Shoutcastradio_1589781301_08f8902e78 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void onInfoLoaded(TrackInfo2 info)
		{
			// A null result is treated as a failure, so the stream's uri is recorded in
			// lastBadHtml and the next request for it skips the fetch.
			if (info == null)
			{
				onInfoError(this.item.uri);
				return;
			}
			this.activity.showTrackInfo(this.item, (info != null) ? info : TrackInfo2.empty());
		}
		
		public void onInfoError(String url)
		{
			// remember the server status page that failed so it is not requested again
			this.activity.lastBadHtml = url;
			this.activity.showTrackInfo(this.item, TrackInfo2.empty());
		}
	}
	
	/**
	 * Listener used for items that are not live streams: assets read by AssetInfoTask and remote
	 * files read by HtmlFetchTask. Artist, album and year come from the loaded tag info.
	 */
	class AssetInfoCallback implements InfoLoadTask.Listener
	{
		Shoutcastradio_1589781301_08f8902e78 activity;
		AudioItem item;
		
		AssetInfoCallback(Shoutcastradio_1589781301_08f8902e78 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void onInfoLoaded(final TrackInfo2 info)
		{
			if (info == null)
			{
				this.activity.showTrackInfo(this.item, TrackInfo2.empty());
				return;
			}
			// Clears the pending state before posting, so an onSaveInstanceState that runs in
			// between does not store the item and restart the fetch on recreation.
			this.activity.pendingTrackItem = null;
			this.activity.infoTask = null;
			if (this.activity.handler == null)
			{
				return;
			}
			// The fields are written and the dialogs switched inside the posted runnable, so every
			// dialog change runs on the handler's thread.
			this.activity.handler.post(new Runnable()
			{
				public void run()
				{	
					Shoutcastradio_1589781301_08f8902e78.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
					// Uses the song title from the tags when it is non-empty, and otherwise the
					// playlist item's title. For example, an empty tag title with item title
					// "Intro" shows "Intro".
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoTitle = (info.getSongTitle().length() > 0) ? info.getSongTitle() : item.title;
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoArtist = info.artist;
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoAlbum = info.album;
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoYear = info.year;
					// A non-live track has no server status, so this text is blanked. Otherwise
					// text left over from an earlier stream's dialog would show in this one.
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoShoutcast = "";
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoDescription = item.description;
					// Starts the new dialog at the top, rather than at a scroll offset left over
					// from an earlier item.
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoScrollY = 0;
					Shoutcastradio_1589781301_08f8902e78.this.showingTrackInfo = true;
					Shoutcastradio_1589781301_08f8902e78.this.showDialog(DIALOG_TRACK_INFO);
				}
			});
		}
		
		public void onLoadError()
		{
			this.activity.showTrackInfo(this.item, TrackInfo2.empty());
		}
	}
	
	/**
	 * Each tick shows or hides the time text according to timeVisible and then flips the flag,
	 * making the time blink. It is started when playback pauses and stopped, with the view made
	 * visible, on the other states.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable()
	{
		public void run()
		{
			if (Shoutcastradio_1589781301_08f8902e78.this.currentTimeView != null)
			{
				Shoutcastradio_1589781301_08f8902e78.this.currentTimeView.setVisibility((Shoutcastradio_1589781301_08f8902e78.this.timeVisible) ? View.VISIBLE : View.INVISIBLE);
				Shoutcastradio_1589781301_08f8902e78.this.timeVisible = !Shoutcastradio_1589781301_08f8902e78.this.timeVisible;
			}
		}
	});
	
	/**
	 * Builds the share text for one item. Example: title "Song", album "A", no artist, year "1999"
	 * gives "Song (A, 1999)", and a remote item adds " " plus its uri. With no title the uri alone
	 * is used.
	 */
	private String buildListeningText(AudioItem item)
	{
		String listening = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				final String album = item.album;
				final String artist = item.artist;
				final String year = item.year;
				// A field counts as present only when it is non-null and non-empty. An item with
				// only a title gets no parentheses at all.
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear)
				{
					title += " (";
					if (hasAlbum)
					{
						title += album;
						if (hasArtist)
						{
							title += ", " + artist;
						}
						if (hasYear)
						{
							title += ", " + year;
						}
					}
					else if (hasArtist)
					{
						title += artist;
						if (hasYear)
						{
							title += ", " + year;
						}
					}
					else if (hasYear)
					{
						title += year;
					}
					title += ")";
				}
				// In this branch the title is non-empty, so a remote item's text is the title, a
				// space and the uri; a local item's text is the title alone.
				listening = item.isRemote() ? ((title.length() > 0) ? title + " " : title) + item.uri : title;
			}
			else if (item.uri != null && item.uri.length() > 0)
			{
				listening = item.uri;
			}
		}

		// Returns "" when there was nothing to describe, so callers can test the length and
		// substitute their own fallback text.
		return (listening.length() > 0) ? getString(R.string.listening_to, listening) : "";
	}

	/**
	 * Before API 23 there is no runtime write-settings permission, so this reports true and the
	 * permission chain goes straight to the storage check.
	 */
	private boolean canWriteSettings()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(Shoutcastradio_1589781301_08f8902e78.this) : true;
	}
	
	/**
	 * A missing TelephonyManager is treated as a phone being present. PHONE_TYPE_NONE, meaning a
	 * device without a voice radio, hides and blocks the ringtone option.
	 */
	private boolean hasCellularPhone()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			return true;
		}

		int phoneType = tm.getPhoneType();
		return (phoneType != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Setting a ringtone needs external storage mounted read-write; only MEDIA_MOUNTED passes, and
	 * the read-only state does not.
	 */
	private static boolean isStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state));
	}
	
	/**
	 * Returns false while the cache service is unbound or the name is empty. Otherwise it asks the
	 * service for the item's path and checks the file on disk.
	 */
	private boolean cachedFileExists(String fileName)
	{
		return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getItemPath(fileName)).exists();
	}
	
	/**
	 * Stores the request type and index first, so the asynchronous results can find them. If
	 * permission is missing it either shows a rationale dialog or asks directly with the type as
	 * request code. If permission is already granted it applies the ringtone at once and clears
	 * the pending values.
	 */
	private void checkStoragePermission(int type, int index)
	{
		pendingPermRequest = type;
		pendingPermTrackIndex = index;
		
		if (ContextCompat.checkSelfPermission(Shoutcastradio_1589781301_08f8902e78.this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// Uses pendingPermRequest as the request code, so
								// onRequestPermissionsResult maps it back to the same ringtone
								// type.
								ActivityCompat.requestPermissions(Shoutcastradio_1589781301_08f8902e78.this, new String[] { permission.WRITE_EXTERNAL_STORAGE }, pendingPermRequest);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// A refusal or any other button drops the pending request, so a
								// later permission result has nothing to apply.
								pendingPermRequest = -1;
								pendingPermTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener dcancel = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingPermRequest = -1;
						pendingPermTrackIndex = -1;
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request), dcl, dcancel);
				return;
			}
			// Returns without clearing the pending values; onRequestPermissionsResult reads them
			// when the user answers.
			ActivityCompat.requestPermissions(this, new String[] { permission.WRITE_EXTERNAL_STORAGE }, type);
			return;
		}

		switch (type)
		{
			case Shoutcastradio_1589781301_08f8902e78.PERM_REQUEST_RINGTONE:
				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case Shoutcastradio_1589781301_08f8902e78.PERM_REQUEST_NOTIFICATION:
				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case Shoutcastradio_1589781301_08f8902e78.PERM_REQUEST_ALARM:
				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
		}
		// Reached only when the permission was already granted, so the request is complete here.
		pendingPermRequest = -1;
		pendingPermTrackIndex = -1;
	}
	
	/**
	 * Asks the user to open the system write-settings screen for this package. The result returns
	 * to onActivityResult with request code 50, which continues to checkStoragePermission when the
	 * permission was granted.
	 */
	private void requestWriteSettings(int type, int index)
	{
		pendingPermRequest = type;
		pendingPermTrackIndex = index;
		
		DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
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
						pendingPermTrackIndex = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener dcancel = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingPermRequest = -1;
				pendingPermTrackIndex = -1;
			}
		};
		showConfirmDialog(getString(R.string.write_settings_permission_request), dcl, dcancel);
	}
	
	/**
	 * Checks, in order, that storage is mounted, that a playlist exists, that the index is valid,
	 * that the item is not a live stream, and that a ringtone has a phone to ring. It then hands
	 * the item, its folder and the type to SetRingtoneService. Each failure shows its own toast.
	 */
	private void setAsRingtone(int index, int type)
	{
		if (isStorageMounted())
		{
			if (this.playlist != null)
			{
				AudioItem item = this.playlist.isValidIndex(index) ? this.playlist.getItem(index) : null;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					// Only TYPE_RINGTONE needs a voice radio; notification and alarm sounds are
					// still allowed on devices without one.
					if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
					intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Maps the three RingtoneManager types to display strings. Any other value throws
	 * IllegalArgumentException, and every caller here passes one of the three.
	 */
	private String getRingtoneTypeName(int type)
	{
		int resId;
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
		return getString(resId);
	}

	/**
	 * Applies the ringtone type chosen by the request code to the track stored in
	 * pendingPermTrackIndex, but only when the first result is a grant. The pending values are
	 * cleared afterwards in every case, including unknown codes passed to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case Shoutcastradio_1589781301_08f8902e78.PERM_REQUEST_RINGTONE:
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case Shoutcastradio_1589781301_08f8902e78.PERM_REQUEST_NOTIFICATION:
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case Shoutcastradio_1589781301_08f8902e78.PERM_REQUEST_ALARM:
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermRequest = -1;
		pendingPermTrackIndex = -1;
	}
	
	/**
	 * Request code 50 is the write-settings screen opened by requestWriteSettings. On success the
	 * stored request moves on to the storage permission step, and otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 50:
				if (canWriteSettings())
				{
					// Both pending values are plain fields that are not saved in the instance
					// state, so after recreation they read -1 and nothing is resumed.
					if (pendingPermRequest != -1 && pendingPermTrackIndex != -1)
					{
						checkStoragePermission(pendingPermRequest, pendingPermTrackIndex);
					}
				}
				else
				{
					pendingPermRequest = -1;
					pendingPermTrackIndex = -1;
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
	
	/**
	 * Returns false for a null uri or for the uri whose status fetch last failed. A live stream
	 * with that uri is shown with empty info instead of being fetched again.
	 */
	private boolean isNewBadHtml(String fileUrl)
	{
		return (fileUrl != null && !fileUrl.equals(this.lastBadHtml));
	}
	
	/**
	 * Clears the task state at once and posts the dialog swap to the handler. The progress dialog
	 * is removed, the text fields are filled, and the info dialog is shown scrolled to the top.
	 */
	private void showTrackInfo(final AudioItem item, final TrackInfo2 info)
	{
		this.infoTask = null;
		this.pendingTrackItem = null;
		if (this.handler != null)
		{
			this.handler.post(new Runnable()
			{
				public void run()
				{
					Shoutcastradio_1589781301_08f8902e78.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
					Shoutcastradio_1589781301_08f8902e78.this.setTrackInfo(item, info);
					Shoutcastradio_1589781301_08f8902e78.this.trackInfoScrollY = 0;
					Shoutcastradio_1589781301_08f8902e78.this.showingTrackInfo = true;
					Shoutcastradio_1589781301_08f8902e78.this.showDialog(DIALOG_TRACK_INFO);
					Shoutcastradio_1589781301_08f8902e78.this.isNewBadHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * Fills the dialog fields from station status info. Artist, album and year are blanked because
	 * status info does not carry them. The description comes from the playlist item in both
	 * branches.
	 */
	private void setTrackInfo(AudioItem item, TrackInfo2 info)
	{
		String shoutcastText;
		// Uses != rather than equals, so the fallback branch runs for null or for the same object
		// that TrackInfo2.empty() returns.
		if (info != null && info != TrackInfo2.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Station" and song "Live Set" give "Station", two line
			// separators, then "Live Set". An empty song title leaves just "Station".
			this.trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
			// Five lines: online or offline status (any status other than 0 counts as online),
			// current and unique listeners, peak, maximum and bitrate, joined with the platform
			// line separator.
			shoutcastText = new StringBuilder()
					.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
		}
		else
		{
			this.trackInfoTitle = item.title;
			shoutcastText = "";
		}
		this.trackInfoShoutcast = shoutcastText;
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.description;
	}
	
	/**
	 * Routes the control buttons. Play, pause and stop go to the service as action intents.
	 * Previous and next go through the service only when it is playing this playlist, and
	 * otherwise move the local index and redraw the list.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
			case R.id.play:
				if (this.audioService != null)
				{
					// The service gets this playlist before the intent is sent, so the TRACK_INDEX
					// extra refers to this list. Without a playlist the index falls back to 0.
					this.audioService.setPlaylist(this.playlist);
					// Sets the same playerType value that the intent carries in its PLAYER_TYPE
					// extra.
					this.audioService.playerType = 3;
					Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					
					buildEventName();
					getActivityTitleForAnalytics();
					// Logs a Play event under the Radio category for this screen.
					Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781301_08f8902e78");
				}
				break;
			case R.id.pause:
				if (this.audioService != null)
				{
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (this.audioService != null)
				{
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				break;
			case R.id.prev:
				// isCurrentPlaylistActive also guarantees that audioService is non-null for the
				// intent built below.
				if (isCurrentPlaylistActive())
				{
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				}
				else if (this.playlist != null)
				{
					// Moves only the local playlist's index, which the adapter shows as the
					// selected row, without starting any playback.
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isCurrentPlaylistActive())
				{
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				}
				else if (this.playlist != null)
				{
					this.playlist.next(AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
		
			case R.id.indicator_shuffle:
				// Toggles between the two modes. setShuffleMode updates both playlists, persists
				// the choice and shows the matching toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
 					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
				
			case R.id.indicator_repeat:
			{
				// Reads the current mode from the local playlist, else from the service's
				// playlist, else assumes OFF. The presses then cycle OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF.
				RepeatMode current = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : RepeatMode.OFF;
				switch (current)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
				break;
			}
		}
	}
	}
	
	/**
	 * Returns "radio_event".
	 */
	private static String buildEventName()
	{
		return ("Radio".toLowerCase() + "_event");
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1589781301_08f8902e78_activity_title);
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
		// The parent activity class names come from the activity_000_classes string array.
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
		// Delegates to the shared ParentChecker with the key "material".
		return activityHelper.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	/**
	 * Asks the playlist manager service to load the saved json playlist. age goes out as
	 * MAX_AGE_MILLISECS: onCreate passes 0 while the info dialog is up and 86,400,000 (24 × 60 ×
	 * 60 × 1000, one day) otherwise. PlaylistManagerReceiver handles the outcome.
	 */
	private void startPlaylistLoad(long age)
	{
		Intent loadIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589781301_08f8902e78_PlaylistManager.class);
		loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781301_08f8902e78_playlist.json");
		loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(loadIntent);
	}
	
	/**
	 * Publishes an empty playlist, configured with this screen's id, shuffle mode and owner, as
	 * the manager's current playlist. It then starts the EXPAND action with the four track
	 * resource arrays and asks for the result to be saved. The refresh spinner runs until the
	 * EXPANDED or ERROR_EXPANDING broadcast arrives.
	 */
	private void startPlaylistExpand()
	{
		Intent expandIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1589781301_08f8902e78_PlaylistManager.class);
		
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// Same id string as the resource-built list in onCreate, so isSameAs treats the two as
		// one playlist.
		expander.id = "Shoutcastradio_1589781301_08f8902e78/radio_playlist_16";
		expander.source = PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		// Repeat is reset to OFF here, matching the lists built in onCreate and in the receiver.
		expander.repeatMode = RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();

		Shoutcastradio_1589781301_08f8902e78_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589781301_08f8902e78_track_files);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589781301_08f8902e78_track_titles);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781301_08f8902e78_track_descriptions);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781301_08f8902e78_track_types);
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781301_08f8902e78_playlist.json");
		expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(expandIntent);
		startRefreshProgress();
	}
	
	/**
	 * Creates the TrackAdapter on first use and afterwards only swaps its playlist. It then
	 * restores the saved scroll position and runs the one-time auto-play. A track from the intent
	 * wins over playing the first track. Either way it plays only when the service is stopped, or
	 * paused on a different list.
	 */
	private void refreshPlaylistView()
	{
		if (this.recyclerView == null)
		{
			return;
		}
		
		if (this.recyclerView.getAdapter() == null)
		{
			this.recyclerView.setAdapter(new TrackAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1589781301_08f8902e78));
		}
		else
		{
			TrackAdapter adapter = (TrackAdapter)this.recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(this.playlist);
			}
		}
		
		restoreListScroll();

		if (this.playlist != null && this.audioService != null)
		{
			if (this.autoPlayTrack >= 0)
			{
				// Compares ids rather than instances, so a paused service on this same list is
				// left alone instead of being restarted.
				boolean playerHasThisPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !playerHasThisPlaylist))
				{
					playTrack(this.autoPlayTrack);
				}
				// Cleared whether or not playback started, so a later refresh does not retry the
				// launch track.
				this.autoPlayTrack = -1;
			}
			else
			{
				if (!this.autoPlayFirst)
				{
					// Returns before the service checks; with autoPlayFirst already false, a
					// refresh leaves playback untouched.
					return;
				}
				boolean playerHasThisPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !playerHasThisPlaylist))
				{
					playTrack(0);
				}
			}
			// Cleared once a playlist and the service are both present, so auto-play happens at
			// most once per launch.
			this.autoPlayFirst = false;
		}
	}
	
	/**
	 * Sets the mode on the local playlist and on the service's playlist, which may be the same
	 * object. It persists the mode under PLAYLIST_MODE, where getShuffleMode reads it back later.
	 * The toast appears only for non-empty text, so menu callers pass null to stay silent.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastText)
	{
		if (this.playlist != null)
		{
			this.playlist.shuffleMode = mode;
		}
		Playlist p = (this.audioService != null) ? this.audioService.getPlaylist() : null;
		if (p != null)
		{
			p.shuffleMode = mode;
		}
		SharedPreferences sp = getAudioPrefs();
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode sees the new value as soon as
				// this returns.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}
	
	/**
	 * Sends the mode to the service through setRepeatMode, sets it on the local playlist, and
	 * stores it under REPEAT_MODE. A null toastText, as passed from the options menu, skips the
	 * toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (this.audioService != null)
		{
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null)
		{
			this.playlist.repeatMode = mode;
		}
		SharedPreferences sp = getAudioPrefs();
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}
	
	/**
	 * Creates the shared toast lazily with empty text, then sets the real text and shows it; null
	 * or empty text does nothing.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (this.toast == null)
			{
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null)
			{
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Both buttons share one listener, so the listener must switch on `which` to tell OK from
	 * Cancel. A back-press cancel goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The private preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate from
	 * getPreferences, which holds the list position.
	 */
	private SharedPreferences getAudioPrefs()
	{
		return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
	}
	
	/**
	 * The saved preference wins. Without one, the mode comes from the local playlist, then from
	 * the service, then SEQUENTIAL. ShuffleMode.valueOf throws IllegalArgumentException if the
	 * stored name is not an enum constant.
	 */
	private ShuffleMode getShuffleMode()
	{
		ShuffleMode mode = null;
		SharedPreferences sp = getAudioPrefs();
		if (sp != null)
		{
			String savedMode = sp.getString("PLAYLIST_MODE", null);
			if (savedMode != null)
			{
				mode = ShuffleMode.valueOf(savedMode);
			}
		}
		if (mode == null)
		{
			mode = (this.playlist != null) ? this.playlist.shuffleMode : (this.audioService != null) ? this.audioService.getShuffleMode() : ShuffleMode.SEQUENTIAL;
		}
		return mode;
	} 
	
	/**
	 * Scrolls to the "listIndex" that saveListState stored in this activity's own preferences. The
	 * default is 0, which is the top of the list.
	 */
	private void restoreListScroll()
	{
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null)
		{
			final int listIndex = sp.getInt("listIndex", 0);
			if (this.layoutManager != null)
			{
				this.layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Negative positions, such as a row that no longer has an adapter position, are ignored; any
	 * other tap plays that row.
	 */
	@Override
	public void onTrackClick(int position)
	{
		if (position < 0)
		{
			return;
		}
		playTrack(position);

		buildEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781301_08f8902e78");
	}

	/**
	 * Each entry's group id selects the action and its item id carries the list position;
	 * onContextItemSelected decodes both. Group 6 is track info, 1 ringtone, 2 notification sound,
	 * 3 alarm and 4 share. Ringtone also needs a voice-capable phone.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		if (this.playlist != null && this.playlist.isValidIndex(position))
		{
			AudioItem item = this.playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneAllowed && hasCellularPhone())
			{
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled)
			{
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled)
			{
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed)
			{
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Decodes the position from the item id and the action from the group id. The ringtone groups
	 * start the permission chain. Groups 11 to 19 handle download, cancel, play, pause, stop,
	 * cache reset and delete. An item id of -1 or an unknown group falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int position = item.getItemId();
		if (position == -1)
		{
			return super.onContextItemSelected(item);
		}
		
		final int groupId = item.getGroupId();
		if (groupId == 6)
		{
			if (this.playlist != null)
			{
				AudioItem selected = this.playlist.getItem(position);
				if (selected != null)
				{
					// showDialog calls onCreateDialog the first time and onPrepareDialog every
					// time; onPrepareDialog reads this field and starts the fetch.
					this.pendingTrackItem = selected;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}
		
		switch (groupId)
		{
			case 1:
				if (this.ringtoneAllowed)
				{
					// When settings are writable the flow goes straight to the storage permission.
					// Otherwise it first asks for write-settings access, and onActivityResult
					// resumes the chain.
					if (canWriteSettings())
					{
						checkStoragePermission(PERM_REQUEST_RINGTONE, position);
					}
					else
					{
						requestWriteSettings(PERM_REQUEST_RINGTONE, position);
					}
				}
				break;
			case 2:
				if (this.notificationEnabled)
				{
					if (canWriteSettings())
					{
						checkStoragePermission(PERM_REQUEST_NOTIFICATION, position);
					}
					else
					{
						requestWriteSettings(PERM_REQUEST_NOTIFICATION, position);
					}
				}
				break;
			case 3:
				if (this.alarmEnabled)
				{
					if (canWriteSettings())
					{
						checkStoragePermission(PERM_REQUEST_ALARM, position);
					}
					else
					{
						requestWriteSettings(PERM_REQUEST_ALARM, position);
					}
				}
				break;
			case 4:
				if (this.shareAllowed)
				{
					Intent shareIntent = null;
					if (this.playlist != null)
					{
						AudioItem selected = this.playlist.getItem(position);
						if (selected != null)
						{
							String text = buildListeningText(selected);
							// If the item gives no listening text, the share falls back to
							// "listening to" with the display name for themeColor.
							String shareText = (text.length() == 0) ? getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor)) : text;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			// Downloads the track and plays it afterwards through a PendingIntent. The play intent
			// carries the index, the playlist id, the manager's action prefix, the title, and a
			// nested PendingIntent that reloads the saved playlist. Live streams and
			// non-downloadable items are skipped.
			case 11:
				if (this.playlist != null)
				{
					AudioItem selected = this.playlist.getItem(position);
					if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream())
					{
						// Each PendingIntent gets a fresh request code from
						// NotificationIds.next(). Matching PendingIntents ignore extras, so a
						// repeated code with flags 0 would return the earlier one with the old
						// track's extras.
						int requestCode = NotificationIds.next();
						String title = selected.title;
						Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
						if (this.playlist != null)
						{
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", this.playlist.id);
						}
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589781301_08f8902e78_PlaylistManager.getActionPrefix());
						// The title extra is added only when the title is non-empty.
						if (title != null && !title.isEmpty())
						{
							playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1589781301_08f8902e78_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1589781301_08f8902e78_playlist.json");
						playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
						PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (autoplayIntent != null)
						{
							// When the cache service is bound it is called directly; otherwise the
							// same uri, autoplay flag and PendingIntent go to it as DOWNLOAD
							// extras.
							if (this.audioCacheService != null)
							{
								this.audioCacheService.downloadItem(selected.uri, false, true, autoplayIntent);
							}
							else
							{
								Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selected.uri);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", autoplayIntent);
								startService(downloadIntent);
							}
							buildEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781301_08f8902e78");
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Same download path with autoplay off and no PendingIntent. Live streams are skipped
			// here too.
			case 12:
				if (this.playlist != null)
				{
					AudioItem selected = this.playlist.getItem(position);
					if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream())
					{
						if (this.audioCacheService == null)
						{
							Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selected.uri);
							downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						else
						{
							this.audioCacheService.downloadItem(selected.uri);
						}
					}
				}
				break;
			// Cancelling works only through a bound cache service; with none bound this action
			// does nothing.
			case 13:
				if (this.playlist != null && this.audioCacheService != null)
				{
					AudioItem selected = this.playlist.getItem(position);
					if (selected != null)
					{
						this.audioCacheService.cancelDownload(selected.uri);
					}
				}
				break;
			case 14:
			case 15:
				playTrack(position);
				buildEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781301_08f8902e78");
				break;
			// Pauses only when the service is on this list and the chosen row is its current
			// track, so a menu opened on another row cannot pause unrelated playback.
			case 16:
				if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
				{
					this.audioService.playerType = 3;
					this.audioService.setAutoPlay(false);
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
				{
					this.audioService.playerType = 3;
					this.audioService.setAutoPlay(false);
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				break;
			// Resets the cached size of the chosen row to 0. When that row is the track now
			// playing from this list, playback stops first. The list is redrawn only if something
			// changed, which needs either that playing match or a bound cache service.
			case 18:
				if (this.audioService != null && this.playlist != null)
				{
					boolean changed = false;
					if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
					{
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						this.audioService.stopPlayback();
						if (this.audioCacheService != null)
						{
							this.audioCacheService.setItemSize(this.playlist.getItemUri(position), 0);
						}
						changed = true;
					}
					else if (this.audioCacheService != null)
					{
						this.audioCacheService.setItemSize(this.playlist.getItemUri(position), 0);
						changed = true;
					}
					if (changed)
					{
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy, either directly through the bound service or by a DELETE
			// intent with the same uri.
			case 19:
				if (this.playlist != null)
				{
					AudioItem selected = this.playlist.getItem(position);
					if (selected != null)
					{
						if (this.audioCacheService == null)
						{
							Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selected.uri);
							startService(deleteIntent);
						}
						else
						{
							this.audioCacheService.deleteItem(selected.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Stores the first fully visible row, or 0 when no row is fully visible. When a playlist
	 * exists it also stores the player state name and the current track. onPause and the refresh
	 * action call it.
	 */
	private void saveListState()
	{
		if (this.layoutManager != null)
		{
			final int firstPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			final int listIndex = (firstPosition != RecyclerView.NO_POSITION) ? firstPosition : 0;
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (this.playlist != null)
					{
						editor.putString("playerState", this.playlist.playerState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * If the options menu has not been built yet there is no item to animate, so the request is
	 * remembered in progressPending and onCreateOptionsMenu replays it.
	 */
	private void startRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_progress);
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}
	
	private void stopRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
		}
		this.progressPending = false;
	}
	
	/**
	 * True only when the service is connected and its playlist has this playlist's identity
	 * according to isSameAs.
	 */
	private boolean isCurrentPlaylistActive()
	{
		return (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()));
	}
	
	/**
	 * Acts only while the service plays this list. It shows the position, with -1 shown as "0:00",
	 * and starts the once-a-second progressRunnable while playing. It then sets the play and pause
	 * buttons.
	 */
	private void refreshPlaybackUi()
	{
		if (this.audioService != null && isCurrentPlaylistActive())
		{
			if (this.audioService.hasCurrentTrack())
			{
				// A null cached view means onStop or playTrack reset it, so the title is fetched
				// again from the service; setTrackTitle looks the view up again.
				if (this.trackTitleView == null)
				{
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				int currentPos = this.audioService.getPosition();
				String posText = (currentPos != -1) ? TimeFormatter.format(currentPos) : "0:00";	
				setTimeText(posText);
				if (this.audioService.isPlaying() && this.currentTimeView != null)
				{
					// progressRunnable reposts itself every 1000 ms for as long as the service
					// reports playing, which keeps the time text ticking.
					this.currentTimeView.postDelayed(this.progressRunnable, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayButtons(this.audioService.isPlaying());
		}
	}
	
	private void setTrackTitle(String title)
	{
		// The text is recorded even when the view is missing, so it can be saved and re-applied
		// later.
		this.statusText = title;
		if (this.trackTitleView == null)
		{
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null)
		{		
			this.trackTitleView.setText(title);
		}
	}
	
	private void setTimeText(String time)
	{
		if (this.currentTimeView == null)
		{
			this.currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null)
		{
			this.currentTimeView.setText(time);
		}
	}
	
	
	/**
	 * The pause button replaces the play button only when the service is playing this playlist; in
	 * every other case play is visible and pause is gone.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		final boolean showPause = isPlaying && isCurrentPlaylistActive();
		
		if (this.playButton == null)
		{
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null)
		{
			if (showPause)
			{
				this.playButton.setVisibility(View.GONE);
			}
			else
			{
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null)
		{
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null)
		{
			if (showPause)
			{
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// -1 takes the icon color from the toolbar theme
	private void applyThemeColor(int color)
	{
		// With -1, the color comes from the toolbar theme's text color. If the theme attribute is
		// 0, themeColor2 keeps its previous value.
		if (color == -1)
		{
			int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.themeColor2 = color;
			}
		}
		else
		{
			this.themeColor2 = color;
		}
		// The accent starts equal to themeColor2 and is then replaced by the toolbar theme's
		// accent, with themeColor2 as that lookup's fallback.
		this.accentColor = this.themeColor2;
		int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (themeResId != 0)
		{
			this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.themeColor2);
		}
		// The same color tints play, pause, stop and both text views; each one is skipped when it
		// is not in the layout.
		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null)
		{
			playView.setColorFilter(this.themeColor2, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null)
		{
			pauseView.setColorFilter(this.themeColor2, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
		{
			titleView.setTextColor(this.themeColor2);
		}
		TextView timeView = (TextView)findViewById(R.id.time_current);
		if (timeView != null)
		{
			timeView.setTextColor(this.themeColor2);
		}
		ImageView stopView = (ImageView)findViewById(R.id.stop);
		if (stopView != null)
		{
			stopView.setColorFilter(this.themeColor2, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Order matters here. The controls stub is inflated before the buttons are looked up, and the
	 * RecyclerView is set up before any playlist is shown. Saved state is restored before the
	 * playlist load decides its age. The playlist then comes from the manager, or is built
	 * straight from resources when nothing needs expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Shoutcastradio_1589781301_08f8902e78_activity_title);
		
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			
			// With NO_ID the inflated root keeps the id from its own layout instead of taking a
			// new one. If inflation returns null, the stub is hidden.
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
		}
		
		if (this.playButton == null)
		{
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null)
		{
        	this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null)
		{
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null)
		{	
        	this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null)
		{
			this.stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (this.stopButton != null)
		{	
        	this.stopButton.setOnClickListener(this);
		}
		
		this.recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Requires a non-null RecyclerView in audio_main; a missing id would throw here.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
		
		boolean showingTrackInfoSaved = false;
		
		if (this.themeColor == -1)
		{
			this.themeColor = ColorUtils.getThemeColor(this);
		}
		
		if (savedInstanceState != null)
		{
			showingTrackInfoSaved = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfoSaved;
			// The keys read here must match the ones written in onSaveInstanceState, including
			// "LastBad7Html".
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item means a fetch was under way, so it counts as showing track
			// info, and the playlist load below then uses age 0.
			if (this.pendingTrackItem != null)
			{
				showingTrackInfoSaved = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
			{
				setTrackTitle(this.statusText);
			}

			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		final Intent intent = getIntent();
		boolean autoPlay = false;
		if (intent != null)
		{
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			autoPlay = intent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play of the first track applies only to a fresh launch that does not carry the
		// fromNotification flag.
		this.autoPlayFirst = (savedInstanceState == null && !autoPlay);
		
		// When the manager is idle, an expandable list is loaded through it with the age below,
		// and a plain list is built from resources and shown at once. When the manager is busy,
		// nothing new is started: a fresh launch only recomputes the flags, and the spinner is
		// shown if an expansion is running.
		if (!Shoutcastradio_1589781301_08f8902e78_PlaylistManager.isLoadingOrExpanding(this))
		{
			// The assignment inside the condition stores the result in playlistExpandable as well
			// as testing it.
			if (playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781301_08f8902e78_track_types, R.array.Shoutcastradio_1589781301_08f8902e78_track_files))
			{
				this.needRefresh = true;
				// 24L × 60 × 60 × 1000 = 86,400,000 ms, one day. It drops to 0 when the info
				// dialog is being shown or restored.
				long age = (this.showingTrackInfo || showingTrackInfoSaved) ? 0L : (24L * 60 * 60) * 1000;
				startPlaylistLoad(age);
			}
			else
			{
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// This id string matches the one in startPlaylistExpand, so isSameAs treats both
				// lists as one playlist.
				expander.id = "Shoutcastradio_1589781301_08f8902e78/radio_playlist_16";
				Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Shoutcastradio_1589781301_08f8902e78_track_files, R.array.Shoutcastradio_1589781301_08f8902e78_track_titles, R.array.Shoutcastradio_1589781301_08f8902e78_track_descriptions, R.array.Shoutcastradio_1589781301_08f8902e78_track_types);
				loaded.source = PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = RepeatMode.OFF;
				loaded.ownerClassName = getClass().getName();
				this.playlist = loaded.build();
				refreshPlaylistView();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// The chained assignment sets needRefresh and playlistExpandable to the same
				// result.
				this.needRefresh = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781301_08f8902e78_track_types, R.array.Shoutcastradio_1589781301_08f8902e78_track_files);
			}
			if (Shoutcastradio_1589781301_08f8902e78_PlaylistManager.isExpanding(this))
			{
				startRefreshProgress();
			}
		}
		
		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			initialRotation = display.getRotation();
		}
		
		// -1 asks applyThemeColor to take the color from the toolbar theme. onToolbarSwatchReady
		// reapplies it later with a concrete color.
		applyThemeColor(-1);
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels any running info fetch and drops the service reference. The bindings themselves are
	 * released in onStop.
	 */
	@Override
	public void onDestroy()
	{
		if (this.infoTask != null)
		{
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingTrackItem = null;
		this.audioService = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// Saving on every pause lets restoreListScroll return to the same row after the list
		// reloads.
		saveListState();
		this.retainedInstance = false;
	}
	
	/**
	 * Only expandable lists are reloaded. An EXPANDED manager status runs the expansion again, and
	 * a SAVED status loads the saved file with a one-day maximum age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (this.playlistExpandable)
		{
			AdHelper.resume();
			final PlaylistStatus status = Shoutcastradio_1589781301_08f8902e78_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				startPlaylistExpand();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				startPlaylistLoad(((24L * 60) * 60) * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override 
	public Object onRetainCustomNonConfigurationInstance()
	{
		this.retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read from the live dialog view only while the dialog is showing.
	 * Otherwise no TrackInfoScrollY is written, and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Written only while a fetch is pending, so onCreate can tell a running fetch from a
		// finished one.
		if (this.pendingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefresh);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		
		outState.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds the audio and cache services once per start and registers the three receivers.
	 * refreshPlaybackUi here works with whatever audioService is already set, and
	 * onServiceConnected calls it again when the binding arrives.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		this.playerType = PodcastPreferences.getStreamType(this);

		if (!this.audioBound && !this.bindRequested)
		{
			this.bindRequested = true;
			Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
			// The play-type intent is used only to bind here; BIND_AUTO_CREATE creates the service
			// if it is not running.
			bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioReceiver == null)
		{
			// Registered through LocalBroadcastManager, so only broadcasts sent inside this
			// process reach the receiver.
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null)
			{
				this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null)
			{
				this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		// These actions carry the per-screen prefix, so broadcasts from another screen's playlist
		// manager are not received here.
		if (this.playlistEventReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistEventReceiver = new PlaylistManagerReceiver();
			if (this.playlistEventReceiver != null)
			{
				this.localBroadcastManager.registerReceiver(this.playlistEventReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the cache task, unbinds both services, and unregisters the receivers. The cached title view
	 * and seek bar are reset so the next start looks them up again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		if (this.playlistExpandable && !Shoutcastradio_1589781301_08f8902e78_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylistToFile();
		}
		
		if (this.cacheTask != null)
		{
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}
		// Both services were bound together in onStart, so both are unbound together, and the
		// flags reset so the next onStart binds again.
		if (this.audioBound || this.bindRequested)
		{
			unbindService(this.audioConnection);
			unbindService(this.cacheConnection);
			this.audioBound = false;
			this.bindRequested = false;
		}
		if (this.audioReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistEventReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.playlistEventReceiver);
			this.playlistEventReceiver = null;
		}
		
		this.trackTitleView = null;
		this.seekBar = null;
		stopRefreshProgress();
	}
	
	/**
	 * A toolbar color of -1 leaves the controls background unchanged, but the icon color is always
	 * reapplied from fromPrimaryColor.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int fromPrimaryColor)
	{
		if (toolbarColor != -1)
		{
			this.toolbarColor = toolbarColor;
	    	LinearLayout toolbarLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (toolbarLayout != null)
			{
				toolbarLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		applyThemeColor(fromPrimaryColor);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		
	}
	
	/**
	 * The share item is promoted or removed according to shareMenuVisible. The refresh item is
	 * kept only when needRefresh is set, and a spinner requested earlier is started on it. The
	 * three-argument super call then finishes the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (this.shareMenuVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// This inner check repeats the outer one, so the icon is set whenever the share
				// item exists.
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		if (this.needRefresh)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending)
			{
				startRefreshProgress();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	
	/**
	 * Returns handled, or lets super try when this method did not consume the item. The shuffle
	 * items return false even after changing the mode, so super also sees them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			// Shows only a "no current track" toast; the list is not scrolled.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved before expanding, so restoreListScroll can return to
				// it once the expanded list is shown.
				saveListState();
				startPlaylistExpand();
				buildEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781301_08f8902e78");
				handled = true;
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.share:
			{
				String text = "";
				// Prefers the service's now-playing text, unless it is the no_track placeholder,
				// and appends the uri for a remote item. Without a current service track, the
				// share text is built from the playlist's current item instead.
				if (this.audioService != null && this.audioService.hasCurrentTrack())
				{
					String nowPlaying = this.audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
					{
						text = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem current = this.audioService.getCurrentItem();
					if (current != null && current.isRemote())
					{
						if (text.length() > 0)
						{
							text = text + " ";
						}
						text = text + current.uri;
					}
				}
				else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
				{
					text = buildListeningText(this.playlist.getCurrentItem());
				}
				String shareText = (text.length() == 0) ? getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor)) : text;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (this.audioService != null)
				{
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		
		return super.onPrepareOptionsMenu(menu);
	} 
	

	/**
	 * For the progress dialog, this starts the right fetch for the pending item. A live stream's
	 * status is fetched unless its uri last failed; an asset is read from the opened file; any
	 * other item's page is fetched. For the info dialog, each of the five sections is shown only
	 * when its text is non-empty, and its heading, divider and text are hidden otherwise.
	 */
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
			case DIALOG_GETTING_TRACK_INFO:
			{
				AudioItem item = this.pendingTrackItem;
				if (item != null)
				{					
					if (item.type.isLiveStream())
					{
						// A uri that failed last time goes straight to the empty info dialog, with
						// no network request.
						if (isNewBadHtml(item.uri))
						{
							this.pendingTrackItem = item;
							CacheStatusTask statusTask = new CacheStatusTask(new OnlineInfoCallback(this, item));
							this.infoTask = statusTask;
							statusTask.execute(new String[] { item.uri });
							return;
						}
						showTrackInfo(item, TrackInfo2.empty());
						return;
					}
					
					this.pendingTrackItem = item;
					AssetInfoCallback callback = new AssetInfoCallback(this, item);
					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						this.infoTask = assetTask;
						try
						{
							final String fileName = item.uri;
							final String folder = this.playlist != null ? this.playlist.folder : null;
							// Example: folder "music" and uri "a.mp3" open "music/a.mp3". A null
							// or empty folder opens "a.mp3" at the asset root.
							final String assetPath = (folder != null && !"".equals(folder)) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							this.infoTask = null;
							this.pendingTrackItem = null;
							if (this.handler == null)
							{
								return;
							}
							this.handler.post(new FileErrorRunnable(this, item));
						}
						return;
					}
					HtmlFetchTask remoteTask = new HtmlFetchTask(callback);
					this.infoTask = remoteTask;
					remoteTask.execute(new String[] { item.uri });
				}
				else
				{
					// With no pending item, such as after a recreation where the fetch had already
					// finished, the progress dialog is removed through a posted runnable.
					if (this.handler == null)
					{
						return;
					}
					this.handler.post(new ResetLoadingRunnable(this));
				}
				return;
			}	
			case DIALOG_TRACK_INFO:
			{
				// Skips filling when the user has already closed the dialog or the view was never
				// inflated.
				if (!this.showingTrackInfo || this.trackInfoView == null)
				{
					return;
				}
				TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				// An empty or missing title shows the track_has_no_title string.
				if (textView != null) textView.setText((this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
				
				View childView = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistHeadingView = childView;
				childView = this.trackInfoView.findViewById(R.id.artist_line);
				final View artistLineView = childView;
				textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null) artistLineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				childView = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumHeadingView = childView;
				childView = this.trackInfoView.findViewById(R.id.album_line);
				final View albumLineView = childView;
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null) albumLineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				childView = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearHeadingView = childView;
				childView = this.trackInfoView.findViewById(R.id.year_line);
				final View yearLineView = childView;
				textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null) yearLineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				childView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastHeadingView = childView;
				childView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final View shoutcastLineView = childView;
				textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				childView = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionHeadingView = childView;
				childView = this.trackInfoView.findViewById(R.id.description_line);
				final View descriptionLineView = childView;
				textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll runs after layout, when the content height is
							// known. Only the description branch restores the offset.
							scrollView.post(new Runnable()
							{
								public void run()
								{
									scrollView.scrollTo(0, Shoutcastradio_1589781301_08f8902e78.this.trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				return;
			}
		}
	}
	
	/**
	 * The info dialog stores its inflated view in trackInfoView, and both OK and cancel clear
	 * showingTrackInfo, so the dialog is not restored. Cancelling the progress dialog cancels the
	 * fetch, clears the pending item and removes the dialog, so the next showDialog builds it
	 * fresh.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{	
					public void onClick(android.content.DialogInterface dialog, int which)
					{
						Shoutcastradio_1589781301_08f8902e78.this.showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						Shoutcastradio_1589781301_08f8902e78.this.showingTrackInfo = false;
					}
				});
				return dialog.create();
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						if (Shoutcastradio_1589781301_08f8902e78.this.infoTask != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.infoTask.cancel(true);
							Shoutcastradio_1589781301_08f8902e78.this.infoTask = null;
							Shoutcastradio_1589781301_08f8902e78.this.pendingTrackItem = null;
							Shoutcastradio_1589781301_08f8902e78.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				return progressDialog;
		}
		return super.onCreateDialog(id);
	} 
	
	/**
	 * Publishes this playlist as the manager's current one before starting SAVE with this screen's
	 * json filename.
	 */
	private void savePlaylistToFile()
	{
		Intent saveIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589781301_08f8902e78_PlaylistManager.class); 
		saveIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781301_08f8902e78_playlist.json");
		Shoutcastradio_1589781301_08f8902e78_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(saveIntent);
	}
	
	/**
	 * Sets the local index first, then looks the item up through the adapter, so without an
	 * adapter nothing plays. The service gets this playlist before the play intent. If the service
	 * is not bound yet it is bound again, and otherwise the UI is refreshed at once.
	 */
	private void playTrack(int index)
	{
		if (this.playlist != null)
		{
			this.playlist.setCurrentIndex(index);
		}
		
		TrackAdapter adapter = (TrackAdapter)this.recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(index) : null;
		if (item != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 3;
			this.audioService.setAutoPlay(false);
			Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Resetting the cached title view makes the next refreshPlaybackUi fetch the new
			// track's title from the service.
			this.trackTitleView = null;
			if (!this.audioBound)
			{
				this.bindRequested = true;
				bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}
	
	// hands a reloaded playlist to the service, keeping its current track and state when the ids match
	private void updateServicePlaylist(Playlist newPlaylist)
	{
		// When the service holds a different list with the same identity, its current track
		// carries over into the new list. The current index is used if it still points at the item
		// the service reports; otherwise the new list is searched for that item, then for its uri.
		// A list with another identity makes this return early, so the service keeps it.
		if (this.audioService != null && newPlaylist != null)
		{
			Playlist p = this.audioService.getPlaylist();
			if (p != null)
			{
				Playlist.prepare();
				if (!p.matches(this.playlist))
				{
					if (!p.isSameAs(newPlaylist))
					{
						return;
					}
					int index = p.getCurrentIndex();
					// Example: the old index 3 points at a different item than the one playing,
					// after reordering. If the playing item now sits at index 5 of the new list,
					// index becomes 5; a -1 result is skipped by isValidIndex.
					if (index == -1 || !AudioItem.areSame(p.getItem(index), this.audioService.getCurrentItem()))
					{
						AudioItem oldItem = this.audioService.getCurrentItem();
						if (oldItem != null)
						{
							index = newPlaylist.indexOf(oldItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(oldItem.uri);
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
				// The new list takes over the service's player state, so a paused or playing state
				// is not lost in the swap.
				newPlaylist.playerState = this.audioService.getState();
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.playerType = 3;
		}
	}
	
	/**
	 * On connection it stores the service, refreshes the controls and starts the blink if this
	 * list is paused. It then reconciles playlists: when the ids match it adopts the service's
	 * instance, and when the service has no tracks it hands over this list. Finally it runs the
	 * one-time auto-play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
			audioBound = true;
			refreshPlaybackUi();
			if (audioService != null)
			{
				if (isCurrentPlaylistActive() && audioService.getState() == PlayerState.Paused)
				{
					if (blinkController != null)
					{
						blinkController.start();
					}
				}
			}
			
			if (playlist != null && audioService != null)
			{
				Playlist p = audioService.getPlaylist();
				boolean havePlaylist = (p != null && p.size() != 0);
				if (havePlaylist)
				{
					if (playlist.isSameAs(p))
					{
						// Adopting the service's instance means index changes made by the service
						// show directly in the adapter.
						playlist = p;
						
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						TrackAdapter adapter = (TrackAdapter)Shoutcastradio_1589781301_08f8902e78.this.recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(p);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// autoPlayTrack takes priority over autoPlayFirst. Both are cleared so the
				// automatic start happens once per launch, and only when the player is stopped
				// or paused on a different list.
				boolean mayAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// Clearing both flags keeps a later reconnect, such as after onStop and onStart,
				// from auto-playing again.
				if (autoPlayTrack >= 0)
				{
					if (mayAutoPlay)
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					if (mayAutoPlay)
					{
						playTrack(0);
					}
					autoPlayFirst = false;
				}
			}
		}
		
		 @Override
		 public void onServiceDisconnected(ComponentName name)
		 {
			 audioBound = false;
		 }
	};
	
	/**
	 * After binding it selects "audio_cache.dat" as the cache, then calls loadAndMergeCache with
	 * this screen's own cache file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.loadAndMergeCache("Shoutcastradio_1589781301_08f8902e78_cache.dat");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			loadTask = null;
		}
	};
		
	/**
	 * Updates the time text, and the seek bar when one is cached, from the service position; a
	 * position of -1 shows "0:00". While the service plays, it reposts itself after 1000 ms.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (Shoutcastradio_1589781301_08f8902e78.this.audioService != null)
			{
				if (Shoutcastradio_1589781301_08f8902e78.this.seekBar != null)
				{
					int currentPos = Shoutcastradio_1589781301_08f8902e78.this.audioService.getPosition();
					if (currentPos != -1)
					{
						Shoutcastradio_1589781301_08f8902e78.this.seekBar.setProgress(currentPos);
						Shoutcastradio_1589781301_08f8902e78.this.setTimeText(TimeFormatter.format(currentPos));
					}
					else
					{
						Shoutcastradio_1589781301_08f8902e78.this.seekBar.setProgress(currentPos);
						setTimeText("0:00");
					}
					if (Shoutcastradio_1589781301_08f8902e78.this.audioService.isPlaying())
					{
						Shoutcastradio_1589781301_08f8902e78.this.seekBar.postDelayed(Shoutcastradio_1589781301_08f8902e78.this.progressRunnable, 1000L);
					}
				}
				else
				{
					int currentPos = Shoutcastradio_1589781301_08f8902e78.this.audioService.getPosition();
					if (currentPos != -1)
					{
						setTimeText(TimeFormatter.format(currentPos));
					}
					else
					{
						setTimeText("0:00");
					}
					if (Shoutcastradio_1589781301_08f8902e78.this.audioService.isPlaying())
					{
						Shoutcastradio_1589781301_08f8902e78.this.currentTimeView.postDelayed(Shoutcastradio_1589781301_08f8902e78.this.progressRunnable, 1000L);
					}
				}
			}
		}
	};
	
	/**
	 * Runs in the background and reconciles each playlist item's cache record with the files on
	 * disk and with the player. It returns a Boolean telling onPostExecute whether to redraw. The
	 * activity field must be assigned before execute, because doInBackground reads it without a
	 * null check.
	 */
	final class PlaybackCacheTask extends AsyncTask<Object, Integer, Object>
	{
		Shoutcastradio_1589781301_08f8902e78 activity;
		
		@Override
		protected Object doInBackground(Object[] params)
		{
			boolean result = false;
			if (this.activity.playlist != null && this.activity.audioCacheService != null)
			{
				boolean cacheDownloads = CachePreferences.isCacheEnabled();
				boolean cacheAuto = CachePreferences.isAutoDownloadEnabled();
				
				if (this.activity.audioService != null)
				{
					boolean useAudioService = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
					// When the service plays another list, AudioItem.empty() is compared instead,
					// so no row counts as the current item.
					AudioItem cacheItem = (useAudioService) ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
					
					final int count = this.activity.playlist.size();
					// The cancellation check runs before each item, so cancel(true) from onStop
					// stops the loop at the next item.
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						final AudioItem item = this.activity.playlist.getItem(i);
						if (item == null)
						{
							continue;
						}
						final String remotePath = item.uri;
						final boolean isCurrentItem = item.isSameAs(cacheItem);
						if (this.activity.audioCacheService.hasItem(remotePath))
						{
							CacheItem itemState = this.activity.audioCacheService.getItem(remotePath);
							// A pinned item whose file is gone, or whose caching is turned off, is
							// unpinned. A downloaded but unpinned item is pinned if its file
							// exists and reset to NONE if not.
							if (itemState.pinned)
							{
								boolean isCached = cacheDownloads && this.activity.cachedFileExists(itemState.fileName);
								if (!isCached)
								{
									this.activity.audioCacheService.setItemPinned(remotePath, false);
									result = true;
								}
							}
							else if (itemState.state == CacheState.DOWNLOADED)
							{
								boolean isCached = cacheDownloads && this.activity.cachedFileExists(itemState.fileName);
								if (isCached)
								{
									this.activity.audioCacheService.setItemPinned(remotePath, true);
								}
								else
								{
									this.activity.audioCacheService.setItemStatus(remotePath, CacheState.NONE);
								}
								result = true;
							}
							final CacheState state = itemState.state;
							// With auto-download on, a QUEUED item starts downloading. An item
							// marked PLAYING or STREAMING that is not the player's current item is
							// set to STOPPED.
							if (cacheAuto && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.type.isLiveStream())
								{
									this.activity.audioCacheService.downloadItem(item.uri);
								}
							}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!useAudioService || !isCurrentItem))
							{
								this.activity.audioCacheService.setItemStatus(remotePath, CacheState.STOPPED);
								result = true;
							}							
						}
						// The current item's record mirrors the player: STREAMING or PLAYING while
						// playing, and PAUSED while paused.
						if (useAudioService && isCurrentItem)
						{
							if (this.activity.audioService.isPlaying())
							{
								if (this.activity.audioService.isStreaming())
								{
									this.activity.audioCacheService.setItemStatus(remotePath, CacheState.STREAMING);
								}
								else
								{
									this.activity.audioCacheService.setItemStatus(remotePath, CacheState.PLAYING);
								}
								result = true;
							}
							else if (this.activity.audioService.isPaused())
							{
								this.activity.audioCacheService.setItemStatus(remotePath, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
				else
				{
					// Without a service only the pin and downloaded checks run, because no player
					// state is available to compare against.
					final int count = this.activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						final AudioItem item = this.activity.playlist.getItem(i);
						if (item == null)
						{
							continue;
						}
						final String remotePath = item.uri;
						if (this.activity.audioCacheService.hasItem(remotePath))
						{
							CacheItem cItem = this.activity.audioCacheService.getItem(remotePath);
							if (cItem.pinned)
							{
								final boolean isCached = cacheDownloads && this.activity.cachedFileExists(cItem.fileName);
								if (!isCached)
								{						
									this.activity.audioCacheService.setItemPinned(remotePath, false);
									result = true;
								}
							}
							else if (cItem.state == CacheState.DOWNLOADED)
							{
								final boolean isCached = cacheDownloads && this.activity.cachedFileExists(cItem.fileName);
								if (isCached)
								{						
									this.activity.audioCacheService.setItemPinned(remotePath, true);
								}
								else
								{
									this.activity.audioCacheService.setItemStatus(remotePath, CacheState.NONE);
								}
								result = true;
							}
						}
					}
				}
			}

			return result; 
		}
		
		@Override
		protected void onCancelled()
		{
			
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			// doInBackground returns a Boolean, so this unboxing matches it.
			boolean change = (boolean)(Boolean)result;
			if (isCancelled())
			{
				return;
			}
			if (!change || this.activity.recyclerView == null)
			{
				return;
			}
			
			RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	/**
	 * Ignores every broadcast unless the service is playing this playlist. A state change updates
	 * the title, the buttons, the blink and the time, then redraws the list. Position updates move
	 * the time text, and now-playing text and errors go to the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isCurrentPlaylistActive())
			{
				return;
			}
			
			if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
				intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws for a null or unknown STATE extra.
				PlayerState newState = PlayerState.valueOf(state);
				switch (newState)
				{
					case Preparing:
						if (Shoutcastradio_1589781301_08f8902e78.this.audioService != null)
						{
							setTrackTitle(Shoutcastradio_1589781301_08f8902e78.this.audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						if (Shoutcastradio_1589781301_08f8902e78.this.blinkController != null && Shoutcastradio_1589781301_08f8902e78.this.currentTimeView != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.blinkController.stop();
							Shoutcastradio_1589781301_08f8902e78.this.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (Shoutcastradio_1589781301_08f8902e78.this.seekBar != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Playing:
						refreshPlaybackUi();
						updatePlayButtons(true);
						if (Shoutcastradio_1589781301_08f8902e78.this.blinkController != null && Shoutcastradio_1589781301_08f8902e78.this.currentTimeView != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.blinkController.stop();
							Shoutcastradio_1589781301_08f8902e78.this.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						updatePlayButtons(false);
						if (Shoutcastradio_1589781301_08f8902e78.this.blinkController != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.blinkController.start();
						}
						break;
					case Stopped:
						// The seek bar is looked up lazily here, because onStop resets the cached
						// reference.
						if (Shoutcastradio_1589781301_08f8902e78.this.seekBar == null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (Shoutcastradio_1589781301_08f8902e78.this.seekBar != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updatePlayButtons(false);
						if (Shoutcastradio_1589781301_08f8902e78.this.blinkController != null && Shoutcastradio_1589781301_08f8902e78.this.currentTimeView != null)
						{
							Shoutcastradio_1589781301_08f8902e78.this.blinkController.stop();
							Shoutcastradio_1589781301_08f8902e78.this.currentTimeView.setVisibility(View.VISIBLE);
						}
						// Blanks the title after a stop unless it already shows the no_track
						// placeholder.
						if (Shoutcastradio_1589781301_08f8902e78.this.statusText != null && !Shoutcastradio_1589781301_08f8902e78.this.statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				
				// The row state icons depend on the player state, so the whole list is redrawn
				// after any state change.
				RecyclerView.Adapter adapter = Shoutcastradio_1589781301_08f8902e78.this.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				return;
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action))
			{
				if (Shoutcastradio_1589781301_08f8902e78.this.seekBar != null)
				{
					// A missing SEEK_POSITION extra reads as 0 and shows "0:00".
					int pos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					Shoutcastradio_1589781301_08f8902e78.this.seekBar.setProgress(pos);
					setTimeText(TimeFormatter.format(pos));
				}
				else
				{
					int pos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(pos));
				}
				return;
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Empty text becomes the no_track string. While the player is stopped, other text
				// is blanked unless the title already reads no_track.
				String status = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
				if (status == null || status.length() == 0)
				{
					status = getString(R.string.no_track);
				}
				else if (Shoutcastradio_1589781301_08f8902e78.this.audioService != null && Shoutcastradio_1589781301_08f8902e78.this.audioService.getState() == PlayerState.Stopped && Shoutcastradio_1589781301_08f8902e78.this.statusText != null && !Shoutcastradio_1589781301_08f8902e78.this.statusText.equals(getString(R.string.no_track)))
				{
					status = "";
				}
				setTrackTitle(status);
				return;
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
				if (message != null)
				{
					setTrackTitle(message);
				}
				return;
			}
		}
	}
	
	/**
	 * Handles playlist manager results. LOADED and EXPANDED both install the manager's current
	 * playlist with repeat OFF and the saved shuffle mode, sync it to the service and redraw;
	 * LOADED also saves and restarts the blink. NOT_LOADED falls back to expansion, and
	 * ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed against the old playlist before it is replaced. It is true when the
				// service exists and has no list, or holds a list with the same identity. That
				// also guarantees audioService is non-null where restarted is used below.
				boolean restarted = true;
				if (Shoutcastradio_1589781301_08f8902e78.this.audioService == null
						|| (Shoutcastradio_1589781301_08f8902e78.this.audioService.getPlaylist() != null
						&& !Shoutcastradio_1589781301_08f8902e78.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1589781301_08f8902e78.this.playlist)))
				{
					restarted = false;
				}
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist newPlaylist = Shoutcastradio_1589781301_08f8902e78_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					Shoutcastradio_1589781301_08f8902e78.this.playlist = newPlaylist;
					Shoutcastradio_1589781301_08f8902e78.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1589781301_08f8902e78.this.playlist.shuffleMode = shuffleMode;
					
					updateServicePlaylist(Shoutcastradio_1589781301_08f8902e78.this.playlist);
					
					refreshPlaylistView();
					savePlaylistToFile();
					
					if (restarted)
					{
						Shoutcastradio_1589781301_08f8902e78.this.audioService.setPlaylist(Shoutcastradio_1589781301_08f8902e78.this.playlist);
						Shoutcastradio_1589781301_08f8902e78.this.audioService.playerType = 3;
					}
					
					refreshPlaybackUi();
					if (Shoutcastradio_1589781301_08f8902e78.this.audioService != null)
					{
						if (isCurrentPlaylistActive() && Shoutcastradio_1589781301_08f8902e78.this.audioService.getState() == PlayerState.Paused)
						{
							if (Shoutcastradio_1589781301_08f8902e78.this.blinkController != null)
							{
								Shoutcastradio_1589781301_08f8902e78.this.blinkController.start();
							}
						}
					}
				}
				return;
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved list could be used, so the track resources are expanded instead.
				startPlaylistExpand();
				return;
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean restarted = true;
				if (Shoutcastradio_1589781301_08f8902e78.this.audioService == null
						|| (Shoutcastradio_1589781301_08f8902e78.this.audioService.getPlaylist() != null
						&& !Shoutcastradio_1589781301_08f8902e78.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1589781301_08f8902e78.this.playlist)))
				{
					restarted = false;
				}
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist newPlaylist = Shoutcastradio_1589781301_08f8902e78_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					Shoutcastradio_1589781301_08f8902e78.this.playlist = newPlaylist;
					Shoutcastradio_1589781301_08f8902e78.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1589781301_08f8902e78.this.playlist.shuffleMode = shuffleMode;
					
					updateServicePlaylist(Shoutcastradio_1589781301_08f8902e78.this.playlist);
					
					refreshPlaylistView();
					
					if (restarted)
					{
						Shoutcastradio_1589781301_08f8902e78.this.audioService.setPlaylist(Shoutcastradio_1589781301_08f8902e78.this.playlist);
						Shoutcastradio_1589781301_08f8902e78.this.audioService.playerType = 3;
					}
				}
				
				// The spinner stops even when the manager had no playlist to hand over.
				stopRefreshProgress();
				return;
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				
			}
			else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// PlaylistStatus.valueOf throws for an unknown status name; only
					// ERROR_EXPANDING has an effect, stopping the spinner started by
					// startPlaylistExpand.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
						case ERROR_EXPANDING:
						{
							stopRefreshProgress();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}
}
