/*
 * Receives results of a track-info fetch for one AudioItem. Track info is passed to the activity
 * together with that item. Messages are stored on the activity only for result codes -3 and -1;
 * all others are dropped.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589790821_76885a09d6$15 implements TrackInfoFetcher.TrackInfoListener {
    final Shoutcastradio_1589790821_76885a09d6 activity;
    final AudioItem item;

    Shoutcastradio_1589790821_76885a09d6$15(final Shoutcastradio_1589790821_76885a09d6 shoutcastradio_1589790821_76885a09d6, final AudioItem item) {
        this.activity = shoutcastradio_1589790821_76885a09d6;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo2) {
        Shoutcastradio_1589790821_76885a09d6.access$3100(this.activity, this.item, trackInfo2);
    }
    
    @Override
    public final void onMessage(final String message, final int code) {
        // Only the messages for these result codes are kept
        if (code == -3 || code == -1) {
            this.activity.trackInfoMessage = message;
        }
    }
}
