/*
 * Receives track lookup results for one AudioItem. Results go to the owner's presentTrackInfo, and
 * some failures keep their HTML.
 */
package com.Renrolix.radio.habibullahapp;

final class TrackListener implements TrackInfoListener {
    final Shoutcastradio_1589795790_1ee5ecf46b owner;
    final AudioItem item;

    TrackListener(Shoutcastradio_1589795790_1ee5ecf46b owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        Shoutcastradio_1589795790_1ee5ecf46b.presentTrackInfo(this.owner, this.item, trackInfo);
    }

    @Override
    public final void onTrackError(String html, int code) {
        // Only codes -3 and -1 store the HTML in lastBadHtml; any other error code is ignored.
        if(code == -3 || code == -1) {
            this.owner.lastBadHtml = html;
        }

    }
}
