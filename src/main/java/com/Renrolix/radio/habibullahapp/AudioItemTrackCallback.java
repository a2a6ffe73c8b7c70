package com.Renrolix.radio.habibullahapp;

/**
 * Callback that plays an audio item once its track has been resolved.
 */
final class AudioItemTrackCallback implements TrackResolver.TrackCallback {
    final Shoutcastradio_1589791856_9358162f89 owner;
    final AudioItem item;

    AudioItemTrackCallback(final Shoutcastradio_1589791856_9358162f89 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackResolved(final Track track) {
        // The item captured at construction is played, not whatever item is selected when the
        // track arrives.
        owner.playAudio(item, track);
    }

    @Override
    public final void onStatus(final String source, final int code) {
        // Only codes -3 and -1 store the reported source.
        if (code == -3 || code == -1) {
            // Other status codes leave statusSource unchanged.
            owner.statusSource = source;
        }
    }
}
