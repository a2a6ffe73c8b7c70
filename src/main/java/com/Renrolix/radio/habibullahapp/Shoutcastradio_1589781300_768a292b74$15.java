/*
 * Listener tied to one AudioItem. A loaded track is handed, together with that item, to the outer
 * object's onReadyTrackLoaded. For error codes -3 and -1 the failing URL is stored in the outer
 * object's lastBadUrl; other codes are ignored.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781300_768a292b74$15 implements CacheStatusTask.TrackInfoListener
{
    final AudioItem val$item;
    final Shoutcastradio_1589781300_768a292b74 this$0;

    Shoutcastradio_1589781300_768a292b74$15(final Shoutcastradio_1589781300_768a292b74 outer, final AudioItem item) {
        this$0 = outer;
        val$item = item;
    }
    
    @Override
    public final void onTrackLoaded(final TrackInfo2 trackInfo2) {
        this.this$0.onReadyTrackLoaded(val$item, trackInfo2);
    }
    
    @Override
    public final void onTrackError(final String lastBadUrl, final int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadUrl = lastBadUrl;
        }
    }
}
