package com.Renrolix.radio.habibullahapp;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The base of the track-info tasks: it works in the background and hands its result, or null when
 * nothing could be read, to its listener on the main thread. A cancelled task calls no listener.
 */
public abstract class InfoLoadTask<Params> extends AsyncTask<Params, Void, TrackInfo2> {

    /** Receives a task's result on the main thread; null means the task could not read the info. */
    public interface Listener {
        void onInfoLoaded(TrackInfo2 info);
    }

    private final Listener listener;

    protected InfoLoadTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(TrackInfo2 info) {
        listener.onInfoLoaded(info);
    }

    /** The title, artist, album and year tags of the retriever's data source. */
    static TrackInfo2 readTags(MediaMetadataRetriever retriever) {
        TrackInfo2 info = new TrackInfo2();
        info.songTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing is left to read from it
        }
    }
}
