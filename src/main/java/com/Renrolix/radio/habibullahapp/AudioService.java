package com.Renrolix.radio.habibullahapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a station's playlist. This is the skeleton the playlist model needs; the playback work
 * fills in the rest.
 */
public class AudioService extends Service
{

    public enum PlayerState
    {
        Stopped, Preparing, Playing, Paused
    }

    /**
     * A PlaylistManager calls this from its worker thread when it has loaded a fresh playlist.
     */
    static void onPlaylistLoaded(Playlist playlist)
    {
        // Filled in by the playback work.
    }

    /**
     * A PlaylistManager calls this from its worker thread with the source playlist once it has
     * expanded it.
     */
    static void onPlaylistExpanded(Playlist playlist)
    {
        // Filled in by the playback work.
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder<>(this);
    }
}
