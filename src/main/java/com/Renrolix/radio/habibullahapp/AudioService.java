package com.Renrolix.radio.habibullahapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of the playlist the screens hand it (setPlaylist) with a MediaPlayer. The
 * screens bind with the START action and send PLAY, PAUSE, STOP, NEXT and PREVIOUS through
 * startService; the service answers with local broadcasts (STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED, ERROR) and keeps a foreground notification while it plays.
 * A PLAY for a list it does not hold (sent when a download finishes, maybe with no screen alive)
 * sends the PLAYLIST_LOAD_INTENT it carries; the station's PlaylistManager then calls
 * onPlaylistLoaded, which plays the track.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

    public enum PlayerState
    {
        Stopped, Preparing, Playing, Paused
    }

    private static final String PREFIX = "com.Renrolix.radio.habibullahapp.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String NOTIFICATION_CHANNEL = "audio_player";
    private static final long POSITION_INTERVAL = 1000L;

    /** The running service, for the PlaylistManagers' static calls. */
    private static volatile AudioService instance;

    /** How the screens play (3: stream); sent back as PLAYER_TYPE with each state. */
    public int playerType;

    private Playlist playlist;
    private AudioItem currentItem;
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    private boolean streaming;

    // A PLAY that waits for its playlist to be loaded (see setAutoPlay).
    private boolean autoPlay;
    private String pendingPlaylistId;
    private int pendingIndex = -1;
    private String pendingTitle;

    private Handler handler;
    private LocalBroadcastManager broadcastManager;

    private final Runnable positionUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (state == PlayerState.Playing)
            {
                Intent intent = broadcast(BROADCAST_POSITION_CHANGED);
                intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
                broadcastManager.sendBroadcast(intent);
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    /**
     * A PlaylistManager calls this from its worker thread when it has loaded a fresh playlist. A
     * PLAY that waits for this list (and was not called off by setAutoPlay(false)) plays it now.
     */
    static void onPlaylistLoaded(final Playlist playlist)
    {
        final AudioService service = instance;

        if (service != null && playlist != null)
        {
            service.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (service.autoPlay && playlist.id != null && playlist.id.equals(service.pendingPlaylistId))
                    {
                        service.autoPlay = false;
                        service.setPlaylist(playlist);
                        service.play(service.pendingIndex, service.pendingTitle);
                    }
                }
            });
        }
    }

    /**
     * A PlaylistManager calls this from its worker thread with the source playlist once it has
     * expanded it. A stopped service drops that source, so the next screen hands it the expanded
     * list instead of adopting the old one.
     */
    static void onPlaylistExpanded(final Playlist playlist)
    {
        final AudioService service = instance;

        if (service != null && playlist != null)
        {
            service.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (service.playlist == playlist && service.state == PlayerState.Stopped)
                    {
                        service.playlist = null;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent == null ? null : intent.getAction();

        if (ACTION_PLAY.equals(action))
        {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            String title = intent.getStringExtra(EXTRA_TITLE);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);

            if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id)))
            {
                // Not the list we hold: the station's manager loads it and onPlaylistLoaded plays it.
                autoPlay = true;
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                pendingTitle = title;

                try
                {
                    loadIntent.send();
                }
                catch (PendingIntent.CanceledException e)
                {
                    autoPlay = false;
                    error(title);
                }
            }
            else
            {
                play(index, title);
            }
        }
        else if (ACTION_PAUSE.equals(action))
        {
            pause();
        }
        else if (ACTION_STOP.equals(action))
        {
            stop();
        }
        else if (ACTION_NEXT.equals(action))
        {
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL))
            {
                play(playlist.getCurrentIndex(), null);
            }
        }
        else if (ACTION_PREVIOUS.equals(action))
        {
            if (playlist != null && playlist.previous())
            {
                play(playlist.getCurrentIndex(), null);
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (instance == this)
        {
            instance = null;
        }

        handler.removeCallbacks(positionUpdater);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Plays the track at index of the playlist; an index that is not valid plays the current
     * track, or the first. A paused current track resumes. title, when given, is the now-playing
     * text instead of the track's title.
     */
    private void play(int index, String title)
    {
        if (playlist == null || playlist.size() == 0)
        {
            return;
        }

        if (!playlist.isValidIndex(index))
        {
            index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }

        AudioItem item = playlist.getItem(index);

        if (state == PlayerState.Paused && player != null && AudioItem.areSame(item, currentItem))
        {
            player.start();
            setState(PlayerState.Playing);
            return;
        }

        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = item;
        nowPlayingText = title != null && !title.isEmpty() ? title : (item.title != null ? item.title : "");
        streaming = item.isDownloadable();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        try
        {
            if (item.isAsset())
            {
                String folder = playlist.folder;
                AssetFileDescriptor afd = getAssets().openFd(folder != null && !folder.isEmpty() ? folder + "/" + item.uri : item.uri);
                try
                {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                finally
                {
                    afd.close();
                }
            }
            else
            {
                player.setDataSource(item.uri);
            }

            player.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            error(nowPlayingText);
            return;
        }

        broadcastManager.sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
        Intent text = broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        text.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcastManager.sendBroadcast(text);
        setState(PlayerState.Preparing);
    }

    private void pause()
    {
        if (state == PlayerState.Playing)
        {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop()
    {
        if (player != null)
        {
            releasePlayer();
        }

        setState(PlayerState.Stopped);
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mp.start();
        setState(PlayerState.Playing);
    }

    /** The track ended: the playlist moves on by its repeat and shuffle rules, or playback stops. */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (playlist != null && playlist.next(Playlist.AdvanceReason.AUTOMATIC))
        {
            play(playlist.getCurrentIndex(), null);
        }
        else
        {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        error(nowPlayingText);
        return true;
    }

    /** The track could not be played: playback stops and the screens get ERROR with the reason. */
    private void error(String title)
    {
        stop();
        Intent intent = broadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, title != null ? title : ""));
        broadcastManager.sendBroadcast(intent);
    }

    private void releasePlayer()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState newState)
    {
        state = newState;

        if (playlist != null)
        {
            playlist.playerState = newState;
        }

        Intent intent = broadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(intent);
        handler.removeCallbacks(positionUpdater);

        if (newState == PlayerState.Playing)
        {
            positionUpdater.run();
        }

        if (newState == PlayerState.Preparing || newState == PlayerState.Playing)
        {
            startForeground(R.id.audio_player_notification, buildNotification());
        }
        else
        {
            stopForeground(newState == PlayerState.Stopped);
        }
    }

    private Intent broadcast(String action)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /** The now-playing text; a touch opens the screen that made the list (or the app's start). */
    private android.app.Notification buildNotification()
    {
        Intent intent = null;
        String owner = playlist != null ? playlist.ownerClassName : null;

        // A list that a PlaylistManager expanded or loaded keeps only its id, "<screen>/radio_playlist_N".
        if (owner == null && playlist != null && playlist.id != null && playlist.id.indexOf('/') > 0)
        {
            owner = getPackageName() + "." + playlist.id.substring(0, playlist.id.indexOf('/'));
        }

        if (owner != null)
        {
            intent = new Intent().setClassName(this, owner);
        }

        if (intent == null || intent.resolveActivity(getPackageManager()) == null)
        {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }

        if (intent == null)
        {
            intent = new Intent();
        }

        intent.putExtra("fromNotification", true);

        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    /** The list the next PLAY, NEXT and PREVIOUS work on. */
    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;

        if (playlist != null)
        {
            playlist.playerState = state;
        }
    }

    /** The track being played or last played; null before the first. */
    public AudioItem getCurrentItem()
    {
        return currentItem;
    }

    public Playlist.ShuffleMode getShuffleMode()
    {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode mode)
    {
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
    }

    public PlayerState getState()
    {
        return state;
    }

    /** Playing, or preparing to play. */
    public boolean isPlaying()
    {
        return state == PlayerState.Playing || state == PlayerState.Preparing;
    }

    public boolean isPaused()
    {
        return state == PlayerState.Paused;
    }

    public boolean isStopped()
    {
        return state == PlayerState.Stopped;
    }

    /** A track is loaded in the player: preparing, playing or paused. */
    public boolean hasCurrentTrack()
    {
        return player != null;
    }

    /** The loaded track comes from the network (not an asset or a local file). */
    public boolean isStreaming()
    {
        return player != null && streaming;
    }

    /** The position in the current track in milliseconds; -1 when none is playing or paused. */
    public int getPosition()
    {
        return player != null && (state == PlayerState.Playing || state == PlayerState.Paused) ? player.getCurrentPosition() : -1;
    }

    /** The title of the loaded track; empty when none was played. */
    public String getNowPlayingText()
    {
        return nowPlayingText;
    }

    /**
     * Whether a PLAY that waits for its playlist to load plays it when it comes. A screen that
     * hands over its own list clears it, so the loaded list does not replace it.
     */
    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    /** Stops and releases the current track's media (before its cached file is reset). */
    public void stopPlayback()
    {
        if (player != null)
        {
            releasePlayer();
            setState(PlayerState.Stopped);
        }
    }

    public String getPlayAction()
    {
        return ACTION_PLAY;
    }

    public String getPauseAction()
    {
        return ACTION_PAUSE;
    }

    public String getStopAction()
    {
        return ACTION_STOP;
    }

    public String getNextAction()
    {
        return ACTION_NEXT;
    }

    public String getPreviousAction()
    {
        return ACTION_PREVIOUS;
    }
}
