/*
 * Runs a radio playlist screen: it gets a list of tracks, shows them in a RecyclerView and
 * controls playback by binding to AudioService and sending it play, pause, stop, previous and next
 * intents. There are two ways the playlist arrives. A plain playlist is built at once from four
 * resource arrays. An expandable one comes from a playlist manager service, which returns it in
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcasts, and both ways end in refreshList. Fields carry
 * the shared state: the playlist handed to the service, the auto-play requests, the parked
 * permission request and the track-info dialog text, which outlives recreation through the
 * saved-instance bundle. The service bindings and the three local receivers are set up in onStart
 * and released in onStop, and playback broadcasts are applied only while the service holds a list
 * that isSameAs this screen's playlist.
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
 * Serves as its own click listener for the transport buttons and as the TrackAdapter's click and
 * context-menu listener, which is why refreshList passes this to the adapter constructor three
 * times.
 */
public class Shoutcastradio_1589788588_7966b776b3 extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {

    /**
     * Request codes passed to requestPermissions for the storage permission.
     * onRequestPermissionsResult switches on them, and ensureWritePermission uses them to pick the
     * RingtoneManager type, so each must stay distinct from the others.
     */
    private static final int START_RINGTONE_PERM_REQUEST = 1;
    private static final int START_NOTIFICATION_PERM_REQUEST = 2;
    private static final int START_ALARM_PERM_REQUEST = 3;
    /**
     * Request code for the system write-settings screen opened by startActivityForResult.
     * onActivityResult matches it and continues the parked ringtone, notification or alarm
     * request.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQ = 50;

    /**
     * Ids of the two managed dialogs built in onCreateDialog and filled in onPrepareDialog: 3 is
     * the progress dialog shown while track info loads, 2 the info dialog itself. Dialog ids,
     * permission request codes and menu group ids each live in their own id space, so equal
     * numbers across them do not clash.
     */
    private final static int DIALOG_GET_TRACK_INFO = 3;
    private final static int DIALOG_TRACK_INFO = 2;

    // Context menu group ids
    private final static int MENU_RINGTONE = 1;
    private final static int MENU_NOTIFICATION = 2;
    private final static int MENU_ALARM = 3;
    private final static int MENU_SHARE = 4;
    private final static int MENU_TRACK_INFO = 6;
    /**
     * onContextItemSelected handles the cache, download, play, stream, pause, stop, reset and
     * delete groups. onCreateTrackContextMenu adds entries only for track info, ringtone,
     * notification, alarm and share.
     */
    private final static int MENU_CACHE = 11;
    private final static int MENU_QUEUE_DOWNLOAD = 12;
    private final static int MENU_CANCEL_DOWNLOAD = 13;
    private final static int MENU_PLAY = 14;
    private final static int MENU_STREAM = 15;
    private final static int MENU_PAUSE = 16;
    private final static int MENU_STOP = 17;
    private final static int MENU_RESET = 18;
    private final static int MENU_DELETE = 19;

    /**
     * Keys in the per-activity preferences from getPreferences. saveListPosition writes the scroll
     * position together with the playlist's player state name and current index, and
     * restoreListPosition reads back the position.
     */
    private final static String PREF_LISTINDEX = "listIndex";
    private final static String PREF_PLAYERSTATE = "playerState";
    private final static String PREF_CURRENTTRACK = "currentTrack";
    /**
     * These two keys go into the named preferences file from getPrefs instead. The mode is stored
     * as its enum name, and getDefaultShuffleMode reads the shuffle one back with valueOf.
     */
    private final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate. The track-info entries let
     * an open or loading info dialog be rebuilt after recreation with the same text and scroll
     * offset.
     */
    private final static String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    private final static String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private final static String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private final static String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final static String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final static String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private final static String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private final static String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * These three keys carry the refresh spinner request, whether the refresh menu entry is kept,
     * and whether the playlist is expandable. onCreate can then skip recomputing them after
     * recreation.
     */
    private final static String STATE_START_PROGRESS = "StartProgressWhenActionReady";
    private final static String STATE_NEED_REFRESH = "NeedRefreshAction";
    private final static String STATE_EXPANDABLE = "PlaylistIsExpandable";
    private final static String STATE_STATUS_TEXT = "StatusText";
    private static boolean firstLaunch = true;
    /**
     * Shared by every instance of this screen. isParentReachable delegates to it.
     */
    private static com.Renrolix.radio.habibullahapp.AndromoActivity.ParentChecker activityHelper = new com.Renrolix.radio.habibullahapp.AndromoActivity.ParentChecker();
    /**
     * Last toolbar swatch color from onToolbarSwatchReady, used as the background of the music
     * controls bar.
     */
    private int toolbarColor;

    /**
     * Mirrors the text last given to setTrackTitle. It is saved in the bundle and compared with
     * the no_track string to decide whether a stop or an empty broadcast should blank the title.
     */
    private String statusText;
    /**
     * Bound player service. It is null until onServiceConnected and is set back to null in
     * onDestroy, so nearly every use here is guarded by a null check.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * When null, download and delete actions fall back to startService intents carrying the item's
     * URI instead of direct calls on the service.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistEventReceiver;
    /**
     * All three receivers are registered with this manager, so only broadcasts sent in-process
     * through LocalBroadcastManager reach them.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background cache-reconciliation task. onStop cancels it and drops the reference.
     */
    private PlaylistCacheTask cacheTask;

    /**
     * Content view of the track-info dialog, inflated once in onCreateDialog. onPrepareDialog
     * fills its child views, and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * Text for the info dialog sections. A null or empty value hides that section's heading,
     * divider line and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before the progress dialog is shown and read by
     * onPrepareDialog, then cleared when the result arrives or the load is cancelled. It is saved
     * as a Parcelable, so an interrupted load counts as track info being restored.
     */
    AudioItem pendingItem;
    /**
     * The running info load, kept so that cancelling the progress dialog and onDestroy can stop
     * it.
     */
    InfoLoadTask playlistAsyncTask;
    /**
     * URI of the last live stream whose status load returned null. While the pending item's URI
     * equals it, no new load starts and the dialog opens with empty info. It is volatile, so a
     * write on one thread is seen on others.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need expanding by the playlist manager. The playlist
     * then arrives by broadcast, the refresh action is offered, and onStop and onRestart save or
     * reload it.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification. The first of
     * onServiceConnected or refreshList that has both a playlist and a service acts on it, and
     * then it is cleared.
     */
    private boolean autoPlayFirst;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Non-null only while the built options menu has a refresh entry. startRefreshProgress falls
     * back to progressPending when it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was asked for before the menu existed. onCreateOptionsMenu
     * starts the spinner then, and the flag survives recreation in the bundle.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh entry. It is set for expandable
     * playlists.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * The playlist shown here. After onServiceConnected it may be the very object the service
     * holds, so changes made to it here, such as the shuffle mode, can also reach the service's
     * list.
     */
    private Playlist playlist;
    private AudioCacheInterface loadTask;
    private SeekBar seekBar;
    private TextView currentTimeView, trackTitleView;
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * -1 means not yet resolved. onCreate fills it from ColorUtils, and both share paths use it
     * for the fallback display name.
     */
    int themeColor = -1;
    /**
     * -1 means no request is pending. pendingPermTrackIndex holds the track index of the pending
     * request.
     */
    private int pendingPermRequest = -1;
    private int pendingPermTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    /**
     * One Toast reused by showToast, so each new message updates the same toast instead of
     * creating another.
     */
    private Toast toast = null;

    /**
     * Color used for the control icons and texts. applyThemeColor replaces it once a theme or
     * swatch color is known, and accentColor is derived from it there.
     */
    private int themeColor2 = -536870913;
    private int accentColor = -536870913;
    /**
     * audioBound is true only between onServiceConnected and a disconnect or onStop. bindRequested
     * keeps onStart and playTrack from binding twice and tells onStop whether there is anything to
     * unbind.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;
    /**
     * All start false. onCreateTrackContextMenu adds the ringtone, notification, alarm and share
     * entries, and onContextItemSelected acts on them, only when the matching flag is true.
     */
    private boolean ringtoneAllowed = false, notificationEnabled = false, alarmEnabled = false;
    /**
     * When false, onCreateOptionsMenu removes the share item from the toolbar.
     */
    private boolean shareAllowed = false, shareMenuVisible = false;
    /**
     * The blink runnable reads it to choose the next visibility and then flips it.
     */
    private boolean timeVisible = false;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it can
     * touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int initialRotation = -1;

    /**
     * Track index from the AutoPlayTrack extra, where -1 means none. It takes precedence over
     * autoPlayFirst and is reset to -1 after one attempt, whether or not the track played.
     */
    private int autoPlayTrack = -1;

    /**
     * Binding callbacks for AudioService. The binder is cast to ServiceBinder, and the service is
     * taken from its serviceRef.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // serviceRef.get() can return null, and the checks further down in this callback allow
            // for that.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;
            isTimeDisplayEnabled();
            updatePlaybackUi();
            // A service that is already paused on this playlist resumes the blinking time display
            // right away.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                startBlinking();
            }
            // Reconciles the screen's playlist with the service's. If the service holds the same
            // list, its object is adopted; if it holds nothing, this one is handed over. Any other
            // list held by the service is left untouched.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's object keeps its current index and player state, and
                    // the adapter is switched to that object so the rows show it.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        // isCacheEnabled always returns false, so the service's autoplay is turned
                        // off here.
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                // Auto-play may start only if nothing would be interrupted: the service is
                // stopped, or it is paused on a different playlist. For example, a service paused
                // on this same list gives false, and the user's paused track is kept.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // An explicit track from the launch intent wins over autoPlayFirst. Both flags are
                // cleared after this attempt, so the request runs at most once.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }
                // With no explicit track, a fresh launch starts track 0 under the same
                // no-interruption rule, and the flag is cleared either way.
                if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here. audioService keeps its last reference until
            // onDestroy.
            audioBound = false;
        }
    };

    /**
     * Binding callbacks for the cache service. They record the binding in cacheBound and
     * audioCacheService, and on connect they load this screen's cache file.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // Selects audio_cache.dat first and then loads and merges this screen's own cache
            // file.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Shoutcastradio_1589788588_7966b776b3_cache.dat");
            isCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The load task reference is dropped together with the binding.
            loadTask = null;
            isCacheEnabled();
        }
    };

    // Toggles the visibility of the current time view while playback is paused
    private BlinkController blinkHandler = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Sets visibility from timeVisible and then flips it, so successive runs alternate
            // between visible and invisible.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Builds the share text. Example: title "Song", no album, artist "A", station "S" gives "Song
     * (A, S)", and a URI is appended after a space. An item without a title uses its URI alone. A
     * null item gives an empty string, returned as is; other text goes through listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {

        String nowPlayingText = "";

        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                // The item's year field fills the third, station part of the text.
                String shoutcast = item.year;

                boolean hasAlbum = (album != null) && album.length() > 0;
                boolean hasArtist = (artist != null) && artist.length() > 0;
                boolean hasShoutcast = (shoutcast != null) && shoutcast.length() > 0;

                // Joins whichever of album, artist and year are non-empty with commas, in that
                // order, inside parentheses. For example, album X and year Y with no artist give
                // "Song (X, Y)".
                if (hasAlbum || hasArtist || hasShoutcast) {
                    nowPlayingText = item.title + " (";

                    if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasArtist) {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasShoutcast) {
                            nowPlayingText += ", " + shoutcast;
                        }
                    } else if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasShoutcast) {
                            nowPlayingText += ", " + shoutcast;
                        }
                    } else if (hasShoutcast) {
                        nowPlayingText += shoutcast;
                    }
                    nowPlayingText += ")";
                } else {
                    nowPlayingText = item.title;
                }

                // Append the item's URI
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.uri;
                }
            } else {
                // An item with no title yields its URI alone, or empty text when there is no URI
                // either.
                nowPlayingText = (item.uri != null && item.uri.length() > 0) ? item.uri : "";
            }
        }

        // Empty text skips the listening_to format so callers can detect it and use their own
        // fallback text.
        return (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Runs a ringtone, notification or alarm request once storage write permission is held. The
     * request type and track index are parked in pendingPermRequest and pendingPermTrackIndex because
     * the permission result arrives later in onRequestPermissionsResult. The request code is the
     * START_* constant, so that callback can tell the three requests apart.
     */
    private void ensureWritePermission(int reqType, int trackIndex) {

        pendingPermRequest = reqType;
        pendingPermTrackIndex = trackIndex;

        // If the permission is already granted, the action runs below at once. Otherwise it runs
        // later from onRequestPermissionsResult, using the parked values.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale returns true after an earlier refusal. An
            // explanation dialog then comes first, and only its OK button sends the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1589788588_7966b776b3.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Cancel clears the parked request, so a later permission
                                        // result cannot run an action for this track.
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
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        reqType);
            }
        } else {
            // A reqType outside the three START_* codes matches no case and does nothing, but the
            // parked values are still cleared below.
            switch (reqType) {
                case START_RINGTONE_PERM_REQUEST:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case START_NOTIFICATION_PERM_REQUEST:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case START_ALARM_PERM_REQUEST:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermRequest = -1;
            pendingPermTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge as
     * MAX_AGE_MILLISECS. The answer returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * to PlaylistManagerReceiver, and the second one starts a full expand.
     */
    private void loadPlaylist(long maxAge) {
        // Start loading the playlist in the background via the playlist manager service
        Intent loadPlaylistIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1589788588_7966b776b3_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589788588_7966b776b3_playlist.json");
        loadPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
    }

    /**
     * Last step of a live-stream info load. It clears the task and pending item at once, then on
     * the main thread removes the progress dialog, fills the dialog fields from the stream status
     * and shows the info dialog. It receives the loaded info, null after a failed load, or
     * TrackInfo2.empty() for a remembered failed URI.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo2 trackInfo) {

        playlistAsyncTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    String shoutcastInfo = "";

                    // null and the TrackInfo2.empty() instance, compared by reference, both take
                    // the title-only branch with no status lines.
                    if (trackInfo != null && trackInfo != TrackInfo2.empty()) {

                        String eol = System.getProperty("line.separator");

                        // A non-empty song title from the status appears under the item title,
                        // after a blank line made of two line separators.
                        if (trackInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + trackInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Builds five lines: online or offline from a non-zero status, then
                        // current and unique listeners, peak, maximum and bitrate. The bitrate
                        // line gets no trailing separator.
                        shoutcastInfo += getString(
                                trackInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol;
                        shoutcastInfo += getString(R.string.metadata_current_listeners,
                                trackInfo.currentListeners, trackInfo.uniqueListeners) + eol;
                        shoutcastInfo += getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) + eol;
                        shoutcastInfo += getString(R.string.metadata_max_listeners, trackInfo.maxListeners) + eol;
                        shoutcastInfo += getString(R.string.metadata_bitrate, trackInfo.bitrate);

                    } else {
                        trackInfoTitle = item.title;
                    }

                    // Artist, album and year are blanked so that sections left over from an
                    // earlier file-track lookup stay hidden in this dialog.
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // The scroll offset is reset so a new dialog opens at the top rather than at
                    // an offset saved for an earlier one.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, which may be different
     * objects, then stores it. getDefaultShuffleMode prefers the stored value from then on. A null
     * or empty toast shows nothing.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist svcPlaylist;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        } else {
            svcPlaylist = null;
        }
        if (svcPlaylist != null) {
            // The service's list is updated separately because it is not always the same object as
            // playlist.
            svcPlaylist.shuffleMode = shuffleMode;
        }

        // Save the shuffle mode to preferences
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                // commit writes synchronously on the calling thread, and its boolean result is not
                // checked.
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Sends the mode to the service through setRepeatMode and to this playlist's field, then
     * stores its name. PlaylistManagerReceiver still resets repeatMode to OFF whenever a playlist
     * arrives.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Save the repeat mode to preferences
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * A single listener serves both buttons, and callers switch on which to tell OK from Cancel.
     * The cancel listener covers a dismissal that uses neither button.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener positiveAndNegativeClickListener,
                                   DialogInterface.OnCancelListener cancelListener) {

        // Show a message box explaining why the permission is needed
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveAndNegativeClickListener)
                .setNegativeButton(android.R.string.cancel, positiveAndNegativeClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Left empty, and super is not called, so the superclass handling of this callback does not
     * run.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Shows exactly one of the play and pause buttons. Pause shows only when isSelected is true
     * and the service is on this playlist. For example, false from a Paused broadcast brings back
     * play.
     */
    private void updatePlayPauseButtons(boolean isSelected) {

        boolean enablePause = isSelected && isPlayingThisPlaylist();

        // Looked up lazily because the buttons live in the controls layout that onCreate inflates
        // from a ViewStub.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (enablePause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (enablePause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the path the service
     * maps it to exists on disk. PlaylistCacheTask uses it to decide whether a cached entry may
     * stay or become pinned.
     */
    private boolean isCachedFilePresent(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getItemPath(filename)).exists();
    }

    /**
     * Callers pass a stream URI. It returns false for null or for the value held in lastBadHtml,
     * so onPrepareDialog does not fetch again the status of a stream whose last fetch failed.
     */
    private boolean isNewBadHtml(String html) {

        // Returns true if the HTML differs from the last known bad page
        boolean result = (html != null) && !html.equals(lastBadHtml);

        return result;
    }

    /**
     * Used when canWriteSettings is false. It parks the request, explains why, and on OK opens the
     * system write-settings screen. onActivityResult checks again and, if allowed, goes on to the
     * storage permission step.
     */
    private void requestWriteSettingsPermission(int reqType, int trackIndex) {

        pendingPermRequest = reqType;
        pendingPermTrackIndex = trackIndex;

        // Show a message box explaining why the permission is needed
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI makes the settings screen open directly on this
                                // app's own entry.
                                settingsIntent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
                                startActivityForResult(settingsIntent, WRITE_SETTINGS_PERMISSION_REQ);
                                // When returning from the activity, the permission is checked again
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
                });
    }

    /**
     * Lines up a newly arrived playlist with what the service is playing, copying over the current
     * index and player state, then hands the new object to the service. It returns early without
     * touching the service only when the service's list neither matches the screen's old playlist
     * nor isSameAs the new one.
     */
    private void restoreServiceState(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list matches the old screen playlist, the index carry-over is
                // skipped and only the state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the item the service
                    // reports as current. Otherwise the item is searched in the new list, first
                    // with indexOf and then by URI. For example, if current is found at 2, index 2
                    // is used.
                    int oldAudioIndex = servicePlaylist.getCurrentIndex();
                    if (oldAudioIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(oldAudioIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            oldAudioIndex = newPlaylist.indexOf(currentItem);
                            if (oldAudioIndex == -1) {
                                oldAudioIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            oldAudioIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(oldAudioIndex)) {
                        newPlaylist.setCurrentIndex(oldAudioIndex);
                    }
                }
                // Copying the player state lets the rows and saveListPosition reflect the real
                // playback state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages and otherwise updates and shows the single reused toast.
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

    private static boolean isTimeDisplayEnabled() {
        return true;
    }

    /**
     * -1 asks for the toolbar theme's text color, and any other value is used as it is. The chosen
     * color tints the play, pause and stop icons and colors the title and time texts. accentColor
     * is derived from it but is only stored here.
     */
    private void applyThemeColor(int themeColor) {

        if (themeColor == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                // The parameter shadows the themeColor field, so this assignment changes only the
                // local value. If the theme has no toolbar_theme, themeColor2 keeps its previous
                // value.
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                themeColor2 = themeColor;
            }
        } else {
            themeColor2 = themeColor;
        }

        // The accent starts as the chosen color and is replaced by the themed accent when a
        // toolbar theme resource exists.
        accentColor = themeColor2;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), themeColor2);
        }

        ImageView buttonPlay = (ImageView) findViewById(R.id.play);
        if (buttonPlay != null) {
            buttonPlay.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }

        ImageView buttonPause = (ImageView) findViewById(R.id.pause);
        if (buttonPause != null) {
            buttonPause.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(themeColor2);
        }

        // This local variable shadows the currentTimeView field, so the field is not filled here.
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(themeColor2);
        }

        ImageView buttonStop = (ImageView) findViewById(R.id.stop);
        if (buttonStop != null) {
            buttonStop.setColorFilter(themeColor2, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream and, for ringtones, that the device has a phone radio. A toast names the
     * first failure. Otherwise the item, folder and type go to SetRingtoneService, whose outcome
     * is broadcast to SetRingtoneReceiver.
     */
    private void setRingtoneFromItem(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds the time view lazily and ignores the text if the layout has no such view.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * Selects the index in this playlist, hands the playlist to the service and sends its play
     * action with the index. If the service is not bound yet, it also binds with the same intent,
     * and the UI update then comes from onServiceConnected.
     */
    private void playTrack(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter. A null item or a missing service leaves only the index
        // change and sends nothing.
        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
        AudioItem currentItem = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;

        if (currentItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            // Autoplay is switched off because this call starts the exact track itself.
            audioService.setAutoPlay(false);

            Intent playAudioIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playAudioIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);

            startService(playAudioIntent);
            // Clearing the cached title view makes updatePlaybackUi look it up again and fill it
            // with the service's now-playing text.
            trackTitleView = null;

            // When not bound, updatePlaybackUi is skipped here because audioService is not yet
            // usable.
            if (!audioBound) {
                bindRequested = true;
                bindService(playAudioIntent, audioConnection, BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * statusText is stored before the view is touched, so the saved state and the Stopped check
     * see the text even if the view is missing.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    private static boolean isCacheEnabled() {
        return false;
    }

    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm. The
     * callers in this class pass only those three.
     */
    private String getTypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Lowercases the base name and appends _event, giving "radio_event".
     */
    private static String getEventName() {
        String eventName = "Radio";
        return eventName.toLowerCase() + "_event";
    }

    /**
     * Starts a full rebuild from the resource arrays. A skeleton playlist with path, source and
     * modes goes into the manager's static slot, then the EXPAND intent carries the four array ids
     * and asks for a save. The spinner stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void startPlaylistExpand() {
        Intent expandPlaylistIntent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1589788588_7966b776b3_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589788588_7966b776b3/radio_playlist_19";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getDefaultShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        // Stored before startService is called, so the skeleton is in place by the time the EXPAND
        // intent is sent.
        Shoutcastradio_1589788588_7966b776b3_PlaylistManager.setCurrentPlaylist(expander.build());

        // The four arrays supply files, titles, descriptions and track types. They are the same
        // arrays that onCreate uses to build a plain playlist directly.
        expandPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589788588_7966b776b3_track_files);
        expandPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589788588_7966b776b3_track_titles);
        expandPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589788588_7966b776b3_track_descriptions);
        expandPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589788588_7966b776b3_track_types);
        expandPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589788588_7966b776b3_playlist.json");

        expandPlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandPlaylistIntent);
        startRefreshProgress();
    }

    /**
     * Shows the playlist in the list, creating the TrackAdapter on first use, scrolls to the saved
     * position and then runs any pending auto-play once a service is present. It does nothing
     * before onCreate has set recyclerView.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // Later calls reuse the adapter and only swap its playlist, so the RecyclerView keeps its
        // adapter instance.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new TrackAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1589788588_7966b776b3);
            recyclerView.setAdapter(adapter);
        } else {
            ((TrackAdapter) adapter).setPlaylist(playlist);
        }

        restoreListPosition();

        // Without a playlist or service, the auto-play flags stay set for onServiceConnected to
        // act on.
        if (playlist != null && audioService != null) {
            // Start playing according to the original entry intent
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * A named preferences file, shared by any code that opens the same name. getPreferences, by
     * contrast, is private to this activity class.
     */
    private SharedPreferences getPrefs() {
        String prefs_filename = "com.Renrolix.radio.habibullahapp.AudioActivity";
        SharedPreferences prefs = getSharedPreferences(prefs_filename, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Prefers the stored mode, then the screen's playlist, then the service, and otherwise returns
     * SEQUENTIAL. For example, a stored SHUFFLE is returned even when the playlist itself is
     * sequential.
     */
    private Playlist.ShuffleMode getDefaultShuffleMode() {

        Playlist.ShuffleMode saveMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String savedModeName = prefs.getString(PREF_PLAYLIST_MODE, null);
            if (savedModeName != null) {
                // valueOf requires the stored text to be a ShuffleMode name, which setShuffleMode
                // guarantees by writing name().
                saveMode = Playlist.ShuffleMode.valueOf(savedModeName);
            }
        }

        Playlist.ShuffleMode result = saveMode;

        // Fall back to the playlist or the audio service, otherwise sequential
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Reads the position written by saveListPosition, defaulting to 0 on first use.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt(PREF_LISTINDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row together with the player state and current index of the
     * playlist.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int scrollPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, meaning no row is fully visible as in an empty list, is stored as 0.
            if (scrollPos == RecyclerView.NO_POSITION) {
                scrollPos = 0;
            }

            // Also save the player state and current track of the playlist
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt(PREF_LISTINDEX, scrollPos);
                    if (playlist != null) {
                        // These are written only when a playlist exists. restoreListPosition reads
                        // back just the scroll position.
                        prefsEditor.putString(PREF_PLAYERSTATE, playlist.playerState.name());
                        prefsEditor.putInt(PREF_CURRENTTRACK, playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Leaves the time visible after stopping, since the blink may have ended on an invisible
     * phase.
     */
    private void stopBlinking() {
        if (blinkHandler != null && currentTimeView != null) {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gate used by the receiver, buttons and UI updates. The service's playback affects this
     * screen only while its list isSameAs this playlist.
     */
    private boolean isPlayingThisPlaylist() {
        // Check whether the audio service is playing this playlist
        boolean result = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
        return result;
    }

    /**
     * Before API 23 there is no runtime check for this setting, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allowed = Settings.System.canWrite(this);
        }
        return allowed;
    }

    /**
     * Zeroes the seek bar if the layout has one and shows 0:00.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only a reported PHONE_TYPE_NONE means
     * there is no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = (tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return hasTelephony;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        return mounted;
    }

    /**
     * Replaces the refresh action with a progress view. If the menu does not exist yet,
     * progressPending records the request for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the plain refresh action and clears any pending spinner request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        progressPending = false;
    }

    private void startBlinking() {
        if (blinkHandler != null) {
            blinkHandler.start();
        }
    }

    /**
     * Does nothing unless the service plays this playlist. It sets the title only when no title
     * view is cached, shows the position or 0:00, starts the once-a-second progress loop while
     * playing, and syncs the buttons.
     */
    private void updatePlaybackUi() {
        // Update the UI to match the current track being played
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                // getPosition returns -1 when there is no position, and that shows as 0:00.
                String timeText = (seekPosition != -1) ? TimeFormatter.format(seekPosition) : "0:00";
                setTimeText(timeText);
                if (audioService.isPlaying() && currentTimeView != null) {
                    // The loop stops rescheduling itself once the service stops playing.
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Polls the service position every second while it plays. With a seek bar both the bar and the
     * time change; without one only the time text changes.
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
                    }
                    // The runnable reposts itself only while isPlaying is true, so a pause or stop
                    // ends the loop after one more run.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    isTimeDisplayEnabled();
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Publishes the playlist through the manager's static slot and asks the manager to write the
     * JSON file that loadPlaylist reads later.
     */
    private void savePlaylistToFile() {
        // Save the playlist to a JSON file for faster loading next time
        Intent savePlaylistIntent = new Intent(
                "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1589788588_7966b776b3_PlaylistManager.class);

        savePlaylistIntent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589788588_7966b776b3_playlist.json");
        // The static slot must be filled before the SAVE intent is sent, because the intent itself
        // carries only the file name.
        Shoutcastradio_1589788588_7966b776b3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Plays the tapped row and logs a Radio/Play event. A negative index is ignored.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }

        playTrack(index);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589788588_7966b776b3");
    }

    /**
     * Builds the long-press menu for one row. Each entry's item id holds the track index and its
     * group id the action. Track info is offered only for a non-null item, and the ringtone entry
     * also needs telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int index) {

        // An invalid index or a missing playlist leaves the menu empty.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(MENU_TRACK_INFO, index, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                contextMenu.add(MENU_RINGTONE, index, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(MENU_NOTIFICATION, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(MENU_ALARM, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(MENU_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Titles and types reported to the superclass for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1589788588_7966b776b3_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Candidate parent class names read from the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared helper with the "material" argument.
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
     * Sets up controls, list and colors, restores saved dialog and refresh state, works out the
     * auto-play requests from the intent, and starts getting the playlist unless the manager is
     * already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get the local broadcast manager instance
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set title bar string resource
        setToolbarTitle(R.string.Shoutcastradio_1589788588_7966b776b3_activity_title);

        // Inflate the additional layout for the playback controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls layout is placed into the stub before inflating. setInflatedId(NO_ID)
            // makes the inflated root keep the id given in its own layout rather than the stub's
            // id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            // If the layout didn't get inflated, hide the stub
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // The play, pause and stop buttons are wired to this activity's onClick.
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
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Filled only while still -1, so an existing value is kept.
        if (themeColor == -1) {
            themeColor = ColorUtils.getThemeColor(this);
        }

        // Restore the instance state (if the activity was re-instantiated)
        boolean restoringTrackInfo;
        // restoringTrackInfo becomes true when the info dialog was showing or an info load was in
        // progress, and it makes the playlist load below use a maxAge of 0.
        if (savedInstanceState != null) {

            restoringTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);

            // A saved pendingItem means a load was interrupted, and it also counts as restoring
            // track info.
            pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // The title is restored right away, so the controls show the last text before the
            // service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These come from the bundle, so the else branch below does not recompute them after
            // recreation.
            progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS);
            needRefresh = savedInstanceState.getBoolean(STATE_NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(STATE_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        // Get the intent that launched this activity
        boolean autoplayRequested = false;

        Intent intent = getIntent();
        if (intent != null) {
            // A notification launch never auto-plays the first track. An AutoPlayTrack index from
            // the intent is still honored.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            autoplayRequested = intent.getBooleanExtra("fromNotification", false);
        }

        // For example, a first launch from the launcher gives true. A rotation has saved state and
        // gives false, so playback is not restarted on every configuration change.
        autoPlayFirst = (savedInstanceState == null) && !autoplayRequested;

        // Initialize the playlist (if it isn't already being loaded or expanded)
        if (!Shoutcastradio_1589788588_7966b776b3_PlaylistManager.isLoadingOrExpanding(this)) {

            // This runs only when the manager is neither loading nor expanding. Expandable
            // playlists then come from the manager, and others are built synchronously from the
            // four resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589788588_7966b776b3_track_types,
                    R.array.Shoutcastradio_1589788588_7966b776b3_track_files);

            if (playlistExpandable) {
                // Load the playlist from an existing file, accepting one up to a day old
                needRefresh = true;
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {

                // Same path and modes as startPlaylistExpand, but fromResources fills the tracks
                // here instead of the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1589788588_7966b776b3/radio_playlist_19";
                expander = expander.fromResources(this, R.array.Shoutcastradio_1589788588_7966b776b3_track_files,
                        R.array.Shoutcastradio_1589788588_7966b776b3_track_titles,
                        R.array.Shoutcastradio_1589788588_7966b776b3_track_descriptions,
                        R.array.Shoutcastradio_1589788588_7966b776b3_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getDefaultShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();

                refreshList();
            }
        } else {

            // While the manager is busy, its broadcast to the receiver registered in onStart
            // supplies the playlist. On a fresh start only the flags are computed here.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1589788588_7966b776b3_track_types, R.array.Shoutcastradio_1589788588_7966b776b3_track_files);
            }

            // An expand already running shows the spinner, or parks the request until the menu
            // exists.
            if (Shoutcastradio_1589788588_7966b776b3_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys will always control the audio stream used by media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize the banner ad
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, layout);

        // The display rotation at creation is recorded.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // -1 makes applyThemeColor use the toolbar theme's text color until onToolbarSwatchReady
        // supplies one.
        applyThemeColor(-1);

    }

    /**
     * Creates each managed dialog once. Its content is filled on every show in onPrepareDialog, so
     * onCreateDialog sets up only the structure and listeners.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO:
                final LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView because onPrepareDialog and onSaveInstanceState look up
                // its child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear showingTrackInfo, so a closed dialog is
                                // not saved or restored as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

            case DIALOG_GET_TRACK_INFO:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling stops the background load and removes the dialog. The next showDialog
                // therefore builds a fresh one and starts a new load. Nothing happens when no task
                // is running.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (playlistAsyncTask != null) {
                            playlistAsyncTask.cancel(true);
                            playlistAsyncTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                return (dialog);
            default:
                return (super.onCreateDialog(id));
        }
    }

    /**
     * Inflates the toolbar menu, keeping share only when shareMenuVisible is true and refresh only
     * when needRefresh is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is forced to show as an action with the share icon.
        if (shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is kept only when the refresh entry exists, which lets
        // startRefreshProgress tell whether it can show the spinner.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * A color of -1 leaves the control bar background as it is. color2 goes to applyThemeColor,
     * where -1 again means the theme text color.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int color2) {

        if (color != -1) {
            toolbarColor = color;
            LinearLayout musiccontrols = (LinearLayout) findViewById(R.id.music_controls);
            if (musiccontrols != null) {
                musiccontrols.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(color2);
    }

    @Override
    protected void setContentView() {
        // Set the content view using the id of the main layout for this activity
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, layout);
    }

    /**
     * Cancels any running info load and drops the pending item and the service reference before
     * the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (playlistAsyncTask != null) {
            playlistAsyncTask.cancel(true);
            playlistAsyncTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * On return from the write-settings screen, the parked request continues to the storage
     * permission step if writing is now allowed, and is dropped otherwise. For example, a ringtone
     * for track 5 parked as (1, 5) calls ensureWritePermission(1, 5).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_PERMISSION_REQ:
                if (canWriteSettings()) {
                    // Both values must still be parked. A cancel in between resets them to -1 and
                    // skips the retry.
                    if (pendingPermRequest != -1 && pendingPermTrackIndex != -1) {
                        ensureWritePermission(pendingPermRequest, pendingPermTrackIndex);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport, navigation, shuffle and repeat controls by id. A null view is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play sends the playlist's current index, or 0 without a playlist, to the service,
            // together with player type 3.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // PLAYER_TYPE 3 matches the playerType value set on the service throughout
                    // this class.
                    playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589788588_7966b776b3");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {

                // When the service plays another list, prev and next only move this playlist's
                // current index and refresh the rows, without starting playback.
                if (isPlayingThisPlaylist()) {
                    // Skip to the prev track
                    Intent backIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(backIntent);
                } else {
                    if (playlist != null) {
                        // Set the current track to the prev one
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

                if (isPlayingThisPlaylist()) {
                    // Skip to the next track
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        // Set the current track to the next one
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

                // The toggle starts from getDefaultShuffleMode, which prefers the stored choice,
                // so it flips what the user last selected.
                if (getDefaultShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode is read from
                // this playlist, else from the service's playlist, else taken as OFF.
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the track index and the group id carries the action, as set in
     * onCreateTrackContextMenu. An id of -1 is left to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = item.getItemId();
        if (index != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                // Only parks the item and shows the progress dialog. onPrepareDialog then starts
                // the actual load.
                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            pendingItem = item1;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                case MENU_RINGTONE:
                    if (ringtoneAllowed) {
                        // When writing settings is not yet allowed, that screen comes first and
                        // the storage permission follows. Each step parks the same request code
                        // and index.
                        if (canWriteSettings()) {
                            ensureWritePermission(START_RINGTONE_PERM_REQUEST, index);
                        } else {
                            requestWriteSettingsPermission(START_RINGTONE_PERM_REQUEST, index);
                        }
                    }
                    break;
                case MENU_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            ensureWritePermission(START_NOTIFICATION_PERM_REQUEST, index);
                        } else {
                            requestWriteSettingsPermission(START_NOTIFICATION_PERM_REQUEST, index);
                        }
                    }
                    break;
                case MENU_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            ensureWritePermission(START_ALARM_PERM_REQUEST, index);
                        } else {
                            requestWriteSettingsPermission(START_ALARM_PERM_REQUEST, index);
                        }
                    }
                    break;
                case MENU_SHARE:
                    Intent shareIntent = null;

                    if (shareAllowed) {
                        int stringResId;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {

                                String nowPlayingText = buildNowPlayingText(audioItem);

                                // Empty text falls back to "listening to" plus the display name
                                // for themeColor.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ColorUtils.getDisplayName(this, themeColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");

                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                stringResId = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            stringResId = R.string.error_no_playlist;
                            Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case MENU_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from
                            // NotificationIds.next(). PendingIntents that differ only in extras
                            // and share a request code are treated as the same one, so a later
                            // download would otherwise reuse this one's track index.
                            int requestCode = NotificationIds.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            // This play intent names the track, player type, playlist id, manager
                            // prefix and optional title. Wrapped in a PendingIntent, it is handed
                            // to the cache as the intent to fire for autoplay.
                            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589788588_7966b776b3_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                            }

                            Intent loadPlaylistIntent = Shoutcastradio_1589788588_7966b776b3_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1589788588_7966b776b3_playlist.json");
                            // A second NotificationIds.next() code keeps the nested reload
                            // PendingIntent distinct as well.
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, NotificationIds.next(), loadPlaylistIntent, 0));

                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);

                            if (pendingIntent != null) {
                                // A bound cache gets a direct call. Otherwise a DOWNLOAD intent
                                // carries the same URI and autoplay intent to the service.
                                if (audioCacheService != null) {
                                    audioCacheService.downloadItem(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(downloadIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589788588_7966b776b3");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case MENU_QUEUE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.downloadItem(audioItem.uri);
                            }
                        }
                    }
                    break;
                case MENU_CANCEL_DOWNLOAD:
                    // Cancelling a download needs the bound cache service. There is no intent
                    // fallback here.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case MENU_PLAY:
                case MENU_STREAM:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589788588_7966b776b3");
                    break;
                case MENU_PAUSE:
                    // Pause and stop act only when the tapped row is the current track of the list
                    // the service plays.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Stops the service if the tapped row is its current track, and sets the cached
                // size of that URI to 0 when the cache is bound. The rows are refreshed only if
                // one of these happened.
                case MENU_RESET:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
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
                // Deletes the cached file for the item through the bound service, or through a
                // DELETE intent when unbound.
                case MENU_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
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
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Handles toolbar actions. Any item not marked handled is also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the rebuild so that refreshList can scroll
                // back to it.
                saveListPosition();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589788588_7966b776b3");
                handled = true;
                break;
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
            case R.id.share: {
                String nowPlayingText = "";
                // Prefers the service's now-playing text, unless it equals no_track, and appends
                // the URI of a remote current item.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Without a current track in the service, the text is built from the
                    // playlist's current item.
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                }
                // An empty result falls back to "listening to" plus the display name for
                // themeColor, so something is always shared.
                String shareText = nowPlayingText.length() == 0
                        ? getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor)) : nowPlayingText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // The shuffle items apply the mode but report unhandled, so the superclass also sees
            // the selection.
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
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Binds both services once per start and registers the three local receivers, each only if not
     * already registered. onStop undoes all of this.
     */
    @Override
    public void onStart() {

        super.onStart();

        // The stream type is read again on every start, so a change made elsewhere takes effect
        // here.
        playerType = PodcastPreferences.getStreamType(this);

        // bindRequested stays true until onStop, so returning to this screen binds again only
        // after an unbind.
        if (!audioBound && !bindRequested) {
            bindRequested = true;

            Intent startIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The audio receiver listens for state, now-playing text, position, track and error
        // broadcasts from the player.
        if (audioReceiver == null) {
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

        // Create the playlist receiver and register it
        if (playlistEventReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistEventReceiver = new PlaylistManagerReceiver();
            if (playlistEventReceiver != null) {
                localBroadcastManager.registerReceiver(playlistEventReceiver, filter);
            }
        }

        // Refreshes the controls from an already bound service. Before a connection this does
        // nothing.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist, cancels the cache task, unbinds both services, unregisters all
     * receivers and drops the cached views, in that order.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Shoutcastradio_1589788588_7966b776b3_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Both connections are unbound together, matching the pair bound in onStart.
        if (bindRequested) {
            // Disconnect from the service so we are not leaking the connection
            unbindService(audioConnection);
            unbindService(audioCacheConnection);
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

        // Cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any pending spinner request, so a restart does not show a stale
        // refresh state.
        stopRefreshProgress();
    }

    /**
     * The scroll position is saved on every pause so that refreshList can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save the current list position so it can be restored later
        saveListPosition();

        retainedInstance = false;
    }

    /**
     * Fills the info dialog on every show. For the progress dialog, it chooses how to load
     * pendingItem's info and starts that load.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows the track_has_no_title string.
                        titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeadingView = (View) trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = (View) trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, stream status and description each follow one rule:
                    // their heading, divider and text are shown only when the field is non-empty.
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = (View) trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = (View) trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = (View) trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = (View) trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = (View) trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = (View) trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll restore is posted so that it runs after layout, when the
                            // scroll view knows its content height. It runs only when a
                            // description exists.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GET_TRACK_INFO:

                // With no pending item, the progress dialog is removed in the else branch below.
                AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams fetch their status with CacheStatusTask unless their URI is the
                    // remembered failed one. Other tracks read tags from an asset or from the URI.
                    if (item.type.isLiveStream()) {

                        // Get Shoutcast metadata for the live stream
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;

                            InfoLoadTask.Listener callback = new InfoLoadTask.Listener() {
                                @Override
                                public void onInfoLoaded(TrackInfo2 info) {
                                    // A failed status page is remembered so it is not requested again.
                                    if (info == null) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, info);
                                }
                            };

                            // The task is kept in playlistAsyncTask so that cancel and onDestroy
                            // can stop it.
                            CacheStatusTask task = new CacheStatusTask(callback);
                            playlistAsyncTask = task;
                            task.execute(item.uri);
                        } else {
                            // The remembered failed URI opens the title-only dialog at once, with
                            // no network load.
                            showTrackInfo(item, TrackInfo2.empty());
                        }

                    } else {

                        // Fetch the track metadata on a background thread
                        pendingItem = item;

                        InfoLoadTask.Listener callback = new InfoLoadTask.Listener() {
                            @Override
                            public void onInfoLoaded(TrackInfo2 info) {
                                // A null result still opens the dialog, with the item's title and no tags.
                                TrackInfo2 tags = (info != null) ? info : TrackInfo2.empty();
                                playlistAsyncTask = null;
                                pendingItem = null;
                                removeDialog(DIALOG_GET_TRACK_INFO);
                                // A tag title replaces the item title when it is non-empty. The
                                // status section is blanked because it belongs to live streams.
                                trackInfoTitle = (tags.getSongTitle().length() > 0) ? tags.getSongTitle() : item.title;
                                trackInfoArtist = tags.artist;
                                trackInfoAlbum = tags.album;
                                trackInfoYear = tags.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        };

                        // Assets are opened under the playlist folder when one is set. For
                        // example, folder "a" and uri "b.mp3" open "a/b.mp3".
                        if (item.isAsset()) {

                            AssetInfoTask task = new AssetInfoTask(callback);
                            playlistAsyncTask = task;
                            try {
                                String uri = item.uri;
                                String assetFolder = playlist != null ? playlist.folder : null;
                                String assetUri = ((assetFolder != null) && !"".equals(assetFolder)) ? assetFolder + "/" + uri : uri;
                                AssetFileDescriptor assetFd = getAssets().openFd(assetUri);
                                task.execute(assetFd);
                            } catch (IOException e) {
                                // If the asset cannot be opened, only the progress dialog is
                                // removed and no info dialog appears.
                                e.printStackTrace();
                                playlistAsyncTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GET_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            HtmlFetchTask task = new HtmlFetchTask(callback);
                            playlistAsyncTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    // The dismissal is posted so that it runs after the current prepare call has
                    // finished.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * The request code is the START_* constant passed to requestPermissions, and pendingPermTrackIndex
     * holds the track index. The pending values are cleared in every case, including a refusal and
     * an unknown code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case START_RINGTONE_PERM_REQUEST: {
                // An empty grantResults counts as refused, so no action runs.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case START_NOTIFICATION_PERM_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case START_ALARM_PERM_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                // Codes other than the three START_* values go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermRequest = -1;
        pendingPermTrackIndex = -1;
    }

    /**
     * Only for expandable playlists: re-expands if the manager's last status is EXPANDED, or
     * reloads a saved file up to 86400000 ms (24 hours) old if it is SAVED.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.resume();

            // Expand or reload the playlist if needed
            PlaylistStatus status = Shoutcastradio_1589788588_7966b776b3_PlaylistManager.readStatus(this);
            // Any other status does nothing here.
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle ss) {

        super.onRestoreInstanceState(ss);

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Marks that the instance is being kept across a configuration change. onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the pending item, the last failed URI and all dialog fields, plus the refresh flags
     * and title text that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is left out when nothing is loading, so onCreate reads null and does not treat
        // it as a restore.
        if (pendingItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        // The offset is read from the live dialog view only while it is showing. Otherwise no
        // value is written, and onCreate defaults it to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_START_PROGRESS, progressPending);
        outState.putBoolean(STATE_NEED_REFRESH, needRefresh);
        outState.putBoolean(STATE_EXPANDABLE, playlistExpandable);

        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Receives player broadcasts and applies them to the controls, but only while the service
     * plays this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action, errors included, is ignored while the service plays some other list.
            boolean isCurrentPlaylist = isPlayingThisPlaylist();
            if (!isCurrentPlaylist) {
                return;
            }
            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlayerState name for valueOf.
                switch (AudioService.PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is blanked unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        isSeekBarEnabled();
                        isTimeDisplayEnabled();
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused brings back the play button and starts the blinking time display.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }

                // The rows are refreshed after every state change so that per-row playback markers
                // follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION is taken as 0.
                    int seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    isTimeDisplayEnabled();
                    int seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingEnabled();
                String nowPlayingText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. While the service is stopped, real text is blanked
                // instead. For example, a stopped service whose statusText is a track title sets
                // "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped) {
                    // Blank the track title when playback has stopped
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);

            } else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                // An error message replaces the title. A missing message changes nothing.
                String message = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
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

    /**
     * Turns playlist manager results into the shown playlist: load and expand results are
     * displayed, a failed load starts an expand, and an expand error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Finished loading the playlist, so create the UI views for it
                boolean isCurrentPlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode defaultShuffleMode = getDefaultShuffleMode();

                // The manager hands the playlist over through its static slot, not through the
                // intent.
                Playlist lightPlaylist = Shoutcastradio_1589788588_7966b776b3_PlaylistManager.getCurrentPlaylist();

                if (lightPlaylist != null) {
                    // Each arrival resets repeatMode to OFF and takes shuffleMode from
                    // getDefaultShuffleMode.
                    playlist = lightPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = defaultShuffleMode;

                    // This runs before refreshList so that the index carried over from the service
                    // is in place when the rows and auto-play use it.
                    restoreServiceState(playlist);

                    // Populate the recycler view
                    refreshList();

                    // A loaded playlist is written back to its file. The expanded branch does not
                    // do this because its EXPAND intent already asked for a save.
                    savePlaylistToFile();

                    // A service that was on the old list, or on no list, is switched to the new
                    // object.
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    isSeekBarEnabled();
                    isTimeDisplayEnabled();
                    updatePlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        startBlinking();
                    }
                    isCacheEnabled();
                }
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was loaded, so a full expand starts and shows the spinner.
                startPlaylistExpand();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isCurrentPlaylist = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode defaultShuffleMode = getDefaultShuffleMode();

                Playlist lightPlaylist = Shoutcastradio_1589788588_7966b776b3_PlaylistManager.getCurrentPlaylist();

                if (lightPlaylist != null) {
                    playlist = lightPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = defaultShuffleMode;

                    restoreServiceState(playlist);

                    // Populate the recycler view
                    refreshList();

                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheEnabled();
                }

                // The spinner stops even when the manager returned no playlist.
                stopRefreshProgress();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589788588_7966b776b3.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner. The STATUS extra must hold a
                // PlaylistStatus name for valueOf.
                String errStatus = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (errStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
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
            isCacheEnabled();
        }
    }

    /**
     * Background pass that reconciles each playlist item's cache entry with the preferences and
     * the player. It returns whether anything changed, so onPostExecute can refresh the rows.
     */
    final class PlaylistCacheTask extends AsyncTask<Object, String, Boolean> {
        /**
         * Must be set before execute. doInBackground reads its fields directly from the worker
         * thread.
         */
        Shoutcastradio_1589788588_7966b776b3 activity;

        @Override
        protected Boolean doInBackground(Object... params) {

            boolean cacheChanged = false;

            // Without a playlist or a bound cache there is nothing to reconcile, and false is
            // returned.
            if (activity.playlist != null && activity.audioCacheService != null) {

                boolean autoRemove = CachePreferences.isCacheEnabled();
                boolean keepQueued = CachePreferences.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is used as the
                    // current item, so no playlist item is treated as current.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int itemCount = activity.playlist.size();
                    for (int index = 0; index < itemCount; index++) {
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {

                            String itemUri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);

                            if (activity.audioCacheService.hasItem(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);

                                // A pinned entry stays pinned only if autoRemove is on and its
                                // file exists. An unpinned DOWNLOADED entry becomes pinned under
                                // the same test, or drops to NONE otherwise. For example,
                                // autoRemove off turns a DOWNLOADED entry into NONE.
                                if (cacheItem.pinned) {
                                    boolean choiceToAutoRemove = autoRemove && activity.isCachedFilePresent(cacheItem.fileName);
                                    if (!choiceToAutoRemove) {
                                        activity.audioCacheService.setItemPinned(itemUri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean choiceToAutoRemove = autoRemove && activity.isCachedFilePresent(cacheItem.fileName);
                                    if (choiceToAutoRemove) {
                                        activity.audioCacheService.setItemPinned(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }

                                CacheItem.CacheState itemStatus = cacheItem.state;
                                // Queued items are requested again when keepQueued is on. A
                                // PLAYING or STREAMING entry that is not the current item is
                                // marked STOPPED.
                                if (keepQueued && itemStatus == CacheItem.CacheState.QUEUED) {

                                    // Keep the item queued
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }

                                } else if ((itemStatus == CacheItem.CacheState.PLAYING) || (itemStatus == CacheItem.CacheState.STREAMING)) {
                                    if (!(isCurrentPlaylist && isCurrentItem)) {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
                                        cacheChanged = true;
                                    }
                                }
                            }

                            // The current item's entry mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.PAUSED);
                                } else {
                                    // A current item in any other player state is left as it is
                                    // and does not count as a change.
                                    continue;
                                }
                                cacheChanged = true;
                            }
                        }
                    }

                } else {

                    // Without a service, only the pinned and downloaded rules apply, and no entry
                    // is marked as playing.
                    int itemCount = activity.playlist.size();
                    for (int index = 0; index < itemCount; index++) {
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String itemUri = item.uri;

                            if (activity.audioCacheService.hasItem(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);

                                if (cacheItem.pinned) {
                                    boolean choiceToAutoRemove = autoRemove && activity.isCachedFilePresent(cacheItem.fileName);
                                    if (!choiceToAutoRemove) {
                                        activity.audioCacheService.setItemPinned(itemUri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                } else {
                                    boolean choiceToAutoRemove = autoRemove && activity.isCachedFilePresent(cacheItem.fileName);
                                    if (choiceToAutoRemove) {
                                        activity.audioCacheService.setItemPinned(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }

            } else {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
            }

            return cacheChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean cacheChanged) {
            // A cancelled run, or one with no change, leaves the list alone.
            if (!isCancelled() && cacheChanged) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
