/*
 * Forwards the result of a track info lookup for one audio item to the activity: a result goes to
 * handleTrackInfo along with the captured item.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781295_a4c9321eae$15 implements TrackInfoLoader.TrackInfoListener {
    final  Shoutcastradio_1589781295_a4c9321eae activity;
    final  AudioItem item;
    
    Shoutcastradio_1589781295_a4c9321eae$15(Shoutcastradio_1589781295_a4c9321eae outer, AudioItem audioItem) {
        super();
        activity = outer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        activity.handleTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(final String errorMessage, final int error) {
        // Only error codes -3 and -1 store the message, and any other code leaves trackInfoMessage
        // as it was.
        if (error == -3 || error == -1) {
            activity.trackInfoMessage = errorMessage;
        }
    }

}
