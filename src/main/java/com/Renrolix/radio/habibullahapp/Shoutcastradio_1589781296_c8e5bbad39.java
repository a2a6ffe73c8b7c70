/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService, with
 * a bound AudioCacheService for cached copies. The playlist is either built at once from resource
 * arrays or loaded and expanded by the PlaylistManager service; PlaylistManagerReceiver takes the
 * list from that service's local broadcasts, syncs it with the audio service and installs it.
 * AudioServiceReceiver maps state, position and now-playing broadcasts onto the title, time, seek
 * bar and play or pause buttons while the service holds this list. Row context menus lead to track
 * info, sharing, cache actions, or ringtone setting after permission steps. onStart binds the
 * services and registers the receivers, and onStop undoes both.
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

public class Shoutcastradio_1589781296_c8e5bbad39 extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
    /**
     * Ids for the two managed dialogs. showDialog creates them through onCreateDialog and fills
     * them in onPrepareDialog. removeDialog drops the cached instance, so the next show builds a
     * new one.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_HTML = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettings;
     * onActivityResult matches it to continue the pending ringtone request.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. A key changed on only
     * one side silently yields a default after recreation.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Keys in the sharedPrefs() file. The values are enum constant names, so currentShuffleMode
     * can rebuild the shuffle mode with valueOf.
     */
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    int themeColor = -1;
    private LocalBroadcastManager localBroadcastManager;
    private PlaybackCacheTask cacheTask;
    /**
     * Request code of a ringtone action waiting on a permission: 1 ringtone, 2 notification sound,
     * 3 alarm, -1 none. It survives the trip through a permission dialog or the settings screen
     * and is reset once the answer is handled.
     */
    private int pendingPermRequest = -1;
    /**
     * Holds the playlist track index; -1 when nothing is pending.
     */
    private int pendingPermTrackIndex = -1;
    /**
     * Last text passed to setTrackTitle. It is saved with the instance state so onCreate can show
     * it again before any broadcast arrives.
     */
    private String statusText;
    private PlaylistManagerReceiver playlistEventReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * One toast reused by showMessage, so a new message replaces the text of the shown toast
     * instead of queueing another one.
     */
    private android.widget.Toast toast = null;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioReceiver;
    /**
     * bindRequested turns true as soon as bindService is called, and audioBound turns true only
     * when onServiceConnected runs. onStart binds while both are false, and onStop unbinds while
     * either is true, which also covers a connection still pending.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;
    private boolean cacheBound;
    /**
     * Switches for the ringtone, notification, alarm and share entries; onCreateTrackContextMenu
     * and onContextItemSelected both check them.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareAllowed = false;
    private boolean shareMenuVisible = false;
    /**
     * Looked up lazily by the setters below; onStop clears trackTitleView and seekBar so the next
     * use finds them again.
     */
    private TextView trackTitleView, currentTimeView;
    private SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;
    private View trackInfoView;
    private MenuItem refreshMenuItem;
    private Playlist playlist;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private StreamType playbackMode = StreamType.STREAM;
    private boolean timeVisible = false;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread; the info
     * callbacks post their dialog changes through it.
     */
    private final Handler handler = new Handler();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioCacheInterface loadTask;
    /**
     * Vertical scroll of the track info dialog. It is read from the dialog's ScrollView when state
     * is saved and applied again once the dialog is laid out.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog. fillTrackInfo or the info listener in onPrepareDialog
     * fills them, onPrepareDialog shows them, and the bundle keeps them across recreation.
     */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog is up. It is set before
     * showDialog(DIALOG_GETTING_HTML) and cleared when the info arrives, the asset fails to open
     * or the dialog is cancelled.
     */
    AudioItem selectedItem;
    /**
     * Running info fetch, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    InfoLoadTask PlaylistAsyncTask;
    /**
     * Tint for the controls and their text, set by applyThemeColor; the start value applies until
     * a theme or toolbar color arrives.
     */
    private int themeColor2 = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    private int toolbarColor;
    /**
     * Uri of the last live stream whose info came back null or empty. isNewHtml compares against
     * it, so the same stream is not fetched again.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes from the PlaylistManager service; it decides saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onCreate only on a launch without saved state that did not come from a
     * notification; it lets refreshAdapter or onServiceConnected start track 0 once.
     */
    private boolean autoPlayFirst;
    /**
     * Set when showRefreshing runs before the refresh menu item exists, so onCreateOptionsMenu
     * shows the spinner once the menu is built.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the menu; false makes onCreateOptionsMenu remove it.
     */
    private boolean needRefresh;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;
    /**
     * True while the track info dialog is open; its OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * Display rotation seen in onCreate; stays -1 if no display was returned.
     */
    private int initialRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, -1 for none. refreshAdapter or
     * onServiceConnected consumes it once.
     */
    private int autoPlayTrack = -1;
    /**
     * Delegates to the shared checker with the name "material".
     */
    @Override protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }
    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override protected boolean isToolbarEnabled() {
        return true;
    }
    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override protected boolean isDetailActivity() {
        return false;
    }
    /**
     * Maps a RingtoneManager type to its label for toasts. Any other value throws
     * IllegalArgumentException, so the starting text only serves as that exception's message. For
     * example 4 (TYPE_ALARM) gives the alarm_sound string, while 3 throws with "Invalid type: 3".
     */
    private String getTypeName(int type) {
        String typeName = "Invalid type: " + type;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: typeName = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION: typeName = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM: typeName = getString(R.string.alarm_sound); break;
            default:
                throw new IllegalArgumentException(typeName);
        } return typeName;
    }
    /**
     * Before API 23 there is no runtime write-settings grant to check, so the result is true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }
    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE gives false,
     * which setRingtone uses to refuse the ringtone type.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * True only when external storage reports MEDIA_MOUNTED; read-only or removed storage gives
     * false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Sets a track as ringtone, notification or alarm sound once WRITE_EXTERNAL_STORAGE is
     * granted. The type and track are stored first, because the permission answer comes later in
     * onRequestPermissionsResult. Without the permission it shows a rationale dialog when the
     * system asks for one, else it requests at once. With the permission it calls setRingtone
     * directly and clears the pending fields.
     */
    private void requestRingtone(final int type, final int track) {
        pendingPermRequest = type;
        pendingPermTrackIndex = track;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // OK requests the permission with the stored request code, so the answer lands in
                // the matching 1, 2 or 3 case. Any other button drops the pending request.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1589781296_c8e5bbad39.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermRequest);
                            } break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingPermRequest = -1;
                                pendingPermTrackIndex = -1;
                            } break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing the rationale dialog with back or an outside touch also drops
                        // the pending request.
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
                // Returns without clearing the pending fields, because onRequestPermissionsResult
                // reads the track index from pendingPermTrackIndex.
                return;
            }
        } else {
            // Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4.
            switch (type) {
                case 1: setRingtone(track, RingtoneManager.TYPE_RINGTONE); break;
                case 2: setRingtone(track, RingtoneManager.TYPE_NOTIFICATION); break;
                case 3: setRingtone(track, RingtoneManager.TYPE_ALARM); break;
            } pendingPermRequest = -1; pendingPermTrackIndex = -1;
        }
    }
    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAge as
     * MAX_AGE_MILLISECS. onCreate passes 0 when a track info dialog is to come back and 86400000
     * (24 hours) otherwise, and onRestart passes 86400000. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_c8e5bbad39_playlist.json");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    /**
     * Finishes a track info fetch. The task and the selected item are cleared right away, so a
     * state save from here on records no pending fetch. The dialog swap itself is posted to the
     * handler.
     */
    private void openTrackInfo(final AudioItem item, final TrackInfo2 info) {
        final Shoutcastradio_1589781296_c8e5bbad39 activity = this;
        PlaylistAsyncTask = null;
        selectedItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removed rather than dismissed, so a later fetch gets a fresh progress dialog
                    // from onCreateDialog.
                    removeDialog(DIALOG_GETTING_HTML);
                    activity.fillTrackInfo(item, info);
                    // A newly opened dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    // A null result or the value TrackInfo2.empty() returns marks the uri as bad,
                    // so the next request for it in onPrepareDialog opens the dialog without
                    // fetching.
                    if (info == null || info == TrackInfo2.empty()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }
    /**
     * Asks the user to grant write-settings before a ringtone action. OK opens the system page for
     * this package with WRITE_SETTINGS_REQUEST, and onActivityResult goes on from the stored type
     * and track. Any other button or a cancel drops them.
     */
    private void requestWriteSettings(final int type, final int track) {
        pendingPermRequest = type;
        pendingPermTrackIndex = track;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
                            startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        } break;
                        case DialogInterface.BUTTON_NEGATIVE: case DialogInterface.BUTTON_NEUTRAL: default: {
                            pendingPermRequest = -1;
                            pendingPermTrackIndex = -1;
                        } break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingPermRequest = -1;
                    pendingPermTrackIndex = -1;
                }
            });
    }
    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
     * be different objects. It then stores the mode's name under PLAYLIST_MODE_PREF, so
     * currentShuffleMode returns it for later playlists. A null or empty message skips the toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        } Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        } if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        } SharedPreferences prefs = sharedPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, mode.name());
                editor.commit();
            }
        } if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }
    /**
     * Sets the repeat mode on the service, on the activity's playlist and in preferences under
     * REPEAT_MODE_PREF, then shows the optional message. Each target is updated only when it is
     * present.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        } if (playlist != null) {
            playlist.repeatMode = mode;
        } SharedPreferences prefs = sharedPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        } if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }
    /**
     * OK and Cancel share one listener, which tells them apart by its which argument; back or an
     * outside touch goes to cancelHandler instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelHandler) {
        new AlertDialog.Builder(this)
            .setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelHandler).create().show();
    }
    /**
     * Builds the dialog texts for a live stream. Artist, album, year and the status block start
     * empty. With real info the title is the item title, a blank line and the song title, so
     * "Station" and "Tune" give "Station", an empty line, then "Tune"; an empty song title leaves
     * just "Station". The description always comes from the item.
     */
    private void fillTrackInfo(AudioItem item, TrackInfo2 info) {
        trackInfoArtist = ""; trackInfoAlbum = ""; trackInfoYear = ""; trackInfoShoutcast = "";
        // Compares by reference with TrackInfo2.empty(), the same test openTrackInfo uses.
        if (info != null && info != TrackInfo2.empty()) {
            String lineSep = System.getProperty("line.separator");
            trackInfoTitle = item.title + lineSep;
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle += lineSep + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            } trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online
                : R.string.metadata_status_offline) + lineSep;
            // The status block gets one line each for online state, listeners, peak, maximum and
            // bitrate. Online or offline follows a non-zero status, and each line but the bitrate
            // ends with the platform line separator.
            trackInfoShoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSep;
            trackInfoShoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSep;
            trackInfoShoutcast += getString(R.string.metadata_max_listeners, info.maxListeners) + lineSep;
            trackInfoShoutcast += getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
        } trackInfoDescription = item.description;
    }
    @Override protected String getActivityTypeForAnalytics() {
        return "Radio";
    }
    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1589781296_c8e5bbad39_activity_title);
    }
    /**
     * Sets up the controls, the list and the playlist. Saved state is read before the playlist
     * branch, because showingTrackInfo and selectedItem pick the load's max age and the restored
     * flags shape the menu. The playlist is built from resources here or requested from the
     * PlaylistManager. When that service is already loading or expanding, its broadcast delivers
     * the list instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1589781296_c8e5bbad39_activity_title);
        // The controls come from a ViewStub; if the stub is not found the layout's own views are
        // used, and a failed inflation hides the stub.
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated view keeps the id set in radio_controls.
            controlsView.setInflatedId(View.NO_ID);
            View inflated = controlsView.inflate();
            if (inflated == null) {
                controlsView.setVisibility(View.GONE);
            }
        } if (playButton == null) {
            // Each button field is looked up only while still null, and this activity then handles
            // its clicks in onClick.
            playButton = (ImageButton)findViewById(R.id.play);
        } if (playButton != null) {
            playButton.setOnClickListener(this);
        } if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        } if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        } if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        } if (stopButton != null) {
            stopButton.setOnClickListener(this);
        } recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean showTrackInfo = false;
        // themeColor stays -1 until filled here; it is later passed to ColorUtils.getDisplayName for the
        // fallback share text.
        if (themeColor == -1) {
            themeColor = ColorUtils.getThemeColor(this);
        } if (savedInstanceState != null) {
            // Restores the dialog state and texts written by onSaveInstanceState.
            showTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = showTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            // A saved selectedItem means a fetch was running, which counts as showing info for the
            // max age chosen below.
            selectedItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (selectedItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            } progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            // Restored before the menu exists, so onCreateOptionsMenu sees them.
            needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } Intent intent = getIntent(); boolean fromNotification = false;
        if (intent != null) {
            // The AutoPlayTrack extra defaults to -1. Auto-play of track 0 is armed only on a
            // launch without saved state; a restore or a notification tap leaves it off.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } autoPlayFirst = savedInstanceState == null && !fromNotification;
        // When the manager is idle, the type and file arrays decide whether the playlist must be
        // expanded by the service or can be built here.
        if (!Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_types, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // A pending or shown info dialog forces max age 0; otherwise a saved copy up to 24
                // hours old is requested.
                requestPlaylistLoad(showTrackInfo || showingTrackInfo ? 0L : 86400000L);
            } else {
                // A list that does not need expanding is built from the four resource arrays under
                // the given asset path and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1589781296_c8e5bbad39/radio_playlist_4";
                Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_files, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_titles, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_descriptions, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_types);
                // Loaded lists start with repeat off and the stored shuffle mode; expandPlaylist
                // and PlaylistManagerReceiver apply the same settings.
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = currentShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshAdapter();
            }
        } else {
            // The manager is busy, so no request is sent and its broadcast will deliver the list.
            // Only a launch without saved state recomputes the flags, because a restore already
            // read them from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_types, R.array.Shoutcastradio_1589781296_c8e5bbad39_track_files);
                needRefresh = playlistExpandable;
            } if (Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.isExpanding(this)) {
                // The menu does not exist yet, so this only sets progressPending.
                showRefreshing();
            }
        } setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The ad goes into contentAdLayout; onDelayedAdLoad repeats this.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
        // Rotation is read once, and a null display leaves -1. applyThemeColor(-1) then takes the
        // tint from the toolbar theme until onToolbarSwatchReady supplies a color.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        } applyThemeColor(-1);
    }
    /**
     * Receives the storage permission answer asked for by requestRingtone. Codes 1, 2 and 3 carry
     * the type, and the track comes from pendingPermTrackIndex. An empty grant array counts as
     * denied and sets nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            // Other request codes go to the superclass; the pending fields below are reset for
            // every code.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
        } pendingPermRequest = -1;
        pendingPermTrackIndex = -1;
    }
    /**
     * Binds both services and registers the three receivers, each at most once. The START intent
     * carries player type 3, and BIND_AUTO_CREATE creates a service that is not running. The
     * receivers use LocalBroadcastManager, so only broadcasts sent within this process reach them.
     * The closing updatePlaybackViews does nothing until a service reference exists;
     * onServiceConnected repeats it.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getStreamType(this);
        // Both flags are checked, so a bind still waiting for onServiceConnected is not repeated.
        if (!audioBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound together with the audio service and unbound with it in
            // onStop.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        } if (audioReceiver == null) {
            // Audio service events, all handled by AudioServiceReceiver, which ignores them unless
            // the service holds this playlist.
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        } if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        } if (playlistEventReceiver == null) {
            // PlaylistManager results for this activity's playlist, handled by
            // PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistEventReceiver = new PlaylistManagerReceiver();
            if (playlistEventReceiver != null) {
                localBroadcastManager.registerReceiver(playlistEventReceiver, filter);
            }
        } updatePlaybackViews();
    }
    /**
     * Undoes onStart. An expandable playlist is saved first unless the manager is already saving
     * or expanding. Then the bindings and receivers are released, cached views are forgotten and
     * the refresh spinner is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.isSavingOrExpanding(this)) {
            requestPlaylistSave();
        } if (cacheTask != null) {
            // cancel(true) interrupts the task, and its loop checks isCancelled, so it stops
            // between tracks.
            cacheTask.cancel(true);
            cacheTask = null;
        } if (audioBound || bindRequested) {
            // Both services were bound together in onStart, so both are unbound together here.
            unbindService(audioConnection);
            unbindService(cacheConnection);
            audioBound = false;
            bindRequested = false;
        } if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        } if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        } if (playlistEventReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistEventReceiver);
            playlistEventReceiver = null;
        } trackTitleView = null;
        // setTrackTitle and resetProgress find the cleared views again; a cleared trackTitleView
        // also makes updatePlaybackViews fetch the title anew.
        seekBar = null;
        hideRefreshing();
    }
    /**
     * Cancels a running info fetch and drops the references to the item and the service before the
     * superclass runs.
     */
    @Override
    public void onDestroy() {
        if (PlaylistAsyncTask != null) {
            PlaylistAsyncTask.cancel(true);
            PlaylistAsyncTask = null;
        } selectedItem = null;
        audioService = null;
        super.onDestroy();
    }
    @Override
    protected void onUserLeaveHint() {
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    /**
     * Called with the toolbar's colors. A title color of -1 leaves the controls' background alone,
     * and dotColor goes to applyThemeColor, where -1 also means use the theme's color.
     */
    @Override protected void onToolbarSwatchReady(int titleTextColor, int dotColor) {
        if (titleTextColor != -1) {
            toolbarColor = titleTextColor;
            LinearLayout llayout = (LinearLayout)findViewById(R.id.music_controls);
            if (llayout != null) {
                llayout.setBackgroundColor(toolbarColor);
            }
        } applyThemeColor(dotColor);
    }
    /**
     * Tints the play, pause and stop buttons and the title and time text with themeColor2.
     * dotColor -1 reads the text color of the toolbar theme; with no toolbar theme set,
     * themeColor2 keeps its current value. accentColor starts as themeColor2 and is replaced from
     * the toolbar theme when one is found.
     */
    private void applyThemeColor(int dotColor) {
        int c = dotColor;
        if (c == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                c = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                themeColor2 = c;
            }
        } else {
            themeColor2 = c;
        } accentColor = themeColor2;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), themeColor2);
        } ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN paints the tint only where the icon is opaque, so the icon keeps its shape.
            // The views are looked up again by id rather than through the fields.
            playButton.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        } ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        } TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(themeColor2);
        } TextView timeView = (TextView)findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(themeColor2);
        } ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Runs during a configuration change; onPause sets the flag back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Loads the ad again into the same layout when the superclass signals a delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
    }
    /**
     * False for null, otherwise true unless the uri equals lastBadHtml. Example: lastBadHtml "s1"
     * and uri "s1" give false, so onPrepareDialog opens the dialog without a fetch.
     */
    private boolean isNewHtml(String htmlStr) {
        return htmlStr != null && !htmlStr.equals(lastBadHtml);
    }
    /**
     * For example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)",
     * followed by a space and the uri when the item has a shareable uri. An empty title uses the
     * uri alone. A null item gives empty text, returned as is; other text goes in listening_to.
     */
    private String buildNowPlaying(AudioItem item) {
        String nowPlayingText = ""; if (item != null) {
            String itemTitle = item.title;
            if (itemTitle == null || itemTitle.length() <= 0) {
                String itemUrl = item.uri;
                if (itemUrl != null && itemUrl.length() > 0) {
                    nowPlayingText = item.uri;
                }
            } else {
                nowPlayingText = itemTitle;
                String itemArtist = item.artist;
                String itemAlbum = item.album;
                String itemYear = item.year;
                boolean haveArtist = itemArtist != null && itemArtist.length() > 0;
                boolean haveAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean haveYear = itemYear != null && itemYear.length() > 0;
                // The parts present are joined with ", " in artist, album, year order; title
                // "Song" with only album "B" gives "Song (B)".
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlayingText += " (";
                    if (haveArtist) {
                        nowPlayingText += itemArtist;
                        if (haveAlbum) {
                            nowPlayingText += ", " + itemAlbum;
                        } if (haveYear) {
                            nowPlayingText += ", " + itemYear;
                        }
                    } else if (haveAlbum) {
                        nowPlayingText += itemAlbum;
                        if (haveYear) {
                            nowPlayingText += ", " + itemYear;
                        }
                    } else if (haveYear) {
                        nowPlayingText += itemYear;
                    } nowPlayingText += ")";
                } if (item.isRemote()) {
                    // A space separates the uri from any text before it.
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.uri;
                }
            }
        } return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }
    /**
     * saveState stores the list's scroll position and, with a playlist, its player state and
     * current track.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();
        retainedInstance = false;
    }
    /**
     * Runs when the activity comes back after onStop. For an expandable playlist the manager's
     * stored status decides: EXPANDED expands again, SAVED asks for a load up to 24 hours old, and
     * any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Saves the info dialog state and the flags that onCreate reads back. selectedItem is written
     * only when set, so a missing key reads as null and means no fetch was running.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, selectedItem);
        } outState.putString(LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is taken from the open dialog's view, so after recreation the text
        // comes back at the same place.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        } outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefresh);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }
    /**
     * Builds the options menu from radio_list_options_menu and removes what is not wanted. The
     * share item stays, pinned to the action bar, only while shareMenuVisible is true. The refresh
     * item stays only when needRefresh is true, and its reference is kept for showRefreshing and
     * hideRefreshing; a spinner asked for before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        } if (needRefresh) {
            // A null refreshMenuItem makes showRefreshing fall back to progressPending.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } return super.onCreateOptionsMenu(inflater, menu, true);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Null or empty messages are ignored. The toast is made once with empty text, and each call
     * then replaces its text and shows it again.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
            } if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    /**
     * Handles the options menu. handled decides whether the superclass also sees the item; the
     * repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId(); boolean handled = false;
        switch (id) {
            // Saves the scroll position, then asks the manager to expand the playlist; the spinner
            // stays until the expanded broadcast arrives.
            case R.id.refresh: {
                saveState();
                expandPlaylist(); eventCategory();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781296_c8e5bbad39");
                handled = true;
            } break;
            case R.id.share: {
                // The share text comes from the service when it has a current track: its
                // now-playing text unless that equals the no_track string, plus the uri for a
                // remote item. Otherwise it comes from the current item of this playlist.
                String msg = ""; if (audioService != null && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    } AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        } msg += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem playlistItem = playlist.getCurrentItem();
                    msg = buildNowPlaying(playlistItem);
                } if (msg.length() == 0) {
                    // With no text found, the message names the display name derived from
                    // themeColor.
                    msg = getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
                } Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent); handled = true;
            } break;
            // Sends the service's stop action; without a service reference it only marks the item
            // handled.
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                } handled = true;
            } break;
            // Shows no_current_track on every press.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            } break;
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
            } break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            } break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            } break;
            // The shuffle items change the mode without a toast.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            } break;
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            } break;
        } return handled ? true : super.onOptionsItemSelected(item);
    }
    /**
     * Asks the PlaylistManager service to expand the playlist from resource arrays. A template
     * playlist with the asset path, automatic source, stored shuffle mode and repeat off is handed
     * over through setLastPlaylist before the service starts. The intent names the four arrays and
     * the JSON file, with save-after-expanding set. The spinner shows until PLAYLIST_EXPANDED or
     * an ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
    	Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.class);
    	Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589781296_c8e5bbad39/radio_playlist_4";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.setLastPlaylist(expander.build());
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589781296_c8e5bbad39_track_files);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589781296_c8e5bbad39_track_titles);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781296_c8e5bbad39_track_descriptions);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781296_c8e5bbad39_track_types);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_c8e5bbad39_playlist.json");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshing();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handles the control buttons. Play hands this playlist to the service and starts it at the
     * playlist's current index, or 0 without a playlist. Previous and next go through the service
     * while it holds this playlist; otherwise they move the local index and redraw the list. The
     * shuffle and repeat indicators toggle or cycle the mode with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    eventCategory();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_c8e5bbad39");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isActivePlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isActivePlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The current repeat mode comes from this playlist, else the service's playlist,
                // else OFF; the cycle runs OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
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
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Runs before each showing of a managed dialog. For DIALOG_GETTING_HTML it starts the fetch
     * for selectedItem, whose listener later removes the progress dialog and shows
     * DIALOG_SHOW_TRACK_INFO. For DIALOG_SHOW_TRACK_INFO it copies the stored texts into the
     * inflated view.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_GETTING_HTML: {
                final AudioItem finalSelectedItem = selectedItem;
                if (finalSelectedItem != null) {
                    // Live streams get their info from CacheStatusTask on the uri, and
                    // openTrackInfo finishes the fetch. A uri already known to give nothing opens
                    // the dialog at once with empty info.
                    if (finalSelectedItem.type.isLiveStream()) {
                        if (isNewHtml(finalSelectedItem.uri)) {
                            selectedItem = finalSelectedItem;
                            InfoLoadTask.Listener shoutcastListener = new InfoLoadTask.Listener() {
                                @Override public void onInfoLoaded(TrackInfo2 info) {
                                    openTrackInfo(finalSelectedItem, info);
                                }
                            };
                            CacheStatusTask shoutcastTask = new CacheStatusTask(shoutcastListener);
                            PlaylistAsyncTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{finalSelectedItem.uri});
                        } else {
                            openTrackInfo(finalSelectedItem, TrackInfo2.empty());
                        }
                    } else {
                        // Other items: the listener clears the fetch state and takes title,
                        // artist, album and year from the info, or from the item when the info is
                        // null. It opens the dialog with no stream status.
                        final AudioItem item = finalSelectedItem;
                        selectedItem = item;
                        InfoLoadTask.Listener infoListener = new InfoLoadTask.Listener() {
                            @Override public void onInfoLoaded(TrackInfo2 info) {
                                PlaylistAsyncTask = null;
                                selectedItem = null;
                                removeDialog(DIALOG_GETTING_HTML);
                                trackInfoTitle = info != null ? info.getSongTitle() : item.title;
                                trackInfoArtist = info != null ? info.artist : item.artist;
                                trackInfoAlbum = info != null ? info.album : item.album;
                                trackInfoYear = info != null ? info.year : item.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_SHOW_TRACK_INFO);
                            }
                        };
                        // Asset items are read through an AssetFileDescriptor. With folder "radio"
                        // and uri "a.mp3" the path is "radio/a.mp3"; a null or empty folder uses
                        // the uri alone.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                            this.PlaylistAsyncTask = assetTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.PlaylistAsyncTask = null;
                                selectedItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new Runnable() {
                                        @Override public void run() {
                                            removeDialog(DIALOG_GETTING_HTML);
                                            fillTrackInfo(item, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_SHOW_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other item is fetched from its uri by HtmlFetchTask.
                            HtmlFetchTask htmlTask = new HtmlFetchTask(infoListener);
                            this.PlaylistAsyncTask = htmlTask;
                            htmlTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no item to fetch, the progress dialog is removed in a posted runnable,
                    // after the show that called this method.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            removeDialog(DIALOG_GETTING_HTML);
                        }
                    });
                }
            } break;
            // Each section has a heading, a line view and a text view. All three are shown when
            // the text is non-empty and set to GONE otherwise, and views that are not found are
            // skipped.
            case DIALOG_SHOW_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows track_has_no_title instead.
                        String title = trackInfoTitle; if (title == null || title.length() <= 0) {
                            title = getString(R.string.track_has_no_title);
                        } textView.setText(title);
                    } View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        } if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        } if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        } if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        } if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        } if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        } if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        } if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        } if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        } if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        } if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        } if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        } if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        } if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        } if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        } if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        } if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        } if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        } if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The saved scroll is applied only when a description is shown. The
                            // post waits until the ScrollView has laid out its content.
                            final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new Runnable() {
                                    @Override public void run() {
                                        sv.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        } if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        } if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            } break;
        }
    }
    /**
     * Creates the managed dialogs. The track info view is inflated here and kept in trackInfoView
     * for onPrepareDialog and onSaveInstanceState.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SHOW_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // OK and cancel both clear showingTrackInfo, so the saved state no longer
                        // reports the dialog as open.
                        @Override public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                .create(); break;
            }
            case DIALOG_GETTING_HTML: {
                // An indeterminate spinner shown while the info fetch runs.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                            // Cancelling stops the fetch and removes the dialog, so the next
                            // request builds a new one. With no task set, cancelling only closes
                            // it.
                            if (PlaylistAsyncTask != null) {
                              PlaylistAsyncTask.cancel(true);
                              PlaylistAsyncTask = null;
                              selectedItem = null;
                              removeDialog(DIALOG_GETTING_HTML);
                            }
                        }
                    }); dialog = progressDialog; break;
                }
            default: {
                dialog = super.onCreateDialog(id); break;
            }
        }
    return dialog;
    }
    /**
     * Runs on return from the write-settings screen. If the grant is now in place and a ringtone
     * request is pending, requestRingtone goes on to the storage permission step; otherwise the
     * pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST: {
                if (canWriteSettings()) {
                    if (pendingPermRequest != -1 && pendingPermTrackIndex != -1) {
                        requestRingtone(pendingPermRequest, pendingPermTrackIndex);
                    }
                } else {
                    pendingPermRequest = -1;
                    pendingPermTrackIndex = -1;
                }
            } break;
        } super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Negative positions are ignored; any other position plays that row and logs a play event.
     */
    @Override
    public void onTrackClick(int position) {
        if (position >= 0) {
            playTrack(position); eventCategory();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_c8e5bbad39");
        }
    }
    /**
     * Builds a row's context menu. The group id names the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share), and the item id carries the row position, which
     * onContextItemSelected reads back. No playlist or an invalid index adds nothing.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6,
                    position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } if (ringtoneAllowed && hasTelephony()) {
                // The ringtone entry also needs telephony, the same test setRingtone applies.
                menu.add(1,
                  position, 0, R.string.audio_context_menu_ringtone);
            } if (notificationEnabled) {
                  menu.add(2,
                    position, 0, R.string.audio_context_menu_notification_sound);
            } if (alarmEnabled) {
                  menu.add(3,
                    position, 0, R.string.audio_context_menu_alarm_sound);
            } if (shareAllowed) {
                menu.add(4,
                  position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * Dispatches context menu choices by group id and uses the item id as the track index. Unknown
     * groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId(); boolean handled = false;
        if (id != -1) {
            int groupId = item.getGroupId(); switch (groupId) {
                // Info: the item is remembered, and showing the progress dialog runs
                // onPrepareDialog, which starts the fetch.
                case 6: {
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(id);
                        if (item1 != null) {
                            selectedItem = item1;
                            showDialog(DIALOG_GETTING_HTML);
                        }
                    } handled = true;
                } break;
                case 1: {
                    if (ringtoneAllowed) {
                        // Without write-settings the user is sent to grant it first;
                        // onActivityResult then calls requestRingtone with the same type and
                        // track.
                        if (canWriteSettings()) {
                            requestRingtone(1, id);
                        } else {
                            requestWriteSettings(1, id);
                        }
                    } handled = true;
                } break;
                case 2: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestRingtone(2, id);
                        } else {
                            requestWriteSettings(2, id);
                        }
                    } handled = true;
                } break;
                case 3: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestRingtone(3, id);
                        } else {
                            requestWriteSettings(3, id);
                        }
                    } handled = true;
                } break;
                // The share text comes from buildNowPlaying and falls back to the display name
                // text when that is empty.
                case 4: {
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(id);
                            if (playlistItem != null) {
                                String msg = buildNowPlaying(playlistItem);
                                if (msg.length() == 0) {
                                  msg = getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
                                } intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            } if (intent != null) {
                                startActivity(intent);
                            }
                        } handled = true;
                } break;
                // Downloads a non-stream track and plays it afterwards. The cache service gets a
                // PendingIntent that starts AudioService with the PLAY action, the track index,
                // playlist id, manager prefix, optional title, and a second PendingIntent that
                // reloads the playlist from its JSON file. Each PendingIntent takes its own
                // NotificationIds.next() request code, so it is not merged with an earlier one for
                // an equal intent.
                case 11: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            int reqCode = NotificationIds.next();
                            Playlist currentPlaylist = playlist;
                            String title = item1.title;
                            Intent intentDownload = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY",
                                null, Shoutcastradio_1589781296_c8e5bbad39.this, AudioService.class);
                            intentDownload.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", id);
                            intentDownload.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intentDownload.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intentDownload.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intentDownload.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                            }
                            Intent plmIntent = Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.createLoadIntent(
                                Shoutcastradio_1589781296_c8e5bbad39.this, "Shoutcastradio_1589781296_c8e5bbad39_playlist.json");
                            intentDownload.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(Shoutcastradio_1589781296_c8e5bbad39.this, NotificationIds.next(), plmIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(Shoutcastradio_1589781296_c8e5bbad39.this,
                                reqCode, intentDownload, 0);
                            if (autoPlayIntent != null) {
                                // A bound cache service takes the request directly; otherwise the
                                // same download goes out as a DOWNLOAD intent with AUTOPLAY set.
                                if (audioCacheService != null) {
                                    audioCacheService.downloadItem(item1.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                      null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item1.uri);
                                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(intent);
                                }
                                eventCategory();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_c8e5bbad39");
                            } else {
                                Toast.makeText(Shoutcastradio_1589781296_c8e5bbad39.this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    } handled = true;
                } break;
                // Downloads a non-stream track without auto-play, directly or through a DOWNLOAD
                // intent when the cache service is not bound.
                case 12: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent intentStream = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intentStream.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item1.uri);
                                intentStream.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                                startService(intentStream);
                            } else {
                                audioCacheService.downloadItem(item1.uri);
                            }
                        }
                    } handled = true;
                } break;
                // Cancels a download; without a bound cache service it does nothing.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.uri);
                        }
                    } handled = true;
                } break;
                // Both groups play the chosen track.
                case 14: case 15: {
                    playTrack(id); eventCategory();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_c8e5bbad39");
                    handled = true;
                } break;
                // Pause and stop apply only when the service is playing this playlist and the
                // chosen track is the current one. setAutoPlay(false) keeps the service from
                // resuming on its own.
                case 16: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    } handled = true;
                } break;
                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    } handled = true;
                } break;
                // For the current track of this playlist in the service, stops playback and resets
                // its cached size to 0 through the cache service. For any other track only the
                // size reset runs, and the list redraws if anything changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean needSave = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(id), 0);
                            }
                            needSave = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(id), 0);
                            needSave = true;
                        }
                        if (needSave) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } handled = true;
                } break;
                // Deletes the cached copy, directly or through a DELETE intent when the cache
                // service is not bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item1.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteItem(item1.uri);
                            }
                        }
                    } handled = true;
                } break;
                default:
                    return super.onContextItemSelected(item);
            } return handled ? true : super.onContextItemSelected(item);
          } return super.onContextItemSelected(item);
    }
    /**
     * Starts SetRingtoneService for one track after checks in this order: mounted external
     * storage, a playlist, a valid index, not a live stream, and telephony when the type is
     * TYPE_RINGTONE. Each failed check shows its own toast. For example TYPE_ALARM goes ahead on a
     * device without telephony, while TYPE_RINGTONE there shows unable_to_set_ringtone_on_wifi.
     */
    private void setRingtone(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } if (item != null) {
                    if (!item.type.isLiveStream()) {
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                          getTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
              getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows the current playlist. The first call creates a TrackAdapter with this activity as its
     * click and context menu listener; later calls only swap the playlist, and the saved scroll is
     * restored. With a bound service and a playlist, one pending auto-play runs: the intent's
     * track if any, else track 0 on a first launch.
     */
    private void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new TrackAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1589781296_c8e5bbad39));
            } else {
                TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            } restoreScroll();
            if (playlist != null && audioService != null) {
                // autoPlayTrack is reset whether or not it played, so it fires at most once.
                if (autoPlayTrack >= 0) {
                    boolean changed = playlist.isSameAs(audioService.getPlaylist());
                    // && binds tighter than ||. The track plays when the service is stopped, or
                    // when it is paused and isSameAs did not match its playlist. A paused
                    // session of this same list is never restarted.
                    if (audioService.isStopped() || audioService.isPaused() && !changed) {
                        playTrack(autoPlayTrack);
                    } autoPlayTrack = -1;
                } else if (!autoPlayFirst) {
                    // Nothing is pending, so this returns before autoPlayFirst is touched.
                    return;
                } else {
                    boolean changed = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !changed) {
                        playTrack(0);
                    }
                } autoPlayFirst = false;
            }
        }
    }
    /**
     * Gives "radio_event".
     */
    private static String eventCategory() {
        return "Radio".toLowerCase() + "_event";
    }
    /**
     * One private preferences file for the shuffle and repeat modes. restoreScroll and saveState
     * use getPreferences, a separate file named after the activity.
     */
    protected SharedPreferences sharedPrefs() {
    	return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", MODE_PRIVATE);
    }
    /**
     * True when a service reference exists and its playlist isSameAs this one; most updates driven
     * by the service check it.
     */
    private boolean isActivePlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }
    /**
     * The stored preference wins; then this playlist's mode, the service's mode, or SEQUENTIAL. A
     * stored name that is not a ShuffleMode constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = sharedPrefs();
        if (prefs != null) {
            String savedMode = prefs.getString(PLAYLIST_MODE_PREF, null);
            if (savedMode != null) {
                mode = Playlist.ShuffleMode.valueOf(savedMode);
            }
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
              mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        } return mode;
    }
    /**
     * Scrolls to the index saved by saveState, or 0 when none is stored.
     */
    private void restoreScroll() {
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
        int position = prefs.getInt("listIndex", 0);
    		if (layoutManager != null) {
        		layoutManager.scrollToPosition(position);
    		}
    	}
    }
    /**
     * Stores the first fully visible row in the activity's preferences, using 0 when no row is
     * fully visible. Without a layout manager the position stays -1 and nothing is written. With a
     * playlist, its player state name and current index are stored too.
     */
    private void saveState() {
        int position = -1;
        if (layoutManager != null) {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
        } if (position != -1) {
    	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                if (prefs != null) {
                	SharedPreferences.Editor editor = prefs.edit();
                	if (editor != null) {
                		editor.putInt("listIndex", position);
                	    if (playlist != null) {
                			editor.putString("playerState", playlist.playerState.name());
                			editor.putInt("currentTrack", playlist.getCurrentIndex());
                	    }
                	    editor.commit();
                	}
                }
          }
    }
    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service gives for that name.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
            && new File(audioCacheService.getItemPath(fileName)).exists();
    }
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        } if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    /**
     * Also records the text in statusText, so it survives recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        } if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    /**
     * Puts the seek bar at 0 and the time text at "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        } if (seekBar != null) {
            seekBar.setProgress(0);
        } setTimeText("0:00");
    }
    /**
     * Plays one row. The playlist's current index moves first, so the service sees the new track.
     * The item comes from the adapter, and without an adapter, an item or a service nothing is
     * sent. The service gets this playlist, auto-play off and a PLAY intent with the index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        } AudioItem item = null;
        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(index);
        } if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing trackTitleView makes updatePlaybackViews read the now-playing text again.
            trackTitleView = null;
            // If the service is not connected, binding with the play intent lets
            // onServiceConnected refresh the views; otherwise they refresh now.
            if (!audioBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackViews();
            }
        }
    }
    /**
     * Syncs the controls with the service, and only while it holds this playlist. The title is
     * reloaded only when trackTitleView is null. Position -1 shows "0:00", and while playing
     * progressRunnable is posted to run after one second.
     */
    private void updatePlaybackViews() {
        if (audioService != null && isActivePlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                } int position = audioService.getPosition();
                String positionText = position != -1 ? TimeFormatter.format(position) : "0:00";
                setTimeText(positionText);
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            } updatePlayButtons(audioService.isPlaying());
        }
    }
    /**
     * Pause shows only while playing and while the service holds this playlist; play shows in
     * every other case, so when both views exist one of the two is visible.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPause = playing && isActivePlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        } if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        } if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        } if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Hands the current playlist to the manager through setLastPlaylist, then starts its SAVE
     * action for the JSON file.
     */
    private void requestPlaylistSave() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_c8e5bbad39_playlist.json");
        Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.setLastPlaylist(playlist);
        startService(intent);
    }
    /**
     * Makes the service use newPlaylist while keeping its place. If the service's list does not
     * match the activity's playlist field and is not the same list as newPlaylist, it returns
     * unchanged. If it is the same list, the current track carries over. newPlaylist then takes
     * the service's player state, and the service receives it; a service without a list just
     * receives it. PlaylistManagerReceiver assigns newPlaylist to playlist before calling.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                      return;
                    } int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept while it still points at the playing item;
                    // otherwise the item is found in newPlaylist by identity, then by uri.
                    // Example: index -1, current uri "u", indexOf finds nothing and
                    // indexOfUri("u") gives 2, so newPlaylist's index becomes 2.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index leaves newPlaylist's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                } newPlaylist.playerState = audioService.getState();
            } audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
    /**
     * Reconciles cache entries with the playlist on a background thread and reports whether any
     * entry changed; onPostExecute then redraws the list. The activity field must be set before
     * execute, because every step reads through it.
     */
    final class PlaybackCacheTask extends AsyncTask {
        Shoutcastradio_1589781296_c8e5bbad39 activity;
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean cacheChanged = false;
            // Without a playlist or a bound cache service nothing is checked, and the result is
            // false.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                // With the audio service bound, the current track of this playlist is known, so
                // play states are corrected as well.
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // isCancelled is checked for each track, so a cancel stops the loop between
                    // tracks.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String filenameOrUrl = track.uri;
                            boolean isCurrentTrack = track.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(filenameOrUrl)) {
                                CacheItem item = activity.audioCacheService.getItem(filenameOrUrl);
                                // A pinned entry stays pinned only while caching is on and its
                                // file exists. A downloaded, unpinned entry becomes pinned under
                                // the same test, or else drops back to NONE.
                                if (item.pinned) {
                                    if (!(cachingEnabled && activity.cacheFileExists(item.fileName))) {
                                        activity.audioCacheService.setItemPinned(filenameOrUrl, false);
                                        cacheChanged = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cacheFileExists(item.fileName)) {
                                        activity.audioCacheService.setItemPinned(filenameOrUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(filenameOrUrl, CacheItem.CacheState.NONE);
                                    } cacheChanged = true;
                                } CacheItem.CacheState state = item.state;
                                // Queued entries download when auto-download is on and the track
                                // is downloadable and not a live stream. Entries still marked
                                // PLAYING or STREAMING that are not this list's current track
                                // become STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                      activity.audioCacheService.downloadItem(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                    (!isCurrentPlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setItemStatus(filenameOrUrl, CacheItem.CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            } if (isCurrentPlaylist && isCurrentTrack) {
                                // The current track of the active list takes its state from the
                                // service: STREAMING or PLAYING while playing, PAUSED while
                                // paused. In any other state the loop moves on without touching
                                // it.
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    state = activity.audioService.isStreaming() ?
                                        CacheItem.CacheState.STREAMING :
                                        CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                } activity.audioCacheService.setItemStatus(filenameOrUrl, state);
                                cacheChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the pin and download reconciliation runs.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) { AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String filenameOrUrl = track.uri;
                            if (activity.audioCacheService.hasItem(filenameOrUrl)) {
                                CacheItem item = activity.audioCacheService.getItem(filenameOrUrl);
                                if (item.pinned) {
                                    if (cachingEnabled && activity.cacheFileExists(item.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemPinned(filenameOrUrl, false);
                                } else {
                                    // Unpinned entries that are not DOWNLOADED are left as they
                                    // are.
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cacheFileExists(item.fileName)) {
                                        activity.audioCacheService.setItemPinned(filenameOrUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(filenameOrUrl, CacheItem.CacheState.NONE);
                                    }
                                } cacheChanged = true;
                            }
                        }
                    }
                }
            } return cacheChanged;
        }
        @Override
        protected final void onCancelled() {
        }
        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground returns a Boolean on every path, so this unboxing gets a value; a
            // cancelled task skips the redraw.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * Mirrors audio service broadcasts onto the controls and ignores every broadcast while the
     * service does not hold this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); if (!isActivePlaylist()) {
                return;
            }
            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant; valueOf throws on any other
                // value, null included. The rows redraw after every state change.
                switch (AudioService.PlayerState.valueOf(stateName)) {
                    // Playing refreshes the views, stops the pause blink and makes the time
                    // visible, since the blink may have left it hidden.
                    case Playing: {
                        updatePlaybackViews();
                        updatePlayButtons(true);
                        if (BlinkHandler != null && currentTimeView != null) {
                            BlinkHandler.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                    } break;
                    // Paused starts blinking the time.
                    case Paused: {
                        updatePlayButtons(false);
                        if (BlinkHandler != null) {
                            BlinkHandler.start();
                        }
                    } break;
                    // Stopped resets progress and empties the title, unless the title already
                    // shows the no_track text.
                    case Stopped: {
                        resetProgress();
                        updatePlayButtons(false);
                        if (BlinkHandler != null && currentTimeView != null) {
                            BlinkHandler.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        } if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            String text = ""; setTrackTitle(text);
                        }
                    } break;
                    // Preparing shows the new now-playing text and the pause button, with progress
                    // at zero.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        } updatePlayButtons(true);
                        if (BlinkHandler != null && currentTimeView != null) {
                            BlinkHandler.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        } if (seekBar != null) {
                            seekBar.setProgress(0);
                        } setTimeText("0:00");
                    } break;
                    default:
                        break;
                } RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra, 0 when absent, goes to the seek bar when it exists and
                // to the time text through TimeFormatter.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows no_track. While the service is stopped and the title is not
                // no_track, new text is replaced by an empty title.
                String nowPlayingText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    String text = ""; nowPlayingText = text;
                } setTrackTitle(nowPlayingText);
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the title.
                String message = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }
    public class SetRingtoneReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); if (!"com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    /**
     * Applies PlaylistManager results. LOADED and EXPANDED install the delivered list with repeat
     * off and the stored shuffle mode, sync it with the service and redraw. NOT_LOADED falls back
     * to expanding from resources, and ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the swap: true when a service reference exists and it has no
                // playlist or one isSameAs the old list. Example: a bound service with no playlist
                // gives true, so it receives the new list below.
                boolean changed = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // The manager passes the list through the static getLastPlaylist; null leaves
                // everything as it was.
                Playlist loadedPlaylist = Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.getLastPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshAdapter();
                    // The loaded list is saved back after the local repeat and shuffle settings
                    // are applied.
                    requestPlaylistSave();
                    if (changed) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    } updatePlaybackViews();
                    // If the service is paused on this list, the time starts blinking.
                    if (audioService != null && isActivePlaylist() && audioService.getState() == AudioService.PlayerState.Paused) {
                        if (BlinkHandler != null) {
                            BlinkHandler.start();
                        }
                    }
                }
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so it is expanded from resources with
                // save-after-expanding set.
                expandPlaylist();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as LOADED, except that no save is requested here because
                // expandPlaylist already asked for one, and the spinner is hidden even when no
                // list came back.
                boolean changed = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1589781296_c8e5bbad39_PlaylistManager.getLastPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshAdapter();
                    if (changed) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                } hideRefreshing();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_c8e5bbad39.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect; the status string must name a PlaylistStatus
                // constant for valueOf.
                String playlistStatus = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    PlaylistStatus pStatus = PlaylistStatus.valueOf(playlistStatus);
                    switch (pStatus) {
                        case ERROR_EXPANDING: {
                            hideRefreshing();
                        } break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Shows the spinner in the refresh item when it exists; otherwise progressPending keeps the
     * request for onCreateOptionsMenu.
     */
    private void showRefreshing() {
        boolean startProgress = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgress = false;
        } progressPending = startProgress;
    }
    /**
     * Removes the spinner and clears any pending request for one.
     */
    private void hideRefreshing() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        } progressPending = false;
    }
    /**
     * Takes the AudioService instance from its binder, lines it up with this playlist, then runs
     * at most one pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            // The binder holds a reference to the service; get() may give null, and the code below
            // checks for that.
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            audioBound = true;
            updatePlaybackViews();
            // A paused session of this playlist starts the time blinking.
            if (audioService != null &&
                isActivePlaylist()) {
                AudioService.PlayerState state = audioService.getState();
                if (state == AudioService.PlayerState.Paused) {
                    if (BlinkHandler != null) {
                        BlinkHandler.start();
                    }
                }
            } if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty list that isSameAs matches, the
                // activity adopts the service's instance. The list then shows the service's
                // current index and state instead of a separate copy.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    boolean changed = playlist.isSameAs(servicePlaylist);
                    if (changed) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // A service with no list or an empty one receives this playlist with auto-play
                    // off.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Computed after the adoption above, so a service paused on this same list is not
                // restarted while a stopped one is. Example: a service paused on another list
                // gives true, so the pending track plays.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Each pending auto-play flag is consumed here whether or not playback started.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst){
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is cleared; the audioService reference stays set.
            audioBound = false;
        }
    };
    /**
     * Takes the cache service, selects the shared audio_cache.dat and merges this playlist's own
     * cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Shoutcastradio_1589781296_c8e5bbad39_cache.dat");
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the bound flag and loadTask; audioCacheService keeps its reference.
            cacheBound = false;
            loadTask = null;
        }
    };
    // Blinks the elapsed time while playback is paused.
    private BlinkController BlinkHandler = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // Each run flips the time view between visible and invisible, so callers that stop the
            // blink set it visible again.
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                } timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Updates the seek bar and time once a second while the service plays, rescheduling itself on
     * the seek bar or, without one, on the time view. Once playback stops it is not posted again,
     * and position -1 shows "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    } if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    } if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };
}
