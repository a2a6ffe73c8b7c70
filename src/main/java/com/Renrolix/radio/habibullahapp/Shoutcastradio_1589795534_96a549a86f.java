/*
 * Shows a radio playlist in a RecyclerView and controls playback through a bound AudioService,
 * with an AudioCacheService bound beside it for cached audio files. onCreate gets the playlist one
 * of two ways: it builds it at once from resource arrays, or it asks the playlist manager service
 * to load or expand it. That service answers with local broadcasts that the receivers registered
 * in onStart handle, and onStop undoes the binding and registration. Pending autoplay requests and
 * the pending ringtone-permission request live in fields that service callbacks, dialogs and
 * permission results read and clear. A track-info dialog runs a background info task and then
 * shows its result.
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

public class Shoutcastradio_1589795534_96a549a86f extends AndromoActivity
    implements View.OnClickListener,
               TrackAdapter.OnTrackClickListener,
               TrackAdapter.OnTrackContextMenuListener
{
    /**
     * Ids passed to showDialog. The progress dialog starts the info fetch in onPrepareDialog, and
     * presentTrackInfo then swaps it for the info dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_IN_PROGRESS = 3;

    private static boolean sharedFlag = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it about the "material"
     * parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set in onCreate. All three receivers are registered on it in onStart and unregistered in
     * onStop, so broadcasts reach this activity only between those two calls.
     */
    private LocalBroadcastManager broadcastManager;

    protected LinearLayoutManager layoutManager;

    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    protected RecyclerView recyclerView;

    private MenuItem refreshMenuItem;      // "refresh" menu item
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved and restored with
     * the instance state, so a recreated activity keeps its refresh action.
     */
    private boolean refreshNeeded;
    /**
     * True when the refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu then shows the spinner once it finds the item.
     */
    private boolean progressPending;

    /**
     * Pending autoplay requests; -1 in autoPlayTrack means no specific track. onServiceConnected
     * or updateRecycler consumes them, whichever first has both a playlist and a service. A
     * specific track takes priority over autoPlayFirst, and both are cleared once used, even when
     * nothing was started.
     */
    private boolean autoPlayFirst;
    private int autoPlayTrack = -1;

    /**
     * Pending ringtone request, kept while the user passes through the write-settings screen and
     * the storage permission dialog. The code is 1, 2 or 3 for ringtone, notification or alarm,
     * and the type is the track index. Both are -1 when nothing is pending.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackType = -1;

    /**
     * The list this activity shows. It is replaced by lists that the playlist manager loads or
     * expands, and by the service's own instance when onServiceConnected finds the two are the
     * same list.
     */
    private Playlist playlist;

    /**
     * Set in onServiceConnected from the binder and set to null in onDestroy.
     * onServiceDisconnected only clears serviceBound, so this reference stays set after a
     * disconnect.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    private AudioCacheService audioCacheService;
    /**
     * cacheBound tracks the cache connection. cacheTask, when set, is cancelled and dropped in
     * onStop.
     */
    private boolean cacheBound;
    private CacheSyncTask cacheTask;

    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheInterface cacheLoadTask;

    private SetRingtoneReceiver setRingtoneReceiver;

    private TextView timeCurrentView;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * onCreate can reapply it after recreation and the receivers can compare against the no_track
     * string.
     */
    private String statusText;
    /**
     * Whether the playlist must come from the playlist manager, which loads, expands and saves it,
     * rather than straight from resource arrays. It controls saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistIsExpandable;

    private SeekBar seekBar;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Reloaded from the podcast preferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * Track-info dialog state. These fields are saved in onSaveInstanceState and restored in
     * onCreate so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * URI of the last live stream whose info came back empty; the info fetch is skipped for that
     * same URI next time. It is volatile because it may be read off the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Non-null while a track-info fetch is pending, or was pending when the state was saved. It is
     * saved as a parcelable so the fetch restarts when the progress dialog is prepared again.
     */
    AudioItem trackInfoItem;
    /**
     * -1 means not yet resolved. onCreate fills it from the theme, and the share text uses it as a
     * fallback display name.
     */
    int accentColor = -1;
    InfoLoadTask infoTask;

    private int toolbarColor;
    /**
     * currentColor tints the play, pause and stop controls and colors the title and time text.
     * derivedColor is computed next to it in applyToolbarColor.
     */
    private int currentColor = -536870913;
    private int derivedColor = -536870913;

    /**
     * bindRequested stops onStart from binding a second time before onServiceConnected sets
     * serviceBound. onStop unbinds when either flag is true and then clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = false;
    private boolean showShareMenu = false;

    /**
     * Whether the next blink tick shows the time text; each tick flips it.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();

    /**
     * Display rotation read in onCreate.
     */
    private int lastRotation = -1;

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // The binder carries a reference to the service object, and the cast assumes it is an
            // AudioService.
            audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            serviceBound = true;

            // This does nothing yet unless the service already holds a list that isSameAs this
            // one, for example when the activity is reopened during playback.
            syncPlaybackUi();

            if (audioService != null && isPlayingCurrentPlaylist()
                && audioService.getState() == AudioService.PlayerState.Paused)
            {
                startBlinking();
            }

            // If the service holds a non-empty list equal to ours, its instance is adopted so the
            // current index and state match the service's. If the service holds no list or an
            // empty one, ours is handed over. A different non-empty list in the service is left
            // alone.
            if (playlist != null && audioService != null)
            {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0)
                {
                    if (playlist.isSameAs(serviceList) )
                    {
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(serviceList);
                    }
                }
                else    // New service
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // Examples: stopped gives true, playing gives false, and paused with a different
                // list gives true. After the adoption or hand-over above, both lists are the same,
                // so a paused service gives false in those cases.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist() );
                // An explicit track from the launch intent wins; returning here keeps
                // autoPlayFirst from also starting track 0.
                if (autoPlayTrack >= 0)
                {
                    if (canAutoPlay)
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }

                // Set only on a fresh launch that did not come from the notification, so it starts
                // track 0 once.
                if (autoPlayFirst)
                {
                    if (canAutoPlay)
                        playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // The cache file is selected first, and then this activity's own cache file is merged
            // into it.
            audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;

            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Shoutcastradio_1589795534_96a549a86f_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheBound = false;
            // Dropped so that a stale cache load task is not used after the cache service goes
            // away.
            cacheLoadTask = null;
        }
    };

    /**
     * Each run flips the time text between visible and invisible; blinkVisible holds which state
     * comes next. It is started while paused and stopped on Preparing, Playing and Stopped.
     */
    private BlinkController blinker = new BlinkController(
        new Runnable()
        {
            @Override
            public void run()
            {
                if (timeCurrentView != null)
                {
                    timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = ! blinkVisible;
                }
            }
        }
    );

    // Periodically refreshes the playback position while audio is playing
    private Runnable progressUpdater = new Runnable()
    {
        // A position of -1 means no position, and the time shows "0:00". The runnable posts itself
        // again one second later only while the service reports playing, so it stops on its own
        // once playback stops.
        @Override
        public void run()
        {
            if (audioService != null)
            {
                // seekBar is set only by resetProgress and is cleared in onStop, so usually the
                // branch below runs.
                if (seekBar != null)
                {
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying() )
                        seekBar.postDelayed(progressUpdater, 1000L);
                    return;
                }

                int position = audioService.getPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");

                if (audioService.isPlaying() )
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    private String getDescriptionForItem(AudioItem item)
    {
        // Builds "title (album, artist, year) source", leaving out empty parts. Example: title
        // "News", artist "X", year "1999", source "s1" gives "News (X, 1999) s1". With no title
        // only the source is used; a null item gives an empty string, returned as is.
        String s = "";

        if (item != null)
        {
            String trackTitle = item.title;

            if (trackTitle != null && trackTitle.length() > 0)
            {
                String trackAlbum = item.album;
                String trackArtist = item.artist;
                String trackGenre = item.year;

                boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean hasGenre = (trackGenre != null && trackGenre.length() > 0);

                if (hasAlbum || hasArtist || hasGenre)
                {
                    trackTitle += " (";

                    if (hasAlbum)
                    {
                        trackTitle += trackAlbum;
                        if (hasArtist)
                            trackTitle += ", " + trackArtist;

                        if (hasGenre)
                            trackTitle += ", " + trackGenre;
                    }
                    else if (hasArtist)
                    {
                        trackTitle += trackArtist;
                        if (hasGenre)
                            trackTitle += ", " + trackGenre;
                    }
                    else if (hasGenre)
                        trackTitle += trackGenre;

                    trackTitle += ")";
                }

                s = trackTitle;

                if (item.isRemote() )
                {
                    if (s.length() > 0)
                        s += " ";
                    s += item.uri;
                }
            }
            else
            {
                String trackUri = item.uri;

                if (trackUri != null && trackUri.length() > 0)
                    s = item.uri;
            }
        }

        // Only a non-empty result goes through listening_to; an empty one is returned as is.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }


    /**
     * Before Android M, apps could write system settings without a runtime grant, so the check
     * applies only from M on.
     */
    private boolean canWriteSettings()
    {
        boolean canWriteSettings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(this);
        else
            canWriteSettings = true;    // always true for older versions

        return canWriteSettings;
    }

    /**
     * Stores the pending request and asks the user. OK opens the system write-settings screen for
     * this package with request code 50, which onActivityResult handles. Cancel or dismissing the
     * dialog drops the pending request.
     */
    private void requestWriteSettings(int requestCode, int trackType)
    {
        permissionRequestCode = requestCode;
        permissionTrackType = trackType;

        showAlert(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package name is given as a "package:" URI so the settings screen
                            // opens for this app.
                            settingsIntent.setData(Uri.parse("package:" + "com.Renrolix.radio.habibullahapp"));
                            startActivityForResult(settingsIntent, 50);
                            break;

                        case DialogInterface.BUTTON_NEUTRAL:
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            permissionRequestCode = -1;
                            permissionTrackType = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    permissionRequestCode = -1;
                    permissionTrackType = -1;
                }
            }
        );
    }

    /**
     * Ringtone permission step. If storage write permission is already granted, the request code
     * picks the ringtone type at once; for example, (2, 4) sets track 4 as the notification sound.
     * Otherwise it shows a rationale dialog whose OK asks for the permission, or it asks directly.
     * The answer then arrives in onRequestPermissionsResult with the same code.
     */
    private void ensureStoragePermission(int requestCode, int trackType)
    {
        permissionRequestCode = requestCode;
        permissionTrackType = trackType;

        int hasWriteExternalStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
            {
                showAlert(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // permissionRequestCode is read when the button is pressed,
                                    // which is the value stored on entry to this method.
                                    ActivityCompat.requestPermissions(
                                        Shoutcastradio_1589795534_96a549a86f.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                    break;

                                case DialogInterface.BUTTON_NEUTRAL:
                                    permissionRequestCode = -1;
                                    permissionTrackType = -1;
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    permissionRequestCode = -1;
                                    permissionTrackType = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            permissionRequestCode = -1;
                            permissionTrackType = -1;
                        }
                    }
                );
            }
            else
            {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(
                    this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode
                );
            }
        }
        else
        {
            // Any code other than 1, 2 or 3 starts nothing, and the pending request is dropped all
            // the same.
            switch (requestCode)
            {
                case 1:     // ringtone
                    startSetRingtoneService(trackType, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:     // notification sound
                    startSetRingtoneService(trackType, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:     // alarm sound
                    startSetRingtoneService(trackType, RingtoneManager.TYPE_ALARM);
                    break;
            }

            permissionRequestCode = -1;
            permissionTrackType = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the `which` argument. The cancel
     * listener covers back-press and outside-touch dismissal.
     */
    private void showAlert(
        String message,
        DialogInterface.OnClickListener listener,
        DialogInterface.OnCancelListener cancelListener
    )
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Request code 50 comes back from the write-settings screen. If writing is now allowed and a
     * request is still pending, the flow goes on to the storage permission step; otherwise the
     * request is dropped. The result is always passed on to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings() )
            {
                if (permissionRequestCode != -1 && permissionTrackType != -1)
                    ensureStoragePermission(permissionRequestCode, permissionTrackType);
            }
            else
            {
                permissionRequestCode = -1;
                permissionTrackType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty grantResults array, as when the request is interrupted, counts as denied. The
     * pending request is cleared for every code, including codes forwarded to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSetRingtoneService(permissionTrackType, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSetRingtoneService(permissionTrackType, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSetRingtoneService(permissionTrackType, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        permissionRequestCode = -1;
        permissionTrackType = -1;
    }

    /**
     * Runs each time a dialog is shown, including after recreation. For the info dialog, each
     * optional section (heading, divider line, text) is shown only when its field is non-empty and
     * is set to GONE otherwise. setTrackInfo clears artist, album and year, so those sections stay
     * hidden for the info it fills.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView textView;
                    View heading, line;

                    // An empty or missing title falls back to the track_has_no_title string rather
                    // than leaving the view blank.
                    if ( (textView = (TextView)trackInfoView.findViewById(R.id.title_text)) != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            textView.setText(trackInfoTitle);
                        else
                            textView.setText(getString(R.string.track_has_no_title));
                    }

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null )
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The restore of the scroll position is posted so it runs after the
                            // description has been laid out. Scrolling before layout would be
                            // clamped to the old content height.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    }
                                );
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
            }
            break;

            // Starts the info fetch for trackInfoItem. Live streams use CacheStatusTask unless
            // their URI last came back empty, and then the minimal info is shown at once. Assets
            // are read through an AssetFileDescriptor, and any other item goes through
            // HtmlFetchTask. Because this runs on every prepare, a fetch pending at recreation
            // restarts.
            case DIALOG_TRACK_INFO_IN_PROGRESS:
            {
                // Kept in a final local so each listener presents the item it was started for,
                // even if the field changes later.
                final AudioItem item = trackInfoItem;

                if (item != null)
                {
                    if (item.type.isLiveStream() )
                    {
                        if (isDifferentFromLastBad(item.uri))
                        {
                            trackInfoItem = item;
                            InfoLoadTask.Listener infoReceiver = new InfoLoadTask.Listener()
                            {
                                @Override
                                public void onInfoLoaded(TrackInfo2 info)
                                {
                                    presentTrackInfo(item, info);
                                }
                            };

                            // infoTask holds the running task so the progress dialog's cancel and
                            // onDestroy can cancel it.
                            CacheStatusTask statusTask = new CacheStatusTask(infoReceiver);
                            infoTask = statusTask;
                            statusTask.execute(new String[] {item.uri});
                        }
                        else
                        {
                            // Don't try again -- just show minimum
                            presentTrackInfo(item, TrackInfo2.empty() );
                        }
                    }
                    else    // not streaming
                    {
                        trackInfoItem = item;
                        InfoLoadTask.Listener infoReceiver = new InfoLoadTask.Listener()
                        {
                            @Override
                            public void onInfoLoaded(TrackInfo2 info)
                            {
                                presentTrackInfo(item, info);
                            }
                        };

                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(infoReceiver);
                            infoTask = assetTask;

                            try
                            {
                                String trackUri = item.uri;

                                // Example: folder "music" and URI "a.mp3" give "music/a.mp3". A
                                // null or empty folder, or no playlist, uses "a.mp3" alone.
                                String pathName = playlist != null ? playlist.folder : null;
                                if (pathName == null || "".equals(pathName))
                                    pathName = trackUri;
                                else
                                    pathName += ("/" + trackUri);

                                assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(pathName)});
                            }
                            catch (IOException e)
                            {
                                // On a failure to open the asset, the pending state is cleared and
                                // the minimal info is posted to the handler, which also removes
                                // the progress dialog.
                                e.printStackTrace();

                                infoTask = null;
                                trackInfoItem = null;

                                if (handler != null)
                                {
                                    handler.post(
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                presentTrackInfo(item, TrackInfo2.empty() );
                                            }
                                        }
                                    );
                                }
                            }
                        }
                        else    // not an asset
                        {
                            HtmlFetchTask fetchTask = new HtmlFetchTask(infoReceiver);
                            infoTask = fetchTask;
                            fetchTask.execute(new String[] {item.uri});
                        }
                    }
                }
                else
                {
                    // With no item to fetch, the progress dialog is removed in a posted runnable,
                    // after this prepare call has returned.
                    if (handler != null)
                    {
                        handler.post(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                                }
                            }
                        );
                    }
                }
            }
            break;
        }
    }

    /**
     * True only for a non-null URI that differs from lastBadHtml. For example, "s1" with
     * lastBadHtml "s1" gives false, and with null gives true; a null URI always gives false.
     */
    private boolean isDifferentFromLastBad(String origHtml)
    {
        return (
            origHtml != null
                && (
                       lastBadHtml == null
                           || origHtml.equals(lastBadHtml) == false
                   )
            );
    }

    /**
     * May be called from a task callback. The pending fields are cleared right away, and the
     * dialog work is posted to the main-thread handler. In order, it removes the progress dialog,
     * fills the fields, resets the scroll position and shows the info dialog. A live stream whose
     * info is null or the empty instance is recorded in lastBadHtml so the next request skips the
     * fetch.
     */
    void presentTrackInfo(final AudioItem item, final TrackInfo2 info)
    {
        infoTask = null;
        trackInfoItem = null;

        if (handler != null)
        {
            handler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);

                        setTrackInfo(item, info);

                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);

                        if (item.type.isLiveStream() && (info == null || info == TrackInfo2.empty() ))
                            lastBadHtml = item.uri;
                    }
                }
            );
        }
    }

    /**
     * With info, the title is the item title, two line separators and then the song title when
     * there is one; for example, "Radio" and "Song" give "Radio", a blank line, then "Song". The
     * status block has five lines: online or offline (status not 0 means online), current and
     * unique listeners, peak, maximum and bitrate. Without info the title alone is used and the
     * block is empty.
     */
    private void setTrackInfo(AudioItem item, TrackInfo2 info)
    {
        if (info != null && info != TrackInfo2.empty() )
        {
            String seperator = System.getProperty("line.separator");

            trackInfoTitle = info.getSongTitle().length() > 0
                ? (item.title + seperator + seperator + info.getSongTitle())
                : item.title;

            trackInfoShoutcast =
                        getString(
                            info.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                    + seperator
                    + getString(
                            R.string.metadata_current_listeners,
                            info.currentListeners,
                            info.uniqueListeners)
                    + seperator
                    + getString(
                            R.string.metadata_peak_listeners,
                            info.peakListeners)
                    + seperator
                    + getString(
                            R.string.metadata_max_listeners,
                            info.maxListeners)
                    + seperator
                    + getString(
                            R.string.metadata_bitrate,
                            info.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise it asks
     * the service for the full path and checks that a file exists there.
     */
    private boolean isCachedFileAvailable(String filePath)
    {
        return audioCacheService != null
            && filePath != null
            && filePath.length() > 0
            && new File(audioCacheService.getItemPath(filePath)).exists();
    }

    /**
     * Ringtone files need external storage, so startSetRingtoneService checks this first.
     */
    private static boolean isExternalStorageMounted()
    {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState() ));
    }

    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE counts as no phone.
     * This hides the ringtone option and blocks setting a ringtone on devices without a phone.
     */
    private boolean isPhoneAvailable()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        int resId;

        switch (ringtoneType)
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(resId);
    }

    /**
     * Checks run in order and each failure shows its own toast: storage mounted, playlist present,
     * valid index with an item, not a live stream, and for ringtones a phone. Only then does it
     * start SetRingtoneService with the item, the playlist folder and the type.
     */
    private void startSetRingtoneService(int trackIndex, int ringtoneType)
    {
        if (!isExternalStorageMounted() )
        {
            Toast.makeText(
                this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)
                ),
                Toast.LENGTH_LONG
            ).show();

            return;
        }

        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        else
        {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex) )
                item = playlist.getItem(trackIndex);

            if (item == null)
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            if (item.type.isLiveStream() )
            {
                Toast.makeText(
                    this,
                    getString(
                        R.string.unable_to_set_live_stream,
                        ringtoneTypeName(ringtoneType)
                    ),
                    Toast.LENGTH_LONG
                ).show();

                return;
            }

            if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
            {
                Toast.makeText(
                    this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG
                ).show();

                return;
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

            startService(intent);
        }
    }

    /**
     * Null or empty messages are ignored. The single Toast is created on first use with empty text
     * and then reused.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows the pause button only when playing is true and the service holds this list; any other
     * case shows the play button. Buttons are looked up lazily if onCreate did not find them.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean currentlyPlaying = (playing && isPlayingCurrentPlaylist() );

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (currentlyPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (currentlyPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True whenever the service holds a list that isSameAs ours, whatever the player state; a
     * paused or stopped service still counts.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist() ) );
    }

    /**
     * Does nothing unless the service holds this list. The title is pulled from the service only
     * when trackTitleView is null, which happens after onStop or playTrack reset it. While
     * playing, the position updater is started one second later.
     */
    private void syncPlaybackUi()
    {
        if (audioService == null || !isPlayingCurrentPlaylist() )
            return;

        if (audioService.hasCurrentTrack())
        {
            if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText() );

            int position = audioService.getPosition();

            setTimeText(position != -1
                            ? TimeFormatter.format(position)
                            : "0:00");

            if (audioService.isPlaying() && timeCurrentView != null)
                timeCurrentView.postDelayed(progressUpdater, 1000L);
        }
        else
            setTimeText("0:00");

        updatePlayPauseButtons(audioService.isPlaying() );
    }

    /**
     * Stops only when the time view exists, and leaves the text visible so a stop during an
     * invisible tick does not hide it.
     */
    private void stopBlinking()
    {
        if (blinker != null && timeCurrentView != null)
        {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        if (blinker != null)
            blinker.start();
    }

    /**
     * The seek bar is looked up only here, and the time goes back to "0:00" even without a seek
     * bar.
     */
    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);

        setTimeText("0:00");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A color of -1 means no swatch color, so the controls background is left as it is. The dark
     * color goes to applyToolbarColor, where -1 falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int colorDark)
    {
        if (color != -1)
        {
            toolbarColor = color;

            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }

        applyToolbarColor(colorDark);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // Reports the activity title string and the type "Radio" to the analytics in the base
        // activity.
        return getString(R.string.Shoutcastradio_1589795534_96a549a86f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a string-array resource.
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
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The order matters: views and the recycler are set up before the saved state is restored and
     * the playlist is obtained, because updateRecycler needs recyclerView. The playlist is either
     * built at once from resources or requested from the playlist manager, whose broadcast
     * delivers it later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1589795534_96a549a86f_activity_title);

        ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
        if (vs != null)
        {
            vs.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            vs.setInflatedId(-1);

            View inflatedView = vs.inflate();
            if (inflatedView == null)
                vs.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // The layout must contain this recycler; later code calls it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1)
            accentColor = ColorUtils.getThemeColor(this);

        if (savedInstanceState != null)
        {
            // The keys must match those written in onSaveInstanceState, including "LastBad7Html".
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Reapplies the last title before any service connection can refresh it.
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean playCurrent = false;
        if (intent != null)
        {
            // AutoPlayTrack is a list index to start, or -1. fromNotification marks a launch from
            // the player notification, which should resume rather than autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            playCurrent = intent.getBooleanExtra("fromNotification", false);
        }

        // Examples: a fresh launch gives true, a recreation after rotation gives false, and a
        // launch from the notification gives false.
        autoPlayFirst = (savedInstanceState == null && !playCurrent);

        // When no load or expansion is running, an expandable list is loaded from its saved file.
        // The maximum age is 0 while a track-info dialog is open or pending, and one day
        // (86,400,000 ms) otherwise. A plain list is built at once from the track arrays.
        if (!Shoutcastradio_1589795534_96a549a86f_PlaylistManager.isLoadingOrExpanding(this))    // no load or expansion running
        {
            playlistIsExpandable = Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1589795534_96a549a86f_track_types,
                R.array.Shoutcastradio_1589795534_96a549a86f_track_files);

            if (playlistIsExpandable)
            {
                refreshNeeded = true;
                loadPlaylist(
                    showingTrackInfo || trackInfoItem != null
                        ? 0L
                        : 86400000L);
            }
            else
            {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

                // The same path, shuffle, repeat and owner values are used in expandPlaylist, so
                // lists built either way compare as the same playlist.
                builder.path = "Shoutcastradio_1589795534_96a549a86f/radio_playlist_35";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(
                    this,
                    R.array.Shoutcastradio_1589795534_96a549a86f_track_files,
                    R.array.Shoutcastradio_1589795534_96a549a86f_track_titles,
                    R.array.Shoutcastradio_1589795534_96a549a86f_track_descriptions,
                    R.array.Shoutcastradio_1589795534_96a549a86f_track_types
                );

                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlayMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                updateRecycler();
            }
        }
        else
        {
            // While a manager job is running, its broadcast will deliver the list. Only a fresh
            // creation recomputes expandability; a recreation keeps the restored flags.
            if (savedInstanceState == null)
            {
                playlistIsExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1589795534_96a549a86f_track_types,
                    R.array.Shoutcastradio_1589795534_96a549a86f_track_files);
                refreshNeeded = playlistIsExpandable;
            }

            // An expansion still running in the manager shows the spinner at once, or once the menu item
            // exists.
            if (Shoutcastradio_1589795534_96a549a86f_PlaylistManager.isExpanding(this) )
                showRefreshProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadAd(
            this,
            (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // Starts with the theme colors; onToolbarSwatchReady may apply a swatch color later.
        applyToolbarColor(-1);
    }

    /**
     * Loads the ad into the same container that onCreate used.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdHelper.loadAd(
            this,
            (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    // -1 picks the color from the toolbar theme
    private void applyToolbarColor(int backgroundColor)
    {
        // With -1 the theme's toolbar text color is used when the theme attribute resolves. If it
        // does not resolve, currentColor keeps its previous value. derivedColor is the theme
        // accent computed from currentColor, and only currentColor is applied to the views below.
        if (backgroundColor == -1)
        {
            int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0)
            {
                backgroundColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                currentColor = backgroundColor;
            }
        }
        else
            currentColor = backgroundColor;

        derivedColor = currentColor;

        int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0)
            derivedColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), currentColor);

        ImageView v;

        // SRC_IN keeps each icon's shape and replaces its color with currentColor.
        if ( (v = (ImageView)findViewById(R.id.play)) != null)
            v.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);

        if ( (v = (ImageView)findViewById(R.id.pause)) != null)
            v.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);

        TextView t;
        if ( (t = (TextView)findViewById(R.id.track_title)) != null)
            t.setTextColor(currentColor);

        if ( (t = (TextView)findViewById(R.id.time_current)) != null)
            t.setTextColor(currentColor);

        if ( (v = (ImageView)findViewById(R.id.stop)) != null)
            v.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Gives "radio_event".
     */
    private static String radioEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager service to rebuild the list from the resource arrays and then save
     * it to the JSON file. A template playlist with the same path and modes is placed in the
     * manager before the service starts. The spinner is shown here and hidden by the EXPANDED or
     * ERROR_EXPANDING broadcast, or in onStop.
     */
    private void expandPlaylist()
    {
        final Intent intent = new Intent(
            "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Shoutcastradio_1589795534_96a549a86f_PlaylistManager.class
        );

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

        builder.path = "Shoutcastradio_1589795534_96a549a86f/radio_playlist_35";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlayMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1589795534_96a549a86f_PlaylistManager.setCurrentPlaylist(builder.build() );

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1589795534_96a549a86f_track_files);

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1589795534_96a549a86f_track_titles);

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1589795534_96a549a86f_track_descriptions);

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1589795534_96a549a86f_track_types);

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1589795534_96a549a86f_playlist.json");

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshProgress();
    }

    /**
     * Reuses the adapter when there is one and creates it otherwise; this activity serves as
     * context, click listener and context-menu listener. It then restores the saved scroll
     * position and uses up any pending autoplay request once the service is bound.
     */
    private void updateRecycler()
    {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() != null)
        {
            TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        else
        {
            recyclerView.setAdapter(new TrackAdapter(
                this,
                this,
                this,
                playlist,
                R.layout.audio_list_row_shoutcastradio_1589795534_96a549a86f)
            );
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null)
        {
            // A specific track from the intent takes priority over starting the first track.
            if (autoPlayTrack >= 0)
            {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist() );

                // && binds tighter than ||, so this plays when the service is stopped, or
                // when it is paused and holds a different list. The pending autoplay request is
                // used up either way, even when nothing is played.
                if (audioService.isStopped() || audioService.isPaused() && !sameList)
                    playTrack(autoPlayTrack);

                autoPlayTrack = -1;
                autoPlayFirst = false;
            }
            else if (autoPlayFirst)
            {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist() );

                if (audioService.isStopped() || audioService.isPaused() && !sameList)
                    playTrack(0);

                autoPlayFirst = false;
            }
        }
    }

    /**
     * A saved PLAYLIST_MODE wins; Enum.valueOf throws on a name that is not a ShuffleMode. Without
     * one, the mode comes from the playlist, then from the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayMode()
    {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null)
        {
            String savedMode = prefs.getString("PLAYLIST_MODE", null);
            if (savedMode != null)
                shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
        }

        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    /**
     * Preferences file shared under a fixed name, holding PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPreferences()
    {
        return
            getSharedPreferences(
                "com.Renrolix.radio.habibullahapp.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * Reads the index that saveListState wrote to this activity's own preferences; 0 scrolls to
     * the top.
     */
    private void restoreScrollPosition()
    {
        int listIndex = 0;
        SharedPreferences settings = getPreferences(0);

        if (settings != null)
        {
            listIndex = settings.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * The shuffle items change the mode but report unhandled, so the superclass also gets them.
     * The repeat items count as handled only when a playlist exists. Refresh saves the list
     * position before the expansion replaces the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId() )
        {
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
            }
            break;

            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
            }
            break;

            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                else
                    handled = false;
            }
            break;

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
            }
            break;

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
            }
            break;

            case R.id.refresh:
            {
                saveListState();

                expandPlaylist();

                radioEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Radio", "Refresh", "Shoutcastradio_1589795534_96a549a86f");
            }
            break;

            // The stop action goes to the service as a start command rather than through a direct
            // call.
            case R.id.stop:
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()) );
            }
            break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            // Example: now-playing text "Song" with a remote current item at URI "s1" gives the
            // listening_to text for "Song", a space, then "s1". Text equal to the no_track string
            // is skipped, so only the URI is left. With no current track in the service, the
            // playlist's current item is described instead. With neither, the accent color's
            // display name is used.
            case R.id.share:
            {
                String s = "";

                if (audioService != null && audioService.hasCurrentTrack())
                {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)) )
                        s = getString(R.string.listening_to, title);

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote() )
                    {
                        if (s.length() > 0)
                            s += " ";
                        s += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    s = getDescriptionForItem(playlist.getCurrentItem());
                }

                if (s.length() == 0)
                    s = getString(R.string.listening_to, ColorUtils.getDisplayName(this, accentColor));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, s);
                startActivity(sendIntent);
            }
            break;

            default:
                handled = false;
                break;
        }

        // Unhandled items go on to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager to load the saved JSON list if it is no older than the given age.
     * Its PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast answers; PLAYLIST_NOT_LOADED starts an
     * expansion.
     */
    private void loadPlaylist(long timeoutInMilliseconds)
    {
        final Intent intent = new Intent(
            "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.action.LOAD",
            null,
            this,
            Shoutcastradio_1589795534_96a549a86f_PlaylistManager.class
        );

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1589795534_96a549a86f_playlist.json");
        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS",
            timeoutInMilliseconds);

        startService(intent);
    }

    /**
     * Binds both services once per start/stop cycle; the bind intent carries the START action and
     * player type 3. Each receiver is created and registered only when its field is null, and
     * onStop nulls the fields, so one start never registers a receiver twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        streamType = PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter audioServiceFilter = new IntentFilter("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.Renrolix.radio.habibullahapp.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Renrolix.radio.habibullahapp.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter(
                    "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        syncPlaybackUi();
    }

    /**
     * The time view is looked up lazily, since onStop does not clear it but other views may be
     * missing until inflation.
     */
    private void setTimeText(String timeText)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);

        if (timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    /**
     * statusText is stored even when the view is missing, so the text survives and can be saved.
     */
    private void setTrackTitle(String trackTitle)
    {
        this.statusText = trackTitle;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Sets the current index, looks up the item through the adapter and pushes this playlist into
     * the service with autoplay off. It then sends the play action with the index. When not bound
     * yet, it binds with the same intent and onServiceConnected syncs the UI; otherwise it syncs
     * now.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        TrackAdapter adapter = (TrackAdapter)recyclerView.getAdapter();

        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(position) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass() );
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
            startService(intent);

            // Cleared so that syncPlaybackUi fetches the new title from the service.
            trackTitleView = null;

            if (! serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                syncPlaybackUi();
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public void onTrackClick(int position)
    {
        if (position < 0)
            return;

        playTrack(position);

        radioEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795534_96a549a86f");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        saveListState();
        retainingConfig = false;
    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0, plus the player state and
     * current index of the playlist. commit writes synchronously, before the activity can be
     * killed.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION)
                position = 0;

            SharedPreferences preferences = getPreferences(0);      // per activity
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);

                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playerState.name() );
                        editor.putInt("currentTrack", playlist.getCurrentIndex() );
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * An expandable list is saved only when the manager is not already saving or expanding it. The
     * cache task is cancelled, both services are unbound, all receivers are unregistered, and the
     * cached views are dropped so they are looked up again after restart.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistIsExpandable && !Shoutcastradio_1589795534_96a549a86f_PlaylistManager.isSavingOrExpanding(this) )
            savePlaylist();

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        // The spinner is cleared; an expansion still running shows it again through isExpanding when
        // the activity is created.
        hideRefreshProgress();
    }

    /**
     * With no menu item yet, the request is only recorded; onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressPending = false;
        }
        else
            progressPending = true;     // shown once the menu item exists
    }

    /**
     * Also clears a deferred request, so a spinner asked for before the menu existed is not shown
     * afterwards.
     */
    private void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        progressPending = false;
    }

    // Brings the cache states of the playlist items in line with the files and the player
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1589795534_96a549a86f activity;

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;

            if (currentPlaylist != null && activity.audioCacheService != null)
            {
                // The first flag is the cache preference and the second the auto-download
                // preference; pinning needs the first, and downloading queued items needs the
                // second.
                boolean autoCache = CachePreferences.isCacheEnabled();
                boolean autoCacheDelete = CachePreferences.isAutoDownloadEnabled();

                if (activity.audioService != null)
                {
                    boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist() );
                    // When the service plays another list, the empty item is used so that no row
                    // matches as the current track.
                    AudioItem currentItem = isSamePlaylist
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();

                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); ++i)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String sourceUri = item.uri;
                            boolean matches = item.isSameAs(currentItem);

                            if (activity.audioCacheService.hasItem(sourceUri) )
                            {
                                CacheItem entry = activity.audioCacheService.getItem(sourceUri);

                                // A pinned entry stays pinned only while caching is enabled and
                                // its file exists. An unpinned DOWNLOADED entry is pinned under
                                // the same condition and otherwise reset to NONE.
                                if (entry.pinned)
                                {
                                    if (!(autoCache && activity.isCachedFileAvailable(entry.fileName)))
                                    {
                                        activity.audioCacheService.setItemPinned(sourceUri, false);
                                        changed = true;
                                    }
                                }
                                else if (entry.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (autoCache && activity.isCachedFileAvailable(entry.fileName))
                                        activity.audioCacheService.setItemPinned(sourceUri, true);
                                    else
                                        activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.NONE);

                                    changed = true;
                                }

                                CacheItem.CacheState entryState = entry.state;

                                // Queued entries are downloaded only when auto-download is on and
                                // the item is downloadable and not a live stream. PLAYING or
                                // STREAMING entries for rows other than the service's current
                                // track are set to STOPPED.
                                if (autoCacheDelete && entryState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                        activity.audioCacheService.downloadItem(item.uri);
                                }
                                else if ( (entryState == CacheItem.CacheState.PLAYING || entryState == CacheItem.CacheState.STREAMING)
                                    && (!isSamePlaylist || !matches) )
                                {
                                    activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets STREAMING, PLAYING or PAUSED from
                            // the player. In any other state it is skipped without marking a
                            // change.
                            if (isSamePlaylist && matches)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming() )
                                        activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.STREAMING);
                                    else
                                        activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.PLAYING);
                                }
                                else if (activity.audioService.isPaused() )
                                    activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.PAUSED);
                                else    // Leave the status unchanged
                                    continue;

                                changed = true;
                            }
                        }
                    }
                }
                else    // activity.audioService == null
                {
                    // With no service, only the pinning rules run; no download starts and no
                    // playback status is set.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); ++i)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String sourceUri = item.uri;

                            if (activity.audioCacheService.hasItem(sourceUri) )
                            {
                                CacheItem entry = activity.audioCacheService.getItem(sourceUri);

                                if (entry.pinned)
                                {
                                    if (autoCache && activity.isCachedFileAvailable(entry.fileName))
                                        continue;   // Keep it pinned

                                    activity.audioCacheService.setItemPinned(sourceUri, false);
                                }
                                else
                                {
                                    if (entry.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;

                                    if (autoCache && activity.isCachedFileAvailable(entry.fileName))
                                        activity.audioCacheService.setItemPinned(sourceUri, true);
                                    else
                                        activity.audioCacheService.setItemStatus(sourceUri, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                if (activity.audioCacheService == null)
                {}
            }

            return changed;
        }

        /**
         * The casted result is the Boolean from doInBackground. The list refreshes only when
         * something changed and the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Object resultObj)
        {
            Boolean changed = (Boolean)resultObj;

            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Only for expandable lists: an EXPANDED status triggers a new expansion and a SAVED status a
     * load with a one-day maximum age. Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistIsExpandable)
        {
            AdHelper.resume();

            PlaylistStatus status = Shoutcastradio_1589795534_96a549a86f_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED )
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED )
                loadPlaylist(86400000L);
        }
    }

    /**
     * The info dialog inflates trackInfoView here and keeps it, so onPrepareDialog and
     * onSaveInstanceState can find its views. OK and cancel clear showingTrackInfo so a recreation
     * does not reopen it. Cancelling the progress dialog cancels a running task and removes the
     * dialog, so the next showDialog builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            { showingTrackInfo = false; }
                        }
                    )
                    .setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            { showingTrackInfo = false; }
                        }
                    )
                    .create();
            }
            break;

            case DIALOG_TRACK_INFO_IN_PROGRESS:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Without a running task, cancelling only dismisses the dialog and
                            // leaves trackInfoItem as it is.
                            if (infoTask != null)
                            {
                                infoTask.cancel(true);
                                infoTask = null;
                                trackInfoItem  = null;

                                Shoutcastradio_1589795534_96a549a86f.this.removeDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                            }
                        }
                    }
                );
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Applies the mode to the service and the playlist and stores it as REPEAT_MODE. A toast
     * appears only for a non-empty message, so menu callers passing null stay silent.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Sets the mode on both the activity's list and the service's list, which may be the same
     * object. It stores PLAYLIST_MODE, which getPlayMode reads first.
     */
    private void setPlaylistMode(final Playlist.ShuffleMode playMode, final String message)
    {
        if (playlist != null)
            playlist.shuffleMode = playMode;

        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null)
            serviceList.shuffleMode = playMode;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playMode.name() );
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The manager takes the list through a static setter before the SAVE action starts, and writes
     * it to the JSON file.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent(
            "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.action.SAVE",
            null,
            this,
            Shoutcastradio_1589795534_96a549a86f_PlaylistManager.class);

        intent.putExtra(
            "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1589795534_96a549a86f_playlist.json");
        Shoutcastradio_1589795534_96a549a86f_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * When the service holds a list that does not match ours but isSameAs basePlaylist, its
     * position is carried over. The service's index is used if it points at its current item;
     * otherwise the current item is found in basePlaylist by identity, then by URI. For example,
     * service index -1 with the current item at row 5 gives 5. The player state is copied whenever
     * the service has a list, and then the service gets basePlaylist.
     */
    private void setPlaylistFromService(Playlist basePlaylist)
    {
        if (audioService != null && basePlaylist != null)
        {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null)
            {
                Playlist.prepare();

                if (!serviceList.matches(playlist) )
                {
                    if (!serviceList.isSameAs(basePlaylist) )
                        return;

                    int listIndex = serviceList.getCurrentIndex();

                    if (listIndex == -1 || AudioItem.areSame(serviceList.getItem(listIndex), audioService.getCurrentItem() ) == false)
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            listIndex = basePlaylist.indexOf(item);

                            if (listIndex == -1)
                                listIndex = basePlaylist.indexOfUri(item.uri);
                        }
                        else
                            listIndex = -1;
                    }

                    // An index not found (-1) or out of range leaves the current index unchanged.
                    if (basePlaylist.isValidIndex(listIndex))
                        basePlaylist.setCurrentIndex(listIndex);
                }

                basePlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(basePlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Play pushes this list into the service and sends the current index, or 0 without a playlist.
     * Prev and next go through the service when it holds this list; otherwise they only move the
     * selection in the list. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            Intent intent;

            switch (v.getId() )
            {
                case R.id.play:
                {
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass() );
                        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX",  playlist != null ? playlist.getCurrentIndex(): 0);
                        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);

                        startService(intent);

                        radioEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795534_96a549a86f");
                    }
                }
                break;

                case R.id.pause:
                {
                    if (audioService != null)
                    {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass() );
                        startService(intent);
                    }
                }
                break;

                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass() );
                        startService(intent);
                    }
                }
                break;

                case R.id.prev:
                {
                    if (isPlayingCurrentPlaylist())
                    {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass() );
                        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

                case R.id.next:
                {
                    if (isPlayingCurrentPlaylist())
                    {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass() );
                        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

                case R.id.indicator_shuffle:
                {
                    if (getPlayMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    else
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

                case R.id.indicator_repeat:
                {
                    // The mode comes from the playlist, then from the service's list, then OFF.
                    // For example, ONE_TRACK becomes ALL_TRACKS with the repeating_all_songs
                    // toast.
                    Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylist().repeatMode : Playlist.RepeatMode.OFF;

                    switch (repeatMode)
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

                        default:
                            break;
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Receives broadcasts from AudioService to update the UI.
     * Only acts while the service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Broadcasts about another playlist are ignored, so the controls reflect only this
            // list.
            if (!isPlayingCurrentPlaylist() )
                return;

            if ("com.Renrolix.radio.habibullahapp.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.STATE");
                intent.getIntExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 0);

                // valueOf throws if the state extra is missing or is not a PlayerState name.
                switch (AudioService.PlayerState.valueOf(state))
                {
                    case Preparing:
                    {
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText() );

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setTimeText("0:00");
                    }
                    break;

                    case Stopped:
                    {
                        resetProgress();

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // The title is cleared unless it already shows no_track, so a half-fetched
                        // title does not linger after a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)) )
                            setTrackTitle("");     // in case we were in the middle of getting a proper title, but were stopped first
                    }
                    break;

                    case Playing:
                    {
                        syncPlaybackUi();

                        updatePlayPauseButtons(true);
                        stopBlinking();
                    }
                    break;

                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startBlinking();
                    }
                    break;

                    default:
                        break;
                }

                // Every state change refreshes the rows so their playing indicators follow the
                // player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // A missing extra counts as position 0, which shows "0:00".
                    int seekPos = intent.getIntExtra(
                        "com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION",
                        0);

                    seekBar.setProgress(seekPos);
                    setTimeText(TimeFormatter.format(seekPos));
                }
                else
                {
                    int seekPos = intent.getIntExtra(
                        "com.Renrolix.radio.habibullahapp.extra.SEEK_POSITION",
                        0);

                    setTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.NOW_PLAYING_TEXT");

                // Empty text shows the no_track string. While the service is stopped, any other
                // text is blanked unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);
                else if (audioService != null)
                {
                    if (audioService.getState() == AudioService.PlayerState.Stopped)
                    {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)) )
                            nowPlayingText = "";     // in case we were in the middle of getting a proper title, but were stopped first
                    }
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.Renrolix.radio.habibullahapp.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                    setTrackTitle(errorMessage);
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

    /**
     * Applies playlist manager results. A loaded list is adopted, reconciled with the service,
     * shown, saved again and synced with the controls. A failed load starts an expansion, and an
     * expanded list is adopted and shown, which also ends the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            String action = intent.getAction();

            if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, so it compares the service's list with the
                // old list. When true, the new list is only handed to the service; nothing starts
                // playing here.
                boolean autoPlay =
                    (
                        audioService != null
                            && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSameAs(playlist))
                        );

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayMode();

                Playlist loadedList = Shoutcastradio_1589795534_96a549a86f_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null)
                {
                    // Loaded lists always start with repeat OFF and the saved shuffle mode.
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromService(playlist);
                    updateRecycler();
                    // Saved right away so the manager's file reflects the reconciled list.
                    savePlaylist();

                    if (autoPlay)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    syncPlaybackUi();

                    if (audioService != null && isPlayingCurrentPlaylist()
                        && audioService.getState() == AudioService.PlayerState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean autoPlay =
                    (
                        audioService != null
                            && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSameAs(playlist))
                    );

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayMode();

                Playlist loadedList = Shoutcastradio_1589795534_96a549a86f_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null)
                {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setPlaylistFromService(playlist);
                    updateRecycler();

                    if (autoPlay)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                hideRefreshProgress();
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.Renrolix.radio.habibullahapp.Shoutcastradio_1589795534_96a549a86f.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String stringStatus = intent.getStringExtra("com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS");

                if (stringStatus != null)
                {
                    // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
                    // spinner; other errors leave it.
                    PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
                    switch (status)
                    {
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

    /**
     * The share item is shown in the toolbar with its icon when showShareMenu is true and removed
     * otherwise. The refresh item is kept only when refreshNeeded, and a deferred spinner is
     * applied then. Without it, refreshMenuItem is null, so later spinner requests are deferred.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean created;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu)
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
            menu.removeItem(R.id.share);

        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        created = super.onCreateOptionsMenu(inflater, menu, true);

        return created;
    }

    /**
     * Cancels any running info task and drops the pending item and the service reference before
     * the superclass tears down.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * The keys must match those read in onCreate. The pending item is saved only while a fetch is
     * pending. The dialog's scroll offset is captured only when the info dialog is showing and its
     * view exists, so onPrepareDialog can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (trackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * The menu item id carries the list position and the group id the action, as set in
     * onCreateTrackContextMenu. Track info (group 6) is handled first. Groups 1 to 3 go through
     * write-settings, then storage permission, then the ringtone service. The cache groups act on
     * the track's URI, and unknown groups or an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();

        if (position != -1)
        {
            int groupId = item.getGroupId();

            if (groupId == 6)     // Track info
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null)
                    {
                        // The progress dialog's onPrepareDialog starts the fetch for this item.
                        trackInfoItem = selectedItem;
                        showDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
                    }
                }

                return true;
            }

            switch (groupId)
            {
                case 1:     // Ringtone
                {
                    if (showRingtoneOption)
                    {
                        // Without write-settings access, the user is sent to that screen first;
                        // onActivityResult then goes on to the storage step.
                        if (canWriteSettings() )
                            ensureStoragePermission(1, position);
                        else
                            requestWriteSettings(1, position);
                    }
                }
                break;

                case 2:     // Notification sound
                {
                    if (showNotificationOption)
                    {
                        if (canWriteSettings() )
                            ensureStoragePermission(2, position);
                        else
                            requestWriteSettings(2, position);
                    }
                }
                break;

                case 3:     // Alarm sound
                {
                    if (showAlarmOption)
                    {
                        if (canWriteSettings() )
                            ensureStoragePermission(3, position);
                        else
                            requestWriteSettings(3, position);
                    }
                }
                break;

                case 4:     // Share
                {
                    if (showShareOption)
                    {
                        String s = "";
                        Intent sendIntent = null;
                        int messageResId = -1;

                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(position);

                            if (selectedItem != null)
                            {
                                s = getDescriptionForItem(selectedItem);

                                if (s.length() == 0)
                                    s =
                                        getString(R.string.listening_to,
                                            ColorUtils.getDisplayName(this, accentColor));

                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, s);
                            }
                            else
                                messageResId = R.string.error_could_not_get_selected_item;
                        }
                        else
                            messageResId = R.string.error_no_playlist;

                        if (messageResId != -1)
                            Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();

                        if (sendIntent != null)
                            startActivity(sendIntent);
                    }
                }
                break;

                case 11:      // Cache and play audio track
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLiveStream())
                        {
                            // Each PendingIntent gets its own request code from
                            // NotificationIds.next(). Intents that differ only in extras with the
                            // same code would otherwise replace one another.
                            int requestCode = NotificationIds.next();
                            Playlist trackPlaylist = playlist;
                            String title = selectedItem.title;

                            Intent playIntent = new Intent("com.Renrolix.radio.habibullahapp.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYER_TYPE", 3);

                            if (trackPlaylist != null)
                                playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.PLAYLIST_ID", trackPlaylist.id);

                            playIntent.putExtra(
                                "com.Renrolix.radio.habibullahapp.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1589795534_96a549a86f_PlaylistManager.getActionPrefix());

                            if (title != null && !title.isEmpty())
                                playIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.TITLE", title);

                            // The pending load intent rides along in the play intent, so the
                            // service can reload this playlist from its JSON file when it plays
                            // later.
                            Intent loadIntent = Shoutcastradio_1589795534_96a549a86f_PlaylistManager.createLoadIntent(
                                this,
                                "Shoutcastradio_1589795534_96a549a86f_playlist.json");
                            playIntent.putExtra(
                                "com.Renrolix.radio.habibullahapp.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, NotificationIds.next(), loadIntent, 0));

                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                            if (playPendingIntent != null)
                            {
                                // With the cache service bound, it downloads directly with
                                // autoplay; otherwise a DOWNLOAD intent carries the URI, the
                                // autoplay flag and the pending play intent.
                                if (audioCacheService != null)
                                    audioCacheService.downloadItem(selectedItem.uri, false, true, playPendingIntent);
                                else
                                {
                                    Intent downloadIntent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
                                    downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", playPendingIntent);

                                    startService(downloadIntent);
                                }

                                radioEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795534_96a549a86f");
                            }
                            else
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

                case 12:      // Cache audio file
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLiveStream())
                        {
                            // Without a bound cache service, the download is requested by intent
                            // with autoplay off.
                            if (audioCacheService == null)
                            {
                                Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                            else
                                audioCacheService.downloadItem(selectedItem.uri);
                        }
                    }
                }
                break;

                case 13:      // Cancel audio download
                {
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                            audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;

                case 14:  // Play audio item
                case 15:  // Play audio item
                {
                    playTrack(position);

                    radioEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Radio", "Play", "Shoutcastradio_1589795534_96a549a86f");
                }
                break;

                case 16:    // Pause audio
                {
                    if (audioService != null && playlist != null)
                    {
                        // Pause and stop apply only when the row is the current track of the list
                        // the service holds.
                        boolean playing = playlist.isSameAs(audioService.getPlaylist() ) && playlist.isCurrentIndex(position);
                        if (playing)
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass() );
                            startService(intent);
                        }
                    }
                }
                break;

                case 17:    // Stop audio play and buffering
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean playing = playlist.isSameAs(audioService.getPlaylist() ) && playlist.isCurrentIndex(position);
                        if (playing)
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass() );
                            startService(intent);
                        }
                    }
                }
                break;

                // Stops the row's playback if it is current, then sets the cached size of its URI
                // to 0. The list refreshes only when something was done.
                case 18:        // Reset audio cache size
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean playing = playlist.isSameAs(audioService.getPlaylist() ) && playlist.isCurrentIndex(position);
                        boolean needNotifyDataSetChanged = false;
                        if (playing)
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            audioService.stopPlayback();
                            if (audioCacheService != null)
                                audioCacheService.setItemSize(playlist.getItemUri(position), 0);

                            needNotifyDataSetChanged = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            needNotifyDataSetChanged = true;
                        }

                        if (needNotifyDataSetChanged)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case 19:        // Delete audio cache file
                {
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null)
                        {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // carries the URI.
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(selectedItem.uri);
                            else
                            {
                                Intent intent = new Intent("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", selectedItem.uri);

                                startService(intent);
                            }
                        }
                    }
                }
                break;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
            return super.onContextItemSelected(item);

        return true;
    }

    /**
     * Group ids here match the cases in onContextItemSelected, and each item id is the row
     * position. The info entry needs an item at that position. The ringtone entry also needs a
     * phone. An invalid position adds nothing.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position) )
        {
            AudioItem theTrack = playlist.getItem(position);
            if (theTrack != null)
            {
                menu.setHeaderTitle(theTrack.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (showRingtoneOption && isPhoneAvailable() )
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);

            if (showNotificationOption)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);

            if (showAlarmOption)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);

            if (showShareOption)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }
}
