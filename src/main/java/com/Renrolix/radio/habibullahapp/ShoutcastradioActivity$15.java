/*
 * Listener for one AudioItem. Track info that arrives goes, together with that item, to
 * access$3100 on the activity. Errors of type -3 or -1 are kept in trackInfoError, and any other
 * error type is dropped.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioActivity$15 implements CacheStatusTask.TrackInfoListener {
    final ShoutcastradioActivity this$0;
    final AudioItem val$current;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem current) {
        this.this$0 = activity;
        this.val$current = current;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        ShoutcastradioActivity.access$3100(this.this$0, this.val$current, info);
    }

    @Override
    public final void onError(String error, int errorType) {
        if (errorType == -3 || errorType == -1) {
            this.this$0.trackInfoError = error;
        }
    }
}
