/*
 * Relays track-info events for one audio item from the playback engine to the player activity.
 * Info is passed on together with the item, while errors only record their message in trackError.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerTrackInfoListener implements PlaybackEngine.TrackInfoListener {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerTrackInfoListener(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        PlayerActivity.access$3100(activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String error, int code) {
        // Only these error codes keep their message
        if ((code == -3) || (code == -1)) {
            // Any other code is dropped, so trackError keeps whatever value it had before.
            activity.trackError = error;
        }
    }
}
