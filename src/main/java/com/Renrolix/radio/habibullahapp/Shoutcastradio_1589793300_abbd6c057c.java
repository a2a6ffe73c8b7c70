/*
 * Shows a radio station list in a RecyclerView and drives a bound AudioService and
 * AudioCacheService from it. The playlist comes either straight from resource arrays or from the
 * PlaylistManager service, which answers load, expand and save requests with local broadcasts that
 * PlaylistManagerReceiver turns into adapter and service updates. onStart binds the services and
 * registers three broadcast receivers, and onStop unbinds and unregisters them, so service state
 * and player broadcasts reach the screen only between those two calls. Track info is fetched
 * through progress dialog 3, whose onPrepareDialog starts a background task; InfoCallback,
 * ErrorPoster and DismissPoster post the outcome back through the handler, and dialog 2 shows it.
 * Context-menu sound actions pass through the write-settings and storage permission flows, with
 * pendingPermRequest and pendingPermTrackIndex carrying the request across those callbacks.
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
import java.lang.ref.WeakReference;

/**
 * The activity owns the playlist shown in the list and keeps it in step with the audio service's
 * playlist, using isSameAs to decide whether the service is playing this list. Many fields are
 * caches of views looked up lazily by findViewById and reset to null in onStop, so helpers re-find
 * them after the activity returns to the foreground. Trivial analytics and toolbar overrides only
 * return constants or resource strings.
 */
public class Shoutcastradio_1589793300_abbd6c057c extends AndromoActivity
        implements View.OnClickListener, TrackAdapter.OnTrackClickListener, TrackAdapter.OnTrackContextMenuListener {
    /**
     * Concatenates the lower-cased literal with the suffix, so the result is "radio_event"; it
     * takes no input and has no side effects.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    private static boolean initialFlag = true;
    /**
     * Shared by every instance of the activity; isParentReachable asks it whether the parent
     * screen can be reached under the "material" key.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();

    /**
     * Receives the result of a track-info task for one AudioItem. It holds the activity only
     * through a WeakReference, so a task that finishes after the activity has been destroyed finds
     * get() returning null and does nothing, and the task never keeps the activity alive. A
     * non-null result goes to showTrackInfo; a null result is the failure path.
     */
    static final class InfoCallback implements InfoLoadTask.Listener {
        private final WeakReference showActivity;
        private final AudioItem item;

        /**
         * Null info is treated as failure: the fetch state is cleared and ErrorPoster is posted,
         * which dismisses progress dialog 3 and records the item's URI as the last bad one.
         * Non-null info goes straight on to onTrackInfoReady.
         */
        public final void onInfoLoaded(TrackInfo2 info) {
            if (info != null) {
                onTrackInfoReady(info);
                return;
            }
            Shoutcastradio_1589793300_abbd6c057c activity = (Shoutcastradio_1589793300_abbd6c057c) showActivity.get();
            if (activity != null) {
                // pendingTask and infoItem are cleared at once, so onSaveInstanceState stops
                // saving "GettingTrackInfo" and the progress dialog's cancel listener no longer
                // tries to cancel a task that has already finished.
                activity.pendingTask = null;
                activity.infoItem = null;
                if (activity.handler != null) {
                    activity.handler.post(new ErrorPoster(activity, item));
                }
            }
        }

        /**
         * Delegates to showTrackInfo, which clears the fetch state itself and posts the dialog
         * work to the handler, so it does not matter which thread calls this.
         */
        public final void onTrackInfoReady(TrackInfo2 info) {
            Shoutcastradio_1589793300_abbd6c057c activity = (Shoutcastradio_1589793300_abbd6c057c) showActivity.get();
            if (activity != null) {
                activity.showTrackInfo(item, info);
            }
        }

        private InfoCallback(Shoutcastradio_1589793300_abbd6c057c radioActivity, AudioItem audioItem) {
            showActivity = new WeakReference(radioActivity);
            item = audioItem;
        }
    }

    /**
     * Posted from onPrepareDialog when dialog 3 is being prepared with no infoItem, for example
     * after a restore where no fetch was pending. Posting lets showDialog finish before the dialog
     * is removed.
     */
    static final class DismissPoster implements Runnable {
        private final WeakReference showActivity;

        /**
         * Removes the managed dialog 3 entirely rather than dismissing it, so the next
         * showDialog(3) builds a fresh progress dialog and runs onPrepareDialog again.
         */
        public final void run() {
            Shoutcastradio_1589793300_abbd6c057c activity = (Shoutcastradio_1589793300_abbd6c057c) showActivity.get();
            if (activity != null) {
                try {
                    activity.removeDialog(3);
                } catch (IllegalArgumentException e) {
                    // the progress dialog was never shown
                }
            }
        }

        private DismissPoster(Shoutcastradio_1589793300_abbd6c057c radioActivity) {
            showActivity = new WeakReference(radioActivity);
        }
    }

    /**
     * Failure handler for a track-info fetch. Besides dropping the progress dialog it stores the
     * item's URI in lastBadHtml; for a live stream with that URI, onPrepareDialog then skips the
     * network fetch and shows the item's own title and description with empty station data.
     */
    static final class ErrorPoster implements Runnable {
        private final WeakReference showActivity;
        private final AudioItem item;

        public final void run() {
            Shoutcastradio_1589793300_abbd6c057c activity = (Shoutcastradio_1589793300_abbd6c057c) showActivity.get();
            if (activity != null) {
                try {
                    activity.removeDialog(3);
                } catch (IllegalArgumentException e) {
                    // the progress dialog was never shown
                }
                // isDifferentFromLastBad returns false for a null URI, so a null is never stored,
                // and an unchanged URI is not rewritten to the volatile field.
                if (activity.isDifferentFromLastBad(item.uri)) {
                    activity.lastBadHtml = item.uri;
                }
            }
        }

        private ErrorPoster(Shoutcastradio_1589793300_abbd6c057c radioActivity, AudioItem audioItem) {
            showActivity = new WeakReference(radioActivity);
            item = audioItem;
        }
    }

    private int toolbarColor;
    /**
     * Last text passed to showTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText" and compared with the no_track string to decide whether a stopped player should
     * blank the title.
     */
    private String statusText;
    /**
     * Set from the binder's weak reference in onServiceConnected and cleared in onDestroy; it
     * stays non-null after onServiceDisconnected, and most callers check it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * True between the cache service's connect and disconnect callbacks; the connected
     * AudioCacheService is kept in audioCacheService.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistEventReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop. Its task reads activity fields directly, so it must not
     * outlive the activity.
     */
    private TrackCacheTask cacheTask;
    /**
     * View inflated for dialog 2 in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text shown by dialog 2. showTrackInfo fills them,
     * onPrepareDialog reads them, and they round-trip through the saved-instance Bundle, so the
     * dialog can be rebuilt with the same content and scroll offset after the activity is
     * recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched, non-null from the context-menu pick until the fetch ends
     * or is cancelled. It is saved as "GettingTrackInfo", and its presence on restore makes
     * onCreate load the playlist with a zero max age.
     */
    AudioItem infoItem;
    /**
     * The running info task. The progress dialog's cancel listener and onDestroy cancel it with
     * interruption and clear the reference.
     */
    InfoLoadTask pendingTask;
    /**
     * URI of the last fetch that failed, saved as "LastBad7Html". For live streams with this URI,
     * onPrepareDialog shows empty station info instead of fetching again.
     */
    volatile String lastBadHtml;
    /**
     * Decides at creation whether the playlist comes from PlaylistManager (true) or is built
     * directly from resources (false). It also gates the save in onStop and the reload in
     * onRestart, and is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification; refreshList or
     * onServiceConnected consumes it by playing track 0 when the service is stopped, or paused on
     * another playlist.
     */
    private boolean autoPlayFirst;
    /**
     * Set true when the framework asks for a retained non-configuration instance and reset to
     * false in onPause.
     */
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item of the options menu, or null when the menu has not been built or needRefresh is
     * false; the refresh spinner is shown by swapping its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a showRefreshProgress call made before the menu existed, so onCreateOptionsMenu can
     * show the spinner once the refresh item is created. Saved as "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists and
     * saved as "NeedRefreshAction".
     */
    private boolean needRefresh;
    /**
     * True while dialog 2 is on screen. Its OK and cancel handlers reset it, and it is saved so
     * the dialog's content is refilled after recreation.
     */
    boolean showingTrackInfo;
    /**
     * This activity's playlist. It may be replaced by the service's own instance when both are the
     * same list, so index and state changes made by the service show up here.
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
     * -1 means not yet resolved; onCreate fills it from ColorUtils.getThemeColor. It is used only
     * to pick a display name for the fallback share text.
     */
    int themeColor;
    /**
     * Request type (1 ringtone, 2 notification, 3 alarm) and track index kept while a permission
     * dialog, the system settings screen or a permission request is outstanding. -1 means nothing
     * is pending; each outcome resets both fields.
     */
    private int pendingPermRequest;
    private int pendingPermTrackIndex;
    private StreamType playerType;
    private Toast toast;
    /**
     * Foreground color applied to the control buttons and texts; it starts at a fixed constant,
     * and applyThemeColor replaces it with a theme or toolbar color.
     */
    private int themeColor2;
    private int accentColor;
    /**
     * audioBound becomes true only in onServiceConnected, while bindRequested is set as soon as
     * bindService is called. onStop unbinds when either is set, and onStart binds only when
     * neither is, which keeps one binding per start and stop cycle.
     */
    private boolean audioBound;
    private boolean bindRequested;
    /**
     * These four flags gate the ringtone, notification, alarm and share context-menu entries and
     * their handlers; the constructor sets all of them false.
     */
    private boolean ringtoneAllowed;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareAllowed;
    /**
     * Decides whether the options menu keeps the share item; the constructor sets it false.
     */
    private boolean shareMenuVisible;
    private boolean timeVisible;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * activity; InfoCallback, ErrorPoster, DismissPoster and showTrackInfo use it to reach that
     * thread.
     */
    private final Handler handler;
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int initialRotation;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it takes
     * priority over autoPlayFirst and is reset to -1 once used.
     */
    private int autoPlayTrack;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Toggles the time label's visibility while playback is paused; the audio receiver starts it
     * on Paused and stops it, making the label visible, on the other states.
     */
    private BlinkController blinkController;
    /**
     * Updates the seek bar and time label from the service once, then reposts itself one second
     * later for as long as the service reports that it is playing.
     */
    private Runnable progressRunnable;

    /**
     * All defaults, service connections and runnables are created here, before onCreate, because
     * onStart binds with these connection objects and the receivers and timers refer to them.
     */
    public Shoutcastradio_1589793300_abbd6c057c() {
        themeColor = -1;
        pendingPermRequest = -1;
        pendingPermTrackIndex = -1;
        playerType = StreamType.STREAM;
        toast = null;
        themeColor2 = -536870913;
        accentColor = -536870913;
        audioBound = false;
        bindRequested = false;
        ringtoneAllowed = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareAllowed = false;
        shareMenuVisible = false;
        timeVisible = false;
        handler = new Handler();
        initialRotation = -1;
        autoPlayTrack = -1;
        // Runs when the audio service binds. It refreshes the controls, resumes blinking for a
        // paused active playlist, reconciles the two playlists and finally performs any pending
        // autoplay.
        audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to ServiceBinder and dereferenced through a weak reference,
                // so audioService may be null here; each later use checks for that.
                audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                audioBound = true;
                // Called before the playlist reconciliation below, so it updates the controls only
                // if the service already holds a list that isSameAs this one.
                updatePlaybackUi();
                if (audioService != null && isPlaylistActive()
                        && audioService.getState() == AudioService.PlayerState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A non-empty service playlist that isSameAs ours replaces our instance,
                    // keeping the service's current index and state. A null or empty service
                    // playlist receives ours instead. A non-empty but different playlist is left
                    // alone, and neither side changes.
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
                    // Autoplay is allowed only when the service is stopped, or paused on a
                    // different playlist. Example: the service is paused on this same list, so
                    // canAutoPlay is false, nothing restarts, and the autoplay flags are still
                    // cleared.
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    // An explicit track from the intent wins. Both flags are cleared and the
                    // method returns, so a later rebind in the same activity does not start
                    // playback a second time.
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayFirst = false;
                        return;
                    }
                    // Without an explicit track, a fresh launch plays the first track, under the
                    // same stopped-or-paused-elsewhere rule.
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
                // Only the flag changes; the audioService reference stays set until onDestroy.
                audioBound = false;
            }
        };
        cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // Unlike the audio connection, this one dereferences the service without a null
                // check.
                audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                cacheBound = true;
                // The shared cache file is selected first, and then the activity's own cache file
                // is loaded and merged into it; the merge runs against the cache chosen by
                // selectCache.
                audioCacheService.selectCache("audio_cache.dat");
                audioCacheService.loadAndMergeCache("Shoutcastradio_1589793300_abbd6c057c_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // Drops the reference to the cache work that depended on the service.
                loadTask = null;
            }
        };
        // Each tick applies the current flag and then flips it, so the label alternates. Example:
        // timeVisible false makes the label INVISIBLE and sets the flag to true, so the next tick
        // makes it VISIBLE.
        blinkController = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                    timeVisible = !timeVisible;
                }
            }
        });
        // The runnable is posted to whichever view exists, the seek bar or the time label, and
        // reschedules itself only while the service is playing, so it stops on its own after a
        // pause or stop.
        progressRunnable = new Runnable() {
            @Override
            public final void run() {
                if (audioService == null) {
                    return;
                }
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 from getPosition means there is no position yet; the seek bar still
                    // receives the value and the label shows "0:00" instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        showCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        showCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Shoutcastradio_1589793300_abbd6c057c.this.progressRunnable, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time label is updated, and the repost goes through
                // currentTimeView.
                int position = audioService.getPosition();
                if (position != -1) {
                    showCurrentTime(TimeFormatter.format(position));
                } else {
                    showCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(Shoutcastradio_1589793300_abbd6c057c.this.progressRunnable, 1000L);
                }
            }
        };
    }

    /**
     * Reconciles each playlist entry's cache record with the cache preferences, the files on disk
     * and the player's state, off the main thread. It returns a Boolean saying whether any record
     * changed, and onPostExecute then redraws the list. The activity field must be assigned before
     * execute, because doInBackground dereferences it directly.
     */
    final class TrackCacheTask extends AsyncTask {
        Shoutcastradio_1589793300_abbd6c057c activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean update = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both preferences are read once per run, so a change made during the loop takes
                // effect only on the next run.
                boolean keepCache = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service plays another playlist, currentItem is AudioItem.empty(),
                    // so the sameTrack test below fails for every entry and none is marked as
                    // playing.
                    boolean playlistActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    update = false;
                    // The loop checks isCancelled on each iteration; a cancelled task ends early,
                    // and onPostExecute also checks isCancelled before redrawing.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean sameTrack = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A pinned record stays pinned only while caching is enabled and
                                // its file still exists under the cache service's path; otherwise
                                // it is unpinned.
                                if (cacheItem.pinned) {
                                    if (!(keepCache && Shoutcastradio_1589793300_abbd6c057c.isCachedFile(activity, cacheItem.fileName))) {
                                        activity.audioCacheService.setItemPinned(uri, false);
                                        update = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCache && Shoutcastradio_1589793300_abbd6c057c.isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setItemPinned(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    update = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued entries start downloading when
                                // they are downloadable and not live streams. Otherwise a PLAYING
                                // or STREAMING record that is not the service's current track of
                                // this playlist is set to STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING) && (!playlistActive || !sameTrack)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    update = true;
                                }
                            }
                            // The record for the service's current track mirrors the player:
                            // STREAMING or PLAYING while playing, depending on isStreaming, and
                            // PAUSED while paused; any other state leaves it as it is.
                            if (playlistActive && sameTrack) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    service = activity.audioCacheService;
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                update = true;
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only pinning is reconciled; playback states are
                    // left untouched because there is no player to compare against.
                    int size = activity.playlist.size();
                    update = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    // A pinned entry that is still valid needs no change, so
                                    // continue skips the update flag.
                                    if (keepCache && Shoutcastradio_1589793300_abbd6c057c.isCachedFile(activity, cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemPinned(uri, false);
                                } else {
                                    // Only DOWNLOADED records are touched among unpinned ones; the
                                    // rest are skipped.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCache && Shoutcastradio_1589793300_abbd6c057c.isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setItemPinned(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                update = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return update;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground returns a Boolean, so this unboxing is not null; the redraw also
            // needs the RecyclerView and its adapter.
            Boolean updated = (Boolean) result;
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED install the new playlist into the list
     * and possibly the service, NOT_LOADED triggers an expand from resources, and ERROR with
     * ERROR_EXPANDING clears the refresh spinner. SAVED is received but changes nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when a service exists and either
                // has no playlist or holds one that isSameAs the old list. Example: the service is
                // playing another activity's list, so this is false and the service keeps its
                // playlist.
                boolean updateService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                // Each loaded playlist starts with repeat OFF, and its shuffle mode comes from the
                // saved preference through getShuffleMode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode mode = getShuffleMode();
                Playlist loaded = Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = mode;
                    // The service is synced before refreshList, so refreshList's autoplay check
                    // compares against the playlist the service now holds; the loaded list is then
                    // saved back through the manager.
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // A paused service on this playlist restarts the time-label blinking, as in
                    // onServiceConnected.
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded from the saved file, so the playlist is rebuilt from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same installation as LOADED, except that nothing is saved here and the controls
                // are not refreshed; the EXPAND request itself asks the manager to save
                // afterwards.
                boolean updateService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist expanded = Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs whether or not an expanded playlist was available, so the spinner stops in
                // either case.
                hideRefreshProgress();
            } else if (!"com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusStr = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");
                    if (statusStr != null) {
                        // Enum.valueOf throws IllegalArgumentException on a status name the enum
                        // lacks; statuses other than ERROR_EXPANDING are ignored.
                        switch (PlaylistStatus.valueOf(statusStr)) {
                            case ERROR_EXPANDING:
                                Shoutcastradio_1589793300_abbd6c057c.this.hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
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

    /**
     * Reacts to player broadcasts only while this activity's playlist is the one the service
     * holds, so a list played from elsewhere does not drive these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Shoutcastradio_1589793300_abbd6c057c.this.isPlaylistActive()) {
                if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action)) {
                    String playerState = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                    intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);
                    // Each state resets the controls its own way, and after the switch the list is
                    // redrawn for every state so rows can reflect the new status.
                    switch (AudioService.PlayerState.valueOf(playerState)) {
                        // Preparing shows the pause button and the service's now-playing text,
                        // stops blinking and resets the position to zero before any progress
                        // arrives.
                        case Preparing:
                            if (audioService != null) {
                                showTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (blinkController != null && currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            showCurrentTime("0:00");
                            break;
                        case Stopped:
                            // The seek bar is looked up again because onStop sets the cached
                            // reference to null.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            showCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (blinkController != null && currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // The title is blanked unless it is already the no_track text, so a
                            // stopped player does not keep showing the last track name.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                showTrackTitle("");
                            }
                            break;
                        case Playing:
                            // Playing refreshes the title, time and one-second progress updates
                            // through updatePlaybackUi before switching the buttons.
                            updatePlaybackUi();
                            updatePlayPauseButtons(true);
                            if (blinkController != null && currentTimeView != null) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused keeps the last position and blinks the time label.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkController != null) {
                                blinkController.start();
                            }
                            break;
                        default:
                            break;
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position extra defaults to 0 when missing; the label is updated even
                        // without a seek bar.
                        int currentPosition = intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(currentPosition);
                        showCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        showCurrentTime(TimeFormatter.format(intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION", 0)));
                    }
                } else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes no_track. A non-empty text that arrives
                    // while the player is stopped and the title is not no_track is blanked.
                    // Example: stopped with "Song" shown, a broadcast of "Song" leaves the title
                    // empty.
                    if (nowPlaying != null && nowPlaying.length() != 0) {
                        if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped
                                && statusText != null
                                && !statusText.equals(Shoutcastradio_1589793300_abbd6c057c.this.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    } else {
                        nowPlaying = Shoutcastradio_1589793300_abbd6c057c.this.getString(R.string.no_track);
                    }
                    showTrackTitle(nowPlaying);
                } else if (!"com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action)
                        && "com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action)) {
                    // Only ERROR reaches this branch; TRACK_CHANGED is registered but matches none
                    // of these branches. A missing message leaves the title unchanged.
                    String errorMessage = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        showTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * True only with a bound cache service and a non-empty file name whose path, resolved by the
     * service, exists on disk.
     */
    private static boolean isCachedFile(Shoutcastradio_1589793300_abbd6c057c activity, String path) {
        return activity.audioCacheService != null && path != null && path.length() > 0
                && new File(activity.audioCacheService.getItemPath(path)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a playlist nothing happens. A service with no playlist gets the new
        // one directly, without index or state copying.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list matches this.playlist the index work is skipped and only
                // the player state is copied. Otherwise the service's list must at least be the
                // same as the new one, or the method returns and the service keeps its own
                // playlist.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service playlist's current index is kept only if it still points at the
                    // service's current item. Otherwise the item is looked up in the new playlist,
                    // first by item and then by URI. Example: the service index is 4 but its item
                    // is now at position 2 of the new list, so 2 is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is invalid for the new playlist, such as -1, leaves the new
                    // playlist's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so that saveListPosition stores the service's real
                // state under "playerState".
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            // Player type 3 is written after each setPlaylist call in this class.
            this.audioService.playerType = 3;
        }
    }

    /**
     * Builds the share text. For example, title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)", and a station appends a space and its URI. With no title the URI alone is used, and
     * a null item gives empty text, returned as is; other text is passed through listening_to.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                // Empty strings count as absent, exactly like null, when deciding which parts go
                // inside the parentheses.
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String s = title + " (";
                    if (hasArtist) {
                        s += artist;
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasAlbum) {
                        s += album;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    title = s + ")";
                }
                // A remote item adds its URI after a space, so the shared text carries the stream
                // address; a local item shares the formatted title alone.
                if (audioItem.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                } else {
                    text = title;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }

    /**
     * Used when the app may not modify system settings. The OK button opens the system
     * write-settings screen for this package with request code 50, and onActivityResult then
     * retries setAsSound. Cancel, back or dismissal clears the pending request.
     */
    private void requestWriteSettings(int requestType, int trackIndex) {
        this.pendingPermRequest = requestType;
        this.pendingPermTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // showConfirmDialog gives both buttons the same listener, so the which argument
                // tells OK from Cancel.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest = -1;
                        Shoutcastradio_1589793300_abbd6c057c.this.pendingPermTrackIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:" + Shoutcastradio_1589793300_abbd6c057c.this.getPackageName()));
                        Shoutcastradio_1589793300_abbd6c057c.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest = -1;
                        Shoutcastradio_1589793300_abbd6c057c.this.pendingPermTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest = -1;
                Shoutcastradio_1589793300_abbd6c057c.this.pendingPermTrackIndex = -1;
            }
        });
    }

    /**
     * Sets the pending request first because every permission path reports back asynchronously.
     * Without storage permission the method either explains through a dialog or requests directly,
     * using the sound type as request code, and returns with the request still pending. With
     * permission it maps type 1, 2 or 3 to a RingtoneManager type, applies it and clears the
     * pending state.
     */
    private void setAsSound(int soundType, int trackIndex) {
        this.pendingPermRequest = soundType;
        this.pendingPermTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest = -1;
                                Shoutcastradio_1589793300_abbd6c057c.this.pendingPermTrackIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The pending request type doubles as the permission request code.
                                // onRequestPermissionsResult switches on it (cases 1 to 3) and
                                // reads the track index from pendingPermTrackIndex, so both fields must
                                // stay set until that callback runs.
                                ActivityCompat.requestPermissions(Shoutcastradio_1589793300_abbd6c057c.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest);
                                return;
                            }
                            default: {
                                Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest = -1;
                                Shoutcastradio_1589793300_abbd6c057c.this.pendingPermTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1589793300_abbd6c057c.this.pendingPermRequest = -1;
                        Shoutcastradio_1589793300_abbd6c057c.this.pendingPermTrackIndex = -1;
                    }
                });
                return;
            }

            // The request code is the sound type, 1 to 3, which onRequestPermissionsResult decodes
            // back to a RingtoneManager type.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
            return;
        }

        // Types outside 1 to 3 apply nothing but still clear the pending fields below.
        switch (soundType) {
            case 1: {
                this.applySound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.applySound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.applySound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }

        this.pendingPermRequest = -1;
        this.pendingPermTrackIndex = -1;
    }

    /**
     * Asks PlaylistManager to load the saved playlist file; maxAgeMillis goes with the request.
     * The manager answers with LOADED or NOT_LOADED broadcasts, handled by
     * PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589793300_abbd6c057c_playlist.json");
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Clears the fetch state at once, then posts the dialog work to the handler so views and
     * dialogs are touched on the handler's thread, whichever thread the result arrived on.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
        this.pendingTask = null;
        this.infoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed before the fields are filled and dialog 2 is
                    // shown, so the two dialogs are not on screen together.
                    Shoutcastradio_1589793300_abbd6c057c.this.removeDialog(3);
                    String shoutcastText;
                    // Compared by reference with the TrackInfo2.empty() instance, which
                    // onPrepareDialog passes for a URI that failed before; that case and null show
                    // only the item's own title and description.
                    if (info != null && info != TrackInfo2.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // A song title is placed under the item title after a blank line. Example:
                        // item "Station" and song "Tune" give "Station", an empty line, then
                        // "Tune", using the platform line separator.
                        if (info.getSongTitle().length() > 0) {
                            Shoutcastradio_1589793300_abbd6c057c.this.trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
                        } else {
                            Shoutcastradio_1589793300_abbd6c057c.this.trackInfoTitle = item.title;
                        }
                        // A status of 0 reads as offline and any other value as online; the
                        // listener counts, peak, maximum and bitrate follow, one per line.
                        shoutcastText = Shoutcastradio_1589793300_abbd6c057c.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + lineSeparator + Shoutcastradio_1589793300_abbd6c057c.this.getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))
                                + lineSeparator + Shoutcastradio_1589793300_abbd6c057c.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))
                                + lineSeparator + Shoutcastradio_1589793300_abbd6c057c.this.getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))
                                + lineSeparator + Shoutcastradio_1589793300_abbd6c057c.this.getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
                    } else {
                        Shoutcastradio_1589793300_abbd6c057c.this.trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    Shoutcastradio_1589793300_abbd6c057c.this.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are always blank on this path, so onPrepareDialog
                    // hides those rows of dialog 2.
                    Shoutcastradio_1589793300_abbd6c057c.this.trackInfoArtist = "";
                    Shoutcastradio_1589793300_abbd6c057c.this.trackInfoAlbum = "";
                    Shoutcastradio_1589793300_abbd6c057c.this.trackInfoYear = "";
                    Shoutcastradio_1589793300_abbd6c057c.this.trackInfoDescription = item.description;
                    Shoutcastradio_1589793300_abbd6c057c.this.trackInfoScrollY = 0;
                    Shoutcastradio_1589793300_abbd6c057c.this.showingTrackInfo = true;
                    // The fields are filled before showDialog(2) because onPrepareDialog reads
                    // them while the dialog is being shown.
                    Shoutcastradio_1589793300_abbd6c057c.this.showDialog(2);
                    Shoutcastradio_1589793300_abbd6c057c.this.isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Updates the activity's list and the service's list so they agree, then persists the mode
     * under "PLAYLIST_MODE" for getShuffleMode. A toast appears only for a non-empty message.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The service gets the mode through setRepeatMode rather than by a direct field write; the
     * mode is also stored under "REPEAT_MODE". Loaded and expanded playlists set repeat OFF
     * regardless of this preference.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The same click listener serves both buttons; the cancel listener covers back presses and
     * touches outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause ends up visible. Pause shows only when playing is true and
     * this activity's playlist is the active one, so a service playing another list still shows
     * play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing) {
            if (this.isPlaylistActive()) {
                showPause = true;
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null URL counts as not different, so onPrepareDialog never fetches a live stream whose URI
     * is null.
     */
    private boolean isDifferentFromLastBad(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the visible
     * one instead of queueing another toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * -1 means take the text color of the toolbar theme; with no toolbar theme, themeColor2 keeps
     * its previous value. The accent color is derived from the toolbar theme and falls back to
     * themeColor2. The resulting color tints play, pause, stop, the title and the time label.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int style = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (style != 0) {
                this.themeColor2 = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, style));
                color = this.themeColor2;
            }
        } else {
            this.themeColor2 = color;
        }

        this.accentColor = this.themeColor2;
        int toolbarStyle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarStyle), this.themeColor2);
        }

        ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor2, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor2, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.themeColor2);
        }

        textView = (TextView) this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.themeColor2);
        }

        imageView = (ImageView) this.findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor2, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks run in a fixed order, each failing with its own toast: external storage mounted, a
     * playlist present, a valid index, not a live stream, and a phone radio for ringtones. Only
     * then is SetRingtoneService started with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void applySound(int trackIndex, int soundType) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the label up once and caches it; onStop does not clear this cache, but showCurrentTime
     * reloads it whenever it is null.
     */
    private void showCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Sets the index in the activity's playlist first, takes the item from the adapter (so
     * recyclerView must already exist), and acts only when a service reference exists. The play
     * request goes out through startService with TRACK_INDEX.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        TrackAdapter adapter = (TrackAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi call showTrackTitle
            // with the service's now-playing text, because it refreshes the title only when this
            // view is null.
            this.trackTitleView = null;
            // If the connection has not completed yet, the play intent is also used to bind, and
            // onServiceConnected then refreshes the controls.
            if (!this.audioBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text survives into saved
     * state.
     */
    private void showTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Accepts only the three RingtoneManager types; any other value throws
     * IllegalArgumentException, and callers pass only those three.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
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
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }

        return this.getString(resId);
    }

    /**
     * Builds a placeholder playlist carrying the path, modes and owner class, and sets it as the
     * manager's current playlist before sending EXPAND with the four resource arrays. The manager
     * reports back with EXPANDED or ERROR, and the spinner started here is cleared in either case.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1589793300_abbd6c057c/radio_playlist_28";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1589793300_abbd6c057c_track_files);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1589793300_abbd6c057c_track_titles);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1589793300_abbd6c057c_track_descriptions);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1589793300_abbd6c057c_track_types);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589793300_abbd6c057c_playlist.json");
        // Asks the manager to save after expanding, which is why the EXPANDED branch of the
        // receiver does not save on its own.
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshProgress();
    }

    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            // The adapter is created on the first call with this activity's row layout; later
            // calls only swap in the current playlist.
            this.recyclerView.setAdapter(new TrackAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1589793300_abbd6c057c));
        } else {
            TrackAdapter adapter = (TrackAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        // The list scroll position is restored each time the list is refreshed, from the
        // "listIndex" preference.
        this.restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Autoplay only happens when the service is stopped, or is paused while holding
                // a different playlist. The autoplay flags are consumed either way once a playlist
                // and service both exist. If the service is not bound yet, the flags stay set for
                // onServiceConnected.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // With neither autoplay flag set there is nothing more to do.
                if (!this.autoPlayFirst) {
                    return;
                }
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }
            // autoPlayFirst is cleared after either branch, so an explicit track also cancels the
            // play-first request.
            this.autoPlayFirst = false;
        }
    }

    /**
     * A fixed preferences file in private mode, holding the shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.Renrolix.radio.habibullahapp.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins; otherwise the mode comes from this playlist, then from the
     * service, and finally defaults to SEQUENTIAL. A stored name that the enum lacks makes valueOf
     * throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            String savedMode = prefs.getString("PLAYLIST_MODE", null);
            if (savedMode != null) {
                mode = Playlist.ShuffleMode.valueOf(savedMode);
            }
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Uses this activity's own preferences (getPreferences), not the shared file; a missing
     * "listIndex" scrolls to position 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollPosition = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first completely visible row, treating -1 (nothing fully visible) as 0, plus the
     * playlist's player state and current index. commit writes synchronously before onPause
     * returns.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing; otherwise it tests whether the
     * service holds the same playlist.
     */
    private boolean isPlaylistActive() {
        boolean result;
        boolean active = false;
        if (this.audioService != null && this.playlist != null) {
            result = this.playlist.isSameAs(this.audioService.getPlaylist());
        } else {
            result = active;
        }
        return result;
    }

    /**
     * Before API 23 no runtime check exists, so the result is true; from API 23 the system decides
     * through Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean write = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            write = Settings.System.canWrite(this);
        }
        return write;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a device
     * without a phone radio.
     */
    private boolean hasTelephony() {
        boolean z;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the refresh item exists the spinner is shown now; otherwise progressPending remembers the
     * request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        boolean pending = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_progress);
            pending = false;
        }
        this.progressPending = pending;
    }

    /**
     * Clears the pending flag too, so a menu built later does not show the spinner.
     */
    private void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
        }
        this.progressPending = false;
    }

    /**
     * Does nothing unless the service holds this playlist. With a current track it shows the
     * position, "0:00" for -1, and starts the one-second progress updates while playing. The title
     * is refreshed only when no title view is cached.
     */
    private void updatePlaybackUi() {
        if (this.audioService != null && this.isPlaylistActive()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.showTrackTitle(this.audioService.getNowPlayingText());
                }

                int currentPosition = this.audioService.getPosition();
                String position;
                if (currentPosition != -1) {
                    position = TimeFormatter.format(currentPosition);
                } else {
                    position = "0:00";
                }

                this.showCurrentTime(position);
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.showCurrentTime("0:00");
            }

            // Buttons follow isPlaying, so a paused or stopped player shows the play button.
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The manager's current playlist is set before starting the service because the SAVE intent
     * carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.class);
        intent.putExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME", "Shoutcastradio_1589793300_abbd6c057c_playlist.json");
        Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Negative indices from the adapter are ignored; a valid click plays the track and logs a play
     * event.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        getEventName();
        this.getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793300_abbd6c057c");
    }

    /**
     * Group ids carry the action and item ids carry the track index, and onContextItemSelected
     * decodes both. Track info is offered only when the item exists, and the ringtone entry also
     * needs a phone radio.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return;
        }
        AudioItem item = this.playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (this.ringtoneAllowed && this.hasTelephony()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }

        if (this.notificationEnabled) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }

        if (this.alarmEnabled) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (this.shareAllowed) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1589793300_abbd6c057c_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper shared by all instances of this activity.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from the write-settings screen. If writing is now allowed and a
     * request is still pending, setAsSound runs again and may still ask for storage permission; if
     * it is still denied the pending request is dropped. super runs for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermRequest != -1 && this.pendingPermTrackIndex != -1) {
                    this.setAsSound(this.pendingPermRequest, this.pendingPermTrackIndex);
                }
            } else {
                this.pendingPermRequest = -1;
                this.pendingPermTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            // Play hands this playlist to the service and sends the play action with the
            // playlist's current index, or 0 without a playlist, and player type 3.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                int index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", index);
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                this.startService(intent);
                getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793300_abbd6c057c");
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When this list is active the service moves to the previous track; otherwise only the
            // local playlist's current index moves and the list is redrawn, with no playback.
            // isPlaylistActive being true implies audioService is non-null.
            if (this.isPlaylistActive()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlaylistActive()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE based on the saved or current mode and
            // confirms with a toast.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The current mode comes from this playlist, else the service's playlist, else OFF,
            // and cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;
            switch (currentMode) {
                case OFF:
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item id -1 carries no track index and goes to super. Group 6 only sets infoItem and shows
     * dialog 3, and onPrepareDialog starts the fetch. Groups 11 to 19 are not added by
     * onCreateTrackContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean consumed;
        if (itemId != -1) {
            int groupId = menuItem.getGroupId();
            if (groupId != 6) {
                Intent intent = null;
                // Groups 1 to 3 recheck their enabling flag, then either apply the sound directly
                // when settings may be written or ask for write-settings access first, carrying
                // the track index.
                switch (groupId) {
                    case 1: {
                        if (this.ringtoneAllowed) {
                            if (this.canWriteSettings()) {
                                this.setAsSound(1, itemId);
                            } else {
                                this.requestWriteSettings(1, itemId);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.notificationEnabled) {
                            if (this.canWriteSettings()) {
                                this.setAsSound(2, itemId);
                            } else {
                                this.requestWriteSettings(2, itemId);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (this.alarmEnabled) {
                            if (this.canWriteSettings()) {
                                this.setAsSound(3, itemId);
                            } else {
                                this.requestWriteSettings(3, itemId);
                            }
                        }
                        break;
                    }
                    // Share builds a plain-text SEND intent from the item's formatted text; an
                    // empty text falls back to a "listening to" line naming the display name for
                    // themeColor.
                    case 4: {
                        if (this.shareAllowed) {
                            if (this.playlist != null) {
                                AudioItem item = this.playlist.getItem(itemId);
                                if (item != null) {
                                    String shareText = this.getNowPlayingText(item);
                                    if (shareText.length() == 0) {
                                        shareText = this.getString(R.string.listening_to, ColorUtils.getDisplayName(this, themeColor));
                                    }

                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (intent != null) {
                                this.startActivity(intent);
                            }
                        }
                        break;
                    }
                    default: {
                        switch (groupId) {
                            // Download-and-play: builds a play intent for the track, with the
                            // playlist id, the manager's action prefix, the title and a pending
                            // load intent for the saved playlist file. It wraps it in a service
                            // PendingIntent and hands that to the cache download as the autoplay
                            // action. Only downloadable, non-live items qualify.
                            case 11: {
                                if (this.playlist != null) {
                                    AudioItem item = this.playlist.getItem(itemId);
                                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                                        // Each PendingIntent gets a fresh request code from
                                        // NotificationIds.next, so the load and play
                                        // PendingIntents are not merged with earlier ones that
                                        // differ only in their extras.
                                        int requestCode = NotificationIds.next();
                                        Playlist currentPlaylist = this.playlist;
                                        String title = item.title;
                                        Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY",
                                                null, this, AudioService.class);
                                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", itemId);
                                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
                                        if (currentPlaylist != null) {
                                            playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", currentPlaylist.id);
                                        }

                                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
                                                Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.getActionPrefix());
                                        if (title != null && !title.isEmpty()) {
                                            playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);
                                        }

                                        Intent loadIntent = Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.createLoadIntent(this,
                                                "Shoutcastradio_1589793300_abbd6c057c_playlist.json");
                                        playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                                PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));
                                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                        if (autoplayIntent != null) {
                                            // A bound cache service takes the download directly;
                                            // otherwise the same request goes through startService
                                            // with the DOWNLOAD action and the AUTOPLAY extras.
                                            if (this.audioCacheService != null) {
                                                this.audioCacheService.downloadItem(item.uri, false, true, autoplayIntent);
                                            } else {
                                                Intent downloadIntent = new Intent(
                                                        "com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                                        null, this.getApplicationContext(), AudioCacheService.class);
                                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item.uri);
                                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                                downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT",
                                                        autoplayIntent);
                                                this.startService(downloadIntent);
                                            }
                                            getEventName();
                                            this.getActivityTitleForAnalytics();
                                            Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793300_abbd6c057c");
                                        } else {
                                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;
                            }
                            case 12: {
                                if (this.playlist != null) {
                                    AudioItem item = this.playlist.getItem(itemId);
                                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                                        // Plain download without autoplay, through the bound
                                        // service when present and through a DOWNLOAD intent
                                        // otherwise; live streams and non-downloadable items are
                                        // skipped.
                                        if (this.audioCacheService == null) {
                                            intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD",
                                                    null, this.getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item.uri);
                                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                                            this.startService(intent);
                                        } else {
                                            this.audioCacheService.downloadItem(item.uri);
                                        }
                                    }
                                }
                                break;
                            }
                            case 13: {
                                // Cancelling needs the bound cache service; without it the
                                // selection does nothing.
                                if (this.playlist != null && this.audioCacheService != null) {
                                    AudioItem item = this.playlist.getItem(itemId);
                                    if (item != null) {
                                        this.audioCacheService.cancelDownload(item.uri);
                                    }
                                }
                                break;
                            }
                            case 14:
                            case 15: {
                                this.playTrack(itemId);
                                getEventName();
                                this.getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589793300_abbd6c057c");
                                break;
                            }
                            // Pause and stop apply only when the chosen row is the current track
                            // of this playlist in the service, so another list's playback is not
                            // touched.
                            case 16: {
                                if (this.audioService != null && this.playlist != null
                                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                    this.audioService.playerType = 3;
                                    this.audioService.setAutoPlay(false);
                                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                                    this.startService(intent);
                                }
                                break;
                            }
                            case 17: {
                                if (this.audioService != null && this.playlist != null
                                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                    this.audioService.playerType = 3;
                                    this.audioService.setAutoPlay(false);
                                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                                    this.startService(intent);
                                }
                                break;
                            }
                            // When the row is the service's current track, playback is stopped
                            // first; in either case the cached size for its URI is set to 0 and
                            // the list is redrawn. Without a cache service, a non-current row
                            // changes nothing.
                            case 18: {
                                if (this.audioService != null && this.playlist != null) {
                                    boolean changed = false;
                                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                        this.audioService.playerType = 3;
                                        this.audioService.setAutoPlay(false);
                                        this.audioService.stopPlayback();
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.setItemSize(this.playlist.getItemUri(itemId), 0);
                                        }
                                        changed = true;
                                    } else if (this.audioCacheService != null) {
                                        this.audioCacheService.setItemSize(this.playlist.getItemUri(itemId), 0);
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
                            }
                            case 19: {
                                if (this.playlist != null) {
                                    AudioItem item = this.playlist.getItem(itemId);
                                    if (item != null) {
                                        // Deletes the cached copy through the bound service, or
                                        // through a DELETE intent when no service is bound.
                                        if (this.audioCacheService == null) {
                                            intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null,
                                                    this.getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", item.uri);
                                            this.startService(intent);
                                        } else {
                                            this.audioCacheService.deleteItem(item.uri);
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                // Groups not listed here are passed to super untouched.
                                return super.onContextItemSelected(menuItem);
                        }
                        break;
                    }
                }

                consumed = true;
            } else {
                // infoItem must be set before showDialog(3), because onPrepareDialog reads it to
                // start the fetch; an unknown row leaves it unset.
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.infoItem = item;
                        this.showDialog(3);
                    }
                }
                consumed = true;
            }
        } else {
            consumed = super.onContextItemSelected(menuItem);
        }

        return consumed;
    }

    /**
     * Order matters: the controls are inflated and wired up, the list is built, saved state is
     * restored, the autoplay flags are read from the intent, and only then is the playlist loaded
     * or built, because the loaders read the restored flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Shoutcastradio_1589793300_abbd6c057c_activity_title);
        // The controls stub is replaced by the radio_controls layout; inflating with NO_ID keeps
        // the inflated root's own id.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // The RecyclerView is required: later code such as playTrack and the audio receiver uses
        // it without a null check.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = ColorUtils.getThemeColor(this);
        }

        // A track-info dialog that was showing, or a fetch that was running, makes
        // trackInfoPending true; it then forces a playlist load with a zero max age below.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.infoItem != null) {
                trackInfoPending = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.showTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // "AutoPlayTrack" selects a track to start once the service connects;
            // "fromNotification" suppresses the play-first behavior.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Play-first applies only to a fresh launch that did not come from a notification;
        // recreation after a configuration change does not restart playback.
        this.autoPlayFirst = savedInstanceState == null && !fromNotification;
        // If the manager is already loading, its broadcast will deliver the playlist, so only the
        // expandable flags are set and the spinner is shown while expanding. Otherwise an
        // expandable playlist is loaded from its file, and a plain one is built from the resource
        // arrays and shown at once.
        if (!Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589793300_abbd6c057c_track_types, R.array.Shoutcastradio_1589793300_abbd6c057c_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                // The default maximum age is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day.
                long maxAge = 86400000L;
                if (this.showingTrackInfo || trackInfoPending) {
                    maxAge = 0L;
                }
                this.startPlaylistLoad(maxAge);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1589793300_abbd6c057c/radio_playlist_28";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1589793300_abbd6c057c_track_files, R.array.Shoutcastradio_1589793300_abbd6c057c_track_titles, R.array.Shoutcastradio_1589793300_abbd6c057c_track_descriptions, R.array.Shoutcastradio_1589793300_abbd6c057c_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = this.getClass().getName();
                this.playlist = resourceExpander.build();
                this.refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1589793300_abbd6c057c_track_types, R.array.Shoutcastradio_1589793300_abbd6c057c_track_files);
                this.needRefresh = this.playlistExpandable;
            }

            if (Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Volume keys control the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.initialRotation = display.getRotation();
        }

        // Starts with the toolbar theme's text color; onToolbarSwatchReady may replace it later
        // with an extracted color.
        this.applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it. OK
                // and cancel both clear showingTrackInfo, so a closed dialog is not rebuilt after
                // recreation.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Shoutcastradio_1589793300_abbd6c057c.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                Shoutcastradio_1589793300_abbd6c057c.this.showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case 3: {
                // Indeterminate progress while info loads. Cancelling stops the running task with
                // interruption, clears the fetch state and removes the dialog, so the next request
                // builds and prepares a fresh one.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (Shoutcastradio_1589793300_abbd6c057c.this.pendingTask != null) {
                            Shoutcastradio_1589793300_abbd6c057c.this.pendingTask.cancel(true);
                            Shoutcastradio_1589793300_abbd6c057c.this.pendingTask = null;
                            Shoutcastradio_1589793300_abbd6c057c.this.infoItem = null;
                            Shoutcastradio_1589793300_abbd6c057c.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is kept and always shown on the bar only when shareMenuVisible; otherwise
        // it is removed from the menu.
        if (this.shareMenuVisible) {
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

        // The refresh item is kept only for refreshable playlists, and its reference is stored so
        // the spinner can be attached; a spinner requested before the menu existed is shown now.
        if (this.needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels an info fetch still running and drops the service reference before the activity
        // goes away; callbacks that arrive later reach it only through weak references.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        this.infoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        Playlist.ShuffleMode mode;
        Playlist.RepeatMode repeat;
        switch (menuItem.getItemId()) {
            // No jump is made; a toast saying there is no current track is shown.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding, so refreshList can restore it when
                // the expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589793300_abbd6c057c");
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    repeat = Playlist.RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeat, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    repeat = Playlist.RepeatMode.OFF;
                    this.setRepeatMode(repeat, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    repeat = Playlist.RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeat, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.share: {
                String nowPlayingText = "";
                // With a current service track the share text is "listening to" plus the service's
                // now-playing text, unless that is the no_track string, followed by the URI for
                // remote items. Otherwise the playlist's current item is formatted by
                // getNowPlayingText. An empty result falls back to the display name for
                // themeColor.
                if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        nowPlayingText = this.getString(R.string.listening_to, title);
                    }
                    AudioItem item = this.audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + item.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    nowPlayingText = this.getNowPlayingText(this.playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0) {
                    nowPlayingText = this.getString(R.string.listening_to, ColorUtils.getDisplayName(this, this.themeColor));
                }

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", nowPlayingText);
                this.startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_off: {
                // The shuffle items update the mode but leave handled false, so the item is also
                // passed to super.onOptionsItemSelected.
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                this.setShuffleMode(mode, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                mode = Playlist.ShuffleMode.SHUFFLE;
                this.setShuffleMode(mode, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Saves the list position and player state each time the activity leaves the foreground.
        super.onPause();
        this.saveListPosition();
        this.retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. The title
        // falls back to track_has_no_title, and each optional section's heading, line and text are
        // shown only when its text is non-empty and hidden otherwise.
        if (dialogId == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        title.setText(this.trackInfoTitle);
                    } else {
                        title.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                boolean hasArtist = (this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0);
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (hasArtist) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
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

                boolean hasAlbum = (this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0);
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (hasAlbum) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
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

                boolean hasYear = (this.trackInfoYear != null) && (this.trackInfoYear.length() > 0);
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (hasYear) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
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

                boolean hasShoutcast = (this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0);
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (hasShoutcast) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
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

                boolean hasDescription = (this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0);
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (hasDescription) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the description has been laid out;
                        // scrolling earlier would clamp to the empty content height.
                        final ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroller.scrollTo(0, Shoutcastradio_1589793300_abbd6c057c.this.trackInfoScrollY);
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
            }
        } else if (dialogId == 3) {
            // Dialog 3 starts the fetch for infoItem. With no item the dialog is dismissed through
            // a posted DismissPoster. Live streams use CacheStatusTask unless the URI failed
            // before, in which case empty info is shown at once. Asset items use AssetInfoTask on
            // an opened file descriptor, and other items use HtmlFetchTask on the URI.
            AudioItem audioItem = this.infoItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (this.isDifferentFromLastBad(audioItem.uri)) {
                        this.infoItem = audioItem;
                        InfoCallback resolveCallback = new InfoCallback(this, audioItem);
                        CacheStatusTask statusTask = new CacheStatusTask(resolveCallback);
                        this.pendingTask = statusTask;
                        statusTask.execute(new String[]{audioItem.uri});
                    } else {
                        this.showTrackInfo(audioItem, TrackInfo2.empty());
                    }
                } else {
                    this.infoItem = audioItem;
                    InfoCallback callback = new InfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.pendingTask = assetTask;
                        try {
                            String uri = audioItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // A non-empty folder prefixes the asset path. Example: folder "radio"
                            // and uri "a.mp3" open "radio/a.mp3", while a null or empty folder
                            // opens "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch (IOException e) {
                            // Opening the asset failed, so the same cleanup as a null result runs:
                            // the fetch state is cleared and ErrorPoster is posted.
                            e.printStackTrace();
                            this.pendingTask = null;
                            this.infoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ErrorPoster(this, audioItem));
                            }
                        }
                    } else {
                        HtmlFetchTask htmlTask = new HtmlFetchTask(callback);
                        this.pendingTask = htmlTask;
                        htmlTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                if (this.handler != null) {
                    this.handler.post(new DismissPoster(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 come from setAsSound and map back to the ringtone, notification and
        // alarm types. An empty result array is treated as not granted. The pending fields are
        // cleared afterwards for every code, including those passed to super.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        this.pendingPermRequest = -1;
        this.pendingPermTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload on restart: EXPANDED triggers a fresh expand, SAVED
        // reloads the file with the one-day maximum age, and other statuses do nothing.
        // AdHelper.resume is also called only in this case.
        if (this.playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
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
        // Marks that the framework is retaining state for a configuration change; onPause resets
        // the flag.
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys mirror those read in onCreate. infoItem is written only when a fetch is
        // running, and the scroll offset only when dialog 2 is showing with its view, so otherwise
        // onCreate restores 0.
        if (this.infoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.infoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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

    @Override
    public void onStart() {
        super.onStart();
        // The stream type preference is reread on each start.
        this.playerType = PodcastPreferences.getStreamType(this);
        // Both services are bound under one flag pair, and onStop unbinds both; a second onStart
        // before onStop does not bind again.
        if (!this.audioBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field back to null, so registrations do not pile up across start cycles.
        if (this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, audioFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }

        if (this.playlistEventReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589793300_abbd6c057c.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistEventReceiver = new PlaylistManagerReceiver();
            if (this.playlistEventReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistEventReceiver, playlistFilter);
            }
        }

        // If the service has not connected yet this does nothing, and onServiceConnected refreshes
        // the controls later.
        this.updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Expandable playlists are saved on stop unless the manager is already saving.
        if (this.playlistExpandable) {
            if (!Shoutcastradio_1589793300_abbd6c057c_PlaylistManager.isSaving(this)) {
                this.savePlaylist();
            }
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbinds both connections if a bind was requested, even if the audio service never
        // finished connecting, and resets both flags so the next onStart binds again.
        if (this.audioBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.unbindService(this.cacheConnection);
            this.audioBound = false;
            this.bindRequested = false;
        }

        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistEventReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistEventReceiver);
            this.playlistEventReceiver = null;
        }

        // The cached title view and seek bar are dropped so they are looked up again after
        // restart. Hiding the spinner also clears progressPending, so it is not shown again on
        // return.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls' background unchanged; the foreground color
        // always goes to applyThemeColor, where -1 falls back to the toolbar theme's text color.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyThemeColor(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
}
