/*
 * Runs a radio screen that lists a playlist's stations in a RecyclerView, plays them through a
 * bound AudioService and tracks their cache state through a bound AudioCacheService. The playlist
 * is loaded, expanded or saved by sending intents to the companion PlaylistManager service;
 * results come back as local broadcasts and the built playlist is handed over through that
 * manager's shared static slot. The single `playlist` field is shared by the adapter, the service
 * and the receivers, and each path that replaces it re-syncs the other two. onCreate builds or
 * requests the playlist, onStart binds both services and registers the receivers, and onStop
 * saves, unbinds and unregisters them again. Track details are fetched in stages: a context-menu
 * choice sets `pendingItem` and shows the progress dialog, onPrepareDialog starts a background
 * task, and applyTrackInfo swaps in the info dialog.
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
import android.text.format.DateUtils;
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
 * The activity is its own click listener for the play, pause and stop buttons and its own track
 * and context-menu listener for the list adapter. Context menu items carry the playlist position
 * as their item id and an action code as their group id.
 */
public class Shoutcastradio_1589791036_75c0d7f04a extends AndromoActivity implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
    /**
     * Ids passed to showDialog and removeDialog. onCreateDialog and onPrepareDialog switch on
     * them, so they must stay distinct from any ids the base activity uses.
     */
    private static final int INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;

    private static boolean defaultFlag = true;
    /**
     * One checker for all instances of the activity. isParentReachable asks it with the key
     * "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Background colour of the control bar, stored by setToolbarColor only when it is given a
     * colour other than -1.
     */
    private int themeColor;
    /**
     * The last text shown in the track title. It is saved in the instance state and compared with
     * R.string.no_track to decide whether a stopped player should blank the title.
     */
    private String statusText;
    /**
     * Taken from the binder when playerConnection connects and set to null in onDestroy. Code
     * outside the connection callbacks has to allow for null, because the playlist can be ready
     * before the binding finishes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheBound tracks the cache binding and audioCacheService holds the bound cache service.
     * Cache actions fall back to startService intents while audioCacheService is null.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background reconciliation of the cache with the playlist. onStop cancels it so it does not
     * touch the activity after the services are unbound.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated layout of the info dialog, created in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's ScrollView. It is saved on rotation and re-applied
     * after layout, and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * These fields hold the text of the track-info dialog; onPrepareDialog hides any section whose
     * string is null or empty. They are saved in the instance state so an open dialog shows the
     * same content after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while the progress dialog is up. It is parcelled under
     * "GettingTrackInfo", and a restored non-null value makes onCreate treat a fetch as in
     * progress.
     */
    AudioItem pendingItem;
    /**
     * Current info loader. It is cleared when its result arrives and cancelled when the progress
     * dialog is cancelled or the activity is destroyed.
     */
    InfoLoadTask infoTask;
    /**
     * Uri of the last live stream whose status lookup returned no info. hasNewHtml compares
     * against it so the same stream is answered at once with empty info instead of being fetched
     * again. It is volatile because it is written from a posted runnable and read elsewhere.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need expanding by the PlaylistManager service rather than
     * being built in place. It decides whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch that did not come from a notification. Whichever of setupAdapter
     * or the service connection runs with both a playlist and a service present plays track 0 and
     * clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity is retained across a configuration change and cleared in onPause.
     */
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh item from the current options menu, or null when the menu has not been built or
     * refresh is removed. showRefreshOption swaps its action view for a spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the menu existed; onCreateOptionsMenu
     * applies it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is meant to be open. The dialog's OK and cancel handlers clear
     * it, and applyTrackInfo sets it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Only cleared here, when the cache service disconnects.
     */
    private AudioCacheInterface loadTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not resolved yet; onCreate replaces it with ColorUtils.getThemeColor.
     */
    int toolbarColor = -1;
    /**
     * Pending permission request: the code is 1, 2 or 3 for ringtone, notification or alarm, and
     * the extra is the playlist position. -1 in either means nothing is pending. Every outcome
     * resets both, so a later result cannot act on a stale position.
     */
    private int permRequestCode = -1;
    private int permRequestExtra = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One Toast reused by showToast, so each new message updates the same toast.
     */
    private Toast toast = null;
    /**
     * Starting values that applyThemeColor replaces. defaultColor tints the player controls and
     * toolbarAccent is derived from it.
     */
    private int defaultColor = -536870913;
    private int toolbarAccent = -536870913;
    /**
     * serviceBinding is set before bindService, so onStart does not bind twice while a connection
     * is pending. onStop clears both flags if the service was bound or a binding was requested.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate the matching context menu entries in onCreateTrackContextMenu and their
     * handling in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean shareMenuVisible = false;
    /**
     * Visibility of the time view on the next blink tick. It flips on each tick so the text
     * alternates between shown and hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Bound to the thread that builds the activity, which is the main thread. Task callbacks post
     * their dialog changes through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int rotation = -1;
    /**
     * Track index from the "AutoPlayTrack" intent extra, with -1 for none. It takes precedence
     * over autoPlayPending and is cleared after one attempt.
     */
    private int autoPlayTrack = -1;
    /**
     * Handles the player binding. On connect it syncs playlists between activity and service,
     * refreshes the controls and performs any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder; the service comes from its serviceRef and can be
            // null if the reference has been cleared.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refreshes the controls from the live service first, so the title and time are
            // current before any auto-play changes them.
            updatePlayerUi();
            // A paused session on this playlist resumes the blinking time display that shows the
            // pause.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                // The service may already hold a playlist from an earlier session.
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    // When the service's playlist is equivalent to ours, the activity adopts the
                    // service's instance so the list shows the service's current index and state.
                    // A different, non-empty service playlist is left in place.
                    if (playlist.isSameAs(newPlaylist)) {
                        playlist = newPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    // The service has no playlist yet, so hand it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Auto-play is allowed when the service is stopped, or paused on some other
                // playlist. For example, if the service had no playlist it now holds ours, so a
                // paused service gives isSameAs true and canAutoPlay false.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // An explicit track from the launch intent wins over the generic auto-play. Both
                // flags are cleared whether or not playback started, so a failed attempt is not
                // retried on reconnect.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Fresh launches without an explicit track start at index 0.
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Handles the cache binding. On connect it selects the shared cache file and merges in this
     * screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The shared cache is selected before the merge, so the screen's file is merged into
            // it.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Shoutcastradio_1589791036_75c0d7f04a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping loadTask together with the binding keeps it from outliving the service it
            // depends on.
            cacheBound = false;
            loadTask = null;
        }
    };
    /**
     * Each tick applies the current blinkVisible value and then flips it, so successive ticks
     * alternate. Ticks are skipped until the time view has been looked up.
     */
    private BlinkController blinkTask = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // The view is found lazily by setTimeText, so it can still be null here.
            if (currentTimeView != null) {
                int visibility;
                if (blinkVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Refreshes the seek bar and time label from the service position once per second. It reposts
     * itself only while the service is playing, so it stops after pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means no position is known yet; the label then shows
                    // "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }
                    // The next tick is posted on a view, so it runs on the main thread.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                    }
                    return;
                }
                // Without a seek bar only the label is updated, and the repost goes through the
                // time view instead.
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                }
            }
        }
    };

    /**
     * Builds the share text for an item. With a title it gives "title (album, artist, year)",
     * skipping empty parts. For example, title "Song", no album, artist "Band" and year "1999"
     * give "Song (Band, 1999)". Named items also get their path after a space; without a title
     * only the path is used. A non-empty result is wrapped in R.string.listening_to, and an empty
     * one, as for a null item, is returned as is.
     */
    private String describeItem(AudioItem item) {
        // Stays empty for a null item or one with neither a title nor a uri, which makes the
        // method return "".
        String description = "";
        if (item != null) {
            String title = item.title;
            // Untitled items use their uri alone, whether or not they are remote.
            if (title == null || title.length() <= 0) {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    description = item.uri;
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                description = title;
                // The details are joined in album, artist, year order. For example album "A", no
                // artist and year "2001" give "Song (A, 2001)"; with none of the three there are
                // no parentheses.
                if (hasAlbum || hasArtist || hasYear) {
                    description = description + " (";
                    if (hasAlbum) {
                        description = description + album;
                        if (hasArtist) {
                            description = description + ", " + artist;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasArtist) {
                        description = description + artist;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }

                    description = description + ")";
                }

                // Only remote items get their uri appended. A titled local item keeps just its
                // title and details.
                if (item.isRemote()) {
                    int length = description.length();
                    if (length > 0) {
                        description = description + " ";
                    }
                    description = description + item.uri;
                }
            }
        }

        // Wraps the text in R.string.listening_to, so "Song (Band, 1999)" is formatted into that
        // resource's sentence.
        return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Stores the code and extra first, because the rationale dialog and onRequestPermissionsResult
     * read them later rather than taking parameters. The method has three paths: show the
     * rationale dialog, ask the system directly, or act at once when permission is already held.
     */
    private void requestStoragePermission(int requestCode, int extra) {
        permRequestCode = requestCode;
        permRequestExtra = extra;

        // Until write access to external storage is granted, setAsSound is reached only through
        // the permission callbacks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // After the user has refused once, the app explains the request before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                permRequestCode = -1;
                                permRequestExtra = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored code, which matches requestCode unless another
                                // request overwrote it while the dialog was open.
                                ActivityCompat.requestPermissions(Shoutcastradio_1589791036_75c0d7f04a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permRequestCode);
                                return;
                            default:
                                permRequestCode = -1;
                                permRequestExtra = -1;
                                return;
                        }
                    }
                };

                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permRequestCode = -1;
                        permRequestExtra = -1;
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), onClickListener, onCancelListener);
                return;
            }
            // The system result arrives in onRequestPermissionsResult under the same code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }

        // Codes 1, 2 and 3 select ringtone, notification and alarm, the same mapping used by
        // onContextItemSelected and onRequestPermissionsResult.
        switch (requestCode) {
            case 1:
                setAsSound(extra, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(extra, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(extra, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The request is finished, so the pending values are cleared.
        permRequestCode = -1;
        permRequestExtra = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file. maxAgeMillis is passed
     * through as the allowed age, and callers use 86400000 (24 hours) or 0. The outcome comes back
     * to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1589791036_75c0d7f04a_playlist.json");
        // The file name must match the one savePlaylist and loadPlaylistFromResources use, or
        // loads will not find what saves wrote.
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Finishes a track-info fetch. It is the listener target of every info task and runs the
     * dialog work through mainHandler, so that work executes on the main thread whichever thread
     * calls it.
     */
    private void applyTrackInfo(final AudioItem item, final TrackInfo2 info) {
        // Clearing these straight away stops the progress dialog's cancel handler from cancelling
        // a task that has already finished.
        infoTask = null;
        pendingItem = null;
        // The progress dialog is removed before the info dialog is shown, so only one is on
        // screen.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(PROGRESS_DIALOG);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(INFO_DIALOG);
                    // A live stream that returned no info is remembered, so the next request for
                    // it skips the network and shows empty info at once.
                    if (item.type.isLiveStream() && (info == null || info == TrackInfo2.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to the local playlist and the service's playlist, then persists it.
     * getPlaylistMode reads the saved value first, so the choice survives restarts. A null or
     * empty message shows no toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String modeMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist currentPlaylist;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        } else {
            currentPlaylist = null;
        }
        // The service may hold a different playlist object, so it is updated separately.
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
        }
        // commit writes synchronously, so the value is stored before the method returns.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (modeMessage != null && modeMessage.length() > 0) {
            showToast(modeMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: the service is told through setRepeatMode, and
     * the mode is stored under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String modeMessage) {
        // The service gets the mode through its own setter rather than by changing its playlist
        // field directly.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // Stored in the same preferences file as the shuffle mode.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (modeMessage != null && modeMessage.length() > 0) {
            showToast(modeMessage);
        }
    }

    /**
     * Fills the info-dialog fields from an item and optional stream status. Missing or empty
     * status leaves just the item title and description.
     */
    private void setTrackInfo(AudioItem item, TrackInfo2 info) {
        String metaInfo;
        // TrackInfo2.empty() is compared by identity, so only that shared instance counts as "no
        // info".
        if (info != null && info != TrackInfo2.empty()) {
            String nl = System.getProperty("line.separator");
            // The song title goes under the station title after a blank line, e.g. "Radio X",
            // blank line, "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + nl + nl + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // A status of 0 shows offline, and any other value shows online.
            int statusResId = info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline;

            metaInfo = getString(statusResId) + nl
                    + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl
                    + getString(R.string.metadata_peak_listeners, info.peakListeners) + nl
                    + getString(R.string.metadata_max_listeners, info.maxListeners) + nl
                    + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            metaInfo = "";
        }
        // The status, current and unique listeners, peak, maximum and bitrate each take one line.
        trackInfoShoutcast = metaInfo;
        // Artist, album and year are always blanked for streams, which hides those dialog
        // sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The same listener is used for OK and Cancel; it tells them apart by the button constant
     * passed as which.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Shows pause only while the service plays this screen's playlist; otherwise play is shown,
     * even if another playlist is playing. Buttons are looked up lazily and skipped if the layout
     * lacks them.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // A playing service on another playlist counts as not playing here.
        boolean isPlaying = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False for a null service or an empty or null name. Otherwise the file at the path the
     * service reports for that name must exist on disk.
     */
    private boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getItemPath(fileName)).exists();
    }

    /**
     * False for null and for the uri remembered as giving no info. While lastBadHtml is null, any
     * non-null uri counts as new.
     */
    private boolean hasNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Used on Android M and later when the app cannot write system settings. It keeps the code and
     * extra, and the OK button opens the system screen for this package. onActivityResult
     * continues to the storage step when that screen returns with code 50.
     */
    private void requestWriteSettingsPermission(int requestCode, int extra) {
        permRequestCode = requestCode;
        permRequestExtra = extra;

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        permRequestCode = -1;
                        permRequestExtra = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The package: uri limits the settings screen to this app.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // Request code 50 is the one onActivityResult checks.
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        permRequestCode = -1;
                        permRequestExtra = -1;
                        return;
                }
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                permRequestCode = -1;
                permRequestExtra = -1;
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), onClickListener, onCancelListener);
    }

    // Keeps the service's current track when it is playing an equivalent playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or a new playlist nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist playlistToCheck = audioService.getPlaylist();
            if (playlistToCheck != null) {
                // Called before the playlist comparisons below.
                Playlist.prepare();
                // When the service's playlist already matches the screen's current playlist, its
                // index is left alone and only the state is copied.
                if (!playlistToCheck.matches(playlist)) {
                    // A service busy with an unrelated playlist keeps it; the new playlist is not
                    // handed over.
                    if (!playlistToCheck.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only while it points at the item the
                    // service is actually on. Otherwise the current item is looked up in the new
                    // list, first as the same item and then by path. An index of -1, or one that
                    // isValidIndex rejects, leaves the new list's index unchanged.
                    int currentTrack = playlistToCheck.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(playlistToCheck.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1 is rejected here, so the new list keeps its own current
                    // index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies the service's player state so the list marks the current row correctly.
                newPlaylist.playerState = audioService.getState();
            }
            // A service with no playlist gets the new one directly, skipping the comparisons.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and then reused.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Tints the play, pause and stop buttons and colours the title and time text. A newColor of -1
     * asks for the toolbar theme's text colour; if that theme attribute is missing, the previous
     * defaultColor is kept. The accent colour is then derived from the same theme, falling back to
     * defaultColor.
     */
    private void applyThemeColor(int newColor) {
        if (newColor == -1) {
            int themeAttrId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeAttrId != 0) {
                newColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttrId));
                defaultColor = newColor;
            }
        } else {
            defaultColor = newColor;
        }
        toolbarAccent = defaultColor;
        // The theme is looked up again because the -1 branch is skipped when a colour is given.
        int themeAttrId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeAttrId != 0) {
            toolbarAccent = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttrId), defaultColor);
        }
        ImageView playBtn = (ImageView) findViewById(R.id.play);
        if (playBtn != null) {
            // SRC_IN replaces the icon's colour while keeping its alpha, so the icon shape stays.
            playBtn.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseBtn = (ImageView) findViewById(R.id.pause);
        if (pauseBtn != null) {
            pauseBtn.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleTextView = (TextView) findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(defaultColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(defaultColor);
        }
        ImageView stopBtn = (ImageView) findViewById(R.id.stop);
        if (stopBtn != null) {
            stopBtn.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, not a live stream, and
     * telephony for ringtones. A failed check shows its toast and stops. On success
     * SetRingtoneService gets the item, the playlist folder and the type, and its reply arrives as
     * a broadcast that SetRingtoneReceiver receives.
     */
    private void setAsSound(int requestExtra, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                // An index that isValidIndex rejects leaves item null and gives the "could not get
                // selected item" toast.
                if (playlist.isValidIndex(requestExtra)) {
                    item = playlist.getItem(requestExtra);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Streams have no file that could be used as a sound.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ringtones need telephony; notification and alarm sounds are allowed on
                    // devices without a phone.
                    if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The work is handed to a service rather than done here.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    /**
     * The time view is looked up on first use and again after onStop clears the other cached
     * views.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Plays a playlist position through the service. The index is set first so the playlist handed
     * to the service already points at the track. It does nothing unless the adapter has an item
     * there and a service is connected.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // Also updates the index shared with the adapter.
            playlist.setCurrentIndex(position);
        }
        TrackAdapter adapter = (TrackAdapter) recyclerView.getAdapter();
        // A null adapter or an empty slot cancels the play request.
        if ((adapter != null ? (AudioItem) adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing titleView makes the next updatePlayerUi re-read the now-playing text,
            // because it sets the title only when this is null.
            titleView = null;
            // If the service is not yet bound, the play intent is also used to bind it. The
            // connection callback then refreshes the controls.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlayerUi();
        }
    }

    /**
     * Updates statusText even when the title view is missing, so the text is still saved across
     * recreation.
     */
    private void setTrackTitle(String trackText) {
        statusText = trackText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackText);
        }
    }

    /**
     * Gives the display name of a RingtoneManager type for error messages.
     */
    private String soundTypeName(int ringtoneType) {
        int soundTypeNameId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeNameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeNameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeNameId = R.string.alarm_sound;
                break;
            // Only the three types used by setAsSound are accepted; any other value throws.
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(soundTypeNameId);
    }

    /**
     * Returns "radio_event".
     */
    private static String analyticsEventName() {
        String TYPE_RADIO = "Radio";
        return TYPE_RADIO.toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the bundled resource arrays through the PlaylistManager's EXPAND
     * action. The built playlist shell is placed in the manager's shared slot before the intent
     * starts, and the resource ids for files, titles, descriptions and types go as extras.
     * Completion arrives as PLAYLIST_EXPANDED.
     */
    private void loadPlaylistFromResources() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.class);
        // Same path and owner as the non-expandable build in onCreate. Repeat always starts OFF
        // and shuffle comes from getPlaylistMode.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589791036_75c0d7f04a/radio_playlist_23";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        // Must happen before startService so the manager finds the shell when the intent arrives.
        Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.setSharedPlaylist(expander.build());
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589791036_75c0d7f04a_track_files);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589791036_75c0d7f04a_track_titles);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589791036_75c0d7f04a_track_descriptions);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589791036_75c0d7f04a_track_types);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1589791036_75c0d7f04a_playlist.json");
        // Asks the manager to write the expanded list to the same file that startPlaylistLoad
        // reads.
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shows the refresh spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
        showRefreshOption();
    }

    /**
     * Attaches the current playlist to the list, restores the scroll position and then runs any
     * pending auto-play. It shares the auto-play rules with the service connection, so whichever
     * of the two runs once both the playlist and the service exist starts playback.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter; later calls swap its playlist in place so the list
        // keeps its state.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1589791036_75c0d7f04a));
        } else {
            TrackAdapter trackAdapter = (TrackAdapter) recyclerView.getAdapter();
            if (trackAdapter != null) {
                trackAdapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the first visible row saved by savePlaylistState.
        restoreScrollPosition();
        // Without a service the auto-play flags stay set for the connection callback to handle.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||: play when stopped, or when paused on a different
                // playlist.
                if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Nothing pending means there is nothing to clear.
                if (!autoPlayPending) {
                    return;
                }
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * This file is shared by name across the app's audio screens. getPreferences, used for the
     * scroll position, is private to this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Shuffle mode priority: saved preference, then the local playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A missing key returns null and falls through to the other sources.
            String savedMode = prefs.getString("PLAYLIST_MODE", null);
            if (savedMode != null) {
                // valueOf throws if the stored name no longer matches an enum constant.
                shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
            }
        }
        // Reached only when nothing was saved.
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

    /**
     * Default 0 scrolls to the top on first launch.
     */
    private void restoreScrollPosition() {
        // Mode 0 is MODE_PRIVATE, the activity's own preferences.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row for restoreScrollPosition, plus the playlist's player
     * state and current index. It runs on pause and before a refresh.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example when the list is empty, so 0 is stored
            // instead.
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == -1) {
                firstPosition = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPosition);
                    // Player state and index are saved only when a playlist exists.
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
     * Stops the blinker and forces the time back into view, so it is not left hidden after a pause
     * ends.
     */
    private void stopBlinking() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when both the service and a playlist exist and the service's playlist is
     * equivalent to ours. Most UI updates from the service are gated on this.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below Android M no special permission is needed, so it returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Zeros the seek bar, looking it up first if needed, and the time label.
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
     * A device counts as having telephony unless it reports PHONE_TYPE_NONE. A missing manager
     * also counts as having it.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or absent storage fails.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows the refresh spinner now if the menu exists. Otherwise it sets startProgressWhenReady
     * so onCreateOptionsMenu shows it later.
     */
    private void showRefreshOption() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Restores the plain refresh icon and drops any deferred spinner request.
     */
    private void hideRefreshOption() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Starts toggling the time view on pause.
     */
    private void startBlinking() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    /**
     * Refreshes title, time and play/pause from the service, but only when it plays this playlist.
     */
    private void updatePlayerUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only after titleView was cleared by playTrack or onStop, so
                // broadcast-driven titles are not overwritten on each refresh.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // -1 means no position yet and shows "0:00".
                int currentPositionMS = audioService.getPosition();
                setTimeText(currentPositionMS != -1 ? TimeFormatter.format(currentPositionMS) : "0:00");
                // Starts the one-second progress loop only while playing.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
                }
            } else {
                setTimeText("0:00");
            }
            // Runs for this playlist whether or not a track is current.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current playlist through the manager's shared slot and asks it to write the
     * JSON file. The shared slot is set before the intent so the manager saves this instance.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1589791036_75c0d7f04a_playlist.json");
        // The same slot is used for expansion, so a save replaces any shell left by
        // loadPlaylistFromResources.
        Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Adapter row tap. Negative positions are ignored, and otherwise the track plays and a Play
     * analytics event is logged.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        analyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589791036_75c0d7f04a");
    }

    /**
     * Builds a row's context menu. Each entry's item id is the row position and its group id is
     * the action that onContextItemSelected decodes: 6 info, 1 ringtone, 2 notification, 3 alarm,
     * 4 share. Invalid positions get an empty menu.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            // Track info is offered only when the row has an item; otherwise only the header is
            // set.
            int GROUP_DETAILS = 6;
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_DETAILS, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone also needs telephony, matching the check in setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                int GROUP_RINGTONE = 1;
                menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                int GROUP_NOTIFICATION = 2;
                menu.add(GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                int GROUP_ALARM = 3;
                menu.add(GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                int GROUP_SHARE = 4;
                menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Activity title used for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1589791036_75c0d7f04a_activity_title);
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

    /**
     * Uses the shared static checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the return from the write-settings screen. Request code 50 continues to the storage
     * permission step only if writing is now allowed and a request is pending; otherwise the
     * pending request is dropped. Other codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both values must still be set, since a cancelled dialog resets them.
                if (permRequestCode != -1 && permRequestExtra != -1) {
                    requestStoragePermission(permRequestCode, permRequestExtra);
                }
            } else {
                permRequestCode = -1;
                permRequestExtra = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Player control clicks. Play, pause and stop go to the service as intents. Previous and next
     * go to the service only while it plays this playlist; otherwise they move the local
     * playlist's index and redraw the list. The shuffle and repeat indicators cycle their modes.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the play intent asks for index 0.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589791036_75c0d7f04a");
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
                // Uses the service only when it plays this playlist; otherwise only the
                // highlighted row moves.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // The index moves without starting playback; the list is redrawn to show it.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // Toggles between SEQUENTIAL and SHUFFLE, based on the mode getPlaylistMode
                // resolves.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The mode comes from the local playlist, then the service's playlist, then OFF.
                // It cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
     * Decodes a context menu choice: item id is the row position and group id is the action.
     * Unknown groups and id -1 go to the base class; every handled group returns true even if its
     * checks did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int playlistPosition = item.getItemId();
        // -1 marks items that do not come from the track menu.
        if (playlistPosition == -1) {
            return super.onContextItemSelected(item);
        }
        final int menuItemId = item.getGroupId();
        switch (menuItemId) {
            // Group 6 shows the progress dialog; onPrepareDialog then starts the fetch for
            // pendingItem.
            case 6:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(playlistPosition);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(PROGRESS_DIALOG);
                    }
                }
                break;
            // Groups 1 to 3 first ensure write-settings access, then storage access, then call
            // setAsSound with the code as the sound type.
            case 1:
                if (ringtoneEnabled) {
                    // Without write access the settings screen comes first; onActivityResult
                    // resumes this flow.
                    if (canWriteSettings()) {
                        requestStoragePermission(1, playlistPosition);
                        break;
                    }
                    requestWriteSettingsPermission(1, playlistPosition);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, playlistPosition);
                        break;
                    }
                    requestWriteSettingsPermission(2, playlistPosition);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, playlistPosition);
                        break;
                    }
                    requestWriteSettingsPermission(3, playlistPosition);
                }
                break;
            // Share builds its text with describeItem. An empty description falls back to a
            // sentence naming the app.
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    int errorResId;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(playlistPosition);
                        if (audioItem != null) {
                            String itemDescription = describeItem(audioItem);
                            // describeItem returns "" only when the item has neither title nor
                            // uri.
                            String msg = itemDescription.length() == 0
                                    ? getString(R.string.listening_to, ColorUtils.getDisplayName(this, toolbarColor)) : itemDescription;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            errorResId = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        errorResId = R.string.error_no_playlist;
                        Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Group 11 downloads a non-stream item and then plays it. A PendingIntent carrying a
            // play intent for that position is passed along with the download.
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(playlistPosition);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code, so one made for another
                        // row is not reused with its old extras. PendingIntents that differ only
                        // in extras otherwise match.
                        final int requestCode = NotificationIds.next();
                        final Playlist playlist2 = this.playlist;
                        final String title = audioItem.title;
                        // The play intent carries the playlist id and a load intent for the saved
                        // file, so the service can find the playlist if it has none loaded.
                        Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", playlistPosition);
                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                        if (playlist2 != null) {
                            playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", playlist2.id);
                        }
                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1589791036_75c0d7f04a_playlist.json");
                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
                        // Flags 0: an existing matching PendingIntent would be returned as is,
                        // which the unique request code prevents.
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            // Bound service: queue directly. Unbound: send a DOWNLOAD intent with
                            // AUTOPLAY and the same PendingIntent.
                            if (audioCacheService != null) {
                                boolean pinItem = false;
                                boolean queueDownload = true;
                                audioCacheService.downloadItem(audioItem.uri, pinItem, queueDownload, pendingIntent);
                            } else {
                                Intent cacheDownloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheDownloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                cacheDownloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                cacheDownloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheDownloadIntent);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589791036_75c0d7f04a");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Group 12 downloads without playing, through the bound service or a DOWNLOAD intent
            // with AUTOPLAY false.
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(playlistPosition);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadItem(audioItem.uri);
                        }
                    }
                }
                break;
            // Group 13 cancels a download, but only through a bound cache service.
            case 13:
                if (this.playlist != null && audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(playlistPosition);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrack(playlistPosition);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589791036_75c0d7f04a");
                break;
            // Groups 16 and 17 pause or stop only when the row is the service's current track on
            // this playlist.
            case 16:
                if (audioService != null && this.playlist != null
                        && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistPosition)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && this.playlist != null
                        && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistPosition)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Group 18 stops the row if it is playing here, then sets its cached size to 0. The
            // list is redrawn only if something changed.
            case 18:
                if (audioService != null && this.playlist != null) {
                    boolean changed = false;
                    // Stopping playback comes before resetting the size, so the cache entry is not
                    // changed while it is being played.
                    if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistPosition)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(this.playlist.getItemUri(playlistPosition), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(this.playlist.getItemUri(playlistPosition), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Group 19 deletes the cached file, through the bound service or a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(playlistPosition);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteItem(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Handled groups report true even when a check made them do nothing.
        return true;
    }

    /**
     * Sets up the screen in this order: controls, list, colour, restored state, launch extras,
     * then the playlist. The playlist is loaded through the manager, built in place, or left to a
     * load already running. Service binding waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Shoutcastradio_1589791036_75c0d7f04a_activity_title);

        // Fills the control area with the radio layout.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // -1 keeps the id the inflated layout already has.
            controlStub.setInflatedId(-1);
            // If inflation yields nothing, the stub is hidden.
            if (controlStub.inflate() == null) {
                controlStub.setVisibility(View.GONE);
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

        // The list must exist before setupAdapter and restoreScrollPosition run.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // -1 means unresolved; the theme colour replaces it.
        if (this.toolbarColor == -1) {
            this.toolbarColor = ColorUtils.getThemeColor(this);
        }

        boolean gettingTrackInfo;
        // Restores the info dialog and fetch state, the title text and the refresh flags.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = gettingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A parcelled pending item means a fetch was cut off by recreation; onPrepareDialog
            // restarts it when the dialog is restored.
            if (this.pendingItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The title is restored before the service reconnects, so it is not blank meanwhile.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        // An "AutoPlayTrack" extra picks a starting track. "fromNotification" stops auto-play from
        // restarting what the notification already controls.
        Intent intent = this.getIntent();
        boolean fromNotification;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }

        // Auto-play happens only on a fresh launch. Recreation and notification launches leave
        // playback as it is.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;

        // Starts a new load only when the manager is not already loading or expanding for this
        // screen.
        if (!Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1589791036_75c0d7f04a_track_types,
                    R.array.Shoutcastradio_1589791036_75c0d7f04a_track_files);
            // Expandable playlists are loaded asynchronously and turn on the refresh action.
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age 86400000 (24 hours) normally, or 0 while the info dialog is shown or its
                // fetch is pending.
                this.startPlaylistLoad(!this.showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable tracks are built directly from the resource arrays, with the same
                // path, source, modes and owner as loadPlaylistFromResources.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1589791036_75c0d7f04a/radio_playlist_23";
                Playlist.PlaylistExpander playlistExpander = expander.fromResources(this,
                        R.array.Shoutcastradio_1589791036_75c0d7f04a_track_files,
                        R.array.Shoutcastradio_1589791036_75c0d7f04a_track_titles,
                        R.array.Shoutcastradio_1589791036_75c0d7f04a_track_descriptions,
                        R.array.Shoutcastradio_1589791036_75c0d7f04a_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = this.getPlaylistMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = this.getClass().getName();
                // The playlist is ready here, so the adapter is attached at once and auto-play can
                // run as soon as the service connects.
                this.playlist = playlistExpander.build();
                this.setupAdapter();
            }
        } else {
            // On a fresh start the flags are computed here. After recreation the saved values are
            // kept.
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1589791036_75c0d7f04a_track_types,
                        R.array.Shoutcastradio_1589791036_75c0d7f04a_track_files);
                this.playlistExpandable = expandable;
                this.needRefreshAction = expandable;
            }
            // An expansion already running shows the refresh spinner.
            if (Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.isExpanding(this)) {
                this.showRefreshOption();
            }
        }

        // Hardware volume keys adjust the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // Records the rotation at creation.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
        // -1 derives the control colours from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Creates the dialogs. INFO_DIALOG inflates the layout kept in trackInfoView, and
     * PROGRESS_DIALOG is an indeterminate spinner whose cancel aborts the running fetch. Content
     * is filled in onPrepareDialog on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case INFO_DIALOG:
                // The view is kept so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both dismissal paths clear the flag, so a recreated activity
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            // The spinner shows while an info task runs.
            case PROGRESS_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only a task still running is cancelled. Otherwise applyTrackInfo has
                        // already taken over.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            // removeDialog discards the cached dialog so the next show runs
                            // onCreateDialog again.
                            removeDialog(PROGRESS_DIALOG);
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
     * Inflates the radio menu. Share is kept only when shareMenuVisible, and refresh only when
     * needRefreshAction. A deferred spinner request is applied once the refresh item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // Shown as an action with its own icon.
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
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is set here and becomes null when refresh is removed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner request made before the menu existed.
            if (startProgressWhenReady) {
                showRefreshOption();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Passes the inflater to the base class overload, which may add its own items.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info fetch and drops the service reference.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        // The service is not unbound here; onStop does that.
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the list state and re-expands from resources. Share
     * builds a text from the service's now-playing data or the local current item. The repeat and
     * shuffle options set modes without toasts. Shuffle returns false, so the base class also sees
     * those items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the rebuilt list returns to it.
                savePlaylistState();
                loadPlaylistFromResources();
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589791036_75c0d7f04a");
                consumed = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.share:
                // Empty text ends in the fallback sentence naming the app.
                String msg = "";
                // Prefers the service's now-playing text, skipping the "no track" placeholder.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    // Remote items add their uri after a space, as describeItem does.
                    if (currentItem != null && currentItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg = msg + " ";
                        }
                        msg = msg + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // When the service has no current track, the local current item is described
                    // instead.
                    msg = describeItem(playlist.getCurrentItem());
                }
                // The fallback uses ColorUtils.getDisplayName with toolbarColor as its second
                // argument.
                String shareText = msg.length() == 0
                        ? getString(R.string.listening_to, ColorUtils.getDisplayName(this, toolbarColor)) : msg;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                consumed = true;
                break;
            // Shuffle items set the mode but report false, so the base class also handles them.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }
        // Unconsumed items fall through to the base class.
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Written before the activity may be killed.
        savePlaylistState();
        configChanging = false;
    }

    /**
     * Fills a dialog before each show. For INFO_DIALOG it copies the track-info fields into the
     * view, hiding empty sections. For PROGRESS_DIALOG it starts the right fetch for pendingItem:
     * stream status for live streams, asset metadata for bundled files, and a page fetch
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Info content is applied only while showingTrackInfo is set and the view exists.
        if (id == INFO_DIALOG) {
            // Otherwise the dialog keeps its previous content.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // A missing title shows the "no title" string.
                    titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                // Each section is a heading, a divider line and a text view. All three are shown
                // or hidden together depending on whether the field has text.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // The stream status block built by setTrackInfo.
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll position is restored only when the description is shown,
                        // since that is the part that makes the dialog scroll.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll is applied after layout; scrolling earlier
                            // would be clamped to zero.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // Returns early after the description, the last section.
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == PROGRESS_DIALOG) {
            // With no pending item the dialog is dismissed at the end.
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams get a status lookup unless their uri is remembered as having no
                // info.
                if (item.type.isLiveStream()) {
                    // hasNewHtml is false for the remembered uri.
                    if (hasNewHtml(item.uri)) {
                        pendingItem = item;
                        InfoLoadTask.Listener statusListener = new InfoLoadTask.Listener() {
                            @Override
                            public void onInfoLoaded(TrackInfo2 info) {
                                applyTrackInfo(item, info);
                            }
                        };
                        // The task is stored in infoTask before it starts, so a cancel can reach
                        // it.
                        CacheStatusTask statusTask = new CacheStatusTask(statusListener);
                        infoTask = statusTask;
                        statusTask.execute(new String[]{item.uri});
                        return;
                    }
                    // A known dead stream shows empty info without a network call.
                    applyTrackInfo(item, TrackInfo2.empty());
                    return;
                }
                // Non-stream items use the same listener path.
                pendingItem = item;
                InfoLoadTask.Listener infoListener = new InfoLoadTask.Listener() {
                    @Override
                    public void onInfoLoaded(TrackInfo2 info) {
                        applyTrackInfo(item, info);
                    }
                };
                // Bundled files are read from the APK's assets.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    infoTask = assetTask;
                    try {
                        String path = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path is the folder joined to the uri. For example folder
                        // "radio" and uri "a.mp3" give "radio/a.mp3", while a null or empty folder
                        // uses the uri alone.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                        // openFd throws for missing or compressed assets, which leads to the
                        // catch.
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(PROGRESS_DIALOG);
                                    setTrackInfo(item, TrackInfo2.empty());
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(INFO_DIALOG);
                                }
                            });
                        }
                        return;
                    }
                }
                // Everything else is fetched by uri.
                HtmlFetchTask htmlFetchTask = new HtmlFetchTask(infoListener);
                infoTask = htmlFetchTask;
                htmlFetchTask.execute(new String[]{item.uri});
                return;
            }
            // Posted so the dialog is not removed while it is still being prepared.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(PROGRESS_DIALOG);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the system permission reply for codes 1 to 3, using the position stored in
     * permRequestExtra. Other codes go to the base class. Both pending values are cleared
     * afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, which happens when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permRequestExtra, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permRequestExtra, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permRequestExtra, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared for every code, including those passed to the base class.
        permRequestCode = -1;
        permRequestExtra = -1;
    }

    /**
     * On return to the screen an expandable playlist is refreshed according to the manager's saved
     * status: EXPANDED rebuilds from resources, and SAVED reloads the file with the 24-hour limit.
     * Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Non-expandable playlists are built in onCreate and need no refresh.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus playlistStatus = Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.readStatus(this);
            // EXPANDED re-runs the expansion and returns.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                loadPlaylistFromResources();
                return;
            }
            // Only SAVED triggers a file load.
            if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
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
     * Called during a configuration change; the flag records that.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // onPause clears it again.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info fetch and dialog state, the remembered dead stream, the title text and
     * the refresh flags that onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a fetch in progress has an item to parcel.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is saved only while the dialog is open.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the stream type, binds both services once, registers the three local receivers if they
     * are missing, and refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Re-read each time the screen becomes visible.
        streamType = PodcastPreferences.getStreamType(this);
        // The serviceBinding flag stops a second bind while the first is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            // The cache binding shares the player's flags, so onStop unbinds both together.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only once; onStop unregisters it and sets it to null, so the
        // next onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            // Local broadcasts must also carry CATEGORY_DEFAULT to match these filters.
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, receiverFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Updates the controls from the service if it is already bound.
        updatePlayerUi();
    }

    /**
     * Saves an expandable playlist unless the manager is still working. It then cancels the cache
     * task, unbinds both services, unregisters the receivers and drops cached views so onStart
     * looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is saving or expanding.
        if (playlistExpandable && !Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancelled before the services it uses are unbound.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinds while a bind is pending too, since bindService has already registered the
        // connection.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // A null titleView makes updatePlayerUi set the title again after onStart.
        titleView = null;
        seekBar = null;
        // A spinner left running would stay after the screen returns.
        hideRefreshOption();
    }

    /**
     * Called with the toolbar palette colours.
     */
    @Override
    protected void onToolbarSwatchReady(int titleTextColor, int bodyTextColor) {
        setToolbarColor(titleTextColor, bodyTextColor);
    }

    /**
     * Colours the control bar with `color` and re-tints the controls with `textColor`.
     */
    private void setToolbarColor(int color, int textColor) {
        // -1 keeps the current background.
        if (color != -1) {
            themeColor = color;
            LinearLayout controlBar = (LinearLayout) findViewById(R.id.music_controls);
            if (controlBar != null) {
                controlBar.setBackgroundColor(themeColor);
            }
        }
        // A textColor of -1 makes applyThemeColor use the theme's text colour.
        applyThemeColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts: LOADED and EXPANDED install the manager's shared
     * playlist, NOT_LOADED starts an expansion from resources, and an ERROR carrying
     * ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            // Attaching to the service is the default, and is turned off below for a missing
            // service or one on another playlist.
            boolean shouldAttach = true;
            // shouldAttach is decided before `playlist` is replaced, so the comparison is with the
            // old local playlist. A service with no playlist still attaches.
            if (loaded) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    shouldAttach = false;
                }
                // A loaded playlist always gets repeat OFF and the resolved shuffle mode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.getSharedPlaylist();
                // A missing shared playlist leaves the screen unchanged.
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service sync runs before the adapter update, so the list shows the index
                    // the sync chose.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    // Saves right away so the file holds the modes just set.
                    savePlaylist();
                    // audioService is non-null whenever shouldAttach is true.
                    if (shouldAttach) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlayerUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            // No saved playlist falls back to expanding the bundled resources.
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                loadPlaylistFromResources();
                return;
            }
            // Same as LOADED, except it does not save (the manager was asked to save after
            // expanding) and it hides the spinner.
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    shouldAttach = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1589791036_75c0d7f04a_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    if (shouldAttach) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Hidden even when no shared playlist arrived.
                hideRefreshOption();
                return;
            }
            // SAVED needs no action; only ERROR is examined.
            if (!"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589791036_75c0d7f04a.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String errorStatus = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    // valueOf throws if the status name is not a PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorStatus);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshOption();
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

    /**
     * Mirrors player broadcasts in the controls. Broadcasts are ignored unless the service plays
     * this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Events about other playlists must not change this screen.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing or unknown state string.
                switch (AudioService.PlayerState.valueOf(playerStateString)) {
                    // Preparing shows the new title, switches to the pause button and resets
                    // progress.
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
                    // Stopped resets progress and blanks the title unless it shows the "no track"
                    // text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The "no track" text stays visible.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused shows play and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so row markers follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Updates from a seek position; the seek bar is updated only if it was found.
            if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            // Empty now-playing text becomes "no track". Non-empty text is blanked while stopped,
            // unless the title already reads "no track".
            if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlayerState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    // An empty or missing text shows the "no track" string.
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // Only ERROR changes the title; TRACK_CHANGED is ignored.
            if (!"com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)
                    && "com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Background pass that brings cache entries in line with the cache preferences and the player
     * state for every playlist item. It returns whether anything changed, and onPostExecute
     * redraws the list then.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Read throughout doInBackground, so it must be set before execute.
         */
        Shoutcastradio_1589791036_75c0d7f04a activity;

        /**
         * Walks the playlist until it ends or the task is cancelled. With a service present,
         * pinning, download queueing and playback-state rules all apply; without one only the
         * pinning rules run.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            // Without a cache service nothing is changed and false is returned.
            if (playlist != null && activity.audioCacheService != null) {
                // Pinned files are kept only when caching is on and the file exists. Queued items
                // are downloaded only when auto-download is on.
                boolean keepPinned = CachePreferences.isCacheEnabled();
                boolean downloadQueued = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Only items of the service's own playlist can be the current one.
                    boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Stands in for the current item when another playlist plays. The state
                    // updates below also require playingThisPlaylist, so no item is marked current
                    // then.
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    changed = false;
                    // Checks isCancelled on each step so cancellation in onStop stops the walk
                    // quickly.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isItemCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // A pinned entry is unpinned when caching is off or its file is
                                // gone.
                                if (cacheItem.pinned) {
                                    if (!(keepPinned && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemPinned(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded, unpinned entry is pinned if caching is on and
                                    // the file exists; otherwise its state goes back to NONE.
                                    if (keepPinned && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemPinned(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // Reads the state captured before the updates above.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are downloaded only for downloadable non-stream
                                // items.
                                if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !isItemCurrent)) {
                                    // A stale PLAYING or STREAMING mark on a row that is not
                                    // current becomes STOPPED.
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row gets STREAMING, PLAYING or PAUSED to match the
                            // service. A stopped service leaves it alone.
                            if (playingThisPlaylist && isItemCurrent) {
                                CacheItem.CacheState newState;
                                // Streaming and local playback are marked differently.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused leaves the entry untouched.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pinning rules run.
                    int trackCount = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.pinned) {
                                    if (keepPinned && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemPinned(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepPinned && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemPinned(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list if the task was not cancelled and some entry changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Cancelled tasks normally get onCancelled instead, so this check also covers a cancel
            // that arrives late.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
