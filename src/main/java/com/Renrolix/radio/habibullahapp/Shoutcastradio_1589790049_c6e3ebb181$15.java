/*
 * Track-info listener bound to one Shoutcastradio_1589790049_c6e3ebb181 and one AudioItem. Track
 * info is passed with that item to access$3100.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589790049_c6e3ebb181$15
implements TrackInfoFetcher.TrackInfoListener {
    final Shoutcastradio_1589790049_c6e3ebb181 this$0;
    final AudioItem val$a;

    Shoutcastradio_1589790049_c6e3ebb181$15(Shoutcastradio_1589790049_c6e3ebb181 shoutcastradio_1589790049_c6e3ebb181, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1589790049_c6e3ebb181;
        this.val$a = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        Shoutcastradio_1589790049_c6e3ebb181.access$3100(this.this$0, this.val$a, trackInfo2);
    }

    @Override
    public final void onError(String string2, int n) {
        // Only codes -3 and -1 store the message in lastErrorMessage; any other code is dropped.
        if (n == -3 || n == -1) {
            this.this$0.lastErrorMessage = string2;
        }
    }
}
