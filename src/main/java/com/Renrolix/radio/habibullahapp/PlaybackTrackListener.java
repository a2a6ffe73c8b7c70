/*
 * Forwards track metadata for one audio item to the activity's static handler, and keeps some
 * error messages on the activity.
 */
package com.Renrolix.radio.habibullahapp;

final class PlaybackTrackListener implements TrackInfoFetcher.TrackInfoListener {
    final Shoutcastradio_1589781299_33651c05f1 activity;
    final AudioItem item;

    PlaybackTrackListener(Shoutcastradio_1589781299_33651c05f1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata metadata) {
        Shoutcastradio_1589781299_33651c05f1.onTrackInfoReceived(activity, item, metadata);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only error codes -3 and -1 keep their message
        if (errorCode == -3 ||
                errorCode == -1) {
            // Any other code is dropped, so an earlier errorMessage stays in place.
            activity.errorMessage = message;
        }
    }
}
