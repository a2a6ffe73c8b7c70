/*
 * Shows a playlist of radio stations or audio tracks in a RecyclerView, with play, pause and stop
 * controls that send intents to AudioService. The playlist comes from one of two places: it is
 * built straight from resource arrays, or it is loaded or expanded by the playlist manager
 * service, whose results come back as local broadcasts to PlaylistManagerReceiver. onStart binds
 * AudioService and AudioCacheService and registers three receivers, and onStop undoes all of this,
 * so the service fields may be null at any point outside that window. Context menu entries carry
 * the action in the group id and the list position in the item id. Ringtone requests pass through
 * the write-settings page and the storage permission, carrying their target in the pendingPerm
 * fields. Track info passes through progress dialog 3, a background task, then info dialog 2, and
 * its text is kept in fields that are saved with the instance state.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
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
 * Implements View.OnClickListener for the control bar buttons and the two TrackAdapter callbacks
 * for list rows. updatePlaylistView hands this activity to the TrackAdapter constructor, so row
 * taps arrive in onTrackClick and long presses in onCreateTrackContextMenu.
 */
public class Shoutcastradio_1589781298_a5677203ee extends AndromoActivity
                         implements View.OnClickListener,
                                    TrackAdapter.OnTrackClickListener,
                                    TrackAdapter.OnTrackContextMenuListener {

    // Static data

    private static boolean firstRun = true;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * about the "material" parent.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    /**
     * -1 means not yet resolved. onCreate fills it from ColorUtils.getThemeColor, and the share
     * fallback text passes it to ColorUtils.getDisplayName.
     */
    int themeColor = -1;

    // Parameter state

    private int pendingPermRequest = -1;
    /**
     * While a permission flow is in progress, pendingPermRequest holds the ringtone group (1 to 3)
     * and pendingPermTrackIndex holds the list item index. Both are -1 when nothing is pending.
     */
    private int pendingPermTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart. The service intents built in this class
     * pass the literal player type 3 instead of reading this field.
     */
    private StreamType playerType = StreamType.STREAM;

    /**
     * Created lazily by showToast and reused after that, so each shuffle or repeat message resets
     * the text of one Toast object instead of creating a new one.
     */
    private Toast toast = null;

    // Theming

    private int themeColor2 = 0xdfffffff;
    /**
     * Starts equal to the default text color. applyThemeColor replaces it with the toolbar theme's
     * accent, and falls back to themeColor2 when the theme attribute is missing.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Changed only when onToolbarSwatchReady gets a swatch other than -1; it is then painted onto
     * the music_controls bar.
     */
    private int toolbarColor;

    // Base state

    private boolean audioBound = false;
    /**
     * Set before bindService is called, so a second onStart that runs before onServiceConnected
     * does not bind again. onStop unbinds when either this flag or audioBound is set, because the
     * connection is already registered with the system once bindService has been called.
     */
    private boolean bindRequested = false;
    /**
     * Set by cacheConnection and cleared when that service disconnects; nothing else in this class
     * changes it.
     */
    private boolean cacheBound;

    /**
     * Taken from the binder's serviceRef in onServiceConnected and set to null in onDestroy. It
     * stays set after onServiceDisconnected, which clears only audioBound. That is why playTrack
     * can see a service object while audioBound is false.
     */
    private AudioService audioService;
    /**
     * Null until cacheConnection connects. Context menu actions fall back to starting
     * AudioCacheService with an explicit intent when this is null.
     */
    private AudioCacheService audioCacheService;

    /**
     * Created in onCreate, before onStart uses it to register the three receivers, so registration
     * never sees a null manager.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Each of these four flags does two things: it decides whether onCreateTrackContextMenu adds
     * the menu entry for groups 1 to 4, and whether onContextItemSelected acts on that group. All
     * four start false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareAllowed = false;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu entirely.
     */
    private boolean shareMenuVisible = false;
    /**
     * Holds the visibility that the next blink tick will apply, so consecutive ticks alternate
     * between showing and hiding the time.
     */
    private boolean timeVisible = false;
    /**
     * The item whose info is being fetched. It is non-null from the context menu "track info"
     * action until showTrackInfo, a failed load or a cancel clears it. It is saved as
     * "GettingTrackInfo", and its presence on restore makes onCreate pass a load age of 0.
     */
    AudioItem pendingItem;

    /**
     * Can be swapped for the service's own instance in onServiceConnected when the two are
     * isSameAs. After that the activity and the service work on one Playlist object, so index and
     * mode changes made on either side are seen by both.
     */
    private Playlist playlist;

    /**
     * Cancelled and cleared in onStop; its loop checks isCancelled on every item, so cancelling
     * ends the scan early.
     */
    private CacheSyncTask cacheTask;

    /**
     * Index from the launching intent's "AutoPlayTrack" extra; -1 means no request. It is consumed
     * once, by onServiceConnected or by updatePlaylistView, whichever first has both a playlist
     * and a service.
     */
    private int autoPlayTrack = -1;
    /**
     * Asks that the first track be played once both the playlist and the service are available. It
     * is cleared after the first such sync, whether or not playback actually started.
     */
    private boolean autoPlayFirst;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null when the options menu has not been built or the refresh item was removed. startProgress
     * then records the request in progressPending instead of showing the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when startProgress ran before the refresh item existed. onCreateOptionsMenu replays the
     * spinner once the item is there. It is saved and restored, so a spinner requested before a
     * rotation comes back afterwards.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for playlists
     * that can be expanded.
     */
    private boolean needRefresh;
    /**
     * True when the playlist needs the manager service to expand it. In that case onStop saves it,
     * onRestart reloads or re-expands it, and refresh is offered.
     */
    private boolean playlistExpandable;
    /**
     * Holds the uri of the last live stream whose info lookup returned null. isNewBadHtml compares
     * against it, so that stream is not fetched again and its empty info is shown at once. It is
     * saved as "LastBad7Html".
     */
    volatile String lastBadHtml;

    // Views

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * Set to null by playTrack and onStop so that the next updateNowPlaying, which writes the
     * title only while this is null, looks up the view again and refreshes the title.
     */
    private TextView trackTitleView;

    // Broadcast receivers

    private AudioServiceReceiver audioReceiver;
    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers it, and onStop unregisters it and sets it back to null.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistEventReceiver;

    /**
     * Created during construction on the main thread, so the Runnables posted to it, such as
     * dialog removal and showing, run on the UI thread after the current call returns.
     */
    private final Handler handler = new Handler();

    // Track info dialog state

    private View trackInfoView;
    /**
     * True while info dialog 2 is meant to be visible. The dialog's OK button and its cancel
     * listener clear it. A true value restored in onCreate makes the playlist load with age 0.
     */
    boolean showingTrackInfo;
    /**
     * These track info strings feed the sections of dialog 2 in onPrepareDialog. showTrackInfo
     * fills them, and onSaveInstanceState and onCreate carry them across recreation. A null or
     * empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog. It is read from the live view only while the
     * dialog is showing, and it is re-applied only when the description section is visible.
     */
    int trackInfoScrollY;

    /**
     * The display rotation captured at the end of onCreate; -1 until then.
     */
    private int initialRotation = -1;

    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing, saved
     * as "StatusText", and put back on the screen in onCreate before any service has connected.
     */
    private String statusText;

    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheInterface loadTask;
    /**
     * The running info task. Progress dialog 3's cancel listener and onDestroy cancel it;
     * showTrackInfo and a failed load clear it.
     */
    InfoLoadTask mHtmlTask;

    // Toggles the visibility of the current time while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        // Each call flips the time view between VISIBLE and INVISIBLE. For example, with
        // timeVisible false the first tick hides the time and the next shows it again. When
        // currentTimeView is null the call does nothing and timeVisible keeps its value.
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Returns "radio_event", the lowercase of "Radio" followed by "_event". The callers in this
     * class do not use the result.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Hook that gives the base activity the audio_main layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1589781298_a5677203ee_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared static checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Called with the toolbar's swatch and text colors; -1 marks a value that is not available.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // With no swatch, toolbarColor keeps its previous value and the control bar background is
        // left as it is.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controlLayout = findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(textColor);
    }

    /**
     * Paints the play, pause and stop icons and the title and time text in the toolbar text color.
     * A textColor of -1 means the color is resolved from the toolbar_theme attribute. If that
     * attribute is missing as well, themeColor2 keeps its earlier value, which starts as
     * 0xdfffffff.
     */
    private void applyThemeColor(int textColor) {
        if (textColor == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                themeColor2 = textColor;
            }
        }
        else {
            themeColor2 = textColor;
        }

        // The accent starts as the text color and is replaced only when a toolbar theme can be
        // resolved; ThemeUtils receives themeColor2 as its fallback.
        accentColor = themeColor2;

        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), themeColor2);
        }

        ImageView playImageView = findViewById(R.id.play);
        if (playImageView != null) {
            // SRC_IN keeps the icon's alpha shape and replaces its colors, so the whole glyph
            // takes themeColor2.
            playImageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }

        TextView titleTextView = findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(themeColor2);
        }

        TextView timeTextView = findViewById(R.id.time_current);
        if (timeTextView != null) {
            timeTextView.setTextColor(themeColor2);
        }

        ImageView stopImageView = findViewById(R.id.stop);
        if (stopImageView != null) {
            stopImageView.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * After the base class's delayed ad work, loads an ad into contentAdLayout again.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdHelper.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves the track info dialog text, the in-flight info item and the refresh and progress
     * flags. Scroll offset, pendingItem and the other values are written only when their
     * conditions hold, so on restore a missing key reads back as null, false or 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // pendingItem is saved only when non-null. onCreate then uses the presence of this key to
        // tell that a fetch was in flight.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll offset is stored only while the dialog is showing. Otherwise
        // "TrackInfoScrollY" is absent and onCreate reads it back as 0.
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            View scrollViewLayout = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollViewLayout != null) {
                this.trackInfoScrollY = scrollViewLayout.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        // Saves a spinner that was requested but not yet shown, so onCreateOptionsMenu can start
        // it after recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Sets up the controls and list, restores saved state, then obtains the playlist. When the
     * playlist manager service is idle, an expandable playlist is loaded through it and any other
     * playlist is built at once from resources. When the service is busy, onCreate only recomputes
     * flags and, while expanding, shows the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onStart, which registers receivers through this manager.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(
                R.string.Shoutcastradio_1589781298_a5677203ee_activity_title);

        // The control bar is a ViewStub that is replaced by the radio_controls layout, so the
        // play, pause and stop lookups below must come after inflate.
        ViewStub musicControls = findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With -1 the inflated root keeps whatever id the radio_controls layout gives it,
            // instead of being given a new one.
            musicControls.setInflatedId(-1);

            View controlsView = musicControls.inflate();
            // If inflation returns null, the stub is hidden so no empty space is left for the
            // controls.
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only when not already cached; a missing button is simply left
        // without a click listener.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Set up the recyclerView
        this.recyclerView = findViewById(R.id.recycler);

        // The RecyclerView's own size does not depend on its content, so adapter changes do not
        // trigger a re-measure of the list view itself.
        this.recyclerView.setHasFixedSize(true);

        // Set up and assign the linear layout manager
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Resolved once per instance, while it still holds the -1 sentinel.
        if (themeColor == -1) {
            this.themeColor = ColorUtils.getThemeColor(this);
        }

        // These two flags record whether a track info dialog or fetch survived recreation; they
        // decide the playlist load age below.
        boolean isFetchingTrack = false;
        boolean trackInfoRetained = false;

        // Retained state
        if (savedInstanceState != null) {
            // Track info state
            trackInfoRetained = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restores the dialog flag. Dialog 2 itself is rebuilt through onCreateDialog and
            // onPrepareDialog from the fields restored below.
            this.showingTrackInfo = trackInfoRetained;

            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

            AudioItem fetchingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A non-null parcel means an info fetch was in progress when the state was saved.
            isFetchingTrack = (fetchingItem != null);
            this.pendingItem = fetchingItem;

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the last status line back on screen at once, before any service broadcast can
            // update it.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            // A spinner requested before recreation is replayed once onCreateOptionsMenu has the
            // refresh item.
            this.progressPending =
                    savedInstanceState.getBoolean(
                            "StartProgressWhenActionReady");

            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Set up the playlist
        boolean fromNotification = false;

        // The launching intent gives a track to autoplay (default -1) and whether the launch came
        // from the playback notification.
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Autoplay of the first track happens only on a fresh launch not made from the
        // notification. For example, opening from the launcher gives true, a rotation (non-null
        // saved state) gives false, and a tap on the notification gives false.
        this.autoPlayFirst = (savedInstanceState == null) && !fromNotification;

        // Playlist setup depends on whether the playlist manager service is already loading or
        // expanding this playlist.
        if (!Shoutcastradio_1589781298_a5677203ee_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check whether this playlist is expandable even if it is currently cached
            this.playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Shoutcastradio_1589781298_a5677203ee_track_types,
                            R.array.Shoutcastradio_1589781298_a5677203ee_track_files);

            // Expandable playlists always show the refresh item and are loaded through the manager
            // service. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
            // broadcast.
            if (this.playlistExpandable) {
                this.needRefresh = true;

                // The max age is one day, 24 * 60 * 60 * 1000 = 86,400,000 ms. It is 0 when track
                // info was showing or being fetched before recreation.
                long loadAge = (this.showingTrackInfo || isFetchingTrack) ? 0 : (long) (24 * 60 * 60 * 1000);
                loadPlaylist(loadAge);
            }
            else {
                // Playlists that cannot be expanded are built synchronously from the files,
                // titles, descriptions and types arrays and shown immediately, without involving
                // the manager service.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1589781298_a5677203ee/radio_playlist_8";
                Playlist.PlaylistExpander loadedExpander = expander.fromResources(
                        this,
                        R.array.Shoutcastradio_1589781298_a5677203ee_track_files,
                        R.array.Shoutcastradio_1589781298_a5677203ee_track_titles,
                        R.array.Shoutcastradio_1589781298_a5677203ee_track_descriptions,
                        R.array.Shoutcastradio_1589781298_a5677203ee_track_types);

                // Each new playlist starts with repeat OFF and the shuffle mode stored in
                // preferences; ownerClassName records this activity's class.
                loadedExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
                loadedExpander.ownerClassName = getClass().getName();

                this.playlist = loadedExpander.build();
                updatePlaylistView();
            }
        }
        else {
            // The manager service is busy. On a fresh launch the expandable flag is computed so
            // that refresh appears; after recreation the flags restored above are kept.
            if (savedInstanceState == null) {
                this.playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Shoutcastradio_1589781298_a5677203ee_track_types,
                                R.array.Shoutcastradio_1589781298_a5677203ee_track_files);

                this.needRefresh = this.playlistExpandable;
            }

            // While the manager is expanding, the spinner runs until PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING broadcast calls stopProgress.
            if (Shoutcastradio_1589781298_a5677203ee_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Volume keys on this screen adjust the music stream, even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        // The WindowManager cast assumes the window service is present.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.initialRotation = display.getRotation();
        }

        // -1 makes applyThemeColor resolve the text color from the theme; onToolbarSwatchReady may
        // repaint the controls later.
        applyThemeColor(-1);
    }

    /**
     * Stores the scroll position, the player state and the current track in the activity
     * preferences each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retainedInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks that this instance is being kept across a configuration change; onPause sets the flag
     * back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Builds the options menu from radio_list_options_menu and removes the share and refresh items
     * when their flags are off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is captured only while the refresh item stays in the menu. startProgress
        // relies on it being non-null to show the spinner.
        if (this.needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (this.progressPending) {
                startProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes menu creation through the base class's three-argument overload.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Handles refresh, share, mode changes and stop. The shuffle cases leave handled false, so
     * those items also reach super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;

        switch (id) {
            // Saves the list position first, so updatePlaylistView can scroll back to it after the
            // expanded playlist arrives.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589781298_a5677203ee");
                handled = true;
                break;
            }

            // Share text priority: the service's now-playing text, then the local playlist's
            // current item, then a generic "listening to" line naming the app.
            case R.id.share: {
                String shareText = "";

                // Get the text to share
                if ((audioService != null) && audioService.hasCurrentTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null) {
                        if ((title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                            shareText = getString(R.string.listening_to, title);
                        }
                    }

                    // For a remote item the uri is appended after the formatted listening_to text.
                    // For example, "Song" and uri U give listening_to("Song") + " " + U.
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (shareText.length() > 0) {
                                shareText += " ";
                            }

                            shareText += currentItem.uri;
                        }
                    }
                } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
                    // With no service track, the local current item is formatted by
                    // buildNowPlayingText, which returns "" when it has neither a title nor a uri.
                    shareText = buildNowPlayingText(this.playlist.getCurrentItem());
                }

                // Fallback line built from the display name that ColorUtils returns for
                // themeColor.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor));
                }

                // Send the text
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);

                handled = true;
                break;
            }

            // Shows the no_current_track message whatever the current state.
            case R.id.goto_current_track: {
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();

                handled = true;
                break;
            }

            // null means no toast; the mode is still applied to both playlists and saved to
            // preferences.
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            // Repeat changes are applied only when a local playlist exists; otherwise handled
            // stays false and super receives the item.
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            // Stop goes through an intent that uses the service's own stop action and class, and
            // is sent only while the service is known.
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            }
        }

        // Items this switch did not handle are passed to the base activity.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the stream type, then binds both services and registers receivers for service,
     * ringtone and playlist broadcasts. The null and flag checks make a repeated onStart without
     * onStop do nothing extra.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Read again each time the screen becomes visible, so changes made elsewhere take effect
        // here.
        this.playerType = PodcastPreferences.getStreamType(this);

        // bindRequested guards the gap between bindService and onServiceConnected.
        if (!audioBound && !bindRequested) {
            // Start audio service
            bindRequested = true;
            // The START action and player type 3 go with the bind request; BIND_AUTO_CREATE
            // creates AudioService if it is not running.
            Intent startIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Listens for playback state, now-playing text, position, track change and error
        // broadcasts from AudioService.
        if (this.audioReceiver == null) {
            // Register audio service receiver
            IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }

        // Listens for the success and error broadcasts of SetRingtoneService.
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        // Listens for playlist loaded, not loaded, saved, expanded and error broadcasts from the
        // playlist manager service.
        if (this.playlistEventReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistEventReceiver = new PlaylistManagerReceiver();
            if (this.playlistEventReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistEventReceiver, intentFilter);
            }
        }

        // Update UI
        updateNowPlaying();
    }

    /**
     * Mirrors onStart. It saves an expandable playlist, cancels the cache scan, unbinds both
     * services, unregisters every receiver, drops cached views and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager service is already saving or expanding this
        // playlist.
        if (this.playlistExpandable) {
            if (!Shoutcastradio_1589781298_a5677203ee_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // The scan checks isCancelled on each item, so a scan in progress ends without touching
        // the rest of the list.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Both services are unbound together because onStart binds them together.
        if (this.audioBound || this.bindRequested) {
            // Disconnect from audio service
            unbindService(audioConnection);
            unbindService(cacheConnection);
            this.audioBound = false;
            this.bindRequested = false;
        }

        if (this.audioReceiver != null) {
            // Unregister audio service receiver
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            // Unregister set ringtone receiver
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistEventReceiver != null) {
            // Unregister playlist manager receiver
            this.localBroadcastManager.unregisterReceiver(this.playlistEventReceiver);
            this.playlistEventReceiver = null;
        }

        // Dropping these references makes later updates look the views up again; a null
        // trackTitleView also lets updateNowPlaying rewrite the title.
        this.trackTitleView = null;
        this.seekBar = null;

        // Clears the spinner and any deferred request, so a restart does not show a stale spinner.
        stopProgress();
    }

    /**
     * Returning to an expandable playlist asks the manager service for its status. EXPANDED
     * triggers a fresh expansion, SAVED reloads the file with a one-day max age, and any other
     * status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // AdHelper.resume is called only on this expandable path.
        if (this.playlistExpandable) {
            AdHelper.resume();

            PlaylistStatus playlistStatus = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long loadAge = 24 * 60 * 60 * 1000; // one day in millis
                loadPlaylist(loadAge);
            }
        }
    }

    /**
     * Cancels any info fetch before destruction, so its callback does not reach a dead activity
     * through the handler.
     */
    @Override
    public void onDestroy() {
        if (mHtmlTask != null) {
            mHtmlTask.cancel(true);
            mHtmlTask = null;
        }

        // Drops the in-flight item and the service reference; onSaveInstanceState has already run.
        this.pendingItem = null;
        this.audioService = null;

        super.onDestroy();
    }

    // Context menu

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        // The context menu item id is the list position, set in onCreateTrackContextMenu. The group id
        // selects the action.
        int id = item.getItemId();

        // An item id of -1 carries no list position and is passed straight to the base class.
        if (id != -1) {
            boolean handled = false;

            switch (item.getGroupId()) {
                // Groups 1 to 3 share one flow: the action runs only if its flag is on, it goes
                // straight to the storage step when settings can be written, and otherwise the
                // write-settings request is made first. The group is still reported as handled
                // when the flag is off.
                case 1: { // ringtone
                    if (this.ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, id);
                        }
                        else {
                            requestWriteSettingsPermission(1, id);
                        }
                    }

                    handled = true;
                    break;
                }

                case 2: { // notification sound
                    if (this.notificationEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, id);
                        }
                        else {
                            requestWriteSettingsPermission(2, id);
                        }
                    }

                    handled = true;
                    break;
                }

                case 3: { // alarm sound
                    if (this.alarmEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, id);
                        }
                        else {
                            requestWriteSettingsPermission(3, id);
                        }
                    }

                    handled = true;
                    break;
                }

                // Shares the text built for the long-pressed item. When the playlist or the item
                // is missing, a toast explains why and no chooser opens.
                case 4: { // share
                    if (this.shareAllowed) {
                        Intent shareIntent = null;

                        // The position is looked up in the current playlist; getItem may return
                        // null for a stale position.
                        if (this.playlist != null) {
                            AudioItem item2 = this.playlist.getItem(id);
                            if (item2 != null) {
                                String shareText = buildNowPlayingText(item2);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor));
                                }

                                // Send the text
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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

                    handled = true;
                    break;
                }

                // Instant play is only for downloadable items that are not live streams. A
                // PendingIntent to start AudioService playing this index is built and handed to
                // the cache service, which downloads the item and then fires the intent.
                case 11: { // instant play
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // Every PendingIntent here gets a fresh request code from
                                    // NotificationIds.next(), so one request does not match and
                                    // reuse an earlier PendingIntent.
                                    int requestCode = NotificationIds.next();
                                    Playlist currentPlaylist = this.playlist;
                                    String title = audioItem.title;

                                    Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
                                    playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", id);
                                    playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                                    if (currentPlaylist != null) {
                                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", currentPlaylist.id);
                                    }
                                    // The manager prefix and playlist id let the service find this
                                    // playlist when the intent fires later.
                                    playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getPrefsName());
                                    if ((title != null) && !title.isEmpty()) {
                                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                                    }

                                    Intent loadIntent = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1589781298_a5677203ee_playlist.json");
                                    // A nested PendingIntent to reload the playlist JSON file
                                    // rides inside the play intent.
                                    playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));

                                    // Both PendingIntents use flags 0.
                                    PendingIntent pi = PendingIntent.getService(this, requestCode, playIntent, 0);

                                    if (pi != null) {
                                        // When bound, the cache service is called directly.
                                        // Otherwise the same request goes out as a DOWNLOAD intent
                                        // with AUTOPLAY true and the PendingIntent as extras.
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.downloadItem(audioItem.uri, false, true, pi);
                                        }
                                        else {
                                            Intent serviceIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                            serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                            serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                            serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", pi);
                                            startService(serviceIntent);
                                        }

                                        getEventName();
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781298_a5677203ee");
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // Queues a download without autoplay, again either through the bound cache service
                // or a DOWNLOAD intent. Live streams and items that cannot be downloaded are
                // skipped.
                case 12: { // start caching
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // The intent form is used when the cache service is not bound;
                                    // AUTOPLAY false means the item is only stored.
                                    if (this.audioCacheService == null) {
                                        Intent serviceIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                        serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                                        startService(serviceIntent);
                                    }
                                    else {
                                        this.audioCacheService.downloadItem(audioItem.uri);
                                    }
                                }
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // Cancelling needs the bound cache service; without it the request is dropped
                // silently.
                case 13: { // cancel caching
                    if (this.playlist != null) {
                        if (this.audioCacheService != null) {
                            AudioItem audioItem = this.playlist.getItem(id);
                            if (audioItem != null) {
                                this.audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // Groups 14 and 15 both play the item at the position and log the same analytics
                // event as a row tap.
                case 14:
                case 15: {
                    playTrack(id);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781298_a5677203ee");

                    handled = true;
                    break;
                }

                // Pause applies only when the service holds this playlist and the pressed position
                // is its current index; other rows are ignored.
                case 16: { // pause
                    if (this.audioService != null) {
                        if (this.playlist != null) {
                            // The checks keep a long press on one row from pausing a different
                            // track or a different playlist that is playing.
                            if (this.playlist.isSameAs(this.audioService.getPlaylist())) {
                                if (this.playlist.isCurrentIndex(id)) {
                                    this.audioService.playerType = 3;
                                    this.audioService.setAutoPlay(false);

                                    Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case 17: { // stop
                    if (this.audioService != null) {
                        if (this.playlist != null) {
                            if (this.playlist.isSameAs(this.audioService.getPlaylist())) {
                                if (this.playlist.isCurrentIndex(id)) {
                                    this.audioService.playerType = 3;
                                    this.audioService.setAutoPlay(false);

                                    Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // If the position is the track the service is playing, playback stops before the
                // cached size is set to 0. For any other row the size is set to 0 only when the
                // cache service is bound. The list is redrawn only when something changed.
                case 18: { // delete
                    if (this.audioService != null) {
                        boolean mustUpdate = false;

                        if (this.playlist != null) {
                            if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.stopPlayback();

                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setItemSize(this.playlist.getItemUri(id), 0);
                                }

                                mustUpdate = true;
                            }
                            else if (this.audioCacheService != null) {
                                // This row is not playing, so only its cache size is reset.
                                this.audioCacheService.setItemSize(this.playlist.getItemUri(id), 0);
                                mustUpdate = true;
                            }

                            // A full notifyDataSetChanged redraws every row with its updated cache
                            // state.
                            if (mustUpdate) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // Removes the cached file through the bound cache service, or else by starting it
                // with a DELETE intent.
                case 19: { // delete (cache item only)
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem != null) {
                            if (this.audioCacheService == null) {
                                Intent serviceIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                startService(serviceIntent);
                            }
                            else {
                                this.audioCacheService.deleteItem(audioItem.uri);
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // Records the item and opens progress dialog 3. Its onPrepareDialog starts the
                // actual fetch.
                case 6: { // track info
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem != null) {
                            this.pendingItem = audioItem;
                            showDialog(3);
                        }
                    }

                    handled = true;
                    break;
                }

                // Groups not listed here are passed to the base class.
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            return handled;
        }

        // Reached only when the item id is -1.
        return super.onContextItemSelected(item);
    }

    // Dialog handling

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows the track info and dialog 3 is the indeterminate progress shown while
        // fetching it; other ids go to the base class.
        Dialog dialog;

        switch (id)
        {
            // Track info dialog
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);

                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // Closing the dialog by OK or cancel clears the flag, so it is
                                    // not saved as showing.
                                    public void onClick(DialogInterface dialog, int id) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                });

                dialog = dialogBuilder.create();
                break;
            }

            // The progress dialog owns the fetch lifetime: cancelling it cancels the task.
            case 3: {
                // Track info progress dialog
                ProgressDialog infoDialog = new ProgressDialog(this);
                dialog = infoDialog;

                infoDialog.setMessage(getString(R.string.getting_track_info));
                infoDialog.setIndeterminate(true);
                infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Only when a task exists is it cancelled, the item dropped and the dialog
                        // removed, so the next showDialog(3) builds a new dialog and runs
                        // onPrepareDialog again. With no task, the cancel only closes the dialog.
                        if (mHtmlTask != null) {
                            mHtmlTask.cancel(true);
                            mHtmlTask = null;

                            pendingItem = null;
                            removeDialog(3);
                        }
                    }});
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * For dialog 2, copies the saved fields into the inflated view. For dialog 3, starts the info
     * fetch for pendingItem, or removes the dialog when there is nothing to fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            // Track info dialog
            case 2: {
                // Nothing is filled unless the flag says the dialog should be showing and
                // onCreateDialog has inflated the view.
                if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
                    TextView textView = this.trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String dialogTitle = this.trackInfoTitle;
                        // A null or empty title becomes the track_has_no_title string.
                        if ((dialogTitle == null) || (dialogTitle.length() == 0)) {
                            dialogTitle = getString(R.string.track_has_no_title);
                        }

                        textView.setText(dialogTitle);
                    }

                    final View artistHeader = this.trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = this.trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section (artist, album, year, statistics, description) has a
                    // header, a divider line and a text view. All three are VISIBLE when the value
                    // is non-empty and GONE otherwise. showTrackInfo sets artist, album and year
                    // to "", so those sections are hidden for info it produced.
                    if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(this.trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    final View albumHeader = this.trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = this.trackInfoView.findViewById(R.id.album_text);
                    if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(this.trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    final View yearHeader = this.trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = this.trackInfoView.findViewById(R.id.year_text);
                    if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(this.trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    // This section shows the status, listener and bitrate lines built in
                    // showTrackInfo; when the lookup gave empty info the string is "" and the
                    // section is hidden.
                    final View shoutcastHeader = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(this.trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionHeader = this.trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = this.trackInfoView.findViewById(R.id.description_text);
                    // The saved scroll offset is restored only inside this branch, so without a
                    // description it is not applied.
                    if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(this.trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the dialog has laid out its
                                // content; before layout there would be nothing to scroll.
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
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            }

            // Track info progress dialog
            case 3: {
                // Starts the fetch that fits the item type; every path ends either in
                // showTrackInfo or in removing dialog 3.
                if (this.pendingItem != null) {
                    final AudioItem item = this.pendingItem;

                    // Live streams use CacheStatusTask, but only when their uri is not the last
                    // one that returned nothing.
                    if (item.type.isLiveStream()) {
                        // Check if we already know the HTML for this URL and know it's bad
                        if (isNewBadHtml(item.uri)) {
                            this.pendingItem = item;

                            // A null result records the uri in lastBadHtml and still shows the
                            // dialog with empty info. The next request for the same stream then
                            // skips the fetch and shows the empty info at once.
                            CacheStatusTask task = new CacheStatusTask(new InfoLoadTask.Listener() {
                                @Override
                                public void onInfoLoaded(final TrackInfo2 info) {
                                    if (info != null) {
                                        showTrackInfo(item, info);
                                        return;
                                    }
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, TrackInfo2.empty());
                                }
                            });
                            // Stored so that cancelling the progress dialog or onDestroy can
                            // cancel the task.
                            mHtmlTask = task;
                            task.execute(item.uri);
                        }
                        else {
                            showTrackInfo(item, TrackInfo2.empty());
                        }
                    }
                    else {
                        this.pendingItem = item;
                        // For non-live items a null result closes the progress dialog without
                        // showing any info dialog.
                        final InfoLoadTask.Listener callback = new InfoLoadTask.Listener() {
                            @Override
                            public void onInfoLoaded(final TrackInfo2 info) {
                                if (info != null) {
                                    showTrackInfo(item, info);
                                    return;
                                }
                                mHtmlTask = null;
                                pendingItem = null;

                                // Removal goes through the handler, so it runs after the callback
                                // returns instead of inside it.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        };

                        // Remote items are fetched over the network by HtmlFetchTask; packaged
                        // assets are read by AssetInfoTask from an AssetFileDescriptor.
                        if (!item.isAsset()) {
                            HtmlFetchTask task = new HtmlFetchTask(callback);
                            mHtmlTask = task;
                            task.execute(item.uri);
                        } else {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            mHtmlTask = task;
                            try {
                                String assetPath = item.uri;
                                // The asset path is prefixed with the playlist folder when the
                                // folder is non-empty. For example, folder "music" and uri "a.mp3"
                                // open "music/a.mp3"; a null or "" folder opens "a.mp3".
                                String assetBase = playlist != null ? playlist.folder : null;
                                if ((assetBase != null) && (!"".equals(assetBase))) {
                                    assetPath = assetBase + "/" + assetPath;
                                }
                                task.execute(getAssets().openFd(assetPath));
                            }
                            catch (IOException ioException) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the progress dialog is removed.
                                ioException.printStackTrace();
                                mHtmlTask = null;
                                this.pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                else
                {
                    // With no pending item there is nothing to fetch, so the dialog closes itself
                    // after the current showDialog call has returned.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Request code 50 is the write-settings page. Its resultCode is ignored and canWrite is
     * checked again, because that page does not report the user's choice through the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                // Granted: continue to the storage permission step with the stored ringtone group
                // and list index.
                if (canWriteSettings())  { // permission granted
                    if ((this.pendingPermRequest != -1) && (this.pendingPermTrackIndex != -1)) {
                        setRingtoneWithPermission(this.pendingPermRequest, this.pendingPermTrackIndex);
                    }
                }
                else { // permission refused
                    this.pendingPermRequest = -1;
                    this.pendingPermTrackIndex = -1;
                }
                break;
            }
        }

        // The base class receives every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Permissions

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists only from API 23 (M). Earlier versions always return
        // true, with no runtime check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * First stage of a ringtone request. It stores the group and list index, explains the need,
     * and on OK opens the system page for this app's package with request code 50. Negative or
     * cancel clears the pending pair.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int itemNum) {
        this.pendingPermRequest = ringtoneType;
        this.pendingPermTrackIndex = itemNum;

        showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent permIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" uri opens the write-settings page for this app.
                        permIntent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
                        startActivityForResult(permIntent, 50);
                        break;
                    }

                    // Declining forgets the pending request, so a later onActivityResult cannot
                    // act on it.
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                        break;
                    }

                    default: {
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                        break;
                    }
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
     * Second stage. It needs WRITE_EXTERNAL_STORAGE; if that is already granted it hands the item
     * to startSetRingtone and clears the pending pair at once. Otherwise it requests the
     * permission using the ringtone group as the request code.
     */
    private void setRingtoneWithPermission(int ringtoneType, int itemNum) {
        this.pendingPermRequest = ringtoneType;
        this.pendingPermTrackIndex = itemNum;

        // Check for permission to write to external storage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Display the permission rationale if appropriate,
            // otherwise request the permission directly
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog is shown only when the system says one is due; otherwise
                // the permission is requested directly.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // pendingPermRequest equals ringtoneType here; the value from 1 to
                                // 3 becomes the request code that onRequestPermissionsResult
                                // switches on.
                                ActivityCompat.requestPermissions(Shoutcastradio_1589781298_a5677203ee.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermRequest);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermRequest = -1;
                                pendingPermTrackIndex = -1;
                                break;
                            }

                            default: {
                                pendingPermRequest = -1;
                                pendingPermTrackIndex = -1;
                                break;
                            }
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermRequest = -1;
                        pendingPermTrackIndex = -1;
                    }
                });
            } else {
                // Request codes 1, 2 and 3 map back to ringtone, notification and alarm in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        }
        else {
            // Permission has already been granted
            switch (ringtoneType) {
                // Group 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM; any
                // other value does nothing.
                case 1: {
                    startSetRingtone(itemNum, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2: {
                    startSetRingtone(itemNum, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3: {
                    startSetRingtone(itemNum, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            // The request is complete, so the pending pair goes back to -1.
            this.pendingPermRequest = -1;
            this.pendingPermTrackIndex = -1;
        }
    }

    /**
     * Request codes 1 to 3 are the context menu ringtone groups. The list index comes from
     * pendingPermTrackIndex, which setRingtoneWithPermission stored before the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, which a cancelled request produces, counts as
                // refused.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) // permission granted!
                {
                    startSetRingtone(this.pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) // permission granted!
                {
                    startSetRingtone(this.pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) // permission granted!
                {
                    startSetRingtone(this.pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending pair is cleared after every result, including codes passed to the base
        // class.
        this.pendingPermRequest = -1;
        this.pendingPermTrackIndex = -1;
    }

    /**
     * One listener serves both buttons, so the listener tells them apart by the which argument.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    // Click listener

    @Override
    public void onClick(View view) {
        // Routes control clicks by view id. play, pause and stop need the bound service. prev and
        // next work either through the service or, when the service is not on this playlist, on
        // the local selection alone.
        if (view != null) {
            int id = view.getId();

            // Play first hands the local playlist to the service, so it plays this list even if it
            // held another one.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;

                    Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // The current index is sent, or 0 when there is no playlist.
                    serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781298_a5677203ee");
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // isCurrentPlaylistPlaying is true only with a non-null audioService, so the
                // service calls inside this branch are not reached with a null service.
                if (isCurrentPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(serviceIntent);
                }
                else if (this.playlist != null) {
                    // Without the service on this list, only the highlighted track moves;
                    // notifyDataSetChanged redraws the rows to show it.
                    this.playlist.previous();

                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(serviceIntent);
                }
                else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // The indicator toggles between the two modes, using the stored preference first;
                // see getShuffleMode.
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(
                            Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Current repeat mode comes from the local playlist, then from the service's
                // playlist, then defaults to OFF. Each press cycles OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF.
                Playlist.RepeatMode currentRepeatMode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;

                switch (currentRepeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be the same
     * object, stores it, then toasts a non-empty message.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String notification) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }

        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }

        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        SharedPreferences sp = getAppPreferences();
        if (sp != null) {
            SharedPreferences.Editor prefsEditor = sp.edit();
            if (prefsEditor != null) {
                // Stored by enum name under "PLAYLIST_MODE"; getShuffleMode reads it back with
                // valueOf. commit writes synchronously, so the next read sees the new value.
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (notification != null) {
            if (notification.length() > 0) {
                showToast(notification);
            }
        }
    }

    /**
     * Resolution order: stored preference, then the local playlist, then the service, then
     * SEQUENTIAL. Playlists built in this class take their shuffle mode from here.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode currentShuffleMode = null;

        SharedPreferences sp = getAppPreferences();
        if (sp != null) {
            String savedMode = sp.getString("PLAYLIST_MODE", null);
            if (savedMode != null) {
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // ShuffleMode constant, so only names written by setShuffleMode belong under this
                // key.
                currentShuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
            }
        }

        if (currentShuffleMode == null) {
            if (this.playlist != null) {
                currentShuffleMode =  this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                currentShuffleMode = this.audioService.getShuffleMode();
            }
            else {
                currentShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return currentShuffleMode;
    }

    /**
     * Sets the mode on the service first, then on the local playlist, and stores it under
     * "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String notification) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        SharedPreferences sp = getAppPreferences();
        if (sp != null) {
            SharedPreferences.Editor prefsEditor = sp.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (notification != null) {
            if (notification.length() > 0) {
                showToast(notification);
            }
        }
    }

    /**
     * Asks the manager service to rebuild the playlist from the four resource arrays and save it
     * to the JSON file. The result comes back as PLAYLIST_EXPANDED, whose handler stops the
     * spinner started here.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1589781298_a5677203ee_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589781298_a5677203ee/radio_playlist_8";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        // The template playlist, with path, modes and owner class, is set as the manager's current
        // playlist before startService, so it is in place when the EXPAND intent is delivered.
        Shoutcastradio_1589781298_a5677203ee_PlaylistManager.setCurrentPlaylist(expander.build());

        expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589781298_a5677203ee_track_files);
        expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589781298_a5677203ee_track_titles);
        expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589781298_a5677203ee_track_descriptions);
        expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589781298_a5677203ee_track_types);

        expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781298_a5677203ee_playlist.json");
        expandIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startProgress();
    }

    /**
     * Looks the time view up lazily and silently skips the update when the layout has none.
     */
    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the item is not a live stream, and that the device has telephony when a
     * ringtone is requested. Each failure shows a toast and stops.
     */
    private void startSetRingtone(int listItemNum, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                // isValidIndex guards getItem against stale positions from a menu built before the
                // list changed.
                if (this.playlist.isValidIndex(listItemNum)) {
                    item = this.playlist.getItem(listItemNum);
                }

                if (item != null) {
                    // Live streams cannot become ringtones; the message names the type through
                    // getRingtoneTypeName.
                    if (item.type.isLiveStream()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only TYPE_RINGTONE needs a phone; notification and alarm sounds pass on
                    // devices without telephony.
                    if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // SetRingtoneService gets the item, the playlist folder for asset lookup, and
                    // the RingtoneManager type.
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneIntent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    setRingtoneIntent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                    startService(setRingtoneIntent);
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
            String message = getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    // Track playback methods

    private void playTrack(int trackIndex) {
        // The local selection moves even when the service is not bound.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

        if (adapter != null) {
            // The adapter is always a TrackAdapter, as updatePlaylistView creates it; with no
            // adapter, item stays null and nothing plays.
            item = (AudioItem) ((TrackAdapter) adapter).getItem(trackIndex);
        }

        // Playback starts only with a row item and a service object; otherwise only the selection
        // moved.
        if (item != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);

                Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
                startService(serviceIntent);

                // Cleared so the following updateNowPlaying writes the new track's title.
                this.trackTitleView = null;

                // audioService can be non-null while audioBound is false after
                // onServiceDisconnected, so the play intent is also used to bind again.
                if (!this.audioBound) {
                    this.bindRequested = true;
                    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * statusText is updated even when no title view exists, so the saved state always holds the
     * latest text.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;

        if (this.trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the refresh spinner if the refresh item exists; otherwise leaves progressPending true
     * for onCreateOptionsMenu to replay.
     */
    private void startProgress() {
        boolean deferProgress = true;

        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            deferProgress = false;
        }

        this.progressPending = deferProgress;
    }

    /**
     * Removes the spinner action view and cancels any deferred request.
     */
    private void stopProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }

        this.progressPending = false;
    }

    // Service connection

    private ServiceConnection audioConnection = new ServiceConnection() {
        // On connect, reads the service, refreshes the UI and reconciles playlists. Then, at most
        // once, it autoplays the requested track or the first track.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to local Service, cast the IBinder and get the Service instance
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef holds the service instance; get() may return null, which the checks below
            // allow for.
            audioService = (AudioService) binder.serviceRef.get();

            audioBound = true;

            updateNowPlaying();

            // A paused service on this playlist resumes the blinking time straight away.
            if ((audioService != null) && isCurrentPlaylistPlaying()) {
                if (audioService.getState() == AudioService.PlayerState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }

            if (playlist != null) {
                // Ensure the audio service is synchronized with the main activity UI
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // An empty service receives the local playlist without starting playback;
                    // autoplay is switched off for it.
                    if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    else {
                        // When the service already holds a matching playlist, the activity adopts
                        // the service's instance and rebinds the adapter, so both sides share one
                        // object.
                        if (playlist.isSameAs(servicePlaylist)) {
                            playlist = servicePlaylist;

                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }

                    // Check for autoplay requests
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    // canAutoPlay holds when the service is stopped, or paused on another
                    // playlist. For example, paused on another station's list autoplays, while
                    // paused on this list keeps the user's pause.
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }

                        // Clear the autoplay flag
                        autoPlayTrack = -1;
                        // Clearing both flags makes the request fire once, whether or not
                        // canAutoPlay allowed playback.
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

        // Only the flag is cleared; the audioService reference stays set, so playTrack can still
        // send intents and will bind again.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Selects the shared "audio_cache.dat" store, then merges this playlist's own cache file
        // into it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to local Service, cast the IBinder and get the Service instance
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();

            cacheBound = true;

            // audioCacheService is used without a null check here, so this assumes serviceRef
            // still holds the service.
            audioCacheService.selectCache("audio_cache.dat");

            audioCacheService.loadAndMergeCache("Shoutcastradio_1589781298_a5677203ee_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // Drops the cache load task reference when the service goes away.
            loadTask = null;
        }
    };

    // Button updaters

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while playing and while the service holds this playlist;
        // otherwise the play button shows, so exactly one of them is visible.
        boolean playerPlaying = playing && isCurrentPlaylistPlaying();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playerPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playerPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Broadcast Manager receivers

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Applies service broadcasts to the seek bar, time, title and buttons.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored while the service is not on this playlist, so another
            // list's playback leaves this screen untouched.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);

                // The STATE extra must be a PlayerState name; valueOf throws on null or on any
                // other string.
                switch (AudioService.PlayerState.valueOf(stateStr)) {
                    case Stopped: {
                        // Stopped resets the seek bar and time to zero, shows the play button, and
                        // ends the blink with the time left visible.
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);

                        if (blinkController != null) {
                            if (currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Remove any status text that doesn't really apply here
                        if (statusText != null) {
                            // Status text other than no_track is cleared on stop. For example, an
                            // old "Song A" becomes "", while no_track stays on screen.
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    }

                    // Paused shows the play button and starts blinking the time.
                    case Paused: {
                        updatePlayPauseButtons(false);

                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    }

                    // updateNowPlaying restarts the once-a-second progress updates for the new
                    // playback.
                    case Playing: {
                        updateNowPlaying();

                        updatePlayPauseButtons(true);

                        if (blinkController != null) {
                            if (currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }

                    // Preparing shows the service's now-playing text and the pause button, and
                    // resets the position to zero before audio starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (blinkController != null) {
                            if (currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // No lookup happens here, so the reset applies only when an earlier update
                        // has already cached the seek bar.
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                }

                // Every state change redraws all rows so their playing indicators match.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates the time text even when there is no seek bar;
                // TimeFormatter.format turns the position into text.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);

                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String displayedTitle = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown unless the service is stopped. While stopped it is
                // replaced by "", unless the current status is no_track.
                if ((displayedTitle != null) && (displayedTitle.length() != 0)) {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlayerState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    displayedTitle = "";
                                }
                            }
                        }
                    }
                }
                else {
                    // Null or empty text shows the no_track string.
                    displayedTitle = getString(R.string.no_track);
                }

                setTrackTitle(displayedTitle);
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title; a null message changes nothing.
                String errorMsg = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");

                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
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
            } else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Reacts to the playlist manager service's broadcasts for this playlist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced, so it compares the service's
                // list with the old local one; a service with no list also counts.
                boolean resumePlayback =
                        (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));

                // Get a handle to the static playlist
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Loaded playlists always get repeat OFF and the stored shuffle mode.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getCurrentPlaylist();

                if (list != null) {
                    playlist = list;

                    // The mode fields are set on the manager's shared playlist object itself.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Lets the service keep its current track inside the newly loaded list before
                    // the view is rebuilt.
                    syncPlaylistWithService(playlist);

                    updatePlaylistView();
                    // Writes the playlist back with the modes applied above.
                    savePlaylist();

                    // resumePlayback implies a non-null audioService, so this dereference is
                    // covered.
                    if (resumePlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Refreshes the title and time, then resumes the blink if the service is
                    // paused on this list.
                    updateNowPlaying();

                    if ((audioService != null) && isCurrentPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlayerState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, it is rebuilt from resources through the
                // manager service.
                expandPlaylist();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, but without saving (the expand request already
                // asks the manager service to save) and without refreshing the now-playing UI.
                boolean resumePlayback =
                        (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));

                // Get a handle to the static playlist
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Shoutcastradio_1589781298_a5677203ee_PlaylistManager.getCurrentPlaylist();

                if (list != null) {
                    playlist = list;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistWithService(playlist);

                    updatePlaylistView();

                    if (resumePlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner stops even when the manager service returned no playlist.
                stopProgress();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must be a PlaylistStatus name; valueOf throws otherwise.
                String statusStr = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                    switch (status) {
                        // Only a failed expansion stops the spinner; other error statuses change
                        // nothing on screen.
                        case ERROR_EXPANDING: {
                            stopProgress();
                            break;
                        }
                    }
                }
            }
        }
    }

    // Hands the given playlist to the audio service, keeping its current track selected
    private void syncPlaylistWithService(Playlist list) {
        // Without a service or a list there is nothing to hand over.
        if ((this.audioService != null) && (list != null)) {
            Playlist currentList = this.audioService.getPlaylist();

            if (currentList != null) {
                Playlist.prepare();

                // When the service's list does not match this.playlist, the new list is kept only
                // if it isSameAs the service's list. Otherwise the method returns, leaving the
                // service on its own playlist.
                if (!currentList.matches(this.playlist)) {
                    if (!currentList.isSameAs(list)) {
                        return;
                    }

                    // The service's current index is kept when it still points at the item being
                    // played.
                    int playingItem = currentList.getCurrentIndex();

                    // Look for the playing item in the new list
                    if ((playingItem == -1) || !AudioItem.areSame(currentList.getItem(playingItem), this.audioService.getCurrentItem())) {
                        // Otherwise the playing item is searched for in the new list, first as an
                        // item, then by uri. For example, an item at index 4 that moved to index 5
                        // after expansion is found at 5.
                        AudioItem oldItem = this.audioService.getCurrentItem();
                        if (oldItem != null) {
                            playingItem = list.indexOf(oldItem);
                            if (playingItem == -1) {
                                // The uri lookup catches items that are equal by address but not
                                // by the indexOf comparison.
                                playingItem = list.indexOfUri(oldItem.uri);
                            }
                        }
                        else {
                            playingItem = -1;
                        }
                    }

                    // Select that item in the new list if found
                    if (list.isValidIndex(playingItem)) {
                        // When nothing is found the index stays -1 and the new list keeps its own
                        // selection.
                        list.setCurrentIndex(playingItem);
                    }
                }

                // The list records the service's player state before it is handed over.
                list.playerState = this.audioService.getState();
            }

            // Every path that gets here hands the list to the service with player type 3.
            this.audioService.setPlaylist(list);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Builds the share line. For example, title "Song", author "A" and year "1999" give "Song (A,
     * 1999)", followed by the URL when it is shareable, wrapped in the listening_to string.
     * Without a title, the URL is used alone. An empty line is returned as is, unwrapped.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Stays "" when there is neither a title nor a uri, and the method then returns "" without
        // calling getString.
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;

            if ((title != null) && (title.length() > 0)) {
                String currentAuthor = item.artist;
                String currentAlbum = item.album;
                String currentYear = item.year;

                boolean hasAuthor = (currentAuthor != null) && (currentAuthor.length() > 0);
                boolean hasAlbum = (currentAlbum != null) && (currentAlbum.length() > 0);
                boolean hasYear = (currentYear != null) && (currentYear.length() > 0);

                // Example without an author: album "B" and year "2001" turn "Song" into "Song (B,
                // 2001)"; a year alone gives "Song (2001)".
                if (hasAuthor || hasAlbum || hasYear) {
                    title += " (";

                    if (hasAuthor) {
                        title += currentAuthor;

                        if (hasAlbum) {
                            title += ", " + currentAlbum;
                        }

                        if (hasYear) {
                            title += ", " + currentYear;
                        }
                    } else if (hasAlbum) {
                        title += currentAlbum;

                        if (hasYear) {
                            title += ", " + currentYear;
                        }
                    } else if (hasYear) {
                        title += currentYear;
                    }

                    title += ")";
                }

                // Only remote items append their uri, separated by one space.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.uri;
                }

                nowPlayingText = title;
            } else {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    nowPlayingText = item.uri;
                }
            }
        }

        // Non-empty text is wrapped in the listening_to format string.
        String playingText = (nowPlayingText.length() > 0) ? getString(com.Renrolix.radio.habibullahapp.R.string.listening_to, nowPlayingText) : "";
        return playingText;
    }

    /**
     * Asks the manager service to load the JSON playlist if it is no older than maxAge. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589781298_a5677203ee_PlaylistManager.class);
        loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781298_a5677203ee_playlist.json");
        loadIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Null or empty text shows nothing; otherwise the shared Toast is given the text and shown.
     */
    private void showToast(String text) {
        if (text != null) {
            if (text.length() > 0) {
                // Created once with empty text and reused by every later call.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Refreshes the title, time and buttons only while the service holds this playlist. The title
     * is written only when trackTitleView is null, which playTrack and onStop arrange.
     */
    private void updateNowPlaying() {
        if ((audioService != null)) {
            if (this.isCurrentPlaylistPlaying()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // A position of -1 shows as "0:00".
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        setCurrentTime("0:00");
                    }

                    // While playing, schedules progressRunnable after 1000 ms; it keeps posting
                    // itself from then on.
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.postDelayed(progressRunnable, 1000);
                        }
                    }
                }
                else {
                    setCurrentTime("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Updates the seek bar and time once a second. It posts itself again only while the service
     * reports playing, so pausing or stopping ends the loop after the next tick.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    // The next tick is posted on the seek bar when one is cached.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    // Without a seek bar only the time is updated, and the next tick is posted on
                    // the time view.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Clears the fetch state at once, then on the UI thread swaps the progress dialog for info
     * dialog 2, filled from the item and the looked-up info.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo2 info)
    {
        // Cleared before the post, so cancelling the progress dialog in the meantime finds no task
        // to cancel.
        mHtmlTask = null;
        this.pendingItem = null;

        if (handler != null) {
            // Dialog changes are posted because the caller may be a task callback or
            // onPrepareDialog itself.
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3);

                    String formattedTitle = "";
                    StringBuilder sb = new StringBuilder();

                    // The comparison is by reference against TrackInfo2.empty(). Only a non-empty
                    // result adds the song title and the listener and bitrate statistics.
                    if ((info != null) && (info != TrackInfo2.empty())) {
                        // Lines use the platform line separator.
                        final String newLine = System.getProperty("line.separator");

                        formattedTitle = item.title;

                        String songTitle = info.getSongTitle();
                        if (songTitle.length() > 0) {
                            // Example: item title "Station" and song "Artist - Song" give
                            // "Station", a blank line, then "Artist - Song". An empty song title
                            // leaves just "Station".
                            formattedTitle += newLine + newLine + songTitle;
                        }

                        // Any non-zero status reads as online; zero reads as offline.
                        sb.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(newLine);
                        // Current and unique listener counts share one formatted line.
                        sb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                        sb.append(newLine);
                        sb.append(getString(R.string.metadata_bitrate, info.bitrate));
                    } else {
                        formattedTitle = item.title;
                    }

                    // The title falls back to item.title alone when the info is empty.
                    trackInfoTitle = formattedTitle;
                    // Empty info yields "", which hides the statistics section of the dialog.
                    trackInfoShoutcast = sb.toString();
                    // Artist, album and year are always blanked here, so dialog 2 hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new dialog always opens scrolled to the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Returns true when the string is non-null and differs from lastBadHtml. For example, with
     * lastBadHtml still null, any non-null uri counts as new.
     */
    private boolean isNewBadHtml(final String md5)
    {
        return (md5 != null) && !md5.equals(lastBadHtml);
    }

    /**
     * True whenever the service is known and its playlist isSameAs the local one; the playback
     * state is not checked, so paused and stopped count too.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (this.playlist != null) && playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * A fixed preferences file shared with any other code that opens the same name. It holds the
     * shuffle and repeat modes; list position uses getPreferences instead.
     */
    private SharedPreferences getAppPreferences() {
        SharedPreferences sp = getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Ringtone files need external storage in the MEDIA_MOUNTED state; read-only or missing
     * storage fails here.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager is treated as telephony present; only PHONE_TYPE_NONE counts as
     * no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Maps a RingtoneManager type to its display name. The callers in this class pass only the
     * three types listed.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }

            // Any other value throws IllegalArgumentException with the value in the message.
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
            }
        }

        return getString(resId);
    }

    /**
     * Publishes this.playlist as the manager's current playlist, then asks it to save to the JSON
     * file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781298_a5677203ee.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589781298_a5677203ee_PlaylistManager.class);
        saveIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589781298_a5677203ee_playlist.json");
        // Set before startService, so the SAVE intent is delivered after the playlist to write is
        // already in place.
        Shoutcastradio_1589781298_a5677203ee_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
     * position. It also runs the same single autoplay check as onServiceConnected when both a
     * playlist and the service exist.
     */
    private void updatePlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                // TrackAdapter gets this activity in its first three parameters, the playlist, and
                // the per-playlist row layout.
                RecyclerView.Adapter adapter = new TrackAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1589781298_a5677203ee);
                recyclerView.setAdapter(adapter);
            }
            else {
                TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Scrolls to the index saved by saveListState, so a reload keeps the user's place.
            restoreListPosition();

            // Ensure that the audio service is synchronized with the main activity UI
            if ((this.playlist != null) && (this.audioService != null)) {
                // Check for autoplay requests
                if (this.autoPlayTrack >= 0) {
                    // Autoplay waits for a stopped service, or a paused one on another list, as in
                    // onServiceConnected.
                    boolean currentListPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());

                    if (audioService.isStopped() || (this.audioService.isPaused() && !currentListPlaying)) {
                        playTrack(this.autoPlayTrack);
                    }

                    // Clear the autoplay flag
                    this.autoPlayTrack = -1;

                }
                else if (this.autoPlayFirst) {
                    boolean currentListPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());

                    if (audioService.isStopped() || (this.audioService.isPaused() && !currentListPlaying)) {
                        playTrack(0);
                    }
                }

                // Cleared whenever the playlist and the service are both present, so the first
                // track is never autoplayed later on.
                this.autoPlayFirst = false;
            }
        }
    }

    /**
     * Reads the saved first visible row from this activity's own preferences; with nothing saved
     * it scrolls to 0.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);

            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, for example with an empty list, and it is stored
            // as 0.
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor spEditor = sp.edit();
                if (spEditor != null) {
                    spEditor.putInt("listIndex", listIndex);

                    if (this.playlist != null) {
                        // The player state is stored by enum name along with the current track
                        // index.
                        spEditor.putString("playerState", this.playlist.playerState.name());
                        spEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    spEditor.commit();
                }
            }
        }
    }

    /**
     * Row taps play that row and log the same analytics event as the play button.
     */
    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as a row no longer bound to the adapter, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589781298_a5677203ee");
    }

    /**
     * Builds the long-press menu. Group ids 6 and 1 to 4 select the action, the item id carries
     * the row position, and onContextItemSelected decodes both.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Stale or out-of-range positions get no menu.
        if ((this.playlist == null) || !this.playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = this.playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);

            // Track info is offered whenever the row has an item; the header uses the item title.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtone needs both its flag and a telephony-capable device; notification and alarm need
        // only their flags.
        if (ringtoneAllowed) {
            if (hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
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
     * Scans the playlist in the background and brings each cache entry in line with the files on
     * disk and the service's playback. onPostExecute redraws the list when anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Shoutcastradio_1589781298_a5677203ee activity;

        @Override
        protected Boolean doInBackground(Object... args) {
            // Set whenever an entry's pin or status was changed and the rows need redrawing.
            boolean needUpdate = false;

            // Without a playlist or the cache service there is nothing to check.
            if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
                boolean isCached, isQueued;

                // Whether caching and automatic download are switched on decides the file checks
                // and re-queueing below.
                isCached = CachePreferences.isCacheEnabled();
                isQueued = CachePreferences.isAutoDownloadEnabled();

                if (this.activity.audioService != null) {
                    // Playback statuses are assigned only when the service is on this playlist.
                    boolean currentPlaylistPlaying = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());

                    AudioItem playingItem;
                    if (currentPlaylistPlaying) {
                        playingItem = this.activity.audioService.getCurrentItem();
                    }
                    else {
                        // When another playlist is playing, the isSameAs test for each item is
                        // made against AudioItem.empty().
                        playingItem = AudioItem.empty();
                    }

                    int count = this.activity.playlist.size();
                    // isCancelled is checked on each iteration, so a cancel from onStop stops the
                    // scan part-way.
                    for (int i = 0; (i < count) && !this.isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String itemPath = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);

                            // Only items the cache already knows are checked.
                            if (this.activity.audioCacheService.hasItem(itemPath)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(itemPath);

                                // A pinned entry whose file is missing, or any pinned entry while
                                // caching is off, is unpinned.
                                if (cacheItem.pinned) {
                                    boolean file1Exists = false;

                                    if (isCached) {
                                        if (activity.audioCacheService != null) {
                                            if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                                if (new File(activity.audioCacheService.getItemPath(cacheItem.fileName)).exists()) {
                                                    file1Exists = true;
                                                }
                                            }
                                        }
                                    }

                                    // The file counts only with caching on, a non-empty file name
                                    // and an existing file at getItemPath.
                                    if (!file1Exists) {
                                        this.activity.audioCacheService.setItemPinned(itemPath, false);
                                        needUpdate = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean file2Exists = false;

                                    if (isCached) {
                                        if (activity.audioCacheService != null) {
                                            if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                                if (new File(activity.audioCacheService.getItemPath(cacheItem.fileName)).exists()) {
                                                    file2Exists = true;
                                                }
                                            }
                                        }
                                    }

                                    if (file2Exists) {
                                        activity.audioCacheService.setItemPinned(itemPath, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.NONE);
                                    }

                                    // Set even when the entry was only pinned, since the row may
                                    // show the pin.
                                    needUpdate = true;
                                }

                                CacheItem.CacheState currentStatus = cacheItem.state;

                                // With automatic download on, entries still QUEUED are queued
                                // again, skipping live streams and items that cannot be
                                // downloaded.
                                if (isQueued && (currentStatus == CacheItem.CacheState.QUEUED)) {
                                    // Re-queue the item
                                    if (item.isDownloadable()) {
                                        if (!item.type.isLiveStream()) {
                                            this.activity.audioCacheService.downloadItem(item.uri);
                                        }
                                    }
                                }
                                else if ((currentStatus == CacheItem.CacheState.PLAYING) || (currentStatus == CacheItem.CacheState.STREAMING)) {
                                    // A leftover PLAYING or STREAMING status on any item the
                                    // service is not playing from this list becomes STOPPED.
                                    if (!currentPlaylistPlaying || !isPlayingItem) {
                                        this.activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.STOPPED);
                                        needUpdate = true;
                                    }
                                }
                            }

                            // Now Playing status
                            if (currentPlaylistPlaying) {
                                // The item the service is playing gets STREAMING or PLAYING while
                                // playing, or PAUSED while paused; a stopped service sets nothing.
                                if (isPlayingItem) {
                                    if (this.activity.audioService.isPlaying()) {
                                        if (this.activity.audioService.isStreaming()) {
                                            this.activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.STREAMING);
                                            needUpdate = true;
                                        } else {
                                            this.activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.PLAYING);
                                            needUpdate = true;
                                        }
                                    } else if (this.activity.audioService.isPaused()) {
                                        this.activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.PAUSED);
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the file checks run; no playback status changes.
                    int count = this.activity.playlist.size();
                    for (int i = 0; (i < count) && !this.isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String itemPath = item.uri;

                            // Same pin and download checks as the branch above.
                            if (this.activity.audioCacheService.hasItem(itemPath)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(itemPath);

                                if (cacheItem.pinned) {
                                    boolean file3Exists = false;

                                    if (isCached) {
                                        if (activity.audioCacheService != null) {
                                            if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                                if (new File(activity.audioCacheService.getItemPath(cacheItem.fileName)).exists()) {
                                                    file3Exists = true;
                                                }
                                            }
                                        }
                                    }

                                    if (!file3Exists) {
                                        this.activity.audioCacheService.setItemPinned(itemPath, false);
                                        needUpdate = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean file4Exists = false;

                                    if (isCached) {
                                        if (activity.audioCacheService != null) {
                                            if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                                if (new File(activity.audioCacheService.getItemPath(cacheItem.fileName)).exists()) {
                                                    file4Exists = true;
                                                }
                                            }
                                        }
                                    }

                                    if (file4Exists) {
                                        activity.audioCacheService.setItemPinned(itemPath, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(itemPath, CacheItem.CacheState.NONE);
                                    }

                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            return needUpdate;
        }

        @Override
        protected void onCancelled() {

        }

        /**
         * Redraws the whole list only when the scan changed something and was not cancelled.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            boolean needUpdate = result;

            // A cancelled task does not redraw, so a scan stopped in onStop leaves the list as it
            // is.
            if (!this.isCancelled()) {
                if (needUpdate) {
                    if (this.activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
