package com.Renrolix.radio.habibullahapp;

/**
 * Receives the track information fetched in the background for an audio item.
 */
final class Shoutcastradio_1589792866_164f8f59ed$15 implements TrackInfoFetcher.TrackInfoListener {
    /**
     * Created per fetch; item is the audio item the fetch was started for.
     */
    final Shoutcastradio_1589792866_164f8f59ed outer;
    final AudioItem item;

    Shoutcastradio_1589792866_164f8f59ed$15(Shoutcastradio_1589792866_164f8f59ed outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReady(StreamTrackInfo loadedTrackInfo) {
        Shoutcastradio_1589792866_164f8f59ed.access$3100(outer, item, loadedTrackInfo);
    }

    @Override
    public final void onTrackInfoError(String error, int retCode) {
        // only these two codes keep the error message
        switch (retCode) {
        case -3:
        case -1:
            // Replaces any earlier message. Other codes leave trackInfoError unchanged.
            outer.trackInfoError = error;
            break;
        default:
            break;
        }
    }
}
