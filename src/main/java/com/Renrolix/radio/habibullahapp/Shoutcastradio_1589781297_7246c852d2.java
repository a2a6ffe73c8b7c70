/*
 * Shows one radio playlist in a RecyclerView with a bar of play, pause and stop controls, and
 * drives a bound AudioService by sending it action intents through startService. The playlist is
 * either built at once from resource arrays or, when Playlist.isExpandable says so, loaded or
 * expanded by the playlist manager service, which hands the result back through its static
 * getCurrentPlaylist and a local broadcast. onStart binds the audio and cache services and
 * registers three broadcast receivers, and onStop undoes both, so the playback UI only updates
 * between those calls. The track context menu opens track info dialogs filled by background tasks,
 * sets a track as ringtone, notification or alarm sound after the needed permissions, shares track
 * text and drives cache downloads. Shuffle and repeat modes and the list scroll position are kept
 * in SharedPreferences.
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
 * Implements the button click listener and both TrackAdapter listener interfaces, so
 * refreshPlaylistAdapter can pass this activity to the adapter as the handler for row clicks and
 * row context menus.
 */
public class Shoutcastradio_1589781297_7246c852d2 extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
    /**
     * Set as expander.path both in onCreate and in expandPlaylist, so both ways of building the
     * playlist use the same value.
     */
    private static final String ENTRY_IN_PLAYLIST = "Shoutcastradio_1589781297_7246c852d2/radio_playlist_7";
    /**
     * Used by the load, save, expand and createLoadIntent calls to the playlist manager; they must
     * all name the same file, or a saved playlist is never found again by a later load.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1589781297_7246c852d2_playlist.json";
    /**
     * Selected as the active cache when the cache service connects; the older file below is then
     * merged into it.
     */
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    private static final String AUDIO_CACHE_OLD_FILENAME = "Shoutcastradio_1589781297_7246c852d2_cache.dat";
    /**
     * Passed to applyToolbarColor to mean "take the color from the toolbar theme";
     * onToolbarSwatchReady also treats a first color of -1 as not set.
     */
    private static final int TOOLBAR_NOT_SET = -1;
    /**
     * These three codes serve both as the sound kind stored in pendingPermRequest and as the
     * request code given to requestPermissions, so onRequestPermissionsResult can switch on them
     * to pick the RingtoneManager type.
     */
    private static final int PERM_REQUEST_SET_RINGTONE = 1;
    private static final int PERM_REQUEST_SET_NOTIFICATION = 2;
    private static final int PERM_REQUEST_SET_ALARM = 3;
    /**
     * Request code for the system write settings screen; it differs from 1 to 3 so
     * onActivityResult cannot confuse it with a storage permission request.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;
    /**
     * SharedPreferences file that holds PLAYLIST_MODE and REPEAT_MODE; the list scroll index goes
     * to getPreferences instead, which is a different file.
     */
    private static final String PREFS = "com.Renrolix.radio.habibullahapp.AudioActivity";

    /**
     * Static, so one instance is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();

    private StreamType playerType = StreamType.STREAM;
    /**
     * -1 means not yet resolved; onCreate fills it from ColorUtils, and the share paths pass it to
     * ColorUtils.getDisplayName for the fallback text.
     */
    int themeColor = -1;
    /**
     * The playlist shown in the list. It stays null until built or loaded, so almost every path
     * checks it, and it can be replaced by the audio service's instance on connect or by the
     * manager's instance on a load or expand broadcast.
     */
    private Playlist playlist;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistEventReceiver;
    /**
     * Set when the audio service connects and cleared in onDestroy; every control action checks it
     * for null first, because clicks can arrive before the binding completes.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheTask;
    private AudioCacheInterface loadTask;
    /**
     * Sound kind (one of the PERM_REQUEST_SET_ codes) waiting for a permission answer, paired with
     * pendingPermTrackIndex; -1 in both means nothing is pending.
     */
    private int pendingPermRequest = -1;
    private int pendingPermTrackIndex = -1;
    /**
     * Last text put into the track title; it is saved in the instance state and written back to
     * the title view in onCreate.
     */
    private String statusText;
    private Toast toast = null;
    private int themeColor2 = -536870913;
    private int accentColor = -536870913;
    private int toolbarColor;
    /**
     * audioBound becomes true only in onServiceConnected, while bindRequested is true from the
     * bindService call until onStop unbinds. onStart checks both so it never binds twice while a
     * connection is still pending.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;
    private boolean cacheBound;
    /**
     * Each of these four flags gates one context menu entry in onCreateTrackContextMenu and the
     * matching branch in onContextItemSelected; all start false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareAllowed = false;
    /**
     * When true the share action is pinned to the toolbar with its icon; when false
     * onCreateOptionsMenu removes it from the menu.
     */
    private boolean shareMenuVisible = false;
    /**
     * Kept only while needRefresh is true; showRefreshProgress and hideRefreshProgress put the
     * spinner on this item and take it off again.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner that came before refreshMenuItem existed;
     * onCreateOptionsMenu replays it once the menu is built. It is also kept across recreation.
     */
    private boolean progressPending;
    /**
     * True when the playlist can be rebuilt from the manager, which keeps the refresh item in the
     * menu.
     */
    private boolean needRefresh;
    private boolean retainedInstance;
    private boolean timeVisible = false;
    /**
     * Decides whether the playlist comes from the manager service or is built straight from
     * resources, and whether onStop and onRestart save or reload it.
     */
    private boolean playlistExpandable;
    /**
     * Created during construction on the main thread, so its posted runnables run on the UI
     * thread; showTrackInfo and onPrepareDialog use it to reach dialogs from task callbacks.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Ids for the managed dialogs shown with showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Texts shown in the track info dialog. showTrackInfo fills them, onPrepareDialog reads them,
     * and they are saved and restored with the instance state so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated in onCreateDialog; onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    /**
     * The item whose info is being fetched. It is non-null only while a fetch is pending, and it
     * is stored in the saved state so onCreate can tell a fetch was in progress.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch; it is cancelled on destroy and when the progress dialog is
     * cancelled.
     */
    InfoLoadTask infoTask;
    /**
     * URI of the last live stream that gave no info; isNewBadHtml compares against it so the same
     * stream is not fetched again.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is open; OK and cancel clear it, so a recreated activity
     * knows whether to show the dialog again.
     */
    boolean showingTrackInfo;

    /**
     * Auto-play requests read from the launch intent. They are used up by whichever of
     * onServiceConnected and refreshPlaylistAdapter first runs with both a playlist and a service,
     * then reset so playback starts at most once.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayFirst;

    /**
     * Views are looked up lazily and kept; onStop clears trackTitleView and seekBar so they are
     * looked up again after the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    // Toggles the visibility of the time view while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // The time view may not have been looked up yet, in which case the tick does nothing.
            if (currentTimeView == null) return;
            // Applies the current flag and then flips it, so successive ticks alternate between
            // visible and invisible.
            currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
            timeVisible = !timeVisible;
        }
    });

    /**
     * Polls the service once a second for the play position. It reschedules itself only while
     * isPlaying is true, so the polling stops by itself on pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The service reference is cleared in onDestroy, so a tick posted before that must
            // stop here.
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getPosition();
                // -1 means the service has no position, and the time then shows 0:00; for example,
                // 75000 goes through TimeFormatter.format instead.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Posting through the view runs the next tick on the UI thread, and the tick
                    // goes on only while playback continues.
                    seekBar.postDelayed(this, 1000);
                }
            } else {
                // With no seek bar the next tick is posted on currentTimeView; updatePlaybackUi
                // posts this runnable only when that view is non-null.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Builds the UI, restores dialog and menu state, decides how the playlist is obtained and
     * records the auto-play request. Binding to the services is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean autoPlay = false;
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1589781297_7246c852d2_activity_title);

        // Puts the control bar into the stub. With NO_ID the inflated root keeps the id from
        // radio_controls, and the block is skipped when no stub is found.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is optional in the layout, so each is looked up only if not yet known and
        // wired only if found.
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

        // The recycler is looked up without a null check, so the layout must contain
        // R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = ColorUtils.getThemeColor(this);
        }

        // Set when a track info fetch was in progress at save time; below it forces the playlist
        // load to use a maximum age of 0.
        boolean gettingInfo = false;

        // The keys read here must match those written in onSaveInstanceState, including the
        // spelling "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last title text back into the control bar after recreation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // -1 means the launch intent named no track to auto-play.
        int trackNum = -1;
        boolean fromNotification = false;

        Intent intent = getIntent();
        if (intent != null) {
            trackNum = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play happens only on a fresh launch that did not come from the notification. For
        // example, a first launch with AutoPlayTrack 2 sets autoPlayFirst true and autoPlayTrack
        // 2, and the track index is checked first later, so track 2 plays.
        if (savedInstanceState == null && !fromNotification) {
            autoPlay = true;
        }
        autoPlayFirst = autoPlay;
        autoPlayTrack = trackNum;

        // When the manager is idle this activity starts the playlist work itself; otherwise it
        // waits for the manager's broadcast.
        if (!Shoutcastradio_1589781297_7246c852d2_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781297_7246c852d2_track_types, R.array.Shoutcastradio_1589781297_7246c852d2_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms is 24 hours; 0 is sent instead when a track info dialog or fetch is
                // being restored.
                long maxAge = 86400000L;
                if (showingTrackInfo || gettingInfo) {
                    maxAge = 0;
                }
                startPlaylistLoad(maxAge);
            } else {
                // A playlist that needs no expansion is built at once from the four resource
                // arrays, with repeat off and the saved shuffle mode.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = ENTRY_IN_PLAYLIST;
                Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Shoutcastradio_1589781297_7246c852d2_track_files, R.array.Shoutcastradio_1589781297_7246c852d2_track_titles, R.array.Shoutcastradio_1589781297_7246c852d2_track_descriptions, R.array.Shoutcastradio_1589781297_7246c852d2_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                // Sets up the adapter; if the audio service is already bound this may also start
                // the auto-play track.
                refreshPlaylistAdapter();
            }

        } else {
            // The manager is busy and its broadcast will deliver the playlist. The expandable flag
            // is worked out again only on a fresh start, because otherwise it was just restored
            // from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589781297_7246c852d2_track_types, R.array.Shoutcastradio_1589781297_7246c852d2_track_files);
                needRefresh = playlistExpandable;
            }

            // Shows the spinner now if the manager is expanding; if the menu does not exist yet,
            // progressPending keeps the request until onCreateOptionsMenu.
            if (Shoutcastradio_1589781297_7246c852d2_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume control should always control music volume during playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // -1 makes applyToolbarColor take the icon and text color from the toolbar theme before
        // any swatch color arrives.
        applyToolbarColor(TOOLBAR_NOT_SET);
    }

    /**
     * Asks the manager service to load the playlist file if it is younger than the given age. The
     * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver, and
     * the second one starts an expand.
     */
    private void startPlaylistLoad(long maxCacheAgeMilliseconds) {
        Intent loadIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589781297_7246c852d2_PlaylistManager.class);
        loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMilliseconds);
        startService(loadIntent);
    }

    // region Activity lifecycle

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1589781297_7246c852d2_activity_title);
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
        // The parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again into the same content layout used in onCreate.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onPause() {
        // Stores the scroll position and playlist state in preferences before the activity leaves
        // the foreground.
        super.onPause();
        saveListIndex();
        retainedInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed on restart: an EXPANDED status runs
        // expandPlaylist again, and a SAVED status reloads the file with a 24 hour maximum age.
        // Other statuses change nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending info fetch and drops the item, so nothing refers to this activity's
        // dialogs after it is destroyed.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set just before a configuration change hands over the retained instance; onPause clears
        // it.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        // Binds the audio and cache services once per start and registers the receivers.
        // updatePlaybackUi returns at once if the service is not bound yet; the full refresh then
        // comes from onServiceConnected.
        super.onStart();
        playerType = PodcastPreferences.getStreamType(this);
        if (!audioBound && !bindRequested) {
            bindRequested = true;
            // The START action and PLAYER_TYPE 3 are carried on the bind intent; BIND_AUTO_CREATE
            // creates the service if it is not running.
            Intent audioIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // The audio service broadcasts state, now-playing text, position, track change and
            // errors; all go to AudioServiceReceiver through LocalBroadcastManager.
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
        // Each receiver is created only when null and set back to null in onStop, so each start
        // and stop pair registers it exactly once.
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
            // Covers every result the playlist manager reports: loaded, not loaded, saved,
            // expanded and error.
            IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistEventReceiver = new PlaylistManagerReceiver();
            if (playlistEventReceiver != null) {
                localBroadcastManager.registerReceiver(playlistEventReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        // Saves an expandable playlist on stop unless the manager is already saving or expanding
        // it.
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1589781297_7246c852d2_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Only a requested binding is unbound. Calling unbindService without a binding would
        // throw.
        if (bindRequested) {
            // Both services were bound together in onStart or playTrack, so both are unbound
            // together and the flags reset for the next start.
            unbindService(audioConnection);
            unbindService(cacheConnection);
            audioBound = false;
            bindRequested = false;
        }
        // Unregisters in step with the registrations in onStart, so no broadcasts reach a stopped
        // activity.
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
        // These views are dropped so the next start looks them up again; hiding the spinner means
        // a restart never shows a stale one.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key that onCreate reads back.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog view only while the dialog is showing;
        // otherwise no value is stored and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and then trims it to the current state; the base class overload taking
        // the inflater gets the final say on the result.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is attached to it now.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items; otherwise the item goes on to the base class.
        boolean success = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        switch (item.getItemId()) {
            case R.id.share:
                // Share text comes first from the service's now-playing text, then from the
                // selected playlist item, then from the display name. For example, now-playing
                // text "Song" on a remote item gives the listening_to text for "Song", a space,
                // and the item's URI.
                String whatText = "";
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackName = audioService.getNowPlayingText();
                    // The placeholder no_track text is not worth sharing, so it is skipped.
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        whatText = getString(R.string.listening_to, trackName);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (whatText.length() > 0) whatText += " ";
                        whatText += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item2 = playlist.getCurrentItem();
                    whatText = describeTrack(item2);
                }
                if (whatText.length() == 0) {
                    String title = ColorUtils.getDisplayName(this, themeColor);
                    whatText = getString(R.string.listening_to, title);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, whatText);
                startActivity(shareIntent);
                success = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes to the service as an intent built from its own stop action and
                    // class.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                success = true;
                break;
            case R.id.goto_current_track:
                // This item only shows a toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                success = true;
                break;
            case R.id.refresh:
                // Refresh playlist
                saveListIndex();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781297_7246c852d2");
                success = true;
                break;
            case R.id.shuffle_mode_on:
                // success stays false in the two shuffle cases, so these items are also passed to
                // the base class.
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            // Repeat changes are applied only when a playlist exists, and only then counted as
            // handled.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    success = true;
                }
                break;
        }
        return success || super.onOptionsItemSelected(item);
    }
    // endregion

    // region Toolbar

    @Override
    protected void onToolbarSwatchReady(int color1, int color2) {
        // color1 of -1 means no swatch color; a real color is stored and painted on the music
        // controls. color2 goes to applyToolbarColor either way.
        if (color1 != -1) {
            toolbarColor = color1;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(color2);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared helper whether the parent can be reached for the "material" style.
        return parentHelper.isReachable(this, "material");
    }
    // endregion

    // region Context menu and context menu task handling

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // The menu is built only for a valid position in an existing playlist.
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(position)) {
            return;
        }
        // The item id of each entry carries the list position and the group id carries the action,
        // which onContextItemSelected decodes: 6 info, 1 ringtone, 2 notification, 3 alarm, 4
        // share.
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs a phone radio; hasPhoneService is true unless the phone
        // type is NONE.
        if (ringtoneAllowed && hasPhoneService()) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position set in onCreateTrackContextMenu; -1 means the item did
        // not come from that menu and is passed to the base class.
        final int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent;
        switch (item.getGroupId()) {
            case 6:
                // Track info
                if (playlist != null) {
                    // Storing the item before showDialog matters: onPrepareDialog reads
                    // trackInfoItem to start the fetch.
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
            case 1:
                if (ringtoneAllowed) {
                    // From Android M on, changing system sounds needs the write settings grant
                    // first; when it is missing, the settings screen path runs and resumes in
                    // onActivityResult.
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(PERM_REQUEST_SET_RINGTONE, position);
                    } else {
                        saveWithPermission(PERM_REQUEST_SET_RINGTONE, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(PERM_REQUEST_SET_NOTIFICATION, position);
                    } else {
                        saveWithPermission(PERM_REQUEST_SET_NOTIFICATION, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(PERM_REQUEST_SET_ALARM, position);
                    } else {
                        saveWithPermission(PERM_REQUEST_SET_ALARM, position);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // describeTrack returns an empty string when the item has neither
                            // title nor URI, and the display name then fills in.
                            String whatText = describeTrack(audioItem);
                            if (whatText.length() == 0) {
                                String title = ColorUtils.getDisplayName(this, themeColor);
                                whatText = getString(R.string.listening_to, title);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, whatText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 11:
                // Download the track and play it when the download is done
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Downloads are offered only for downloadable items that are not live streams.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int notificationId = NotificationIds.next();
                        Playlist copy = playlist;
                        String title = audioItem.title;
                        // Builds a PLAY intent for the service naming this track, playlist and
                        // manager prefix. The cache service fires it as a PendingIntent once the
                        // download is done.
                        Intent playItemIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
                        playItemIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
                        playItemIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                        if (copy != null) {
                            playItemIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", copy.id);
                        }
                        playItemIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playItemIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                        }
                        // The load PendingIntent travels inside the play intent, so the play path
                        // can reload this playlist file if needed.
                        Intent loadPlaylistIntent = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        // Each PendingIntent gets a fresh request code from
                        // NotificationIds.next(). Otherwise an earlier one with an equal intent
                        // would be reused instead of carrying these extras.
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, NotificationIds.next(), loadPlaylistIntent, 0);
                        playItemIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, playItemIntent, 0);

                        if (pendingIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent with the autoplay extras.
                            if (audioCacheService != null) {
                                audioCacheService.downloadItem(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_7246c852d2");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Download the track
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Without a binding the download is requested by intent with autoplay off;
                        // with one it goes straight to the service.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadItem(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling a download needs the bound cache service; otherwise nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Both groups play the track at this position and log a play event.
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_7246c852d2");
                break;
            case 16:
                // Pause the track if it is the current one
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                // Stop the track if it is the current one
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // The current track is stopped and its cached size reset to 0; any other track only
            // gets its size reset. The list is redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updated = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        }
                        updated = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        updated = true;
                    }
                    if (updated) {
                        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete the downloaded track
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Delete goes to the bound cache service, or by DELETE intent when not
                        // bound.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteItem(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Returns true for every group handled above, even when a guard skipped the action.
        return true;
    }
    // endregion

    // region OnTrackClickListener

    @Override
    public void onTrackClick(int position) {
        // Negative positions do not name a row and are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_7246c852d2");
    }
    // endregion

    // region ServiceConnection

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes out of the binder's serviceRef, and the code below checks it for
            // null before using it.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            audioBound = true;

            // Refreshes the controls and starts the blinking time if the service is paused on this
            // playlist.
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                // Show flashing time view
                if (blinkController != null) {
                    blinkController.start();
                }
            }
            // Playlist reconciliation: when the service already holds the same non-empty playlist,
            // the activity adopts the service's instance so both share index and state; when the
            // service holds nothing, it is given ours.
            if (playlist != null && audioService != null) {
                Playlist audioPlayList = audioService.getPlaylist();
                if (audioPlayList != null && audioPlayList.size() != 0) {
                    if (playlist.isSameAs(audioPlayList)) {
                        // Use the audio service's copy of this playlist
                        playlist = audioPlayList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        TrackAdapter trackAdapter = (TrackAdapter) recyclerView.getAdapter();
                        if (trackAdapter != null) {
                            trackAdapter.setPlaylist(audioPlayList);
                        }
                    }
                } else {
                    // Nothing in playlist - hand this playlist to the audio service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Auto-play may start only when the service is stopped or paused on another
                // playlist. For example, a service paused on this playlist gives false, so the
                // paused track is not replaced.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // An explicit track index wins over auto-playing the first track, and both
                // requests are cleared so neither fires again from refreshPlaylistAdapter.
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
            // Only the flag is cleared; the service reference stays until onDestroy.
            audioBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The cache service is used without a null check, so the binder must still refer to a
            // live service here.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // The current cache file is selected first so the merge below lands in it.
            audioCacheService.selectCache(AUDIO_CACHE_FILENAME);
            // Ensure that old cache is merged into current, if possible
            audioCacheService.loadAndMergeCache(AUDIO_CACHE_OLD_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // loadTask is dropped along with the binding.
            cacheBound = false;
            loadTask = null;
        }
    };
    // endregion

    // region Dialogs

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once and cached by the activity; onPrepareDialog fills them
        // each time they are shown.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater trackInfoInflater = LayoutInflater.from(this);
                // The view is kept in a field because onPrepareDialog and onSaveInstanceState
                // reach into it later.
                trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear the flag, so a later save does not
                                // bring the dialog back.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the fetch and removes the cached dialog, so the next
                        // request creates it again and runs onPrepareDialog with a fresh item.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // DIALOG_TRACK_INFO is filled from the trackInfo fields; DIALOG_GET_TRACK_INFO starts the
        // fetch for trackInfoItem.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Skips filling when the dialog is not meant to be showing or its view was never
                // inflated.
                if (!showingTrackInfo || trackInfoView == null) return;

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title falls back to the track_has_no_title string.
                    titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                // Artist, album, year, the trackInfoShoutcast text and description each have a
                // heading, a line and a text view; a section is shown only when its text is
                // non-empty and hidden with GONE otherwise, so no empty heading appears.
                View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistLabel = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLabel != null) {
                        trackInfoArtistLabel.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setText(trackInfoArtist);
                        trackInfoArtistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLabel != null) {
                        trackInfoArtistLabel.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setVisibility(View.GONE);
                    }
                }
                View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumLabel = trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLabel != null) {
                        trackInfoAlbumLabel.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setText(trackInfoAlbum);
                        trackInfoAlbumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLabel != null) {
                        trackInfoAlbumLabel.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setVisibility(View.GONE);
                    }
                }
                View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearLabel = trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLabel != null) {
                        trackInfoYearLabel.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setText(trackInfoYear);
                        trackInfoYearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLabel != null) {
                        trackInfoYearLabel.setVisibility(View.GONE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setVisibility(View.GONE);
                    }
                }
                View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLabel != null) {
                        trackInfoShoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setText(trackInfoShoutcast);
                        trackInfoShoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLabel != null) {
                        trackInfoShoutcastLabel.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setVisibility(View.GONE);
                    }
                }
                View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionLabel = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLabel != null) {
                        trackInfoDescriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setText(trackInfoDescription);
                        trackInfoDescriptionText.setVisibility(View.VISIBLE);

                        // The scroll is posted because the text has just been set and layout has
                        // not run yet, so scrolling at once would be clamped; the value is the
                        // restored one or 0.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLabel != null) {
                        trackInfoDescriptionLabel.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GET_TRACK_INFO:
                // Starts a fetch for the pending item, chosen by the item's type: live stream,
                // asset, or remote page.
                final AudioItem mediaItem = trackInfoItem;
                // With no item there is nothing to fetch; the removal is posted so it runs after
                // showDialog has finished with this dialog.
                if (mediaItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        });
                    }
                    break;
                }
                if (mediaItem.type.isLiveStream()) {
                    // A live stream is fetched only if its URI differs from lastBadHtml. For
                    // example, a first request for stream U that yields no info stores U, and a
                    // second request for U shows the bare title at once without a fetch.
                    boolean needFetch = isNewBadHtml(mediaItem.uri);
                    if (needFetch) {
                        trackInfoItem = mediaItem;
                        CacheStatusTask statusTask = new CacheStatusTask(new InfoLoadTask.Listener() {
                                                                             @Override
                                                                             public void onInfoLoaded(TrackInfo2 trackInfo) {
                                                                                 showTrackInfo(mediaItem, trackInfo);
                                                                             }
                                                                         });
                        infoTask = statusTask;
                        statusTask.execute(mediaItem.uri);
                    } else {
                        showTrackInfo(mediaItem, TrackInfo2.empty());
                    }
                } else {
                    trackInfoItem = mediaItem;
                    InfoLoadTask.Listener callback = new InfoLoadTask.Listener() {
                        @Override
                        public void onInfoLoaded(TrackInfo2 trackInfo) {
                            showTrackInfo(mediaItem, trackInfo);
                        }
                    };
                    // Assets are opened by path inside the playlist folder; folder "music" and URI
                    // "a.mp3" open "music/a.mp3".
                    if (mediaItem.isAsset()) {
                        final AssetInfoTask infoTask = new AssetInfoTask(callback);
                        this.infoTask = infoTask;
                        try {
                            String fileName = mediaItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor audioFD = getAssets().openFd(fileName);
                            infoTask.execute(audioFD);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Shoutcastradio_1589781297_7246c852d2.this, R.string.error_get_local_file_failed, Toast.LENGTH_LONG).show();
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other items go to HtmlFetchTask with their URI; the shared callback
                        // shows the result.
                        final HtmlFetchTask infoTask = new HtmlFetchTask(callback);
                        this.infoTask = infoTask;
                        infoTask.execute(mediaItem.uri);
                    }
                }
                break;
        }
    }
    // endregion

    // region Permissions

    private boolean canWriteSettings() {
        boolean retVal = true;
        // Before Android M no runtime grant exists for this, so it counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
        }
        return retVal;
    }

    /**
     * pendingPermRequest holds the sound kind (PERM_REQUEST_SET_*), and pendingPermTrackIndex holds the
     * list position. Both go back to -1 on any answer other than positive, and on cancel.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, int itemNumber) {
        pendingPermRequest = ringtoneType;
        pendingPermTrackIndex = itemNumber;
        // The positive button opens the per-app write settings screen and keeps the pending values
        // for onActivityResult; the negative button and any other answer reset them.
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package in this URI must match the application's package, or
                                // the settings screen opens for a different app.
                                intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermRequest = -1;
                                pendingPermTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted; the grant is read again with canWriteSettings. If granted
        // and a request is pending, the flow continues into the storage permission check.
        switch (requestCode) {
            case WRITE_SETTINGS_PERMISSION_REQUEST:
                if (canWriteSettings()) {
                    if (pendingPermRequest != -1 && pendingPermTrackIndex != -1) {
                        saveWithPermission(pendingPermRequest, pendingPermTrackIndex);
                    }
                } else {
                    pendingPermRequest = -1;
                    pendingPermTrackIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the sound kind, because saveWithPermission passes it; a grant goes
        // on with the pending track index.
        switch (requestCode) {
            case PERM_REQUEST_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final int itemNumber = pendingPermTrackIndex;
                    setRingtoneFor(itemNumber, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERM_REQUEST_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final int itemNumber = pendingPermTrackIndex;
                    setRingtoneFor(itemNumber, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERM_REQUEST_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final int itemNumber = pendingPermTrackIndex;
                    setRingtoneFor(itemNumber, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending values are cleared whatever the answer and for every request code, including
        // ones handled by the base class.
        pendingPermRequest = -1;
        pendingPermTrackIndex = -1;
    }

    private void saveWithPermission(final int ringtoneType, final int itemNumber) {
        // Stored first because the permission answer arrives later in onRequestPermissionsResult,
        // which reads pendingPermTrackIndex.
        pendingPermRequest = ringtoneType;
        pendingPermTrackIndex = itemNumber;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says an explanation is due, the confirm dialog is shown first and
            // its OK button makes the request with pendingPermRequest as the code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1589781297_7246c852d2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermRequest = -1;
                                        pendingPermTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermRequest = -1;
                                pendingPermTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            // With storage access already granted the sound is set at once and the pending values
            // are cleared.
            switch (ringtoneType) {
                case PERM_REQUEST_SET_RINGTONE:
                    setRingtoneFor(itemNumber, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERM_REQUEST_SET_NOTIFICATION:
                    setRingtoneFor(itemNumber, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERM_REQUEST_SET_ALARM:
                    setRingtoneFor(itemNumber, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermRequest = -1;
            pendingPermTrackIndex = -1;
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        // The same listener is attached to both OK and Cancel, so it must switch on the button
        // value it receives.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }
    // endregion

    // region onClick handling

    @Override
    public void onClick(View view)
    {
        if (view == null) return;
        int id = view.getId();
        // Play hands the playlist to the service and starts it at the playlist's current index, or
        // 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781297_7246c852d2");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist, previous and next go to the service; otherwise
            // only the selection here moves and the list is redrawn.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE from the saved mode, and a toast
            // names the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current mode comes
            // from our playlist, else from the service's playlist, else OFF, so a press with no
            // playlist at all selects ONE_TRACK.
            switch (playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF) {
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
    // endregion

    private void showTrackInfo(final AudioItem mediaItem, final TrackInfo2 trackInfo) {
        // Clears the pending fetch at once, so a save between now and the posted run does not
        // restore a fetch that has already finished.
        trackInfoItem = null;
        infoTask = null;
        if (handler != null) {
            // Posted through the handler so the dialogs are changed on the UI thread whatever
            // thread delivered the result.
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    // Without info the dialog shows only the item title and an empty
                    // trackInfoShoutcast text.
                    if (trackInfo == null || trackInfo == TrackInfo2.empty()) {
                        trackInfoTitle = mediaItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        String delimeter = System.getProperty("line.separator");
                        boolean hasMetadata = trackInfo.getSongTitle().length() > 0;
                        String title;
                        if (hasMetadata) {
                            // Adds the song title after a blank line; item "Station" with song
                            // "Track" gives "Station", two line separators, then "Track".
                            title = mediaItem.title + delimeter + delimeter + trackInfo.getSongTitle();
                        } else {
                            title = mediaItem.title;
                        }
                        trackInfoTitle = title;
                        // status 0 reads as offline and anything else as online; the current and
                        // unique listeners, peak, maximum and bitrate follow, each on its own
                        // line.
                        String onlineOffline = getString(trackInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        trackInfoShoutcast = new StringBuilder().append(onlineOffline).append(delimeter).append(getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners)).append(delimeter).append(getString(R.string.metadata_peak_listeners, trackInfo.peakListeners)).append(delimeter).append(getString(R.string.metadata_max_listeners, trackInfo.maxListeners)).append(delimeter).append(getString(R.string.metadata_bitrate, trackInfo.bitrate)).toString();
                    }
                    // Artist, album and year are cleared so their sections are hidden; the
                    // description comes from the item and the scroll starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = mediaItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // A live stream that gave no info is remembered, so isNewBadHtml skips
                    // fetching it next time.
                    if (mediaItem.type.isLiveStream() && (trackInfo == null || trackInfo == TrackInfo2.empty())) {
                        lastBadHtml = mediaItem.uri;
                    }
                }
            });
        }
    }

    private boolean isNewBadHtml(String url) {
        // A null URL gives false, so no fetch starts and empty info is shown.
        return url != null && !url.equals(lastBadHtml);
    }

    private boolean cachedFileExists(String fileName) {
        // False when the cache service is not bound or the name is empty; otherwise the file is
        // checked on disk at the path the service gives.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getItemPath(fileName)).exists();
    }

    private void setPlayPauseVisible(boolean isPlaying) {
        // Pause is shown only when playing and the service holds this playlist. For example, when
        // the service is playing another playlist, this screen still shows Play.
        boolean playingCurrentPlaylist = false;
        if (isPlaying) {
            playingCurrentPlaylist = isPlayingCurrentPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * -1 takes the text color of the toolbar theme. If no toolbar theme is set,
     * themeColor2 keeps its previous value.
     */
    private void applyToolbarColor(int suggestedColor) {
        // From the toolbar theme, the text color becomes the new themeColor2; with no toolbar
        // theme the -1 is left in the local variable only.
        if (suggestedColor == TOOLBAR_NOT_SET) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                suggestedColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                themeColor2 = suggestedColor;
            }
        } else {
            themeColor2 = suggestedColor;
        }

        // The accent defaults to the icon color and is recomputed from the toolbar theme
        // when a toolbar theme exists.
        accentColor = themeColor2;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), themeColor2);
        }

        // Set color of toolbar icons
        ImageView buttonImage = (ImageView) findViewById(R.id.play);
        if (buttonImage != null) {
            buttonImage.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
        buttonImage = (ImageView) findViewById(R.id.pause);
        if (buttonImage != null) {
            buttonImage.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(themeColor2);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor2);
        }
        buttonImage = (ImageView) findViewById(R.id.stop);
        if (buttonImage != null) {
            buttonImage.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
    }

    // Updates the UI to reflect the current state of the audio service
    private void updatePlaybackUi() {
        // Without a bound service there is nothing to show; the UI is filled once the service
        // connects.
        if (audioService == null) {
            return;
        }
        // Only a service holding this playlist updates these controls.
        if (isPlayingCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is read from the service only when the view reference was dropped by
                // onStop or playTrack, so a later title set by broadcasts is not overwritten on
                // each refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // Starts the once-a-second position polling when playing; the runnable stops
                // itself when playback stops.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    // Returns true if audio service is playing this playlist.
    private boolean isPlayingCurrentPlaylist() {
        // "Playing" here means the service holds the same playlist in any player state, paused or
        // stopped included.
        return audioService!= null && playlist!= null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Brings the cache entries for this playlist in line with files on disk and the service's
     * player state in the background, returning whether anything changed so onPostExecute can
     * redraw the list.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, because doInBackground reads the playlist and services
         * through it.
         */
        Shoutcastradio_1589781297_7246c852d2 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;

            // Without both a playlist and a cache service there is nothing to check, and the
            // result is false.
            if (activity.playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
                return changed;
            }

            // Both preferences are read once per run and applied to every track.
            boolean cachePinnedDownloadedItemsOnStart = CachePreferences.isCacheEnabled();
            boolean autoDownloadQueuedItems = CachePreferences.isAutoDownloadEnabled();

            if (activity.audioService != null) {
                boolean isPlayingCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the service plays another playlist an empty item is used, so no track here
                // counts as current.
                AudioItem item = isPlayingCurrentPlaylist ? activity.audioService.getCurrentItem(): AudioItem.empty();
                int trackCount = activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem listTrack = activity.playlist.getItem(i);
                    if (listTrack != null) {
                        String listTrackName = listTrack.uri;
                        boolean isCurrent = listTrack.isSameAs(item);
                        // For pinned items, the file might have been deleted
                        if (activity.audioCacheService.hasItem(listTrackName)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(listTrackName);
                            if (cacheItem.pinned) {
                                // A pinned entry stays pinned only when caching is enabled and its
                                // file still exists; otherwise it is unpinned.
                                boolean status = cachePinnedDownloadedItemsOnStart && activity.cachedFileExists(cacheItem.fileName);
                                if (!status) {
                                    activity.audioCacheService.setItemPinned(listTrackName, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Check if items we think are downloaded actually have files.
                                boolean status = cachePinnedDownloadedItemsOnStart && activity.cachedFileExists(cacheItem.fileName);
                                // A downloaded entry with its file becomes pinned, and one without
                                // it goes back to NONE; both count as a change.
                                if (status) {
                                    activity.audioCacheService.setItemPinned(listTrackName, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(listTrackName, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState currentState = cacheItem.state;

                            // Queued entries are downloaded only when auto download is on and the
                            // track is downloadable and not a live stream.
                            if (autoDownloadQueuedItems && currentState == CacheItem.CacheState.QUEUED) {
                                if (listTrack.isDownloadable() && !listTrack.type.isLiveStream()) {
                                    activity.audioCacheService.downloadItem(listTrack.uri);
                                }
                            } else if (currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING) {
                                // A track marked playing or streaming is set to STOPPED unless it
                                // is the current track of the playlist the service holds, so at
                                // most that one track keeps such a state.
                                if (!isPlayingCurrentPlaylist || !isCurrent) {
                                    activity.audioCacheService.setItemStatus(listTrackName, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Mirror the audio service state on the current track
                        if (isPlayingCurrentPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(listTrackName, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemStatus(listTrackName, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(listTrackName, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the file checks run; play states are left
                // untouched.
                int trackCount = activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem listTrack = activity.playlist.getItem(i);
                    if (listTrack != null) {
                        String listTrackName = listTrack.uri;
                        if (activity.audioCacheService.hasItem(listTrackName)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(listTrackName);
                            if (cacheItem.pinned) {
                                boolean status = cachePinnedDownloadedItemsOnStart && activity.cachedFileExists(cacheItem.fileName);
                                if (status) {
                                    // A pinned entry whose file still exists needs no change.
                                    continue;
                                }
                                activity.audioCacheService.setItemPinned(listTrackName, false);
                                changed = true;
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Check if items we think are downloaded actually have files.
                                boolean status = cachePinnedDownloadedItemsOnStart && activity.cachedFileExists(cacheItem.fileName);
                                if (status) {
                                    activity.audioCacheService.setItemPinned(listTrackName, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(listTrackName, CacheItem.CacheState.NONE);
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
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object o) {
            // Skips the redraw when the task was cancelled or found nothing to change.
            boolean changed = (Boolean) o;
            if (isCancelled() || !changed) {
                return;
            }
            if (activity.recyclerView != null) {
                RecyclerView.Adapter recyclerAdapter = activity.recyclerView.getAdapter();
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setTrackTitle(final String title) {
        // statusText is recorded even when the view is missing, so the saved state still carries
        // the text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(String text) {
        // The time view is looked up on first use; nothing happens if the layout lacks it.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void playTrack(final int position) {
        // The index moves even if playback cannot start below, so the list selection follows the
        // tap.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = null;
        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        // Nothing is sent when the adapter has no item at this position or the service is not
        // bound.
        if (item == null || audioService == null) {
            return;
        }
        // It may be that for whatever reason, service is not currently playing this playlist
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);

        // Sends PLAY with the track index. Dropping trackTitleView makes the next updatePlaybackUi
        // read the title from the service again.
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
        startService(playIntent);
        trackTitleView = null;
        // If not yet bound, binds using the same intent and sets bindRequested so onStop unbinds
        // it; otherwise refreshes the controls now.
        if (!audioBound) {
            bindRequested = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlaybackUi();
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service holds this playlist, so playback of
            // another playlist does not change this screen.
            String action = intent.getAction();
            // Make sure current playlist is playing
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                // The STATE extra must be an exact PlayerState name; valueOf throws on any other
                // string, and on null.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the new title and the pause button, stops blinking and
                    // resets the time to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        if (blinkController != null) {
                            if (currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        setPlayPauseVisible(true);
                        if (blinkController != null) {
                            if (currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused shows Play and starts the blinking time; Playing stops the blinking
                    // and refreshes the controls.
                    case Paused:
                        // Show flashing time view
                        setPlayPauseVisible(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    // Stopped resets the seek bar and time and shows Play. The title is cleared
                    // unless it already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        setPlayPauseVisible(false);
                        if (blinkController != null) {
                            if (currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redraws the list after every state change so rows can show the new play state.
                RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position defaults to 0, shown as 0:00.
                    int seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                String toTitle = null;
                // Empty text shows no_track. With text while the service is stopped, the title is
                // cleared instead, unless the title already shows no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    toTitle = getString(R.string.no_track);
                } else {
                    toTitle = nowPlaying;
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlayerState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                toTitle = "";
                            }
                        }
                    }
                }
                setTrackTitle(toTitle);
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                if (error != null) {
                    // The error message replaces the title; an error without a message changes
                    // nothing.
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays in the manager service. The template playlist
     * is handed over through setCurrentPlaylist before the service starts, and the manager saves
     * the result to PLAYLIST_FILENAME after expanding.
     */
    private void expandPlaylist() {
        // Sends EXPAND with the four resource array ids and the file name; the manager reports
        // back with PLAYLIST_EXPANDED or an ERROR status.
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1589781297_7246c852d2_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = ENTRY_IN_PLAYLIST;
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1589781297_7246c852d2_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589781297_7246c852d2_track_files);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589781297_7246c852d2_track_titles);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781297_7246c852d2_track_descriptions);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781297_7246c852d2_track_types);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
        showRefreshProgress();
    }

    // Hands a freshly loaded playlist to the audio service, keeping its current track
    private void syncAudioServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            // Both callers assign the field first, so playlist and newPlaylist are the same object
            // here.
            if (audioPlaylist != null) {
                Playlist.prepare();
                if (!audioPlaylist.matches(playlist)) {
                    // When the service holds a different playlist altogether, it keeps it and
                    // nothing is handed over.
                    if (!audioPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int audioTrackIndex = audioPlaylist.getCurrentIndex();
                    // The service's index is kept when its item matches the service's current
                    // item; otherwise the current item is looked up in the new list by item, then
                    // by URI. For example, a current item at 4 that moved to 2 ends at index 2.
                    if (audioTrackIndex == -1 || !AudioItem.areSame(audioPlaylist.getItem(audioTrackIndex), audioService.getCurrentItem())) {
                        // Find index of current audio service item in new playlist
                        AudioItem compareTrack = audioService.getCurrentItem();
                        if (compareTrack != null) {
                            audioTrackIndex = newPlaylist.indexOf(compareTrack);
                            if (audioTrackIndex == -1) {
                                audioTrackIndex = newPlaylist.indexOfUri(compareTrack.uri);
                            }
                        } else {
                            audioTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(audioTrackIndex)) {
                        newPlaylist.setCurrentIndex(audioTrackIndex);
                    }
                }
                // The new list takes the service's player state, so the list rows reflect what is
                // playing.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced: false with no service, true when the
                // service has no playlist, and true only if its playlist is the same as ours.
                boolean isPlayingOrPaused = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // Sync old repeat mode and shuffle mode to new playlist
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncAudioServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    // The freshly loaded playlist is written back through the manager.
                    savePlaylist();
                    if (isPlayingOrPaused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        // Show flashing time view
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored playlist could be loaded, so it is rebuilt from resources.
                expandPlaylist();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingOrPaused = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1589781297_7246c852d2_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // Sync old repeat mode and shuffle mode to new playlist
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncAudioServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    if (isPlayingOrPaused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Hides the spinner even when the manager returned no playlist.
                hideRefreshProgress();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorStatusString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (errorStatusString != null) {
                    // Only ERROR_EXPANDING hides the spinner; the status string must be an exact
                    // PlaylistStatus name, or valueOf throws.
                    PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorStatusString);
                    switch (errorStatus) {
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

    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        // Creates the adapter once, passing this activity for the listener arguments; later calls
        // only swap the playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1589781297_7246c852d2));
        } else {
            TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the position saved in onPause.
        restoreListIndex();
        if (playlist == null || audioService == null) {
            return;
        }
        // Start auto-play when the audio service is idle or busy with another playlist
        if (autoPlayTrack >= 0) {
            // playlistChanged holds whether the service's playlist is the same as ours, so
            // auto-play runs when the service is stopped, or paused on a different playlist.
            boolean playlistChanged = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistChanged)) {
                playTrack(autoPlayTrack);
            }
            // After an explicit track index is used, control reaches the end and clears
            // autoPlayFirst too, so neither request fires twice.
            autoPlayTrack = -1;
        } else if (autoPlayFirst) {
            boolean playlistChanged = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistChanged)) {
                playTrack(0);
            }
        } else {
            return;
        }
        autoPlayFirst = false;
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        // Applies the mode to our playlist and the service's copy, then stores it by enum name;
        // commit writes synchronously.
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        // A stored mode wins; valueOf needs a valid ShuffleMode name, which setShuffleMode writes.
        // Without one the mode comes from our playlist, then from the service, then SEQUENTIAL.
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        if (savedMode != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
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

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        // Goes to the service through setRepeatMode, then to our playlist, then into preferences
        // under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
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

    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            // One Toast is reused, so quick toggles replace its text instead of queueing new
            // toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to 0 when nothing was saved, which scrolls to the top.
            int listTrack = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listTrack);
            }
        }
    }

    private void showRefreshProgress() {
        // The flag stays true until a menu item exists to take the spinner; onCreateOptionsMenu
        // replays it.
        progressPending = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressPending = false;
        }
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        progressPending = false;
    }

    private void saveListIndex() {
        if (layoutManager != null) {
            // The first fully visible row is saved; -1, when no row is fully visible, becomes 0.
            int listTrack = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listTrack == -1) {
                listTrack = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listTrack);
                    if (playlist != null) {
                        // The player state name and current index are saved along with the scroll
                        // position.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The playlist is handed over through setCurrentPlaylist before the manager service starts,
     * because the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781297_7246c852d2.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589781297_7246c852d2_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1589781297_7246c852d2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds "title (album, artist, year)" and leaves out missing parts. For example, "Song", "A",
     * "B", "1999" gives "Song (A, B, 1999)", and artist only gives "Song (B)". Remote items get
     * their URI appended after a space. Without a title the URI alone is used, and the result is
     * wrapped in the listening_to string when non-empty; an empty one is returned as is.
     */
    private String describeTrack(AudioItem item) {
        final String LPAREN = " (";
        final String RPAREN = ")";
        final String SEP = ", ";
        String trackName = "";

        if (item != null) {
            String title = item.title;
            boolean hasTitle = title != null && title.length() > 0;
            if (hasTitle) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // With only a year, "Song" and "1999" give "Song (1999)"; commas go only between
                // parts that are present.
                if (hasAlbum || hasArtist || hasYear) {
                    trackName = title + LPAREN;
                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist) {
                            trackName += SEP + artist;
                        }
                        if (hasYear) {
                            trackName += SEP + year;
                        }
                    } else if (hasArtist) {
                        trackName += artist;
                        if (hasYear) {
                            trackName += SEP + year;
                        }
                    } else if (hasYear) {
                        trackName += year;
                    }
                    trackName += RPAREN;
                } else {
                    trackName = title;
                }
                // The URI is appended only in the titled branch; an untitled item uses its URI
                // alone.
                if (item.isRemote()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    trackName = item.uri;
                }
            }
        }
        return (trackName.length() > 0) ? getString(R.string.listening_to, trackName) : "";
    }

    private static String getEventName() {
        // Always returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    private boolean hasPhoneService() {
        boolean retVal = true;
        // Returns true when no TelephonyManager is available and false only when the phone type is
        // NONE.
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            int phoneType = telManager.getPhoneType();
            retVal = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return retVal;
    }

    private void setRingtoneFor(final int itemNumber, final int ringtoneType) {
        // Checks run in order: storage mounted, a playlist, a valid index, not a live stream, and
        // a phone radio for the ringtone type. Only then is SetRingtoneService started with the
        // item, folder and type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemNumber)) {
                    audioItem = playlist.getItem(itemNumber);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Throws IllegalArgumentException for anything other than the three RingtoneManager types;
     * setRingtoneFor receives only those from this class.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int nameId = 0;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(nameId);
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; storage that is mounted read-only gives false.
        String external = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(external);
    }
}
