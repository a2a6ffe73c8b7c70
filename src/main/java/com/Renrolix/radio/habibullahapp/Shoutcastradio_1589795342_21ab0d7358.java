/*
 * Runs an Android screen for a radio station list. The list is either built directly from
 * string-array resources or loaded and expanded by a playlist manager service, then shown in a
 * RecyclerView and played through a bound audio service. onStart binds the audio and cache
 * services and registers local broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters them. Broadcasts from the playlist manager replace the activity's playlist and
 * reconcile it with whatever the audio service holds, while player broadcasts drive the title,
 * time, seek bar, play/pause buttons and a blink shown while paused. Work that needs a later step
 * (auto-play, permission-gated ringtone assignment, track info fetches) is parked in fields and
 * finished by whichever callback later has what it needs.
 */
package com.Renrolix.radio.habibullahapp;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.Color;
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
 * Acts as its own click listener for the transport buttons and as the row-click and context-menu
 * listener that the TrackAdapter is built with in refreshPlaylistAdapter, so user actions on the
 * list and the controls arrive in methods of this class.
 */
public class Shoutcastradio_1589795342_21ab0d7358 extends AndromoActivity implements View.OnClickListener,
        TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
    //region AUDIO SUPPORT CODE

    private static final int RINGTONE_REQUEST_CODE = 1;
    /**
     * Codes 1 to 3 serve three roles at once: the requestCode passed to requestPermissions, the
     * value parked in pendingRequestCode across dialogs, and the switch key in
     * handleStoragePermission and onRequestPermissionsResult that picks the RingtoneManager type.
     * They must stay distinct from each other and from REQUEST_CODE_WRITE_SETTINGS.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 2;
    private static final int ALARM_REQUEST_CODE = 3;
    /**
     * Used only for the system write-settings screen; onActivityResult checks for this code and
     * then resumes the ringtone request parked in pendingRequestCode and pendingTrackIndex.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * LIST_INDEX_PREF, PLAYER_STATE_PREF and CURRENT_TRACK_PREF go into the activity's private
     * getPreferences file, written together by saveListPosition; of these, only the list index is
     * read back here, by restoreListPosition.
     */
    private static final String LIST_INDEX_PREF = "listIndex";
    /**
     * The two mode keys live in the named file from getPlaybackPreferences instead and hold enum
     * names from name(); getShuffleMode parses the shuffle one back with valueOf.
     */
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    private static final String PLAYER_STATE_PREF = "playerState";
    private static final String CURRENT_TRACK_PREF = "currentTrack";

    /**
     * Keys shared by onSaveInstanceState and onCreate. A key missing from the bundle reads back as
     * false or null, which matches the fresh-start values of the fields they restore.
     */
    private static final String SHOW_TRACK_INFO_BUNDLE_ITEM = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_BUNDLE_ITEM = "GettingTrackInfo";
    private static final String LAST_BAD_7_HTML_BUNDLE_ITEM = "LastBad7Html";
    private static final String REFRESH_PROGRESS_BUNDLE_ITEM = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_BUNDLE_ITEM = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_BUNDLE_ITEM = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_BUNDLE_ITEM = "StatusText";

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog. They are
     * numbered separately from the request codes above, so sharing the value 2 with
     * NOTIFICATION_REQUEST_CODE causes no clash.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS = 3;

    /**
     * Returned by isToolbarEnabled; because it is static, every instance of this activity shares
     * the same value.
     */
    private static boolean defaultEnabled = true;
    /**
     * Shared helper that isParentReachable queries with the "material" key; static, so all
     * instances use one checker.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    /**
     * Lower-cases the activity type and appends a suffix, giving "radio_event".
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Starts as white, which onCreate treats as unset and replaces with ColorUtils.getThemeColor.
     * The share actions later turn it into a display name when there is no track text to share.
     */
    int accentColor = Color.WHITE;
    /**
     * Set by onToolbarSwatchReady from the first swatch color and used as the background of the
     * music controls bar.
     */
    private int toolbarColor;

    /**
     * Created in onCreate. playTrackAt, the receivers and several context actions call
     * recyclerView.getAdapter() without a null check, so they rely on onCreate having run first.
     */
    protected android.support.v7.widget.RecyclerView recyclerView;
    protected android.support.v7.widget.LinearLayoutManager layoutManager;

    /**
     * A fresh launch sets autoPlayPending, and an AutoPlayTrack intent extra sets autoPlayTrack.
     * Both wait until a playlist and a bound audio service exist at the same time; whichever of
     * refreshPlaylistAdapter or the service connection sees that first plays the track and clears
     * the flags.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;
    /**
     * Set true when the instance is retained across a configuration change and reset to false in
     * onPause.
     */
    private boolean activityResuming;
    /**
     * True when the track resources describe a playlist that must be expanded through the playlist
     * manager service. It chooses between the load/expand path and building the list directly in
     * onCreate, and it decides whether onStop and onRestart talk to the manager.
     */
    private boolean playlistExpandable;

    /**
     * Text shown by the track-info dialog. showTrackInfo fills these fields, onPrepareDialog reads
     * them, and they round-trip through the saved-state bundle so the dialog can be rebuilt after
     * recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's ScrollView. onSaveInstanceState captures it and a
     * posted scrollTo in onPrepareDialog reapplies it.
     */
    int trackInfoScrollY;
    /**
     * True from the moment showTrackInfo opens the info dialog until its OK button or a cancel
     * resets it. onSaveInstanceState and onPrepareDialog use it to decide whether the dialog
     * content is live.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It is set before showDialog(TRACK_INFO_PROGRESS)
     * because onPrepareDialog reads it to start the task. It is cleared when results arrive or the
     * fetch is cancelled, and saved in the bundle so onCreate knows a fetch was in flight.
     */
    AudioItem pendingItem;
    /**
     * The running info task, kept so that cancelling the progress dialog or onDestroy can call
     * cancel(true) on it.
     */
    InfoLoadTask pendingTask;
    /**
     * URI of the last live stream whose status fetch returned null or the empty result.
     * isHtmlChanged compares against it so the same stream is not fetched again, and the value
     * survives recreation through the bundle. It is volatile because the task callback writes it.
     */
    volatile String lastBadHtml;
    /**
     * A value of -1 means no ringtone request is pending. These two fields carry the request code
     * and row index across the rationale dialog, the write-settings screen and the permission
     * prompt, and they are reset to -1 on each way out.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Content view of the info dialog, inflated in onCreateDialog; it stays null until that dialog
     * has been created once.
     */
    private View trackInfoView;

    /**
     * The list the adapter shows. It is replaced outright when the playlist manager broadcasts a
     * loaded or expanded list, and it can be swapped for the service's own instance when both
     * describe the same list.
     */
    private Playlist playlist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set from the binder in onServiceConnected; it is null before that and after onDestroy, so
     * uses are guarded.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Bound together with the audio service in onStart. When it is null, the context actions fall
     * back to sending intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private String statusText;
    /**
     * Read from PodcastPreferences on each onStart; it holds STREAM until then.
     */
    private StreamType sourceType = StreamType.STREAM;
    private boolean cacheServiceBound;
    /**
     * Dropped when the cache service disconnects, together with cacheServiceBound.
     */
    private AudioCacheInterface metadataTask;
    /**
     * Background reconciliation of cache records; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the visible one
     * instead of queuing another.
     */
    private Toast toast = null;
    /**
     * Both colors are overwritten by applyThemeColors, which onCreate calls with white before any
     * tinting happens.
     */
    private int themeColor = -536870913;
    private int toolbarThemeColor = -536870913;
    /**
     * serviceBound becomes true once onServiceConnected runs; serviceBinding marks that a
     * bindService call has already been made. onStart checks both so it binds only once, and
     * onStop unbinds and clears both together.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * View references found lazily with findViewById. onStop nulls seekBar and trackTitleView so
     * the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView timeView;
    private TextView trackTitleView;
    private ImageButton playButton, pauseButton, stopButton;

    /**
     * The action-bar refresh item, or null when the menu has not been built or the entry was
     * removed. refreshSpinning remembers a spinner request made before the menu existed.
     * needRefreshAction decides whether the refresh entry stays in the menu at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    private boolean needRefreshAction;

    /**
     * Each flag gates one context-menu entry and the matching branch in onContextItemSelected.
     * While a flag is false, its entry is left out of the menu.
     */
    private boolean showRingtoneAction = false;
    private boolean showNotificationAction = false;
    private boolean showAlarmAction = false;
    private boolean showShareAction = false;
    private boolean showShareMenu = false;

    /**
     * Current phase of the paused-time blink; the blink runnable shows or hides the time view from
     * it and flips it on each tick.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so it is bound to the thread that constructs it. It is used to
     * post dialog work from task callbacks back onto that thread.
     */
    private final android.os.Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate, or -1 when no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Runs each time the audio service binds. It refreshes the controls, restarts the blink if
     * this list is paused, reconciles which Playlist instance both sides use, and then consumes
     * any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder wraps a reference to the service and get() may return null, which is why
            // the checks below test audioService again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            updatePlaybackUi();

            // Resume the blinking time if the service is paused on this activity's playlist.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }

            // If the service already holds a non-empty copy of this list, the service's instance
            // is adopted so the index and player state come from the service, and the adapter
            // redraws from it. If the service holds a different non-empty list, nothing is handed
            // over. If it holds none, or an empty one, this list is given to it.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.isSameAs(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // autoPlayTrack takes precedence over autoPlayPending, and both are consumed.
                // As in refreshPlaylistAdapter, the play happens only when the player is stopped,
                // or paused on another list.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: the service is paused on another screen's list and autoPlayTrack is 2,
                // so canAutoPlay is true, row 2 starts, and both flags are cleared. Had it been
                // paused on this list, the flags would still be cleared without playing.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps pointing at the old service object until
        // onDestroy nulls it.
        @Override public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * On connect, the shared cache file is selected first and this screen's own cache file is then
     * loaded and merged into the service's records.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;

            cacheService.selectCache("audio_cache.dat");
            cacheService.loadAndMergeCache("Shoutcastradio_1589795342_21ab0d7358_cache.dat");
        }

        // Clears both the bound flag and metadataTask so nothing keeps using the lost connection.
        @Override public void onServiceDisconnected(ComponentName arg0){
            cacheServiceBound = false;
            metadataTask = null;
        }
    };

    /**
     * Builds share text for one item. When the item has a title, album, artist and year are
     * appended in parentheses, comma-separated, skipping empty parts, and remote items then get a
     * space and their URI. Without a title, the URI is used alone. Example: title "Song", empty
     * album, artist "Band" and year "1999" give "Song (Band, 1999)". A null item, or one with
     * neither title nor URI, gives "" rather than the listening_to string.
     */
    private String buildListeningToText(AudioItem audioItem) {
        String trackTitle = "";
        if (audioItem != null) {
            String itemTitle = audioItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                boolean hasAlbumTitle, hasAlbumArtist, hasYear;

                String albumTitle = audioItem.album;
                String albumArtist = audioItem.artist;
                String year = audioItem.year;

                hasAlbumTitle = (albumTitle != null && albumTitle.length() > 0);
                hasAlbumArtist = (albumArtist != null && albumArtist.length() > 0);
                hasYear = (year != null && year.length() > 0);
                // Parentheses are added only when at least one of the three extra fields is
                // non-empty, so a bare title is not followed by "()".
                if (hasAlbumTitle || hasAlbumArtist || hasYear) {
                    trackTitle = itemTitle + " (";
                    if (hasAlbumTitle) {
                        trackTitle += albumTitle;
                        if (hasAlbumArtist) {
                            trackTitle += ", " + albumArtist;
                        }
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    }
                    else if (hasAlbumArtist) {
                        trackTitle += albumArtist;
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackTitle += year;
                    }

                    trackTitle += ")";
                }
                else {
                    trackTitle = itemTitle;
                }

                // Only remote items get their address appended. The title part is non-empty on
                // this branch, so the separating space is added.
                if (audioItem.isRemote()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }

                    trackTitle += audioItem.uri;
                }
            }
            else {
                // With no title the URI stands alone, and the remote check above is not reached,
                // so the URI is not added twice.
                String itemUri = audioItem.uri;
                if (itemUri != null && itemUri.length() > 0) {
                    trackTitle = audioItem.uri;
                }
            }
        }

        // Empty text stays empty so that callers can substitute their own fallback.
        return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
    }

    /**
     * Starts a ringtone, notification or alarm assignment that needs storage write access. The
     * request is parked in pendingRequestCode and pendingTrackIndex first, because a grant arrives
     * later in onRequestPermissionsResult, which reads the index from there. If the permission is
     * already held, the assignment runs at once and the parked values are cleared.
     */
    private void handleStoragePermission(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, explain first. OK asks for the permission
            // using the parked code, while Cancel, any other button or backing out drops the
            // parked request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1589795342_21ab0d7358.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else {
                // No rationale is needed, so the permission is requested straight away; the answer
                // comes back in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else {
            // An unknown request code falls through without any action, but the parked values are
            // still cleared below.
            switch (requestCode) {
                case RINGTONE_REQUEST_CODE:
                    setItemAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case NOTIFICATION_REQUEST_CODE:
                    setItemAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case ALARM_REQUEST_CODE:
                    setItemAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load this screen's saved JSON playlist, passing the
     * allowed age of the saved copy. The outcome arrives by local broadcast: PLAYLIST_LOADED
     * installs the list and PLAYLIST_NOT_LOADED triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeSecs) {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589795342_21ab0d7358_playlist.json");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeSecs);
        startService(intent);
    }

    /**
     * Called by the info tasks with their result. The pending fields are cleared immediately, and
     * the UI work is posted to the handler so dialog changes happen on the handler's thread.
     */
    private void showTrackInfo(final AudioItem audioItem, final TrackInfo2 trackInfo) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismisses the progress dialog before the info dialog opens; removeDialog
                    // also discards it, so the next fetch builds a fresh one.
                    removeDialog(TRACK_INFO_PROGRESS);
                    String lineSeparator = System.getProperty("line.separator");

                    // A null result, or the shared empty result compared by identity, means there
                    // is no stream status: the dialog shows the item title alone and the status
                    // section is hidden.
                    if (trackInfo == null || trackInfo == TrackInfo2.empty()) {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    else {
                        // A song title, when present, goes under the item title after a blank
                        // line, giving "Station", an empty line, and then the song on the third
                        // line.
                        if (trackInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + trackInfo.getSongTitle();
                        }
                        else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Builds the status block one line at a time: online when status is
                        // non-zero, then current and unique listeners, peak, maximum and bitrate,
                        // each from its own string resource.
                        trackInfoShoutcast = getString(trackInfo.status != 0
                                        ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                                + getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners) + lineSeparator
                                + getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) + lineSeparator
                                + getString(R.string.metadata_max_listeners, trackInfo.maxListeners) + lineSeparator
                                + getString(R.string.metadata_bitrate, trackInfo.bitrate);
                    }

                    // The chained assignment sets all three fields to empty, which makes
                    // onPrepareDialog hide the artist, album and year sections for these results.
                    trackInfoArtist =
                    trackInfoAlbum =
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;

                    // The flag is set before showDialog because onPrepareDialog, which showDialog
                    // calls, fills in the content only while it is true.
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);

                    isHtmlChanged(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the activity's list and to the service's list, which can be a different
     * object, then persists the enum name so getShuffleMode prefers it on the next read. commit
     * writes synchronously. A null or empty message shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences playbackPrefs = getPlaybackPreferences();
        if (playbackPrefs != null) {
            SharedPreferences.Editor editor = playbackPrefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern as setShuffleMode, except that the service is updated through
     * setRepeatMode rather than by writing a playlist field.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences playbackPrefs = getPlaybackPreferences();
        if (playbackPrefs != null) {
            SharedPreferences.Editor editor = playbackPrefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * True for a non-null URL that differs from the last stream whose fetch failed. While
     * lastBadHtml is still null, any non-null URL counts as changed.
     */
    private boolean isHtmlChanged(String url) {
        return url != null &&
                !url.equals(lastBadHtml);
    }

    /**
     * Needs the cache service to turn the stored file name into a path. Without it, or with a null
     * or empty name, the file counts as missing.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getItemPath(fileName)).exists();
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissing
     * with back goes to the cancel listener instead.
     */
    private void showConfirmDialog(String text, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The playing state is narrowed by isCurrentPlaylistPlaying, so a service busy with another
     * list shows the play button here. As long as both views exist, exactly one of play and pause
     * is visible after each call.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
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
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty message is ignored. The first call creates the Toast, and later calls change
     * its text and show it again.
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

    /**
     * Parks the request the same way as handleStoragePermission, then offers to open the system
     * screen that grants this package write-settings access. That screen's result comes back to
     * onActivityResult under REQUEST_CODE_WRITE_SETTINGS, and declining clears the parked request.
     */
    private void requestWriteSettingsPermission(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.Renrolix.radio.habibullahapp"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Looks up the time view on first use; a layout without that view makes this a no-op.
     */
    private void setTimeText(String text) {
        if (timeView == null) {
            timeView = findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * White counts as no color: the toolbar theme's text color is used instead, and if there is no
     * toolbar theme the current themeColor is kept. toolbarThemeColor then becomes the toolbar
     * theme's accent, with themeColor as the fallback. The play, pause and stop icons are tinted
     * with SRC_IN, and the title and time text are recoloured.
     */
    private void applyThemeColors(int themeColor) {
        if (themeColor == Color.WHITE)
        {
            int toolbarThemeID = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeID != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeID));
                this.themeColor = themeColor;
            }
        }
        else
        {
            this.themeColor = themeColor;
        }
        toolbarThemeColor = this.themeColor;
        // The locals below shadow the fields of the same names, so the cached button and text
        // references are not touched here.
        int toolbarThemeID = ThemeUtils.getThemeResId(Shoutcastradio_1589795342_21ab0d7358.this, R.attr.toolbar_theme);
        if (toolbarThemeID != 0)
        {
            toolbarThemeColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(Shoutcastradio_1589795342_21ab0d7358.this, toolbarThemeID), this.themeColor);
        }

        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null)
        {
            playButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            pauseButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
        {
            trackTitleView.setTextColor(this.themeColor);
        }

        TextView timeView = (TextView)findViewById(R.id.time_current);
        if (timeView != null)
        {
            timeView.setTextColor(this.themeColor);
        }

        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null)
        {
            stopButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks run in order, and the first failure ends with a long toast: no mounted external
     * storage, no playlist, an index outside the list or a null item, a live stream, or a ringtone
     * on a device without telephony. Notification and alarm sounds skip the telephony check. When
     * every check passes, SetRingtoneService receives the item, the playlist folder and the type,
     * and its broadcasts go to SetRingtoneReceiver.
     */
    private void setItemAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneSupported() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Besides updating the view, stores the text in statusText, which the saved-state bundle and
     * the stopped-state checks in AudioServiceReceiver read.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The playlist's current index moves even when nothing can be played. The item is taken from
     * the adapter, and with no adapter item or no service the method stops after moving the index.
     * Otherwise the service receives this playlist and a play intent carrying the row index.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1589795342_21ab0d7358.this, audioService.getClass());
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Nulling the cached title view makes updatePlaybackUi, which sets the title only
            // while this field is null, fetch fresh now-playing text.
            trackTitleView = null;

            // If the service is not bound yet, bind with the same intent; the connection callback
            // refreshes the UI once the service is up.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringId;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(stringId);
    }

    /**
     * Publishes a playlist carrying only this screen's path, shuffle mode, repeat off and owner
     * class to the manager. It then asks the manager to expand the four track resource arrays into
     * that playlist and save the result to the JSON file. The expanded list comes back through the
     * PLAYLIST_EXPANDED broadcast, which also stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.class);

        Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        playlistBuilder.path = "Shoutcastradio_1589795342_21ab0d7358/radio_playlist_34";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName = getClass().getName();
        Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1589795342_21ab0d7358_track_files);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1589795342_21ab0d7358_track_titles);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1589795342_21ab0d7358_track_descriptions);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1589795342_21ab0d7358_track_types);

        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589795342_21ab0d7358_playlist.json");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshIndicator();
    }

    /**
     * This is true whenever the service holds this playlist (isSameAs), whatever the player state.
     * Paused and stopped count too.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Binds the current playlist to the list, creating the TrackAdapter only on first use, and
     * restores the saved scroll position. If a service is also available, it then consumes pending
     * auto-play, playing only when the service is stopped or paused on another list.
     */
    private void refreshPlaylistAdapter() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1589795342_21ab0d7358));
        }
        else {
            TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // Without a playlist or a service, both auto-play flags are left for the service
        // connection to consume.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrackAt(0);
                }
            }
            else {
                // No auto-play was requested, so there is nothing to clear.
                return;
            }
            // Both auto-play branches reach this line, so an explicit track request also cancels
            // the play-first request.
            autoPlayPending = false;
        }
    }

    /**
     * A named file rather than getPreferences, so any class that opens the same name reads the
     * same values.
     */
    private SharedPreferences getPlaybackPreferences() {
        return getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Precedence is a valid saved name, then the activity's playlist, then the service's mode,
     * then SEQUENTIAL. A saved string that no longer names a mode is treated as absent instead of
     * throwing.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences playbackPrefs = getPlaybackPreferences();
        String savedMode = playbackPrefs != null ? playbackPrefs.getString(PLAYLIST_MODE_PREF, null) : null;
        if (savedMode != null) {
            try {
                mode = Playlist.ShuffleMode.valueOf(savedMode);
            }
            catch (IllegalArgumentException e) {
                mode = null;
            }
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to the top when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        if (preferences  != null) {
            int index = preferences.getInt(LIST_INDEX_PREF, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, storing 0 when no row is fully visible and the call
     * returns -1. The playlist's player state and current index go into the same commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_PREF, index);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_PREF, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Supplies the layout that the base activity installs.
     */
    @Override protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Before Android 6.0 there is no separate write-settings grant, so it counts as held.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? Settings.System.canWrite(this) : true);
    }

    /**
     * On return from the settings screen, if access is now granted and a request is parked, it
     * resumes through handleStoragePermission, which may still prompt for storage access;
     * otherwise the parked request is dropped. super is called for every request code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    handleStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1589795342_21ab0d7358_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override protected boolean getHandleCustomWindowColor() { return false; }
    /**
     * Parent class names come from a string-array resource.
     */
    @Override public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A missing TelephonyManager counts as supported; only a device reporting PHONE_TYPE_NONE is
     * refused a ringtone.
     */
    private boolean isPhoneSupported() {
        boolean result;

        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        result = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return result;
    }

    @Override protected boolean isDetailActivity() { return false; }

    @Override protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    /**
     * True only when external storage is mounted read-write; read-only media counts as
     * unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override protected boolean isToolbarEnabled() { return defaultEnabled; }
    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order of steps matters: the controls are inflated before their buttons are looked up,
     * the RecyclerView is set up before any adapter work, saved state is read before choosing how
     * to load the playlist, and theme colors are applied last, once the views exist.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1589795342_21ab0d7358_activity_title);

        // The radio controls are inflated into the stub. NO_ID leaves the inflated root with the
        // id from its own layout. If inflation yields nothing, the stub is hidden.
        ViewStub musicControlsStub = findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsInflated = musicControlsStub.inflate();
            if (musicControlsInflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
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

        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView = (android.support.v7.widget.RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == Color.WHITE) {
            accentColor = ColorUtils.getThemeColor(this);
        }
        // true when the saved state shows or was fetching track info
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(SHOW_TRACK_INFO_BUNDLE_ITEM);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_BUNDLE_ITEM);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_BUNDLE_ITEM);
            // A saved pendingItem means an info fetch was running. onPrepareDialog restarts it
            // from this field when the progress dialog is shown again, and it also makes the
            // playlist load below pass an age of 0.
            if (pendingItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_BUNDLE_ITEM);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshSpinning = savedInstanceState.getBoolean(REFRESH_PROGRESS_BUNDLE_ITEM);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_BUNDLE_ITEM);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_BUNDLE_ITEM);
        }

        // AutoPlayTrack selects a row to start. A launch from a notification sets fromNotification
        // and so skips the play-first behaviour.
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Play-first applies only to a fresh launch; a recreation with saved state or a launch
        // from the notification leaves it off.
        autoPlayPending = savedInstanceState == null &&
                !fromNotification;

        // While the manager is already loading or expanding, no new request is sent and the result
        // arrives by broadcast. The expandable check runs only on a fresh start, because a
        // recreation restored it from the bundle.
        if (Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589795342_21ab0d7358_track_types,
                    R.array.Shoutcastradio_1589795342_21ab0d7358_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589795342_21ab0d7358_track_types,
                    R.array.Shoutcastradio_1589795342_21ab0d7358_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Loads the saved JSON copy with an allowed age of 86400000, which under the
                // extra's millisecond key is one day. While track info is showing or being
                // fetched, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000 : 0);
            }
            else {
                // A plain list is built synchronously from the four resource arrays, with repeat
                // off and the remembered shuffle mode, and bound at once. audioService is still
                // null at this point in a new instance, so auto-play is left to the service
                // connection.
                Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                playlistBuilder.path = "Shoutcastradio_1589795342_21ab0d7358/radio_playlist_34";
                Playlist.PlaylistExpander loadedBuilder = playlistBuilder.fromResources(this, R.array.Shoutcastradio_1589795342_21ab0d7358_track_files,
                        R.array.Shoutcastradio_1589795342_21ab0d7358_track_titles,
                        R.array.Shoutcastradio_1589795342_21ab0d7358_track_descriptions,
                        R.array.Shoutcastradio_1589795342_21ab0d7358_track_types);
                loadedBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                loadedBuilder.shuffleMode = getShuffleMode();
                loadedBuilder.repeatMode = Playlist.RepeatMode.OFF;
                loadedBuilder.ownerClassName = getClass().getName();
                this.playlist = loadedBuilder.build();

                refreshPlaylistAdapter();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }

        // White tells applyThemeColors to take its color from the toolbar theme.
        applyThemeColors(Color.WHITE);
    }

    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it, and both OK
     * and cancel clear showingTrackInfo so the dialog is not saved as open. Cancelling the
     * progress dialog cancels the running task, drops the pending item and removes the dialog so
     * it is rebuilt next time.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface arg0, int arg1) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;

                            removeDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share item is pinned to the action bar only when showShareMenu is set, and removed
     * otherwise. The refresh item is kept only when needRefreshAction is set; if a spinner was
     * requested before the menu existed, it starts now that refreshMenuItem is known.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {
            android.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshSpinning) {
                startRefreshIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Repeats the ad load for the content ad container when the base class reports a delayed load.
     */
    @Override public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
    }

    /**
     * Cancels any info task and drops the service reference; unbinding is done in onStop.
     */
    @Override public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Callback for when an item has been selected.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for cases that do not set it, so those items also reach
        // super.onOptionsItemSelected.
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.share:
                String trackTitle = "";
                // Share text comes from the service's now-playing text when the service has a
                // current track, ignoring the no_track text, with the URI of a remote current item
                // appended. Otherwise it is built from the playlist's current item. As a last
                // resort it uses the accent color's display name.
                if (audioService != null && audioService.hasCurrentTrack()) {
                    String currentTrackTitle = audioService.getNowPlayingText();
                    if (currentTrackTitle != null && currentTrackTitle.length() > 0 &&
                            !currentTrackTitle.equals(getString(R.string.no_track))) {
                        trackTitle = getString(R.string.listening_to, currentTrackTitle);
                    }

                    AudioItem currentTrackItem = audioService.getCurrentItem();
                    if (currentTrackItem != null && currentTrackItem.isRemote()) {
                        if (trackTitle.length() > 0) {
                            trackTitle += " ";
                        }
                        trackTitle += currentTrackItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackTitle = buildListeningToText(playlist.getCurrentItem());
                }

                if (trackTitle.length() == 0) {
                    trackTitle = getString(R.string.listening_to,
                            ColorUtils.getDisplayName(this, accentColor));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
                startActivity(shareIntent);

                handled = true;
                break;

            // This screen has no track to jump to, so the entry only reports that.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Shuffle changes are persisted without a toast. handled is not set, so super also
            // sees these items.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat changes need a playlist; without one, the item is passed on to super.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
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

            // Sends the stop action to whichever service class is bound.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll position first, then re-expands the playlist from its resources
                // and logs the refresh.
                saveListPosition();
                this.expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589795342_21ab0d7358");
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll position and player state each time the screen leaves the foreground.
     */
    @Override public void onPause() {
        super.onPause();
        saveListPosition();
        activityResuming = false;
    }

    /**
     * For the info dialog, each optional section (artist, album, year, stream status, description)
     * is shown with its heading and divider only when its text is non-empty and hidden otherwise,
     * because the same dialog object is reused for different tracks. For the progress dialog, this
     * is where the fetch for pendingItem starts.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty title falls back to the track_has_no_title string.
                    titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The saved scroll is applied in a posted runnable so that it runs after
                        // the new text has been laid out; this happens only when a description
                        // exists.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == TRACK_INFO_PROGRESS) {
            // Live streams query stream status with CacheStatusTask unless this URI already
            // failed, in which case the dialog opens at once with the empty result.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isHtmlChanged(audioItem.uri)) {
                        pendingItem = audioItem;
                        InfoLoadTask.Listener contextTask = new InfoLoadTask.Listener() {
                            @Override public void onInfoLoaded(TrackInfo2 trackInfo) {
                                // A null or empty result records this URI as failed before the
                                // dialog is shown.
                                if (trackInfo == null || trackInfo == TrackInfo2.empty()) {
                                    lastBadHtml = audioItem.uri;
                                }
                                showTrackInfo(audioItem, trackInfo);
                            }
                        };
                        CacheStatusTask networkTask = new CacheStatusTask(contextTask);
                        pendingTask = networkTask;
                        networkTask.execute(new String[]{audioItem.uri});
                    }
                    else {
                        showTrackInfo(audioItem, TrackInfo2.empty());
                    }
                }
                else {
                    pendingItem = audioItem;
                    InfoLoadTask.Listener contextTask = new InfoLoadTask.Listener() {
                        @Override public void onInfoLoaded(TrackInfo2 trackInfo) {
                            showTrackInfo(audioItem, trackInfo);
                        }
                    };

                    // Bundled assets are read through a file descriptor, with the playlist folder
                    // prefixed when it is set; for example, folder "radio" and uri "a.mp3" open
                    // "radio/a.mp3".
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(contextTask);
                        pendingTask = assetTask;
                        try {
                            String playlistFolder = playlist != null ? playlist.folder : null;
                            String assetPath = audioItem.uri;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                assetPath = playlistFolder + "/" + assetPath;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        }
                        catch (IOException e) {
                            e.printStackTrace();

                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(TRACK_INFO_PROGRESS);

                                        String title;
                                        if (audioItem.title != null && audioItem.title.length() > 0) {
                                            title = audioItem.title;
                                        }
                                        else {
                                            int index = audioItem.uri.lastIndexOf('/');
                                            if (index != -1) {
                                                title = audioItem.uri.substring(index + 1);
                                            }
                                            else {
                                                title = audioItem.uri;
                                            }
                                        }

                                        Toast.makeText(Shoutcastradio_1589795342_21ab0d7358.this, getString(R.string.getting_track_info_error, title), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    else {
                        // Any other item is fetched by its URI with HtmlFetchTask.
                        HtmlFetchTask fetchTask = new HtmlFetchTask(contextTask);
                        pendingTask = fetchTask;
                        fetchTask.execute(new String[]{audioItem.uri});
                    }
                }
            }
            else if (handler != null) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        removeDialog(TRACK_INFO_PROGRESS);
                    }
                });
            }
        }
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each request here asks for one permission, so grantResults[0] decides the outcome. A grant
     * finishes the parked assignment using pendingTrackIndex, while a denial or an empty result
     * does nothing. The parked values are cleared in every case, including codes passed to super.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case NOTIFICATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case ALARM_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override protected void onRestart() {
        super.onRestart();

        // For expandable playlists, returning to the screen checks the manager's status: an
        // expanded list is expanded again, and a saved one is reloaded with a one-day age limit.
        if (playlistExpandable) {
            AdHelper.resume();

            PlaylistStatus status = Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public Object onRetainCustomNonConfigurationInstance() {
        // Marks the retained-instance case just before the base class returns its retained object.
        activityResuming = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A running fetch is saved so onCreate can restart it. The scroll position is saved only
        // while the info dialog is showing and its view exists, whereas the dialog texts are saved
        // either way.
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_BUNDLE_ITEM, pendingItem);
        }

        outState.putString(LAST_BAD_7_HTML_BUNDLE_ITEM, lastBadHtml);
        outState.putBoolean(SHOW_TRACK_INFO_BUNDLE_ITEM, showingTrackInfo);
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

        outState.putBoolean(REFRESH_PROGRESS_BUNDLE_ITEM, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION_BUNDLE_ITEM, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_BUNDLE_ITEM, playlistExpandable);
        outState.putString(STATUS_TEXT_BUNDLE_ITEM, statusText);
    }

    @Override public void onStart() {
        super.onStart();

        sourceType = PodcastPreferences.getStreamType(this);
        // Binds the audio and cache services once, marking the binding as in progress so a second
        // onStart before the connection arrives does not bind again. The audio bind intent carries
        // the START action and player type 3.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The three receivers are registered with LocalBroadcastManager, so they see only
        // broadcasts sent within this app's process. Each one is created only after onStop has
        // cleared it.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            filter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes the controls if the service is already connected; otherwise the connection
        // callback does it.
        updatePlaybackUi();
    }

    /**
     * Mirrors onStart. An expandable list is saved unless the manager is already saving or
     * expanding. Both services are unbound together, since they were bound together, and the
     * receivers are unregistered and nulled so that onStart registers fresh ones. Cached views are
     * dropped and the spinner is stopped.
     */
    @Override public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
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

        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override public void onTrackClick(int index) {
        // Negative indexes are ignored.
        if (index < 0) {
            return;
        }

        playTrackAt(index);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795342_21ab0d7358");
    }

    /**
     * Each entry's group id names the action and its item id carries the row position, and
     * onContextItemSelected decodes both. The info entry is added only for a real item, and the
     * ringtone entry also needs telephony.
     */
    @Override public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        Playlist playlist = this.playlist;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneAction && isPhoneSupported()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationAction) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmAction) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareAction) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the row position from onCreateTrackContextMenu, and -1 is handed to super.
     * Groups 1 to 3 first make sure write-settings access is held, then storage access, before
     * assigning the sound. Cases that build serviceIntent have it started after the switch. The
     * default case returns super's answer directly, and every other case reports handled.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        Intent serviceIntent = null;
        boolean handled = false;

        int menuIndex = item.getItemId();
        if (menuIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneAction)
                    {
                        // With write-settings access already granted, go on to the storage check;
                        // otherwise send the user to the settings screen first.
                        if (canWriteSettings()) {
                            handleStoragePermission(RINGTONE_REQUEST_CODE, menuIndex);
                        } else {
                            requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, menuIndex);
                        }
                    }
                    break;

                case 2:
                    if (showNotificationAction)
                    {
                        if (canWriteSettings()) {
                            handleStoragePermission(NOTIFICATION_REQUEST_CODE, menuIndex);
                        } else {
                            requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, menuIndex);
                        }
                    }
                    break;

                case 3:
                    if (showAlarmAction)
                    {
                        if (canWriteSettings()) {
                            handleStoragePermission(ALARM_REQUEST_CODE, menuIndex);
                        } else {
                            requestWriteSettingsPermission(ALARM_REQUEST_CODE, menuIndex);
                        }
                    }
                    break;

                case 4:
                    if (showShareAction)
                    {
                        String trackTitle;
                        Playlist playlist = this.playlist;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuIndex);
                            if (audioItem != null) {
                                trackTitle = buildListeningToText(audioItem);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                // This break leaves the switch, so the failure still counts as
                                // handled.
                                break;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }

                        // A track with no usable text is shared under the accent color's display
                        // name.
                        if (trackTitle.length() == 0) {
                            trackTitle = getString(R.string.listening_to,
                                    ColorUtils.getDisplayName(this, accentColor));
                        }
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
                        startActivity(shareIntent);
                    }
                    break;

                // Parks the item and opens the progress dialog; onPrepareDialog starts the fetch
                // for it.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                    break;

                // Download then play. A PendingIntent that starts AudioService with the row,
                // player type, playlist id, manager prefix, optional title and a nested
                // PendingIntent to reload the saved playlist is handed to the cache service along
                // with the download request. Live streams and items that are not downloadable are
                // skipped. Without a bound cache service, the same request goes out as a DOWNLOAD
                // intent with autoplay set.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.type.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // NotificationIds.next(), so the play and reload intents stay
                                // distinct instead of one replacing the other.
                                int playIntentKey = NotificationIds.next();

                                Playlist playlist = this.playlist;
                                String title = audioItem.title;
                                Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", menuIndex);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                                if (playlist != null) {
                                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", playlist.id);
                                }
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                                }

                                Intent playlistIntent = Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.createLoadIntent(
                                        this, "Shoutcastradio_1589795342_21ab0d7358_playlist.json" );
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, NotificationIds.next(), playlistIntent, 0));

                                PendingIntent playPendingIntent = PendingIntent.getService(this, playIntentKey, intent, 0);
                                if (playPendingIntent != null) {
                                    if (cacheService != null) {
                                        cacheService.downloadItem(audioItem.uri, false, true, playPendingIntent);
                                    }
                                    else {
                                        intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        startService(intent);
                                    }
                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795342_21ab0d7358");
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                // Download without playing; when the cache service is not bound, the intent built
                // here is started after the switch.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.downloadItem(audioItem.uri);
                                } else {
                                    serviceIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                                    serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling a download needs the bound cache service; without it, nothing
                // happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                // Both groups play the row.
                case 14:
                case 15:
                    playTrackAt(menuIndex);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795342_21ab0d7358");
                    break;

                // Pause and stop act only on the row the service is currently playing from this
                // list, and the intent is started after the switch.
                case 16:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(menuIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    }

                    break;

                case 17:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(menuIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    }
                    break;

                // Forgets the cached size of the row's item by setting it to 0. If the row is the
                // one playing from this list, playback is stopped first. The list is redrawn when
                // anything was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean forget = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(menuIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getItemUri(menuIndex), 0);
                            }
                            forget = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setItemSize(playlist.getItemUri(menuIndex), 0);
                            forget = true;
                        }
                        if (forget) {
                            android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;

                // Deletes the cached copy directly through the bound service, or through a DELETE
                // intent started after the switch.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.uri);
                            } else {
                                serviceIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", audioItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // Only cases that could not call a bound service directly leave an intent here.
            if (serviceIntent != null) {
                startService(serviceIntent);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * White as the first swatch color is ignored; any other value becomes the controls bar
     * background. The second color goes to applyThemeColors, where white again means using the
     * toolbar theme.
     */
    @Override protected void onToolbarSwatchReady(int color1, int color2) {
        if (color1 != Color.WHITE) {
            toolbarColor = color1;

            LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null)
            {
                musicControlsLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(color2);
    }

    /**
     * Empty body, and super is not called.
     */
    @Override protected void onUserLeaveHint() {
    }
    //endregion

    final class CacheSyncTask extends AsyncTask {
        /**
         * The owning activity; it must be assigned before execute, because every method reads
         * through it.
         */
        Shoutcastradio_1589795342_21ab0d7358 activity;

        /**
         * Runs off the main thread and reconciles the cache service's records with the playlist.
         * Pinned entries whose file is missing are unpinned, and so is every pinned entry when
         * caching is disabled. DOWNLOADED entries are pinned if their file exists and reset to
         * NONE if not. With a service bound, the walk also starts queued downloads and writes play
         * states. Returns whether any record changed.
         */
        @Override protected Object doInBackground(Object[] objects) {
            Playlist p = activity.playlist;
            boolean modified = false;
            if (p != null && activity.cacheService != null) {
                // When caching is disabled, ru is false and every cached file counts as missing
                // below; pc holds whether automatic downloads are on.
                boolean ru = CachePreferences.isCacheEnabled();
                boolean pc = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean currentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // The service's current item is compared only when the service plays this
                    // list; otherwise AudioItem.empty() is used for the comparison.
                    AudioItem curr = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    // isCancelled is checked between items so that onStop can end the walk early.
                    for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean currentItem = item.isSameAs(curr);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    boolean exists = ru && activity.cachedFileExists(cacheItem.fileName);
                                    if (!exists) {
                                        activity.cacheService.setItemPinned(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = ru && activity.cachedFileExists(cacheItem.fileName);
                                    if (exists) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With automatic downloads on, a QUEUED item that is downloadable
                                // and not live starts downloading. A PLAYING or STREAMING record
                                // on any item the service is not currently playing from this list
                                // is marked STOPPED.
                                if (pc && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadItem(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                        (!currentPlaylist || !currentItem)) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }

                            // The item the service is on gets STREAMING, PLAYING or PAUSED from
                            // the service's state, while a stopped service leaves its record
                            // unchanged.
                            if (currentPlaylist && currentItem) {
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }

                                activity.cacheService.setItemStatus(uri, state);
                                modified = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the pinned and downloaded reconciliation runs.
                    for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    boolean exists = ru && activity.cachedFileExists(cacheItem.fileName);
                                    if (!exists) {
                                        activity.cacheService.setItemPinned(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = ru && activity.cachedFileExists(cacheItem.fileName);
                                    if (exists) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }

            return modified;
        }

        @Override protected void onCancelled() {
            // nothing to do here
        }

        /**
         * A cancelled run, or one that changed nothing, leaves the list alone; otherwise the
         * adapter redraws from the updated records.
         */
        @Override protected void onPostExecute(Object result) {
            Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                android.support.v7.widget.RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Both ringtone-service outcomes are matched but ignored.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do here.
            }
            else if ("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR".equals(action)) {
                // nothing to do here.
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Installs the list the playlist manager announces. For LOADED and EXPANDED, the new list
         * gets repeat off and the remembered shuffle mode, is reconciled with the service by
         * syncServicePlaylist, and is bound to the adapter, which can also trigger auto-play.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced: true when the service has no list or
                // holds the same list as the old one. The playlist named here is still the field,
                // because the local of the same name is declared below.
                boolean currentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist playlist = Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1589795342_21ab0d7358.this.playlist = playlist;
                    Shoutcastradio_1589795342_21ab0d7358.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1589795342_21ab0d7358.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1589795342_21ab0d7358.this.playlist);

                    refreshPlaylistAdapter();
                    // Only a loaded list is saved back straight away; expandPlaylist already asked
                    // the manager to save after expanding.
                    savePlaylist();
                    // The new instance goes to the service only when the service was on this list
                    // or had none.
                    if (currentPlaylist) {
                        audioService.setPlaylist(Shoutcastradio_1589795342_21ab0d7358.this.playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();

                    // Resume the blinking time if playback of this list is paused.
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy could be loaded, so the list is built fresh by expansion.
                expandPlaylist();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean currentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist playlist = Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1589795342_21ab0d7358.this.playlist = playlist;
                    Shoutcastradio_1589795342_21ab0d7358.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1589795342_21ab0d7358.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1589795342_21ab0d7358.this.playlist);

                    refreshPlaylistAdapter();
                    if (currentPlaylist) {
                        audioService.setPlaylist(Shoutcastradio_1589795342_21ab0d7358.this.playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner started by expandPlaylist stops whether or not a list came back.
                stopRefreshIndicator();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion error stops the spinner; valueOf throws on a status string
                // that names no PlaylistStatus.
                String errorStatus = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                    switch (status)
                    {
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

    /**
     * If the menu item exists, the spinner layout replaces its icon now; otherwise refreshSpinning
     * defers the spinner to onCreateOptionsMenu.
     */
    private void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            refreshSpinning = false;
        }
        else {
            // the menu is not ready yet, start once it is created
            refreshSpinning = true;
        }
    }

    /**
     * Clears the action view and any deferred spinner request.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        refreshSpinning = false;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every player broadcast is dropped unless the service holds this screen's list, so
         * another screen's playback does not drive these controls.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                int playerType = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);

                // valueOf throws on a missing or unknown state string.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(playerState);
                switch (state) {
                    // Stopped resets the seek bar and time to 0:00, shows play, stops the blink
                    // with the time left visible, and clears the title unless it already shows
                    // no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkController != null && timeView != null) {
                            blinkController.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Preparing shows the service's now-playing text and the pause button and
                    // resets the position.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkController != null && timeView != null) {
                            blinkController.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Playing refreshes the controls, which also schedules progressUpdater.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkController != null && timeView != null) {
                            blinkController.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows the play button and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows so they follow the service's state.
                android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position goes to the bar when one is cached, and to the time text in
                // both cases.
                int seekPosition;
                if (seekBar != null) {
                    seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    seekPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty now-playing text becomes no_track. A non-empty one is blanked while the
                // service is stopped and the title does not already show no_track.
                String nowPlayingText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                // Error messages replace the title; a null message is ignored.
                String error = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Does nothing unless the service holds this list. With a current track, it sets the title
     * when the title view is not cached, shows the position (0:00 for -1), and starts
     * progressUpdater one second later while playing. Without a current track, the time reads
     * 0:00. The play/pause buttons are updated last.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            if (isCurrentPlaylistPlaying()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    setTimeText(position != -1 ?
                            TimeFormatter.format(position) : "0:00");
                    if (audioService.isPlaying()) {
                        if (timeView != null) {
                            timeView.postDelayed(progressUpdater, 1000);
                        }
                    }
                }
                else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist is handed over through setCurrentPlaylist before the SAVE intent goes out, the
     * same handoff expandPlaylist uses.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795342_21ab0d7358.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589795342_21ab0d7358_playlist.json");

        Shoutcastradio_1589795342_21ab0d7358_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Updates the position once per second while playing, re-posting itself on the seek bar if one
     * is cached and on the time view otherwise. It stops re-posting once the service is no longer
     * playing. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                }
                else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        setTimeText("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    if (seekBar != null) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                    else {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Each tick sets the time view's visibility from blinkVisible and flips the flag, so the text
     * alternates between shown and hidden while paused.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override public void run() {
            if (timeView != null) {
                timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Keeps the service's current track when a reloaded playlist replaces ours. If the service
     * holds a different playlist (isSameAs false), it returns without handing anything over, so
     * another screen's playback is left alone. If the service holds no playlist, ours is handed
     * over directly.
     */
    private void syncServicePlaylist(Playlist playlist) {
        // Runs only when both a service and a playlist are present.
        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepare();
                // When the service's list does not match the activity's current one, the index
                // from the service's list is kept if it still points at the service's current
                // item. Otherwise that item is searched for in the new list by equality, then by
                // URI. Example: the service's list says index 4 but its current item sits at index
                // 2 of the new list, so 2 is used. An index that is invalid for the new list
                // leaves its current index unchanged.
                if (!audioPlaylist.matches(this.playlist)) {
                    if (!audioPlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = audioPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's player state whenever the service holds a
                // list.
                playlist.playerState = audioService.getState();
            }
            // Also reached when the service held no list, in which case this list is handed over
            // with its own state.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Loaded and expanded lists start with repeat off on this screen.
     */
    private Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    @Override
    public void onClick(View v) {
        // Play hands this list to the service and starts the current row, or row 0 when there is
        // no playlist. Pause and stop go to whichever service is bound. Previous and next drive
        // the service when it holds this list; otherwise they only move the local current index
        // and redraw.
        if (v == null) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1589795342_21ab0d7358.this, audioService.getClass());
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795342_21ab0d7358");
            }
        }
        else if (viewId == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, Shoutcastradio_1589795342_21ab0d7358.this, audioService.getClass()));
            }
        }
        else if (viewId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Shoutcastradio_1589795342_21ab0d7358.this, audioService.getClass()));
            }
        }
        else if (viewId == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1589795342_21ab0d7358.this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, Shoutcastradio_1589795342_21ab0d7358.this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode;

            // The current repeat mode is read from the activity's list, else from the service's
            // list, else OFF. It then cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
            // toast for each step.
            repeatMode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }
}
