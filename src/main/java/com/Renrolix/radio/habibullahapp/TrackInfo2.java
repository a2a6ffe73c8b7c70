package com.Renrolix.radio.habibullahapp;

/**
 * What the track-info tasks find out about a track. The live-status task fills the counters, the
 * status and the song title from the stream's status page; the tag tasks fill the song title,
 * artist, album and year from the file's tags. {@link #empty()} is the shared "nothing known"
 * instance, which the screens compare by identity.
 */
public class TrackInfo2 {

    private static final TrackInfo2 EMPTY = new TrackInfo2();

    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    /** The stream status: non-zero when the stream is up. */
    public int status;
    public String artist;
    public String album;
    public String year;
    String songTitle;

    public static TrackInfo2 empty() {
        return EMPTY;
    }

    /** The song title, "" when there is none. */
    public String getSongTitle() {
        return songTitle != null ? songTitle : "";
    }
}
