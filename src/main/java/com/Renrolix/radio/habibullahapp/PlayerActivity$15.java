/*
 * Listener tied to one AudioItem: it passes loaded track info, with that item, to a PlayerActivity
 * accessor, and stores the calling method name for some error codes.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerActivity$15

implements CacheStatusTask.TrackInfoListener {
    final PlayerActivity outer;
    final AudioItem item;

    PlayerActivity$15(
            PlayerActivity outer,
            AudioItem audioItemf) {
        this.outer = outer;
        this.item = audioItemf;
    }
    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        PlayerActivity.access$3100(this.outer, this.item, trackInfo2);
    }
    @Override
    public final void onErrorCode(String callingMethod, int errorCode) {
        // only error codes -3 and -1 are remembered
        if (errorCode != -3 &&
                errorCode != -1) return;
        // Any other code leaves errorMethodName as it was, so it keeps the last caller that
        // reported -3 or -1.
        outer.errorMethodName = callingMethod;
        return;
    }
}
