/*
 * Shows a radio playlist in a RecyclerView and drives playback by sending intents to a bound
 * AudioService, while a bound AudioCacheService tracks downloaded copies of the tracks. onCreate
 * either builds the playlist directly from resource arrays or asks the playlist manager service to
 * load or expand it; the manager answers with local broadcasts that PlaylistManagerReceiver turns
 * into a new playlist, synced with the service and pushed into the list adapter. onStart binds
 * both services and registers three local receivers, and onStop unbinds and unregisters them, so
 * the two must stay paired. AudioServiceReceiver and a self-reposting progress runnable keep the
 * play/pause buttons, track title and elapsed-time view in step with the service. Track context
 * menus lead to a track-info dialog, sharing, cache actions, or a permission chain that ends in
 * setting a track as ringtone, notification or alarm sound.
 */
package com.Renrolix.radio.habibullahapp;

import android.annotation.SuppressLint;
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
 * Radio activity that lists the audio items in a RecyclerView, controls playback through
 * AudioService and shows the title and elapsed time of the current track.
 */
public class Shoutcastradio_1589794520_f9282134ed extends AndromoActivity
        implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {

    /**
     * Id of the managed dialog that shows finished track information; onCreateDialog builds it
     * once, and onPrepareDialog refills it from the trackInfo fields every time showDialog is
     * called with this id.
     */
    static final int DIALOG_TRACK_INFO_ID = 2;

    /**
     * Id of the indeterminate progress dialog; preparing this dialog is what starts the
     * info-loading task, so calling showDialog with this id both shows the spinner and begins the
     * lookup for trackInfoItem.
     */
    static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

    /**
     * The three sound-type codes serve twice: as the value kept in pendingPermRequest and as the
     * request code handed to requestPermissions, which is how onRequestPermissionsResult knows
     * which kind of sound to set.
     */
    static final int REQUEST_WRITE_SETTINGS_RINGTONE = 1;

    static final int REQUEST_WRITE_SETTINGS_NOTIFICATION = 2;

    static final int REQUEST_WRITE_SETTINGS_ALARM = 3;

    /**
     * Request code for the system write-settings screen opened from
     * requestWriteSettingsPermission; onActivityResult acts only when this code comes back.
     */
    static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * -1 means the theme color has not been resolved yet; onCreate then fills it from
     * ColorUtils.getThemeColor, and the share paths pass it to ColorUtils.getDisplayName to build
     * the fallback text.
     */
    int themeColor = -1;

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it with the "material" key.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    private static boolean defaultFlag = true;

    /**
     * Sound type waiting for permissions, paired with pendingPermTrackIndex below; -1 in either
     * means nothing is pending, and onActivityResult only continues the flow when both are set.
     */
    private int pendingPermRequest = -1;

    /**
     * Playlist index of the track that will become the sound once permissions are granted; the
     * permission result carries no index, so it is read back from here.
     */
    private int pendingPermTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences each time onStart runs.
     */
    private StreamType playerType = StreamType.STREAM;

    private Toast toast = null;

    /**
     * Color used to tint the play, pause and stop icons and the title and time text;
     * applyThemeColor replaces the starting value with the toolbar text color when one is found.
     */
    private int themeColor2 = 0xdfffffff;

    /**
     * Last toolbar swatch received; onToolbarSwatchReady paints the music controls bar with it.
     */
    private int toolbarColor;

    /**
     * Derived from themeColor2 in applyThemeColor, through the toolbar theme when one is set.
     */
    private int accentColor = 0xdfffffff;

    /**
     * Last text written to the title view; it is saved in the instance state so a recreated
     * activity shows the same title before the service reports again, and the stop handling
     * compares it with the no_track string.
     */
    private String statusText;

    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop; playTrack
     * uses it to decide whether it must bind again.
     */
    private boolean audioBound = false;

    /**
     * Set as soon as bindService is called so a second onStart before the connection arrives does
     * not bind twice; onStop clears it together with audioBound.
     */
    private boolean bindRequested = false;

    private boolean cacheBound;

    /**
     * Each of these four flags gates both adding its context menu entry and acting on it; while a
     * flag is false the entry is neither shown nor handled.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareAllowed = false;

    private boolean shareMenuVisible = false;

    /**
     * Toggled on every blink tick; its value decides whether the next tick shows or hides the
     * elapsed time.
     */
    private boolean timeVisible = false;

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * runnables posted to it run on the main thread where dialogs and views may be touched.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; stays -1 if the window manager reports no
     * default display.
     */
    private int initialRotation = -1;

    /**
     * Track index from the AutoPlayTrack intent extra; it is played once both a playlist and the
     * service are available, then reset to -1 by whichever of updateTrackList or
     * onServiceConnected gets there first.
     */
    private int autoPlayTrack = -1;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The three receivers are created and registered in onStart and unregistered and nulled in
     * onStop; null means not registered, which is what keeps onStart from registering a second
     * copy.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistEventReceiver;

    private AudioCacheInterface cacheObserver;

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string-array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int toolbarTextColor) {
        // A swatch of -1 means no toolbar color was found, so the controls bar keeps its current
        // background; the text color is still passed on, and applyThemeColor treats -1 as a
        // request to read the theme.
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(toolbarTextColor);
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
        return getString(R.string.Shoutcastradio_1589794520_f9282134ed_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * With basis -1 the text color comes from the toolbar theme; if that theme attribute is
     * missing, themeColor2 keeps whatever it held before. Any other basis is used as is. The
     * resulting color then tints the five playback views that exist in the inflated layout.
     */
    private void applyThemeColor(int basis) {
        if (basis == -1) {
            int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                basis = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
                themeColor2 = basis;
            }
        } else {
            themeColor2 = basis;
        }

        // The accent starts equal to themeColor2 and is replaced only when the toolbar theme
        // attribute resolves, with themeColor2 passed as the second argument to getAccentColor.
        accentColor = themeColor2;
        int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), themeColor2);
        }

        // Each view is looked up and null-checked on its own, so layouts that lack any of these
        // controls still get the rest tinted.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(themeColor2);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor2);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The broadcast manager must exist before onStart registers the receivers, which is why it
        // is fetched first.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1589794520_f9282134ed_activity_title);
        boolean fromNotification = false;
        // The controls bar is a ViewStub that is swapped for the radio_controls layout; NO_ID as
        // inflated id leaves the ids from that layout in place so the play, pause and stop buttons
        // can be found next. If inflation yields nothing the stub is hidden.
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.radio_controls);
            vs.setInflatedId(View.NO_ID);
            View v = vs.inflate();
            if (v == null) {
                vs.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only when not yet cached and all three route clicks to onClick,
        // which tells them apart by view id.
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
        // The recycler is dereferenced without a null check, so audio_main must contain
        // R.id.recycler; the adapter is attached later by updateTrackList.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = ColorUtils.getThemeColor(this);
        }
        boolean trackInfoShowing = false;
        // Restores everything onSaveInstanceState wrote. A non-null GettingTrackInfo item means
        // the progress dialog was open; the restored managed dialog goes through onPrepareDialog
        // again, which restarts the lookup for that item.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoShowing = true;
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
        // AutoPlayTrack selects a track to start once the service connects; fromNotification marks
        // a launch from the playback notification.
        Intent i = getIntent();
        if (i != null) {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            fromNotification = i.getBooleanExtra("fromNotification", false);
        }
        // Auto-play of the first track is armed only on a fresh launch that did not come from the
        // notification, so a rotation or a notification tap does not restart playback.
        autoPlayFirst = (savedInstanceState == null && !fromNotification);
        // When the manager is idle there are two paths: an expandable playlist is loaded through
        // the manager service, and a plain one is built synchronously from the four resource
        // arrays and shown at once.
        if (!Shoutcastradio_1589794520_f9282134ed_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589794520_f9282134ed_track_types, R.array.Shoutcastradio_1589794520_f9282134ed_track_files);
            if (playlistExpandable) {
                // needRefresh keeps the refresh entry in the options menu and is saved across
                // recreation.
                needRefresh = true;
                // a track info request in progress forces a fresh load
                long maxAge = (showingTrackInfo || trackInfoShowing) ? 0L : 86400000L;
                // The age is sent as the manager's MAX_AGE_MILLISECS extra; a track-info request
                // pending at recreation sends 0.
                startPlaylistLoad(maxAge);
            } else {
                // The synchronous path fixes the source as automatic, repeat off and the stored
                // shuffle mode, and tags the playlist with this class name before building it.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1589794520_f9282134ed/radio_playlist_31";
                Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Shoutcastradio_1589794520_f9282134ed_track_files, R.array.Shoutcastradio_1589794520_f9282134ed_track_titles, R.array.Shoutcastradio_1589794520_f9282134ed_track_descriptions, R.array.Shoutcastradio_1589794520_f9282134ed_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                updateTrackList();
            }
        } else {
            // The manager is already busy; only a fresh start recomputes expandability, while a
            // recreated activity keeps the flags it saved. If the manager is expanding, the
            // spinner is requested now and applied once the menu exists.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589794520_f9282134ed_track_types, R.array.Shoutcastradio_1589794520_f9282134ed_track_files);
                needRefresh = playlistExpandable;
            }
            if (Shoutcastradio_1589794520_f9282134ed_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }
        // Runs after the controls are inflated so the tint reaches the buttons and text views.
        applyThemeColor(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item survives only when shareMenuVisible is set. The refresh item survives
        // only when needRefresh is set; a spinner requested before the menu existed is applied
        // here through progressPending.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Passes the inflater on to the base class's three-argument overload.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        // Repeat items count as handled only when a playlist exists; otherwise the item falls
        // through to the base class. The shuffle cases leave handled false, so the base class also
        // receives those items.
        switch (itemId) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The share text prefers what the service is playing: the listening_to string around
            // its now-playing text, plus a space and the item uri when the item is remote.
            // Example: now playing "Song", remote item uri U gives listening_to("Song") + " U".
            // Without a service track it uses the playlist's current item, and an empty result
            // falls back to the app's display name.
            case R.id.share:
                String text = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackDescription = audioService.getNowPlayingText();
                    if (trackDescription != null && trackDescription.length() > 0 &&
                            !trackDescription.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackDescription);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + item2.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        text = getListeningToText(playlist.getCurrentItem());
                    }
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
                }
                Intent i1 = new Intent(Intent.ACTION_SEND);
                i1.setType("text/plain");
                i1.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i1);
                handled = true;
                break;
            case R.id.refresh:
                // The list position is written first so the view can be scrolled back after the
                // expanded playlist replaces the adapter's data.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589794520_f9282134ed");
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes through startService with the service's own stop action rather
                    // than a direct method call.
                    Intent i2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i2);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // The track-info dialog is built once with an inflated layout kept in trackInfoView;
            // both OK and cancel clear showingTrackInfo, so onSaveInstanceState stops recording it
            // as open.
            case DIALOG_TRACK_INFO_ID:
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO_ID:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the spinner also cancels the running task and clears trackInfoItem,
                // so a later recreation does not restart the lookup; removeDialog makes the next
                // showDialog build a fresh progress dialog.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activeTask != null) {
                            activeTask.cancel(true);
                            activeTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // Nothing is filled unless showingTrackInfo is set and the view was inflated in
                // onCreateDialog.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing or empty title shows the track_has_no_title string instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream status, description) is shown with its
                // heading and divider only when its text is non-empty, and hidden otherwise,
                // because the same dialog view is reused and would keep stale sections.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View sCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View sCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView sCastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (sCastHeading != null) {
                        sCastHeading.setVisibility(View.VISIBLE);
                    }
                    if (sCastLine != null) {
                        sCastLine.setVisibility(View.VISIBLE);
                    }
                    if (sCastText != null) {
                        sCastText.setText(trackInfoShoutcast);
                        sCastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sCastHeading != null) {
                        sCastHeading.setVisibility(View.GONE);
                    }
                    if (sCastLine != null) {
                        sCastLine.setVisibility(View.GONE);
                    }
                    if (sCastText != null) {
                        sCastText.setVisibility(View.GONE);
                    }
                }
                final View heading = trackInfoView.findViewById(R.id.description_heading);
                final View line = trackInfoView.findViewById(R.id.description_line);
                final TextView text = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        // The scroll is posted so it runs after the text has been laid out;
                        // trackInfoScrollY is 0 for new info and the saved offset after
                        // recreation.
                        final ScrollView tsv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (tsv != null) {
                            tsv.post(new Runnable() {
                                @Override
                                public void run() {
                                    tsv.scrollTo(0, trackInfoScrollY);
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
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO_ID:
                // trackInfoItem is copied into a final local because the listeners below run
                // later, after the field may have been cleared.
                final AudioItem track1 = trackInfoItem;
                if (track1 != null) {
                    // For a live stream the status query runs only when its uri differs from
                    // lastBadHtml; a uri that gave no info last time goes straight to an empty
                    // result, skipping the network.
                    if (track1.type.isLiveStream()) {
                        if (isNewHtml(track1.uri)) {
                            trackInfoItem = track1;
                            CacheStatusTask task = new CacheStatusTask(new InfoLoadTask.Listener() {
                                @Override
                                public void onInfoLoaded(TrackInfo2 info) {
                                    showTrackInfo(track1, info);
                                }
                            });
                            activeTask = task;
                            task.execute(new String[]{track1.uri});
                        } else {
                            showTrackInfo(track1, TrackInfo2.empty());
                        }
                    } else {
                        trackInfoItem = track1;
                        InfoLoadTask.Listener cfc = new InfoLoadTask.Listener() {
                            @Override
                            public void onInfoLoaded(TrackInfo2 info) {
                                showTrackInfo(track1, info);
                            }
                        };
                        // Asset tracks are read through a file descriptor. A restored dialog may
                        // come before the playlist, so a null playlist reads the bare uri.
                        if (track1.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(cfc);
                            activeTask = task;
                            try {
                                String uri = track1.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String path;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + uri;
                                } else {
                                    path = uri;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                // On a failed open the task and item are dropped and showTrackInfo
                                // runs with null info, which removes the spinner and still shows
                                // the title and description.
                                e.printStackTrace();
                                activeTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(track1, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Non-asset, non-live tracks are looked up by fetching their uri.
                            HtmlFetchTask task = new HtmlFetchTask(cfc);
                            activeTask = task;
                            task.execute(new String[]{track1.uri});
                        }
                    }
                } else {
                    // With no item to look up, the spinner is removed on the next pass of the main
                    // loop instead of being left without a task.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is written only while a lookup is pending; its presence is what onCreate reads
        // as a pending request.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // The key spelling must match the one read in onCreate exactly, or the last failing uri is
        // lost on recreation.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed from the live scroll view only while the info dialog is
        // open; otherwise the stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View tsv = trackInfoView.findViewById(R.id.scrollview);
            if (tsv != null) {
                trackInfoScrollY = tsv.getScrollY();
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the framework asks for state to keep across a configuration change; onPause
        // clears it again.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause means the list position is stored before any recreation or stop.
        saveListState();
        retainedInstance = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stream type is reread here so a change made elsewhere applies when the screen
        // returns.
        playerType = PodcastPreferences.getStreamType(this);
        if (!audioBound && !bindRequested) {
            bindRequested = true;
            // Both services are bound with BIND_AUTO_CREATE, which creates them if needed; the
            // START action and PLAYER_TYPE extra ride on the bind intent. audioService stays null
            // until onServiceConnected, so everything here and after null-checks it.
            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // Only these five service actions reach the receiver; CATEGORY_DEFAULT is added to
            // match broadcasts that carry it.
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
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistEventReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistEventReceiver = new PlaylistManagerReceiver();
            if (playlistEventReceiver != null) {
                localBroadcastManager.registerReceiver(playlistEventReceiver, filter);
            }
        }
        // Refreshes the title, time and buttons from the service if it is already connected;
        // otherwise onServiceConnected does it.
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is handed back to the manager for saving unless the manager
        // reports a save already running.
        if (playlistExpandable && !Shoutcastradio_1589794520_f9282134ed_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // The cache task is cancelled so it does not touch the adapter after the screen is
        // stopped.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // A requested binding is undone. Both flags are reset so onStart binds again.
        if (audioBound || bindRequested) {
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
        // Dropping the cached title and seek bar views makes the next update look them up again,
        // and a null trackTitleView is also what lets updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override
    public void onDestroy() {
        // A running info task is cancelled so its callback does not post dialogs to a destroyed
        // activity.
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // The manager's stored status picks the next step: an expanded playlist is expanded again,
        // a saved one is reloaded with the same age as onCreate uses.
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Shoutcastradio_1589794520_f9282134ed_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the write-settings screen is handled. On Android M and later a
        // refusal abandons the pending sound; otherwise, when both pending values are set, the
        // flow moves on to the storage permission.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    android.provider.Settings.System.canWrite(this) == false) {
                // permission denied
                pendingPermRequest = -1;
                pendingPermTrackIndex = -1;
            } else if (pendingPermRequest != -1 && pendingPermTrackIndex != -1) {
                requestStoragePermission(pendingPermRequest, pendingPermTrackIndex);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            // Play hands the playlist to the service and asks it to play the playlist's current
            // index, or 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794520_f9282134ed");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, previous and next are sent to the
                // service; otherwise only the local selection moves and the list is redrawn to
                // show it.
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes and shows a toast naming the new one.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The current repeat mode comes from the local playlist, then the service's
                // playlist, then OFF, and the button cycles OFF to ONE_TRACK to ALL_TRACKS and
                // back to OFF.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string
                                .repeating_current_song));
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

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        AudioItem item = null;
        // Each entry uses its category as group id and the track index as item id, which is how
        // onContextItemSelected gets both back. Nothing is added for an index the playlist
        // rejects.
        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_CATEGORY_INFO, index, 0, R.string
                        .audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio, since hasPhone reports whether the
            // device can ring.
            if (ringtoneAllowed && hasPhone()) {
                menu.add(MENU_CATEGORY_RINGTONE, index, 0, R.string
                        .audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_CATEGORY_NOTIFICATION, index, 0, R.string
                        .audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_CATEGORY_ALARM, index, 0, R.string
                        .audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_CATEGORY_SHARE, index, 0, R.string
                        .audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // The item id is the track index; -1 is not a track and goes to the base class.
        int index = aItem.getItemId();
        if (index != -1) {
            int category = aItem.getGroupId();
            Intent intent = null;
            switch (category) {
                case MENU_CATEGORY_INFO:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            trackInfoItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                        }
                    }
                    break;
                // Each sound type follows the same chain: with write-settings access the storage
                // permission is checked next, otherwise the user is first asked to grant
                // write-settings access, and the chain ends in setAsSound.
                case MENU_CATEGORY_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_WRITE_SETTINGS_RINGTONE, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_WRITE_SETTINGS_RINGTONE, index);
                        }
                    }
                    break;
                case MENU_CATEGORY_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_WRITE_SETTINGS_NOTIFICATION, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_WRITE_SETTINGS_NOTIFICATION, index);
                        }
                    }
                    break;
                case MENU_CATEGORY_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(REQUEST_WRITE_SETTINGS_ALARM, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_WRITE_SETTINGS_ALARM, index);
                        }
                    }
                    break;
                // The share text is built from the item; an empty result falls back to the app's
                // display name, and a null item or missing playlist shows a toast instead.
                case MENU_CATEGORY_SHARE:
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String text = getListeningToText(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Download-and-play wraps a play intent in a PendingIntent for the cache service
                // to fire when the download finishes; it carries the track index, playlist id,
                // manager preferences name, title, and a second PendingIntent that reloads the
                // saved playlist. Live streams and items that cannot be downloaded are skipped.
                case MENU_CATEGORY_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // Each PendingIntent gets a new request code from
                            // NotificationIds.next(). PendingIntents that differ only in extras
                            // would otherwise be treated as the same and replace each other.
                            int requestCode = NotificationIds.next();
                            Playlist playlist1 = playlist;
                            String title = item.title;
                            intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this,
                                    AudioService.class);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                            if (playlist1 != null) {
                                intent.putExtra(EXTRA_PLAYLIST_ID, playlist1.id);
                            }
                            intent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX,
                                    Shoutcastradio_1589794520_f9282134ed_PlaylistManager.getPreferencesName());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra(EXTRA_TITLE, title);
                            }
                            Intent i = Shoutcastradio_1589794520_f9282134ed_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1589794520_f9282134ed_playlist.json");
                            intent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(this,
                                    NotificationIds.next(), i, 0));

                            PendingIntent pi = PendingIntent.getService(this, requestCode, intent, 0);
                            // A bound cache service gets a direct call; otherwise the same request
                            // goes out as a DOWNLOAD intent through startService, with the
                            // PendingIntent as the autoplay extra.
                            if (pi != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadItem(item.uri, false, true, pi);
                                } else {
                                    intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra(EXTRA_FROM_URI, item.uri);
                                    intent.putExtra(EXTRA_AUTOPLAY, true);
                                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, pi);
                                    startService(intent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794520_f9282134ed");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case MENU_CATEGORY_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // Plain download without autoplay, sent to the bound service when
                            // there is one or as a start intent otherwise.
                            if (audioCacheService == null) {
                                intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, item.uri);
                                intent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadItem(item.uri);
                            }
                        }
                    }
                    break;
                case MENU_CATEGORY_REMOVE:
                    // Removal needs a bound cache service; without one the choice is ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.deleteItem(item.uri);
                        }
                    }
                    break;
                case MENU_CATEGORY_PLAY:
                case MENU_CATEGORY_PLAY_2:
                    playTrack(index);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794520_f9282134ed");
                    break;
                case MENU_CATEGORY_PAUSE:
                    // Pause and stop act only when the chosen index is the current track of the
                    // playlist the service is playing; auto-play is turned off first.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentPlaylist) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case MENU_CATEGORY_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentPlaylist) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case MENU_CATEGORY_CANCEL_DOWNLOAD:
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;
                        // Cancelling a download of the track in play stops playback before
                        // resetting the item size to 0; for other tracks only the size is reset,
                        // and only with a bound cache service. The list is redrawn when something
                        // changed.
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentPlaylist) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            }
                            needsUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_CATEGORY_DELETE:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // Delete goes to the bound cache service, or as a DELETE intent when
                            // the service is not bound.
                            if (audioCacheService == null) {
                                intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, item.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteItem(item.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(aItem);
            }
        } else {
            return super.onContextItemSelected(aItem);
        }
        // Every handled category returns true, including those whose conditions did nothing.
        return true;
    }

    @Override
    public void onTrackClick(int index) {
        // Negative indices are ignored, so taps on non-track rows cannot start playback.
        if (index >= 0) {
            playTrack(index);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589794520_f9282134ed");
        }
    }

    private void startPlaylistLoad(long expandInterval) {
        // Asks the manager service to load the saved playlist file; the result comes back as a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent i = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1589794520_f9282134ed_PlaylistManager.class);
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1589794520_f9282134ed_playlist.json");
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", expandInterval);
        startService(i);
    }

    private SharedPreferences getAudioPreferences() {
        // A named preferences file holding shuffle and repeat modes, separate from the activity
        // preferences that hold the list position.
        return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Resolution order: stored preference, then the local playlist, then the service, then
     * SEQUENTIAL. The stored string must be an enum constant name, as setShuffleMode writes it
     * with name(); valueOf throws on any other text.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            String mode = preferences.getString("PLAYLIST_MODE", null);
            if (mode != null) {
                shuffleMode = Playlist.ShuffleMode.valueOf(mode);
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

    private void restoreListState() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            // Scrolls to the stored first visible row, 0 when nothing was stored.
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // -1 comes back when no row is fully visible, for example an empty list, and is stored
            // as 0. The player state and current track are stored with it, and commit writes
            // synchronously.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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

    private void updateTrackList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created on the first call and only given the new playlist after that, so
        // row state and scroll are kept.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1589794520_f9282134ed));
        } else {
            TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListState();
        // Auto-play needs both a playlist and a connected service; otherwise onServiceConnected
        // handles it later. The check reads as stopped, or paused on some other playlist. Example:
        // paused on this same playlist does not restart; paused on another playlist starts the
        // track.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a specific track, the first track plays only on a fresh launch, and
                // autoPlayFirst is cleared so it happens once.
                if (!autoPlayFirst) {
                    return;
                }
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    private static String getAnalyticsEventName() {
        // Returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    private void expandPlaylist() {
        // The intent carries only resource ids, so the playlist template with its path, source,
        // modes and owner is handed over through the manager's static setter before the service
        // starts. SAVE_AFTER_EXPANDING asks the manager to store the result, and the spinner runs
        // until PLAYLIST_EXPANDED or an expansion error arrives.
        Intent i = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1589794520_f9282134ed_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589794520_f9282134ed/radio_playlist_31";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1589794520_f9282134ed_PlaylistManager.setCurrentPlaylist(expander.build());
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1589794520_f9282134ed_track_files);
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1589794520_f9282134ed_track_titles);
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1589794520_f9282134ed_track_descriptions);
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1589794520_f9282134ed_track_types);
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1589794520_f9282134ed_playlist.json");
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshIndicator();
    }

    private void startRefreshIndicator() {
        // Before the menu exists there is no item to show the spinner on, so the request is
        // remembered in progressPending and applied in onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        progressPending = false;
    }

    private boolean isNewHtml(String html) {
        // The argument is a stream uri; null is never new, and a uri equal to the last one that
        // gave no info is not new.
        return html != null && !html.equals(lastBadHtml);
    }

    private void showTrackInfo(final AudioItem item, final TrackInfo2 ti) {
        // Clears the task and pending item at once, then posts the UI work because the listeners
        // may report from outside the main thread.
        activeTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    // The reference comparison means only the exact object returned by
                    // TrackInfo2.empty() counts as having no info.
                    if (ti != null && ti != TrackInfo2.empty()) {
                        String separator = System.getProperty("line.separator");
                        // With a song title the dialog title stacks both around a blank line;
                        // example: item "Station" and song "Track" give "Station", blank line,
                        // "Track". A status of 0 reads as offline, any other value as online,
                        // followed by the listener counts and bitrate on separate lines.
                        trackInfoTitle = ti.getSongTitle().length() > 0 ? item.title + separator + separator + ti.getSongTitle() : item.title;
                        trackInfoShoutcast = getString(ti.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                separator +
                                getString(R.string.metadata_current_listeners, ti.currentListeners, ti.uniqueListeners) +
                                separator +
                                getString(R.string.metadata_peak_listeners, ti.peakListeners) +
                                separator +
                                getString(R.string.metadata_max_listeners, ti.maxListeners) +
                                separator +
                                getString(R.string.metadata_bitrate, ti.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are emptied, so the dialog hides those sections for
                    // every item shown through here.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_ID);
                    // A live stream that produced no info records its uri in lastBadHtml, so the
                    // next request for it skips the status query.
                    if (item.type.isLiveStream() && (ti == null || ti == TrackInfo2.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        // The mode is set on the local playlist and on the service's playlist, which may be the
        // same object, and stored under PLAYLIST_MODE so getShuffleMode finds it next time.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist playlist = null;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        // The service is told through its own setter, the local playlist gets the field, and the
        // mode name is stored under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // One Toast is kept and its text replaced, so quick repeated toggles update a single
            // message instead of queueing several.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons and tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Makes the service's playlist follow the given one, keeping the service's current track
     * selected when both describe the same playlist.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Without a service playlist the new one is simply handed over. When the service playlist
        // does not match the field playlist and is not the same playlist as the new one, nothing
        // changes.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it still points at the item being
                    // played; otherwise the item is searched in the new playlist, first as an item
                    // and then by uri, and -1 when nothing is playing.
                    int track = servicePlaylist.getCurrentIndex();
                    if (track == -1 || !AudioItem.areSame(servicePlaylist.getItem(track), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            track = newPlaylist.indexOf(current);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            track = -1;
                        }
                    }
                    // An index the new playlist rejects leaves its current index alone.
                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentIndex(track);
                    }
                }
                // The new playlist takes over the service's player state before replacing the
                // service's playlist.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private boolean isCachedFileExists(String uri) {
        // False without a bound cache service or with a null or empty uri; otherwise checks the
        // file at the path the cache service gives for that uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    private void stopBlinking() {
        // Forces the time view visible, because stopping mid-blink could leave it hidden.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The seek bar is looked up lazily because onStop drops the cached reference.
        setCurrentTime("0:00");
    }

    /**
     * Registered in onStart for the two SetRingtoneService broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares the service's playlist
                // with the old one: true when the service has none or is on the same playlist.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager exposes its result through a static getter; a null result changes
                // nothing.
                Playlist p = Shoutcastradio_1589794520_f9282134ed_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    // The loaded playlist gets repeat OFF and the stored shuffle mode, is synced
                    // with the service, shown, and handed back to the manager for saving.
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    updateTrackList();
                    savePlaylist();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    // A paused service on this playlist makes the elapsed time blink, matching the
                    // state the receiver would set on a Paused broadcast.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding from the resource arrays.
                expandPlaylist();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load except the save, which the manager already does because
                // expandPlaylist set SAVE_AFTER_EXPANDING; the spinner stops even when no playlist
                // came back.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Shoutcastradio_1589794520_f9282134ed_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    updateTrackList();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshIndicator();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be a PlaylistStatus constant name; only ERROR_EXPANDING
                // stops the spinner.
                String statusString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        // playlist was not expanded
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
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
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is on this screen's playlist, so playback
            // from another playlist does not change this screen.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must be present and name a PlayerState constant, since valueOf
                // throws on null or unknown text.
                String playerStateString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlayerState.valueOf(playerStateString)) {
                    // Preparing shows the now-playing text and the pause button and resets the
                    // position to 0:00 before audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is cleared on stop unless it already shows the no_track
                        // string.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so each row can reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position drives both the seek bar, when one is cached, and the time
                    // text.
                    int seekPos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track; a real text is blanked while the service is
                // stopped and the title is not already no_track, keeping the cleared title that a
                // stop sets.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped && statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        // keep the title cleared while stopped
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                // Error messages replace the title; a missing message leaves it as it is.
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Extra keys shared with AudioCacheService and AudioService for the download requests built in
     * onContextItemSelected.
     */
    static final String EXTRA_FROM_URI = "com.Renrolix.radio.habibullahapp.extra.FROM_URI";

    static final String EXTRA_AUTOPLAY = "com.Renrolix.radio.habibullahapp.extra.AUTOPLAY";

    static final String EXTRA_AUTOPLAY_INTENT = "com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT";

    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX";

    static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID";

    static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT";

    static final String EXTRA_TITLE = "com.Renrolix.radio.habibullahapp.extra.TITLE";

    /**
     * Group ids for the track context menu; each must be distinct because onContextItemSelected
     * switches on the group id alone.
     */
    private static final int MENU_CATEGORY_RINGTONE = 1;

    private static final int MENU_CATEGORY_NOTIFICATION = 2;

    private static final int MENU_CATEGORY_ALARM = 3;

    private static final int MENU_CATEGORY_SHARE = 4;

    private static final int MENU_CATEGORY_INFO = 6;

    private static final int MENU_CATEGORY_DOWNLOAD_AND_PLAY = 11;

    private static final int MENU_CATEGORY_DOWNLOAD = 12;

    private static final int MENU_CATEGORY_REMOVE = 13;

    private static final int MENU_CATEGORY_PLAY = 14;

    private static final int MENU_CATEGORY_PLAY_2 = 15;

    private static final int MENU_CATEGORY_PAUSE = 16;

    private static final int MENU_CATEGORY_STOP = 17;

    private static final int MENU_CATEGORY_CANCEL_DOWNLOAD = 18;

    private static final int MENU_CATEGORY_DELETE = 19;

    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainedInstance;

    /**
     * True when the playlist comes from the manager service rather than straight from resources;
     * it controls saving in onStop and reloading in onRestart, and survives recreation.
     */
    private boolean playlistExpandable;

    /**
     * Armed in onCreate for fresh launches and cleared after the first auto-play check that had
     * both a playlist and a connected service.
     */
    private boolean autoPlayFirst;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * Refresh menu item, or null when the menu is not built yet or has no refresh entry.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when a spinner was requested while no refresh item existed.
     */
    private boolean progressPending;

    private boolean needRefresh;

    /**
     * The playlist shown in the list; it may be replaced by the service's own instance in
     * onServiceConnected so both share one current index.
     */
    private Playlist playlist;

    /**
     * True while the track-info dialog is meant to be open, saved across recreation.
     */
    boolean showingTrackInfo;

    int trackInfoScrollY;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    View trackInfoView;

    /**
     * Item whose info is being looked up; non-null means the progress dialog is pending.
     */
    AudioItem trackInfoItem;

    /**
     * Running info task; cancelled when the spinner is cancelled or the activity is destroyed.
     */
    InfoLoadTask activeTask;

    /**
     * Uri of the last live stream that returned no info; volatile so a write is seen by any thread
     * that reads it.
     */
    volatile String lastBadHtml;

    private PlaybackCacheTask cacheTask;

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; every use null-checks
     * it.
     */
    private AudioService audioService;

    private AudioCacheService audioCacheService;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private SeekBar seekBar;

    private TextView currentTimeView;

    private TextView trackTitleView;

    private boolean canWriteSettings() {
        // Devices below Android M have no per-app write-settings check, so true is returned there.
        boolean ringtone = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ringtone = Settings.System.canWrite(this);
        }
        return ringtone;
    }

    private boolean hasPhone() {
        // True unless the telephony service reports PHONE_TYPE_NONE; a missing TelephonyManager
        // also counts as having a phone.
        boolean phone = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            phone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return phone;
    }

    private void requestWriteSettingsPermission(final int type, int itemId) {
        // Stores the pending sound before asking, because the answer returns through
        // onActivityResult without these values.
        pendingPermRequest = type;
        pendingPermTrackIndex = itemId;
        DialogInterface.OnClickListener dgClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the system screen for this package's write-settings access; the
                        // result code brings control back to onActivityResult.
                        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        Uri u = Uri.parse("package:com.Renrolix.radio.habibullahapp");
                        i.setData(u);
                        startActivityForResult(i, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Declining or dismissing drops the pending request.
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener dgCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermRequest = -1;
                pendingPermTrackIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), dgClickListener, dgCancelListener);
    }

    private void requestStoragePermission(final int type, final int itemId) {
        pendingPermRequest = type;
        pendingPermTrackIndex = itemId;
        // With storage access already granted the sound is set right away and the pending values
        // cleared; otherwise the permission is requested, with a rationale dialog first when the
        // system suggests one.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener dgClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final String[] permissionsAsArray = new String[1];
                                permissionsAsArray[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
                                // The request code is pendingPermRequest, which still holds the
                                // type stored at the start of this method unless the dialog path
                                // reset it.
                                ActivityCompat.requestPermissions(Shoutcastradio_1589794520_f9282134ed.this, permissionsAsArray, pendingPermRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermRequest = -1;
                                pendingPermTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener dgCancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), dgClickListener, dgCancelListener);
            } else {
                String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                // The request code is the sound type, so onRequestPermissionsResult knows which
                // sound to set. The item index stays in pendingPermTrackIndex.
                ActivityCompat.requestPermissions(this, new String[]{ permission }, type);
            }
        } else {
            switch (type) {
                case REQUEST_WRITE_SETTINGS_RINGTONE:
                    setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_SETTINGS_NOTIFICATION:
                    setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_SETTINGS_ALARM:
                    setAsSound(itemId, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermRequest = -1;
            pendingPermTrackIndex = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // The result carries only the request code, so the item index is read from
        // pendingPermTrackIndex.
        switch (requestCode) {
            // Request codes are the sound types, and a cancelled request arrives with empty
            // arrays, hence the length check before reading the first result.
            case REQUEST_WRITE_SETTINGS_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_SETTINGS_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_SETTINGS_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Whatever the result, the pending values are cleared so a later settings return does not
        // replay this request.
        pendingPermRequest = -1;
        pendingPermTrackIndex = -1;
    }

    private void savePlaylist() {
        Intent i = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589794520_f9282134ed.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1589794520_f9282134ed_PlaylistManager.class);
        i.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1589794520_f9282134ed_playlist.json");
        // The playlist travels through the manager's static setter, so it must be set before the
        // SAVE intent is started.
        Shoutcastradio_1589794520_f9282134ed_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    private void setCurrentTime(String text) {
        // The time view is looked up lazily and only text is set; a missing view is ignored.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is stored even when the view is missing, so the title can be restored later.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playback is on and the service is on this playlist; exactly one of
        // the two buttons is visible when both exist.
        boolean localPlaying = (playing && isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (localPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (localPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        // Despite the name this checks only that the service holds this screen's playlist, not
        // that audio is playing.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void updateNowPlaying() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when no title view is cached, which happens after
                // onStop or playTrack clears it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 shows 0:00; while playing, the progress runnable is scheduled
                // 1000 ms later and keeps itself going from there.
                String trackDescription = position != -1 ? TimeFormatter.format(position) : "0:00";
                setCurrentTime(trackDescription);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The index is set on the playlist first so the service receives the playlist with its
            // current track already selected.
            playlist.setCurrentIndex(index);
        }
        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
        // The item comes from the adapter; with no adapter, no item or no service nothing is
        // played.
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view lets updateNowPlaying write the new title.
            trackTitleView = null;
            // If the service is not bound the play intent doubles as the bind intent; once
            // connected, onServiceConnected refreshes the display.
            if (!audioBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder holds a reference to the service, which the activity uses for direct
            // calls from here on.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;
            updateNowPlaying();
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                startBlinking();
            }
            // When the service already holds the same playlist, the screen adopts the service's
            // instance so both share one index; when the service has none or an empty one, it
            // receives this screen's playlist.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Auto-play is allowed when stopped, or when paused on a different playlist; a
                // specific AutoPlayTrack wins over the first-track rule, and both triggers are
                // cleared after this check.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }
                if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; the service reference stays until onDestroy.
            audioBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The shared cache file is selected first, then this screen's own cache file is merged
            // into it.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Shoutcastradio_1589794520_f9282134ed_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheObserver = null;
        }
    };

    // toggles the elapsed time view to make it blink while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // While playing, the runnable re-posts itself every 1000 ms, so it stops on its own
            // when playback stops; it posts on the seek bar when one is cached, otherwise on the
            // time view.
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    } else {
                        // An unknown position is passed to the seek bar as -1 while the text shows
                        // 0:00.
                        seekBar.setProgress(seekPos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        setCurrentTime(TimeFormatter.format(seekPos));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    private void setAsSound(int whichItem, final int type) {
        // Checks run in order: mounted storage, a playlist, a valid item, not a live stream, and a
        // phone for ringtones. Each failure shows its own toast and stops.
        if (isExternalStorageMounted() == false) {
            Toast.makeText(Shoutcastradio_1589794520_f9282134ed.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(Shoutcastradio_1589794520_f9282134ed.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(whichItem)) {
            item = playlist.getItem(whichItem);
        }
        if (item == null) {
            Toast.makeText(Shoutcastradio_1589794520_f9282134ed.this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(Shoutcastradio_1589794520_f9282134ed.this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (hasPhone() == false && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(Shoutcastradio_1589794520_f9282134ed.this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // SetRingtoneService receives the item, the playlist folder and the RingtoneManager type,
        // and reports back with the broadcasts SetRingtoneReceiver listens for.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    private static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only or missing card returns false.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return true;
        }
        return false;
    }

    private String getSoundTypeName(int type) {
        int titleId;
        // Only the three RingtoneManager types have names; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                titleId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                titleId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                titleId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        String title = getString(titleId);
        return title;
    }

    private String getListeningToText(AudioItem item) {
        String text = "";
        if (item != null) {
            String captionText = item.title;
            // Artist, year and album that are non-empty are joined with commas inside parentheses
            // after the title. Example: title T, artist A, year Y, album B gives "T (A, Y, B)";
            // without artist it gives "T (Y, B)"; with none of them the title stays bare.
            if (captionText != null && captionText.length() > 0) {
                String artist = item.artist;
                String year = item.year;
                String album = item.album;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                if (hasArtist || hasYear || hasAlbum) {
                    String title = captionText + " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                    } else {
                        if (hasYear) {
                            title += year;
                            if (hasAlbum) {
                                title += ", " + album;
                            }
                        } else if (hasAlbum) {
                            title += album;
                        }
                    }
                    title += ")";
                    captionText = title;
                }

                // Remote items get a space and their uri appended.
                if (item.isRemote()) {
                    if (captionText.length() > 0) {
                        captionText = captionText + " ";
                    }
                    captionText = captionText + item.uri;
                }
                text = captionText;
            } else {
                // An item with no title falls back to its uri; with no uri either, the text stays
                // empty.
                String caption = item.uri;
                if (caption != null && caption.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // Only a non-empty text passes through the listening_to format; an empty one is returned
        // as is.
        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
        return text;
    }

    /**
     * Brings the cache state of every playlist item in line with the cached files and the
     * current playback state.
     */
    final class PlaybackCacheTask extends AsyncTask {

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;

            // Runs only with both a playlist and a bound cache service; the cache and
            // auto-download preferences are read once for the whole pass.
            if (playlist != null && audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    // The current item is the service's only when the service is on this playlist;
                    // otherwise AudioItem.empty() is the comparison target.
                    AudioItem current = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop checks isCancelled on every item so onStop's cancel ends the pass
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String u = item.uri;
                        boolean isSameItem = item.isSameAs(current);
                        if (audioCacheService.hasItem(u)) {
                            CacheItem data = audioCacheService.getItem(u);
                            // A pinned entry whose file is gone, or with caching off, is unpinned;
                            // a downloaded unpinned entry is pinned when its file exists and reset
                            // to NONE otherwise.
                            if (data.pinned) {
                                if (!(cachingEnabled && isCachedFileExists(data.fileName))) {
                                    audioCacheService.setItemPinned(u, false);
                                    changed = true;
                                }
                            } else if (data.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingEnabled && isCachedFileExists(data.fileName)) {
                                    audioCacheService.setItemPinned(u, true);
                                } else {
                                    audioCacheService.setItemStatus(u, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = data.state;
                            // Queued entries start downloading when auto-download is on, for
                            // downloadable non-live items only; entries marked playing or
                            // streaming that are not the service's current item are set to
                            // STOPPED.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    audioCacheService.downloadItem(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                    (!isCurrentPlaylist || !isSameItem)) {
                                audioCacheService.setItemStatus(u, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's entry is set from the service: streaming or playing
                        // while playing, paused while paused.
                        if (isCurrentPlaylist && isSameItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    audioCacheService.setItemStatus(u, CacheItem.CacheState.STREAMING);
                                } else {
                                    audioCacheService.setItemStatus(u, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                audioCacheService.setItemStatus(u, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pinned and downloaded states are reconciled;
                    // playback states are left as they are.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String u = item.uri;
                        if (audioCacheService.hasItem(u)) {
                            CacheItem data = audioCacheService.getItem(u);
                            if (data.pinned) {
                                if (cachingEnabled && isCachedFileExists(data.fileName)) {
                                    continue;
                                }
                                audioCacheService.setItemPinned(u, false);
                            } else {
                                if (data.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cachingEnabled && isCachedFileExists(data.fileName)) {
                                    audioCacheService.setItemPinned(u, true);
                                } else {
                                    audioCacheService.setItemStatus(u, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is redrawn only when the pass was not cancelled and changed at least one
            // entry.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
