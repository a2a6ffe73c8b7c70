package com.Renrolix.radio.habibullahapp;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the title, artist, album and year tags of a remote audio file from its URL. A file whose
 * tags can't be read gives null.
 */
public class HtmlFetchTask extends InfoLoadTask<String> {

    public HtmlFetchTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo2 doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }
}
