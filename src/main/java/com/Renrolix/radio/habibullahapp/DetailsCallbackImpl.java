/*
 * Fills the owner's track fields from a loaded TrackInfo and the chosen AudioItem, refreshes the
 * track views, then swaps dialog 3 for dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class DetailsCallbackImpl implements DetailsCallback {
    final Shoutcastradio_1589795790_1ee5ecf46b owner;
    final AudioItem item;

    DetailsCallbackImpl(Shoutcastradio_1589795790_1ee5ecf46b owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Shoutcastradio_1589795790_1ee5ecf46b.clearTrackState(this.owner);
        this.owner.trackTitle = this.item.title;
        // A null trackInfo still opens the dialog: artist, album and year become empty strings,
        // not null.
        if(trackInfo != null) {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackYear = trackInfo.year;
        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackYear = "";
        }

        // The shoutcast field is always cleared here, even when trackInfo is present.
        this.owner.trackShoutcast = "";
        this.owner.trackDescription = this.item.description;
        Shoutcastradio_1589795790_1ee5ecf46b.refreshTrackUi(this.owner);
        // The flag is set after refreshTrackUi and before syncPlaybackUi, and dialog 2 opens last,
        // once every field is filled.
        this.owner.showingTrackInfo = true;
        Shoutcastradio_1589795790_1ee5ecf46b.syncPlaybackUi(this.owner);
        this.owner.showDialog(2);
    }
}
