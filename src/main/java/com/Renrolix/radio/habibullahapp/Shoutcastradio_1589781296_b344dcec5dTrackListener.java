/*
 * Passes playback-engine track info for one audio item, together with the activity, to the
 * activity class's static showTrackInfo, and keeps the URL of certain failures in lastFailedUrl.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781296_b344dcec5dTrackListener implements PlaybackEngine.TrackInfoListener {
    Shoutcastradio_1589781296_b344dcec5dTrackListener(Shoutcastradio_1589781296_b344dcec5d shoutcastradio_b344dcec5d, AudioItem audioItem) {
        this.activity = shoutcastradio_b344dcec5d;
        this.item = audioItem;
    }
    final Shoutcastradio_1589781296_b344dcec5d activity;
    final AudioItem item;
    
    @Override
    public final void onTrackInfoReceived(TrackInfo2 trackinfo2) {
        Shoutcastradio_1589781296_b344dcec5d.showTrackInfo(activity, item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 record the URL; all others are dropped.
        if(i == -3 || i == -1)
            activity.lastFailedUrl = s;
    }
}
