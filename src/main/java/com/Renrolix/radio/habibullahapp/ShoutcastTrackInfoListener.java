/*
 * Forwards track-info results for one item to the activity's showTrackInfo. For error codes -3 or
 * -1 it stores the error tag in the activity, and it ignores every other error code.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastTrackInfoListener implements PlaybackEngine.TrackInfoListener {
    final Shoutcastradio_1589781297_7246c852d2 activity;
    final AudioItem item;

    ShoutcastTrackInfoListener(Shoutcastradio_1589781297_7246c852d2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        Shoutcastradio_1589781297_7246c852d2.showTrackInfo(activity, item, trackInfo);
    }

    @Override
    public final void onTrackInfoError(String tag, int error) {
        if(error == -3 || error == -1) {
            activity.trackInfoErrorTag = tag;
        }
    }
}
