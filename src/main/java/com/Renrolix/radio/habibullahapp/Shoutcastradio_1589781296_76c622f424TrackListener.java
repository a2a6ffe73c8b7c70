/*
 * Relays playback-engine track info for one audio item to the activity's showTrackInfo, and
 * records the URL of certain failures in lastFailedUrl.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781296_76c622f424TrackListener implements PlaybackEngine.TrackInfoListener {
    Shoutcastradio_1589781296_76c622f424TrackListener(Shoutcastradio_1589781296_76c622f424 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }
    final Shoutcastradio_1589781296_76c622f424 activity;
    final AudioItem item;
    
    @Override
    public final void onTrackInfoReceived(TrackInfo2 trackinfo2) {
        activity.showTrackInfo(item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 store the URL; every other code is ignored.
        if(i == -3 || i == -1)
            activity.lastFailedUrl = s;
    }
}
