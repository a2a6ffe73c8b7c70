/*
 * Shows a radio station's playlist in a list with play, pause and stop controls, driving playback
 * through a bound AudioService and downloads through a bound AudioCacheService. The playlist is
 * either built at once from resource arrays or loaded and expanded by a PlaylistManager service;
 * that service answers with local broadcasts, and PlaylistManagerReceiver then swaps the playlist
 * in and resyncs the player. Player state comes back through AudioServiceReceiver broadcasts and
 * the once-a-second progressUpdater, which update the title, elapsed time, blinking and button
 * visibility. Track info uses two managed dialogs: dialog 3 starts a background lookup, and dialog
 * 2 shows what showTrackInfo stored. Services are bound and receivers registered in onStart, and
 * both are released in onStop.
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

/**
 * The activity is its own click listener for the transport buttons and its own track click and
 * context-menu listener for the TrackAdapter built in refreshList, so taps on rows come back to
 * onTrackClick and onCreateTrackContextMenu here.
 */
public class Shoutcastradio_1589781296_76c622f424
        extends AndromoActivity
        implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener
{
    private static boolean enabled = true;

    /**
     * One resolver is shared by every instance of this activity and is used only by
     * isParentReachable, which asks it about the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();

    /**
     * Kept from onCreate so that onStart and onStop register and unregister the three receivers
     * with the same in-process broadcast manager.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The three receiver fields are created and registered in onStart only when null, and onStop
     * unregisters them and sets them back to null, so a non-null value means the receiver is
     * currently registered.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    protected RecyclerView recyclerView;
    /**
     * Besides laying out the rows, the layout manager supplies the first fully visible position
     * that saveListState stores and restoreListPosition scrolls back to.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * If a sync task is held here, onStop cancels it and clears the field, so a stopped activity
     * never has one running.
     */
    private CacheSyncTask cacheTask;

    /**
     * Set when dialog 2 is built in onCreateDialog. onPrepareDialog fills its sections, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Mirrors the last text given to setTrackTitle. It is saved and restored with the instance
     * state, and AudioServiceReceiver compares it with the no_track string to decide whether to
     * blank the title.
     */
    private String statusText;
    /**
     * A value of -1 means not resolved yet. onCreate fills it from the theme, and the share paths
     * turn it into a display name for the fallback text.
     */
    int accentColor = -1;
    // placeholder until a toolbar color has been resolved
    private int toolbarColorSet = -536870913;
    /**
     * Derived in applyToolbarColor from toolbarColorSet and the toolbar theme's accent. It keeps
     * the same placeholder as toolbarColorSet until that method first runs.
     */
    private int toolbarTintColor = -536870913;
    /**
     * The dark swatch colour from onToolbarSwatchReady. It is painted behind the music controls
     * only when the swatch is not -1.
     */
    private int toolbarColor;
    /**
     * Together with permissionItemId this holds a sound-setting request (1 ringtone, 2
     * notification, 3 alarm, plus the track index) while a permission screen or dialog is open.
     * Both go back to -1 once the flow ends or is declined.
     */
    private int permissionRequestCode = -1;
    private int permissionItemId = -1;
    /**
     * The track index passed in the "AutoPlayTrack" intent extra, or -1. Whichever of
     * onServiceConnected and refreshList first sees a bound service with a playlist uses it once
     * and then resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * The vertical scroll of the track-info description. It is captured in onSaveInstanceState,
     * restored in onCreate, reset to 0 for each new info display, and reapplied in
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Read from PodcastPreferences on every onStart, so a preference changed elsewhere takes
     * effect when the activity becomes visible again.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * A single Toast is created lazily and reused by showToast, so repeated shuffle or repeat
     * messages update one toast instead of creating a new one each time.
     */
    private Toast toast = null;
    /**
     * The refresh action item. It is captured only when the options menu keeps it
     * (needRefreshAction), so it is null before the menu exists. startRefreshAnimation then
     * records the request in progressWhenReady instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * boundToService is set by the connection callback. bindRequested is set as soon as
     * bindService is called, so onStart does not bind a second time while a connection is still
     * pending, and onStop unbinds when either flag is set.
     */
    private boolean boundToService = false;
    private boolean bindRequested = false;
    private boolean audioCacheBound;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuVisible = false;
    /**
     * Records that a refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu starts the spinner then, and the value survives recreation through the
     * saved state.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
     * is expandable at first creation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a playlist that must go through the PlaylistManager
     * (load, expand, save). False means the list is built in place from resources.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh creation (no saved state) that was not launched from the notification.
     * It starts track 0 once a service and playlist are both present, unless autoPlayTrack takes
     * precedence.
     */
    private boolean shouldAutoPlay;
    /**
     * The next visibility the blinker will apply to the time view. It flips on every blinker tick.
     */
    private boolean blinkVisible = false;
    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs during a configuration change, and
     * cleared again in onPause.
     */
    private boolean configChanging;

    /**
     * The track-info strings are filled by showTrackInfo, read by onPrepareDialog for dialog 2,
     * and saved and restored so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info dialog 3 should fetch. showDialog(3) callers set it first, showTrackInfo
     * and cancellation clear it, and it is saved as a Parcelable while a lookup is pending.
     */
    AudioItem pendingItem;
    /**
     * The running info lookup. Its listener only acts while this is non-null, so clearing it on
     * cancel, in onDestroy or in showTrackInfo turns any later completion into a no-op.
     */
    InfoLoadTask pendingTask;
    /**
     * The URI whose last info lookup came back null. For live streams, onPrepareDialog skips a new
     * network lookup for this same URI and shows empty info straight away.
     */
    volatile String lastFailedUrl;

    /**
     * True while dialog 2 is meant to be visible. It gates the filling of the dialog in
     * onPrepareDialog and the capture of the scroll position in onSaveInstanceState.
     */
    boolean showingTrackInfo;

    /**
     * The activity's list of tracks. onServiceConnected can replace it with the service's own
     * instance when both describe the same playlist, so the index and state are then shared with
     * the player.
     */
    private Playlist playlist;
    /**
     * Taken from the binder in onServiceConnected and set to null in onDestroy. Every use is
     * guarded against null because the connection is asynchronous.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioCacheInterface infoTask;

    /**
     * The control views are looked up lazily by the methods that use them. seekBar and
     * trackTitleView are nulled in onStop so that they are looked up again afterwards.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Created with the activity, so posted work runs on the thread that built it. It is used to
     * defer dialog changes out of dialog callbacks and task completions.
     */
    private final Handler handler = new Handler();

    /**
     * The display rotation taken in onCreate.
     */
    private int lastRotation = -1;

    /**
     * The audio connection ties the activity's playlist to the service's on every (re)connection
     * and then decides whether a queued auto-play should start.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Both connections expect the binder to be a ServiceBinder holding a reference to the
            // service, and the cast fails for any other binder.
            audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            boundToService = true;
            // The UI is refreshed before the playlists are reconciled, so it reflects the service
            // as found. If the lists are not yet shared, updatePlaybackUi does nothing because
            // isCurrentPlaylist is false.
            updatePlaybackUi();

            // A service already paused on this playlist resumes the time blink that the Paused
            // broadcast would otherwise have started.
            if (audioService != null && isCurrentPlaylist() &&
                audioService.getState() == AudioService.PlayerState.Paused)
            {
                if (blinker != null)
                {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();

                // When the service already has tracks and they describe the same playlist, the
                // activity adopts the service's instance and hands it to the adapter. When the
                // service has none, it receives this activity's list. A service holding a
                // different non-empty list is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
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

                // Auto-play may only start when the player is stopped, or paused on another
                // playlist. Example: paused on this station gives false, so the pause is kept,
                // while paused on another station gives true and this one takes over.
                boolean canAutoPlay = audioService.isStopped() ||
                    (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // An explicit track from the intent wins over shouldAutoPlay. Both flags are
                // consumed even when canAutoPlay is false, so a later reconnection does not start
                // playback unexpectedly.
                if (autoPlayTrack >= 0)
                {
                    if (canAutoPlay)
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    shouldAutoPlay = false;
                    return;
                }

                if (shouldAutoPlay)
                {
                    if (canAutoPlay)
                    {
                        playTrack(0);
                    }

                    shouldAutoPlay = false;
                }
            }
        }

        // Only the flag is cleared. audioService keeps its last reference, which is why the UI
        // paths also check isCurrentPlaylist.
        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            boundToService = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection()
    {
        // On connection the shared "audio_cache.dat" is selected first and then this activity's
        // own cache file is merged in, so the merge lands in the selected cache.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            audioCacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Shoutcastradio_1589781296_76c622f424_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // infoTask is dropped along with the binding because it belongs to the disconnected
            // cache service.
            audioCacheBound = false;
            infoTask = null;
        }
    };

    // toggles the current time display while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            // Each tick flips the elapsed-time view between visible and invisible, which gives the
            // paused blink. Callers that stop the blinker set the view back to VISIBLE themselves,
            // because it may be stopped on an invisible phase.
            if (currentTimeView != null)
            {
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Runs once a second while the player is playing. It reposts itself only when isPlaying() is
     * still true, so pausing or stopping ends the loop without an explicit cancel.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    // A position of -1 (none known) is still given to the seek bar, but the time
                    // text shows "0:00" instead of a formatted value.
                    int position = audioService.getPosition();

                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        // It is posted on the seek bar when there is one, so the callback lives in
                        // that view's message queue. The branch below uses the time view for the
                        // same purpose.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }

                    return;
                }

                // Without a seek bar only the time text is updated. onStop nulls seekBar, and it
                // is otherwise set only by the Stopped broadcast.
                int position = audioService.getPosition();

                if (position != -1)
                {
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Hook called by AndromoActivity to install this screen's layout.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * The class names of the parent activities come from a string-array resource, so they are
     * configured in resources rather than in code.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared resolver, passing this activity and the fixed "material" key.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentResolver.isReachable(this, "material");
    }

    /**
     * The analytics type and title below pair "Radio" with the localized activity title.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1589781296_76c622f424_activity_title);
    }

    /**
     * These fixed answers tell the base activity that this screen does not handle its own window
     * colour, uses the toolbar, and is not a detail screen.
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * The body is empty and super is not called, so the base class's leave-hint handling does not
     * run for this activity.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * When the base class loads the ad later, the ad is placed into the contentAdLayout container,
     * the same container onCreate loads into.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        return;
    }

    /**
     * A dark swatch of -1 means none was found, so the control background keeps its colour. The
     * light value goes to applyToolbarColor, where -1 triggers the theme lookup instead.
     */
    @Override
    protected void onToolbarSwatchReady(int dark, int light)
    {
        if (dark != -1)
        {
            toolbarColor = dark;

            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);

            if (controls != null)
            {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(light);
    }

    /**
     * Marks a configuration change in progress before the base class retains its instance. onPause
     * clears it again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Builds the UI, restores dialog and title state, and starts obtaining the playlist. Binding
     * to the services happens later in onStart, so audioService is still null throughout this
     * method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1589781296_76c622f424_activity_title);

        // The radio controls live in a ViewStub and must be inflated before the play, pause and
        // stop buttons can be found by id.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);

        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout and the
            // stub's id is not reused.
            musicControls.setInflatedId(-1);
            View controls = musicControls.inflate();

            if (controls == null)
            {
                musicControls.setVisibility(View.GONE);
            }
        }

        // The buttons are found once here and given this activity as click listener.
        // updatePlayPauseButtons also looks them up lazily if they are still null.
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

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when only the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1)
        {
            accentColor = ColorUtils.getThemeColor(this);
        }

        boolean trackInfoPending = false;

        // Restores everything onSaveInstanceState wrote. A pending info item counts as track info
        // in progress, so the playlist load below gets no age limit.
        if (savedInstanceState != null)
        {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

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

            // A restored status title is put back at once, so the control bar is not blank while
            // the service connects.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean isNotification = false;

        // A launch from the notification never auto-plays, while an explicit AutoPlayTrack index
        // is taken from any intent.
        if (intent != null)
        {
            isNotification = intent.getBooleanExtra("fromNotification", false);
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        shouldAutoPlay = savedInstanceState == null && !isNotification;

        // If the manager is not already busy, an expandable playlist is requested asynchronously.
        // Otherwise the list is built synchronously from the four resource arrays and shown at
        // once. If the manager is busy, no second request is sent, and the spinner is restarted
        // when it is expanding.
        if (!Shoutcastradio_1589781296_76c622f424_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781296_76c622f424_track_types, R.array.Shoutcastradio_1589781296_76c622f424_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // one day, or no limit while track info is being shown
                long maxSaveTime = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                // Only sends the LOAD request. The result arrives as a PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED broadcast, handled by PlaylistManagerReceiver after it is
                // registered in onStart.
                loadPlaylist(maxSaveTime);
            }
            else
            {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // This resource path is the same one expandPlaylist gives the manager, so both
                // routes describe the playlist alike.
                expander.path = "Shoutcastradio_1589781296_76c622f424/radio_playlist_5";

                expander = expander.fromResources(this, R.array.Shoutcastradio_1589781296_76c622f424_track_files,
                                              R.array.Shoutcastradio_1589781296_76c622f424_track_titles, R.array.Shoutcastradio_1589781296_76c622f424_track_descriptions,
                                              R.array.Shoutcastradio_1589781296_76c622f424_track_types);

                expander.source = Playlist.PlaylistSource.AUTOMATIC;

                // The shuffle mode comes from the stored preference first, so a user's choice
                // survives restarts. Repeat is reset to OFF for each newly built list.
                Playlist.ShuffleMode mode = getShuffleMode();

                expander.shuffleMode = mode;
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();

                // Shows the list now. Its auto-play part is skipped here because audioService is
                // still null, so onServiceConnected starts the playback instead.
                refreshList();
            }
        }
        else
        {
            // On a recreation these flags were restored from the saved state, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781296_76c622f424_track_types, R.array.Shoutcastradio_1589781296_76c622f424_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1589781296_76c622f424_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColor to take the text colour from the toolbar theme until the
        // palette swatch arrives.
        applyToolbarColor(-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the request code used when the system write-settings screen is opened. On return
        // the permission is checked again: if granted, the stored sound request continues; if not,
        // it is dropped. The super call runs for every code.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (permissionRequestCode != -1 && permissionItemId != -1)
                {
                    setAsSoundWithPermission(permissionRequestCode, permissionItemId);
                }
            }
            else
            {
                permissionRequestCode = -1;
                permissionItemId = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Transport and mode buttons. Actions that change the player go to AudioService as
     * started-service intents, while prev and next act locally when the service is playing a
     * different playlist.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        int id = view.getId();

        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // The service is given this playlist before the PLAY intent, and TRACK_INDEX
                // carries the current index (0 without a playlist), so playback starts where the
                // list's selection is.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                int cp = 0;

                if (playlist != null)
                {
                    cp = playlist.getCurrentIndex();
                }

                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", cp);
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_76c622f424");
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev)
        {
            // Prev and next only ask the service to move when it holds this playlist. Otherwise
            // they move the local selection and redraw the rows, and without a playlist an error
            // toast is shown.
            if (isCurrentPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                playlist.previous();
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
        else if (id == R.id.next)
        {
            if (isCurrentPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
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
        else if (id == R.id.indicator_shuffle)
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, and
            // setShuffleMode persists the choice and shows the toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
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
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode is read
            // from the local playlist, else the service's playlist, else it counts as OFF, so the
            // first tap then selects ONE_TRACK.
            switch (playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF)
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
            }
        }
    }

    /**
     * Builds the two managed dialogs. Id 2 shows track info from the trackInfo fields, and id 3 is
     * an indeterminate progress dialog while the info is fetched. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface dialog, int which)
                       {
                           // Both closing paths clear showingTrackInfo, so later prepare and save
                           // calls stop treating the dialog as shown.
                           showingTrackInfo = false;
                       }
                   })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                   {
                       @Override
                       public void onCancel(DialogInterface dialog)
                       {
                           showingTrackInfo = false;
                       }
                   })
                .create();
            }

            break;

            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancelling the progress dialog cancels the task and clears both
                            // pending fields, which makes the listener's pendingTask check fail.
                            // removeDialog discards the managed dialog so the next showDialog(3)
                            // builds and prepares a fresh one.
                            if (pendingTask != null)
                            {
                                pendingTask.cancel(true);
                                pendingTask = null;
                                pendingItem = null;
                                removeDialog(3);
                            }
                        }

                    });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Called before each managed dialog is shown. For id 2 it copies the stored strings into the
     * view, and for id 3 it starts the lookup that will later open dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // An empty or null title falls back to the track_has_no_title string, so the title
                // row always has text.
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleText != null)
                {
                    titleText.setText(trackInfoTitle != null &&
                                      trackInfoTitle.length() > 0 ?
                                      trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                // Each optional section (album, year, artist, station status, description) follows
                // the same rule: a non-empty value shows its heading, divider line and text, while
                // null or empty hides all three with GONE so no gap is left.
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View year_heading = trackInfoView.findViewById(R.id.year_heading);
                View year_line = trackInfoView.findViewById(R.id.year_line);
                TextView year_text = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (year_heading != null)
                    {
                        year_heading.setVisibility(View.VISIBLE);
                    }

                    if (year_line != null)
                    {
                        year_line.setVisibility(View.VISIBLE);
                    }

                    if (year_text != null)
                    {
                        year_text.setText(trackInfoYear);
                        year_text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (year_heading != null)
                    {
                        year_heading.setVisibility(View.GONE);
                    }

                    if (year_line != null)
                    {
                        year_line.setVisibility(View.GONE);
                    }

                    if (year_text != null)
                    {
                        year_text.setVisibility(View.GONE);
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // The scroll is posted so it runs after the dialog has laid out the
                            // new description. Scrolling earlier would have no content height to
                            // scroll into.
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
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Live streams use CacheStatusTask unless their URI is the last one that failed. Asset
            // items are read through AssetInfoTask, and other items are fetched by HtmlFetchTask.
            // Each listener leads to showTrackInfo.
            final AudioItem item = pendingItem;

            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    if (differsFromLastFailed(item.uri))
                    {
                        pendingItem = item;

                        InfoLoadTask.Listener listener =
                        new InfoLoadTask.Listener()
                        {

                            @Override
                            public void onInfoLoaded(TrackInfo2 info)
                            {
                                // Results that arrive after pendingTask was cleared are dropped (a
                                // cancelled task calls no listener). A null result records the URL
                                // as failed and still shows the dialog, with empty info.
                                if (pendingTask != null)
                                {
                                    TrackInfo2 trackInfo = info;

                                    if (trackInfo == null)
                                    {
                                        lastFailedUrl = item.uri;
                                        trackInfo = TrackInfo2.empty();
                                    }

                                    showTrackInfo(item, trackInfo);
                                }
                            }

                        };

                        // pendingTask is assigned before execute so the listener's non-null check
                        // passes when this task completes.
                        CacheStatusTask cacheTask = new CacheStatusTask(listener);
                        pendingTask = cacheTask;
                        String url = item.uri;
                        cacheTask.execute(new String[] {url});
                    }
                    else
                    {
                        // A stream whose URI failed last time shows empty info at once instead of
                        // repeating the lookup.
                        showTrackInfo(item, TrackInfo2.empty());
                    }
                }
                else
                {
                    pendingItem = item;

                    InfoLoadTask.Listener listener =
                    new InfoLoadTask.Listener()
                    {

                        @Override
                        public void onInfoLoaded(TrackInfo2 info)
                        {
                            if (pendingTask != null)
                            {
                                TrackInfo2 trackInfo = info;

                                if (trackInfo == null)
                                {
                                    lastFailedUrl = item.uri;
                                    trackInfo = TrackInfo2.empty();
                                }

                                showTrackInfo(item, trackInfo);
                            }
                        }

                    };

                    if (item.isAsset())
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        pendingTask = assetInfoTask;

                        try
                        {
                            String url = item.uri;
                            // Assets are opened relative to the playlist folder when there is one.
                            // Example: folder "station" and URI "a.mp3" open "station/a.mp3"; a
                            // null or empty folder opens "a.mp3".
                            String folder = playlist != null ? playlist.folder : null;

                            if (folder != null && !"".equals(folder))
                            {
                                url = folder + '/' + url;
                            }

                            AssetFileDescriptor desc = getAssets().openFd(url);

                            assetInfoTask.execute(new AssetFileDescriptor[] {desc});
                        }
                        catch (IOException exc)
                        {
                            // If the asset cannot be opened, both pending fields are cleared and
                            // empty info is shown through a posted runnable, so the dialog flow
                            // finishes without a task.
                            exc.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null)
                            {
                                handler.post(
                                new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        TrackInfo2 trackInfo = TrackInfo2.empty();
                                        showTrackInfo(item, trackInfo);
                                    }

                                });
                            }

                            return;
                        }
                    }
                    else
                    {
                        HtmlFetchTask htmlFetchTask = new HtmlFetchTask(listener);
                        pendingTask = htmlFetchTask;
                        String url = item.uri;
                        htmlFetchTask.execute(new String[] {url});
                    }
                }
            }
            else if (handler != null)
            {
                handler.post(
                new Runnable()
                {

                    @Override
                    public void run()
                    {
                        removeDialog(3);
                    }

                });
            }
        }
    }

    /**
     * Context-menu actions encode the track index as the item id and the action as the group id.
     * Items with id -1 and unknown groups go to the base class, and every handled group returns
     * true even when its guard skips the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == -1)
        {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();

        switch (group)
        {
            case 6:

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null)
                    {
                        // The item must be stored before showDialog(3), because onPrepareDialog
                        // reads pendingItem to start the lookup.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }

                break;

            case 1:

                // Groups 1, 2 and 3 set the track as ringtone, notification sound or alarm. If
                // writing system settings is already allowed, the storage-permission step follows;
                // otherwise the system settings screen is requested first, with the group number
                // kept as the request code.
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        setAsSoundWithPermission(1, id);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, id);
                    }
                }

                break;

            case 2:

                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        setAsSoundWithPermission(2, id);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, id);
                    }
                }

                break;

            case 3:

                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        setAsSoundWithPermission(3, id);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, id);
                    }
                }

                break;

            case 4:

                if (shareEnabled)
                {
                    Intent shareIntent = null;

                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);

                        if (audioItem != null)
                        {
                            // The share text is built from the item. If that gives nothing, it
                            // falls back to listening_to with the accent colour's display name.
                            String nowPlaying = nowPlayingText(audioItem);

                            if (nowPlaying.length() == 0)
                            {
                                String info = this.getString(R.string.listening_to, ColorUtils.getDisplayName(this, accentColor));
                                nowPlaying = info;
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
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

            case 11:

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        // Download-then-play: a PLAY intent for this track becomes the completion
                        // PendingIntent. It carries the playlist id, the manager's preferences
                        // name, the title and a second PendingIntent that reloads the saved
                        // playlist file, so the service can rebuild the list on completion.
                        int itemId = NotificationIds.next();
                        Playlist invokePlaylist = playlist;
                        String itemName = audioItem.title;
                        Intent invokeIntent = null;

                        {
                            invokeIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY",
                                                      null, this, AudioService.class);
                            invokeIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", id);
                            invokeIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);

                            if (invokePlaylist != null)
                            {
                                invokeIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", invokePlaylist.id);
                            }

                            invokeIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
                                                  Shoutcastradio_1589781296_76c622f424_PlaylistManager.getPreferencesName());

                            if (itemName != null && !itemName.isEmpty())
                            {
                                invokeIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", itemName);
                            }
                        }

                        Intent loadIntent = Shoutcastradio_1589781296_76c622f424_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1589781296_76c622f424_playlist.json");

                        // Each PendingIntent gets a fresh request code from
                        // NotificationIds.next(), so ones built for different tracks are not
                        // treated as the same PendingIntent by the system.
                        invokeIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                              PendingIntent.getService(this, NotificationIds.next(),
                                                                       loadIntent, 0));

                        PendingIntent onCompletionIntent = PendingIntent.getService(this, itemId,
                                                                                    invokeIntent,
                                                                                    0);

                        if (onCompletionIntent != null)
                        {
                            // When the cache service is bound it is called directly. Otherwise a
                            // DOWNLOAD intent with the same URI, AUTOPLAY true and the completion
                            // intent starts the service.
                            if (audioCacheService != null)
                            {
                                audioCacheService.downloadItem(audioItem.uri, false, true, onCompletionIntent);
                            }
                            else
                            {
                                Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);

                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);

                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", onCompletionIntent);
                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_76c622f424");
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;

            case 12:

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        // A plain download without autoplay, for downloadable non-stream items,
                        // either called directly or sent as a DOWNLOAD intent when the cache
                        // service is not bound.
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                                       null,
                                                       this.getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);

                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.downloadItem(audioItem.uri);
                        }
                    }
                }

                break;

            case 13:

                // Cancelling a download needs the bound cache service and does nothing otherwise.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }

                break;

            case 19:

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);

                    if (audioItem != null)
                    {
                        // Deletion works like download: a direct call when the cache service is
                        // bound, otherwise a DELETE intent carrying the item URI.
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
                                                       null,
                                                       this.getApplicationContext(),
                                                       AudioCacheService.class);

                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.deleteItem(audioItem.uri);
                        }
                    }
                }

                break;

            case 18:

                if (audioService != null && playlist != null)
                {
                    // If the chosen track is the one the service is on, playback is stopped before
                    // its cached size is set to 0. Otherwise only the size is reset, and only when
                    // the cache is bound. The rows are redrawn only if something changed.
                    boolean currentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    boolean refresh = false;

                    if (currentTrack)
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (audioCacheService != null)
                        {
                            audioCacheService.setItemSize(playlist.getItemUri(id), 0);
                        }

                        refresh = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setItemSize(playlist.getItemUri(id), 0);
                        refresh = true;
                    }

                    if (refresh)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case 14:
            case 15:

                // Groups 14 and 15 both play the chosen track through playTrack and log the same
                // analytics event as a row tap.
                playTrack(id);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_76c622f424");
                break;

            case 16:

                // Pause (16) and stop (17) act only when the service holds this playlist and the
                // chosen row is its current track, so a menu on another row does nothing.
                if (audioService != null && playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                }

                break;

            case 17:

                if (audioService != null && playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                    startService(intent);
                }

                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The share item is pinned to the toolbar or removed. The refresh item is kept and captured
     * only when needRefreshAction is set, and a spinner requested before the menu existed is
     * started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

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

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The inflater is passed on to the base class's three-argument overload, which decides the
        // final result.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Clearing pendingTask makes any late completion fail the pendingTask != null check, so no
     * dialog is opened afterwards.
     */
    @Override
    public void onDestroy()
    {
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        // Only the reference is dropped here. Unbinding already happens in onStop.
        audioService = null;
        super.onDestroy();
    }

    /**
     * Repeat entries are handled only when a playlist exists. The shuffle entries update the mode
     * but leave handled false, so super.onOptionsItemSelected still runs for them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;

        switch (item.getItemId())
        {
            case R.id.repeat_mode_off:

                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_all:

                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_single:

                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.shuffle_mode_off:

                mode = Playlist.ShuffleMode.SEQUENTIAL;

                setShuffleMode(mode, null);
                break;

            case R.id.shuffle_mode_on:

                mode = Playlist.ShuffleMode.SHUFFLE;

                setShuffleMode(mode, null);
                break;

            case R.id.refresh:

                // The list position is saved before the expand request, so restoreListPosition can
                // return to it when the expanded list arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781296_76c622f424");
                handled = true;
                break;

            case R.id.share:
            {
                String nowPlaying = "";

                // With a current track in the service, the share text is listening_to with the
                // service's now-playing text, skipped if it equals no_track, and a remote item's
                // URI is appended. Otherwise the local current item is described through
                // nowPlayingText.
                if (audioService != null && audioService.hasCurrentTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 &&
                        !trackTitle.equals(getString(R.string.no_track)))
                    {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isRemote())
                    {
                        if (nowPlaying.length() > 0)
                        {
                            nowPlaying += " ";
                        }

                        nowPlaying += currentItem.uri;
                    }
                }
                else
                {
                    int ci = -1;

                    if (playlist != null)
                    {
                        ci = playlist.getCurrentIndex();
                    }

                    if (ci != -1)
                    {
                        AudioItem item2 = playlist.getCurrentItem();
                        nowPlaying = nowPlayingText(item2);
                    }
                }

                if (nowPlaying.length() == 0)
                {
                    String info = this.getString(R.string.listening_to, ColorUtils.getDisplayName(this, accentColor));
                    nowPlaying = info;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);

                handled = true;
            }

            break;

            case R.id.stop:

                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null,
                                               this,
                                               audioService.getClass());

                    startService(intent);
                }

                handled = true;
                break;

            case R.id.goto_current_track:
            {
                // This entry only shows the no_current_track toast and does not scroll the list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }

            break;

            default:
        }

        if (handled || super.onOptionsItemSelected(item))
        {
            return true;
        }

        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The scroll position and player state are saved on every pause, so they persist even if
        // the activity is never resumed.
        saveListState();
        configChanging = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // The storage-permission result for request codes 1, 2 and 3 continues setAsSound with the
        // track stored in permissionItemId. A denial just drops the request, and the stored
        // request is cleared after any result.
        switch (requestCode)
        {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(permissionItemId, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(permissionItemId, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(permissionItemId, RingtoneManager.TYPE_ALARM);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        permissionRequestCode = -1;
        permissionItemId = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: an expanded status triggers another
        // expansion, and a saved one is reloaded with the one-day age limit.
        if (playlistExpandable)
        {
            AdHelper.resume();

            PlaylistStatus status = Shoutcastradio_1589781296_76c622f424_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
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

    /**
     * Writes every key that onCreate reads back. The scroll offset of dialog 2 is captured only
     * while it is shown and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services once per start; bindRequested blocks a second bind while the first is
     * pending. Only the audio bind intent carries the START action and player type. Then it
     * registers the three local receivers and refreshes the controls.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        streamType = PodcastPreferences.getStreamType(this);

        if (!boundToService && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START",
                                       null,
                                       this,
                                       AudioService.class);

            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
            // The cache service is bound with a plain explicit intent and no action.
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            // The audio receiver listens for the service's state, now-playing text, position,
            // track and error broadcasts. LocalBroadcastManager delivers only broadcasts sent
            // inside this app's process.
            IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter intentFilter =
            new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // The controls are refreshed from whatever service reference is held. Nothing changes
        // while it is null or while the service holds another playlist.
        updatePlaybackUi();
    }

    /**
     * An expandable list not yet saved by the manager is written out before the activity stops.
     * The cache walk is cancelled, and the services are unbound whenever a bind was requested.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Shoutcastradio_1589781296_76c622f424_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (boundToService || bindRequested)
        {
            unbindService(audioConnection);
            unbindService(audioCacheConnection);
            boundToService = false;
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

        // A null trackTitleView marks the title as stale, so the next updatePlaybackUi writes the
        // service's now-playing text again. setTrackTitle finds the view anew.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Builds "radio_event" from the lower-cased activity type.
     */
    private static String getEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Stores the first fully visible row (0 when none is fully visible, where the layout manager
     * reports -1) in the activity's private preferences, together with the playlist's player state
     * and current index. commit writes synchronously.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == -1)
            {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);

            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);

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

    private boolean differsFromLastFailed(String url)
    {
        // A null URL counts as not different, so it never starts a lookup. Any other URL differs
        // unless it equals lastFailedUrl.
        return url != null && !url.equals(lastFailedUrl);
    }

    private boolean cachedFileExists(String fileName)
    {
        // True only when the cache service is bound, the name is non-empty and the file at the
        // service's path for it exists on disk.
        return audioCacheService != null && fileName != null && fileName.length() > 0 &&
               new File(audioCacheService.getItemPath(fileName)).exists();
    }

    // hands the freshly loaded playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Callers assign the new list to the playlist field before calling, so the matches test
        // compares the service's list with the new one. When they do not match but are the same
        // playlist, the service's current item is found again in the new list. When they are
        // different playlists, the service is left untouched.
        if (audioService != null && newPlaylist != null)
        {
            Playlist lastPlaylist = audioService.getPlaylist();

            if (lastPlaylist != null)
            {
                Playlist.prepare();

                if (!lastPlaylist.matches(playlist))
                {
                    if (!lastPlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }

                    int lastIndex = lastPlaylist.getCurrentIndex();

                    // The old index is kept when it still points at the service's current item.
                    // Otherwise the item is searched by identity, then by URI. Example: old index
                    // -1 and current URI found at position 2 of the new list gives 2. An invalid
                    // result leaves the new list's index unchanged.
                    if (lastIndex == -1 ||
                        !AudioItem.areSame(lastPlaylist.getItem(lastIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            lastIndex = newPlaylist.indexOf(currentItem);

                            if (lastIndex == -1)
                            {
                                lastIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            lastIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(lastIndex))
                    {
                        newPlaylist.setCurrentIndex(lastIndex);
                    }
                }

                // The new list takes over the player's state before it is handed to the service,
                // so the UI reads the correct playing or paused state from it.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Selects the track locally, then starts it only if the adapter has an item at that index and
     * a service is known. Without a bound connection it binds using the same PLAY intent; with one
     * it refreshes the controls now.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
        AudioItem item = null;

        if (adapter != null)
        {
            item = (AudioItem)adapter.getItem(index);
        }

        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                // Unlike the play button, this intent carries only TRACK_INDEX and no PLAYER_TYPE
                // extra.
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
                startService(intent);
                // The title view is dropped so updatePlaybackUi re-reads the now-playing text for
                // the new track.
                trackTitleView = null;

                if (!boundToService)
                {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void restoreListPosition()
    {
        // Reads the row saved by saveListState, default 0, and scrolls straight there without
        // animation.
        int listIndex = 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null)
        {
            listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void savePlaylist()
    {
        // The playlist itself goes through the manager's static setCurrentPlaylist, and the SAVE
        // intent carries only the file name, so the setter is called before the service is
        // started.
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781296_76c622f424_playlist.json");
        Shoutcastradio_1589781296_76c622f424_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1589781296_76c622f424_playlist.json");

        // The age limit in milliseconds travels with the LOAD request. Callers pass one day
        // (86,400,000) or 0.
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void expandPlaylist()
    {
        // The manager receives a freshly configured empty expander as its current playlist plus
        // the ids of the four resource arrays, and is asked to save after expanding. The spinner
        // runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.action.EXPAND",
                                   null,
                                   this.getApplicationContext(),
                                   Shoutcastradio_1589781296_76c622f424_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589781296_76c622f424/radio_playlist_5";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        Playlist.ShuffleMode mode = getShuffleMode();
        expander.shuffleMode = mode;
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1589781296_76c622f424_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Shoutcastradio_1589781296_76c622f424_track_files);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Shoutcastradio_1589781296_76c622f424_track_titles);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Shoutcastradio_1589781296_76c622f424_track_descriptions);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Shoutcastradio_1589781296_76c622f424_track_types);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1589781296_76c622f424_playlist.json");

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * The adapter is created once and later only given the new playlist, so the list keeps its
     * listener wiring. The saved scroll is restored, then auto-play follows the same stopped or
     * paused-elsewhere rule as onServiceConnected.
     */
    private void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new TrackAdapter(this,
                                                     this, this, playlist,
                                                     R.layout.audio_list_row_shoutcastradio_1589781296_76c622f424));
        }
        else
        {
            TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();

            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else if (shouldAutoPlay)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }
            }
            else
            {
                // With neither an explicit track nor shouldAutoPlay there is nothing to consume.
                // Otherwise shouldAutoPlay is cleared whether or not playback started.
                return;
            }

            shouldAutoPlay = false;
        }
    }

    /**
     * Acts only when the service is playing from this playlist. It sets the title only when the
     * title is stale, shows the elapsed time ("0:00" for position -1 or no track), starts
     * progressUpdater while playing and swaps play and pause.
     */
    private void updatePlaybackUi()
    {
        if (audioService != null)
        {
            if (isCurrentPlaylist())
            {
                if (audioService.hasCurrentTrack())
                {
                    if (trackTitleView == null)
                    {
                        String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }

                    int position = audioService.getPosition();
                    String timeString = "0:00";

                    if (position != -1)
                    {
                        timeString = TimeFormatter.format(position);
                    }

                    setCurrentTimeText(timeString);

                    if (audioService.isPlaying() && currentTimeView != null)
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    setCurrentTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    private void startRefreshAnimation()
    {
        // With the refresh item present its action view is replaced by the progress layout.
        // Otherwise the request is recorded in progressWhenReady for onCreateOptionsMenu.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            // Clearing the action view brings back the plain refresh icon, and the deferred flag
            // is reset as well.
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }

        progressWhenReady = false;
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as available; only a phone type of NONE makes this false.
     * It hides and refuses the ringtone option.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        return (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private boolean canWriteSettings()
    {
        // Before Android M writing system settings needs no runtime grant, so the answer there is
        // true without a check.
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    private void showTrackInfo(final AudioItem item, final TrackInfo2 info)
    {
        // The pending fields are cleared before anything else, so a late completion fails the
        // listener's check and onSaveInstanceState stops saving the item. The dialog work is
        // posted to the handler.
        pendingTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(
            new Runnable()
            {

                @Override
                public void run()
                {
                    removeDialog(3);

                    String separator = System.getProperty("line.separator");

                    if (info != null && info != TrackInfo2.empty())
                    {
                        // A non-empty song title is placed under the station title with a blank
                        // line between. Example: item "Radio A" and song "Tune" give "Radio A",
                        // separator, separator, "Tune".
                        trackInfoTitle = info.getSongTitle().length() > 0 ?
                                         item.title + separator + separator + info.getSongTitle() :
                                         item.title;

                        // Status text starts with online or offline depending on a non-zero
                        // status, followed by one line each for current and unique listeners,
                        // peak, maximum and bitrate.
                        String shoutcast = getString(info.status != 0 ?
                                                     R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += separator + getString(
                                         R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners));
                        shoutcast += separator + getString(
                                         R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners));
                        shoutcast += separator + getString(
                                         R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners));
                        shoutcast += separator + getString(
                                         R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
                        trackInfoShoutcast = shoutcast;
                    }
                    else
                    {
                        // The shared empty instance is detected by identity, and it gives only the
                        // item title with a blank status.
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are cleared so their sections are hidden. Only the
                    // description comes from the item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // The scroll is reset for new content, and the flag is set before showDialog
                    // so onPrepareDialog fills the view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastFailed(item.uri);
                }

            });
        }
    }

    /**
     * Builds "title (artist, album, year)", skipping empty parts. Artist "A" and year "Y" give
     * "Song (A, Y)". Remote items get " " and the URI appended. Without a title only the URI is
     * used. A non-empty result is wrapped in listening_to; an empty one is returned as is.
     */
    private String nowPlayingText(AudioItem item)
    {
        String nowPlaying = "";

        if (item != null)
        {
            String trackTitle = item.title;

            if (trackTitle != null && trackTitle.length() > 0)
            {
                String detail1 = item.artist;
                String detail2 = item.album;
                String detail3 = item.year;
                boolean hasDetail1 = detail1 != null && detail1.length() > 0;
                boolean hasDetail2 = detail2 != null && detail2.length() > 0;
                boolean hasDetail3 = detail3 != null && detail3.length() > 0;

                if (hasDetail1 || hasDetail2 || hasDetail3)
                {
                    trackTitle += " (";

                    if (hasDetail1)
                    {
                        trackTitle += detail1;

                        if (hasDetail2)
                        {
                            trackTitle += ", " + detail2;
                        }

                        if (hasDetail3)
                        {
                            trackTitle += ", " + detail3;
                        }
                    }
                    else if (hasDetail2)
                    {
                        trackTitle += detail2;

                        if (hasDetail3)
                        {
                            trackTitle += ", " + detail3;
                        }
                    }
                    else if (hasDetail3)
                    {
                        trackTitle += detail3;
                    }

                    trackTitle += ")";
                }

                if (item.isRemote())
                {
                    if (trackTitle.length() > 0)
                    {
                        trackTitle += " ";
                    }

                    trackTitle += item.uri;
                }

                nowPlaying = trackTitle;
            }
            else
            {
                String url = item.uri;

                if (url != null && url.length() > 0)
                {
                    nowPlaying = item.uri;
                }
            }
        }

        return nowPlaying.length() > 0 ? this.getString(R.string.listening_to, nowPlaying) : "";
    }

    private boolean isCurrentPlaylist()
    {
        // True only when both the service and the local playlist exist and describe the same
        // playlist. Most UI updates and every broadcast reaction are gated on it.
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

    private void showToast(String message)
    {
        // Empty or null messages show nothing. Otherwise the one Toast is re-texted and shown
        // again.
        if (message != null && message.length() > 0)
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

    private void setTrackTitle(String title)
    {
        // statusText is updated even if the view cannot be found, so the text survives into the
        // saved state and the receiver's checks.
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String text)
    {
        // The time view is found lazily and then cached. Before the controls are inflated the
        // update is simply skipped.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Applies the mode to the service and the local list, and persists the mode the list ended up
     * with under REPEAT_MODE. A null message, as used by the options menu, shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        Playlist.RepeatMode actualMode = mode;

        if (playlist != null)
        {
            playlist.repeatMode = mode;
            actualMode = playlist.repeatMode;
        }

        SharedPreferences prefs = getAudioPreferences();

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", actualMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        // Shuffle is set on both the local list and the service's list, which may be different
        // objects. The value stored under PLAYLIST_MODE is the one getShuffleMode reads back.
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }

        Playlist listToUpdate = null;

        if (audioService != null)
        {
            listToUpdate = audioService.getPlaylist();
        }

        Playlist.ShuffleMode actualMode = mode;

        if (listToUpdate != null)
        {
            listToUpdate.shuffleMode = mode;
            actualMode = listToUpdate.shuffleMode;
        }

        SharedPreferences prefs = getAudioPreferences();

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", actualMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private SharedPreferences getAudioPreferences()
    {
        // This named file is shared by activities using the same name, unlike getPreferences in
        // saveListState, which is private to this activity.
        return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity",
                                    Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins, then the local playlist, then the service, and SEQUENTIAL
     * otherwise. A stored name that is not a ShuffleMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = getAudioPreferences();

        if (prefs != null)
        {
            String savedMode = prefs.getString("PLAYLIST_MODE", null);

            if (savedMode != null)
            {
                mode = Playlist.ShuffleMode.valueOf(savedMode);
            }
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Remembers the request, then asks the user. OK opens the system write-settings screen for
     * this package with request code 50, which onActivityResult continues. Cancel, back or dismiss
     * clear the request.
     */
    private void requestWriteSettingsPermission(final int setWhat, final int itemId)
    {
        permissionRequestCode = setWhat;
        permissionItemId = itemId;

        showMessageDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
                        startActivityForResult(intent, 50);
                    }

                    break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                    {
                        permissionRequestCode = -1;
                        permissionItemId = -1;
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
                permissionItemId = -1;
            }

        });
    }

    /**
     * Second step after write-settings: external-storage write permission. If it is missing, a
     * rationale dialog or a direct request uses the same code (1, 2 or 3) and the method returns
     * with the request still stored for onRequestPermissionsResult. If it is granted, the sound is
     * set now and the request is cleared.
     */
    private void setAsSoundWithPermission(int requestCode, int itemId)
    {
        permissionRequestCode = requestCode;
        permissionItemId = itemId;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showMessageDialog(getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:

                                ActivityCompat.requestPermissions(Shoutcastradio_1589781296_76c622f424.this,
                                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                permissionRequestCode = -1;
                                permissionItemId = -1;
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
                        permissionItemId = -1;
                    }

                });

                return;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  requestCode);
                return;
            }
        }

        // request codes 1, 2 and 3 stand for the sound types 1, 2 and 4
        switch (requestCode)
        {
            case 1:

                setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:

                setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:

                setAsSound(itemId, RingtoneManager.TYPE_ALARM);
                break;
        }

        permissionRequestCode = -1;
        permissionItemId = -1;
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener)
    {
        // The same listener serves both buttons and tells them apart by the which argument. Cancel
        // is a separate listener.
        new AlertDialog.Builder(this).setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create().show();
    }

    /**
     * Refuses in order: no mounted external storage, no playlist, an invalid index, a live stream,
     * or a ringtone on a device without telephony. Otherwise SetRingtoneService gets the item,
     * playlist folder and RingtoneManager type.
     */
    private void setAsSound(int itemId, int whatType)
    {
        if (isExternalStorageMounted())
        {
            AudioItem item = null;

            if (playlist != null)
            {
                if (playlist.isValidIndex(itemId))
                {
                    item = playlist.getItem(itemId);
                }

                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream, getSoundTypeName(whatType)),
                                       Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (!isTelephonyAvailable() && (whatType == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", whatType);
                    startService(intent);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           getSoundTypeName(whatType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int whatType)
    {
        // Only the three RingtoneManager types are accepted; anything else throws
        // IllegalArgumentException.
        int stringId;

        switch (whatType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(whatType));
        }

        return getString(stringId);
    }

    private void applyToolbarColor(int pref)
    {
        // With -1 the text colour of the toolbar theme is used when the theme attribute resolves;
        // otherwise the previous toolbarColorSet stays. Any other value is used directly, and the
        // result tints the play, pause and stop icons (SRC_IN) and colours the title and time
        // text.
        if (pref == -1)
        {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0)
            {
                int color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                pref = color;
                toolbarColorSet = color;
            }
        }
        else
        {
            toolbarColorSet = pref;
        }

        toolbarTintColor = toolbarColorSet;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0)
        {
            // The tint becomes the themed accent colour computed from toolbarColorSet when a
            // toolbar theme exists; otherwise it equals toolbarColorSet.
            toolbarTintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), toolbarColorSet);
        }

        ImageView control = (ImageView)findViewById(R.id.play);

        if (control != null)
        {
            control.setColorFilter(toolbarColorSet, PorterDuff.Mode.SRC_IN);
        }

        control = (ImageView)findViewById(R.id.pause);

        if (control != null)
        {
            control.setColorFilter(toolbarColorSet, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);

        if (trackTitle != null)
        {
            trackTitle.setTextColor(toolbarColorSet);
        }

        TextView timeCurrent = (TextView)findViewById(R.id.time_current);

        if (timeCurrent != null)
        {
            timeCurrent.setTextColor(toolbarColorSet);
        }

        control = (ImageView)findViewById(R.id.stop);

        if (control != null)
        {
            control.setColorFilter(toolbarColorSet, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // Pause is shown only while the service plays this playlist, and play otherwise, so when
        // both buttons exist exactly one is visible. The stop button is not touched.
        boolean phonePlayback = (isPlaying && isCurrentPlaylist());

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (phonePlayback)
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
            if (phonePlayback)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTrackClick(int position)
    {
        // Negative positions (RecyclerView reports -1 for no position) are ignored before any
        // playback starts.
        if (position < 0)
        {
            return;
        }

        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781296_76c622f424");
    }

    /**
     * groupId here is the track index. It becomes every entry's item id, while the first argument
     * picks the action group that onContextItemSelected dispatches on. The info entry is added
     * only for a non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int groupId)
    {
        if (playlist != null && playlist.isValidIndex(groupId))
        {
            AudioItem item = playlist.getItem(groupId);

            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, groupId, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isTelephonyAvailable())
            {
                menu.add(1, groupId, Menu.NONE,
                         R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(2, groupId, Menu.NONE,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(3, groupId, Menu.NONE,
                         R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(4, groupId, Menu.NONE, R.string.audio_context_menu_share);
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

    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every broadcast is ignored unless the service is playing from this playlist, so
            // another station's events never change this screen.
            String action = intent.getAction();

            if (!isCurrentPlaylist())
            {
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);

                // Each state resets the controls its own way: Stopped clears progress, time and
                // title; Preparing shows the new title and pause button; Playing refreshes
                // everything; Paused starts the blink. The rows are redrawn after any state.
                switch (AudioService.PlayerState.valueOf(state))
                {
                    case Stopped:
                    {
                        // Only the Stopped branch looks up the seek bar again after onStop cleared
                        // it.
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar)(findViewById(R.id.seekbar));
                        }

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);

                        // The blinker may have stopped on an invisible phase, so the time view is
                        // forced visible after stopping it.
                        if (blinker != null && currentTimeView != null)
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked on stop unless it already shows the no_track text.
                        if (statusText != null &&
                            !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                    }

                    break;

                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            String trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }

                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null)
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                    }

                    break;

                    case Playing:

                        updatePlaybackUi();
                        updatePlayPauseButtons(true);

                        if (blinker != null && currentTimeView != null)
                        {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;

                    case Paused:

                        updatePlayPauseButtons(false);

                        if (blinker != null)
                        {
                            blinker.start();
                        }

                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position extra defaults to 0, which shows "0:00"; the seek bar moves
                    // only when it is known.
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no_track string. Non-empty text is blanked
                // while the player is stopped and the title is not no_track, which keeps a stopped
                // player's title empty.
                if (text != null && text.length() != 0)
                {
                    if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                {
                    // Error messages appear in the title slot and replace the track title until
                    // the next title update.
                    setTrackTitle(errorMessage);
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {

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

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Computed before the playlist field is replaced, so it compares the service with the
            // old list. It is true when the service has no playlist or holds the one being
            // replaced.
            boolean playerNeedsSync = (audioService != null &&
                                       (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist)));

            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // A loaded list gets repeat OFF and the stored shuffle mode. It is then synced
                // into the service, shown, saved back through the manager, pushed to the service
                // if needed, and the controls and pause blink are refreshed.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1589781296_76c622f424_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();

                    if (playerNeedsSync)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isCurrentPlaylist() && audioService.getState() ==
                        AudioService.PlayerState.Paused)
                    {
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When nothing could be loaded, the list is rebuilt by expansion, which saves
                // itself afterwards.
                expandPlaylist();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // An expanded list is adopted like a loaded one, but it is not saved here and the
                // controls are not refreshed. The spinner stops whether or not a list arrived.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1589781296_76c622f424_PlaylistManager.getCurrentPlaylist();

                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (playerNeedsSync)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781296_76c622f424.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");

                if (status != null)
                {
                    // Only ERROR_EXPANDING stops the spinner. A status string that is not a
                    // PlaylistStatus constant makes valueOf throw.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:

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
     * Background pass that brings the cache entries of every playlist item in line with the cache
     * preferences and the player. It stops between items once cancelled, and the result is whether
     * any entry was changed.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1589781296_76c622f424 activity;

        @Override
        protected final Object doInBackground(Object[] args)
        {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            if (playlist != null && activity.audioCacheService != null)
            {
                boolean keepStreamed = CachePreferences.isCacheEnabled();
                boolean download = CachePreferences.isAutoDownloadEnabled();

                if (activity.audioService != null)
                {
                    // When the player is on this playlist its current item is the reference;
                    // otherwise items are compared against an empty item.
                    boolean playerActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem defaultItem = playerActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String itemUri = item.uri;
                            boolean sameItem = item.isSameAs(defaultItem);

                            if (activity.audioCacheService.hasItem(itemUri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);

                                // Pinned entries stay pinned only while cache-keeping is on and
                                // their file exists. Unpinned DOWNLOADED entries are pinned under
                                // the same condition, else reset to NONE.
                                if (cacheItem.pinned)
                                {
                                    if (!(keepStreamed && activity.cachedFileExists(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setItemPinned(itemUri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (keepStreamed && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setItemPinned(itemUri, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                // The state is read from the entry fetched at the top of the loop.
                                // QUEUED items are downloaded when auto-download is on, and
                                // PLAYING or STREAMING entries that are not the player's current
                                // item are set to STOPPED.
                                CacheItem.CacheState state = cacheItem.state;

                                if (download && (state == CacheItem.CacheState.QUEUED))
                                {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                    {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                         (!playerActive || !sameItem))
                                {
                                    activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item's entry copies the player: STREAMING or PLAYING
                            // while playing, PAUSED when paused. A stopped player leaves it as set
                            // above.
                            if (playerActive && sameItem)
                            {
                                CacheItem.CacheState state;

                                if (activity.audioService.isPlaying())
                                {
                                    state = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                else
                                {
                                    continue;
                                }

                                activity.audioCacheService.setItemStatus(itemUri, state);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a bound player only the pin rules run. Entries that need no change
                    // continue early, so changed is set only for the ones rewritten.
                    int count = activity.playlist.size();
                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String itemUri = item.uri;

                            if (activity.audioCacheService.hasItem(itemUri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);

                                if (cacheItem.pinned)
                                {
                                    if (keepStreamed && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        continue;
                                    }

                                    activity.audioCacheService.setItemPinned(itemUri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }

                                    if (keepStreamed && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setItemPinned(itemUri, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }

            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The adapter is redrawn only when the task was not cancelled and reported a change.
            boolean update = (!isCancelled() && ((Boolean)result).booleanValue());

            if (update)
            {
                if (activity.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
