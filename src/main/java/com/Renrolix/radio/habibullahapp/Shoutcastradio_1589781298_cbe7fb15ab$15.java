/*
 * Listener created for one AudioItem: it passes loaded track info on to its outer object through
 * access$3100 and records the error text for two specific codes.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781298_cbe7fb15ab$15 implements TrackInfoLoader.TrackInfoListener {
    final Shoutcastradio_1589781298_cbe7fb15ab this$0;
    final AudioItem item;

    Shoutcastradio_1589781298_cbe7fb15ab$15(final Shoutcastradio_1589781298_cbe7fb15ab this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo2 trackInfo2) {
        Shoutcastradio_1589781298_cbe7fb15ab.access$3100(this.this$0, this.item, trackInfo2);
    }

    @Override
    public final void onError(final String error, final int n) {
        // The error text is kept only for codes -3 and -1; any other code is ignored.
        if (n == -3 || n == -1) {
            this.this$0.trackInfoError = error;
        }
    }
}
