/*
 * Runnable that shows dialog 2 for an AudioItem using only its title and description, with artist,
 * album, year and shoutcast set to empty strings.
 */
package com.Renrolix.radio.habibullahapp;

final class ShowTrackInfoTask implements Runnable {
    final Shoutcastradio_1589795790_1ee5ecf46b owner;
    final AudioItem item;

    ShowTrackInfoTask(Shoutcastradio_1589795790_1ee5ecf46b owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Shoutcastradio_1589795790_1ee5ecf46b.clearTrackState(this.owner);
        // Unlike DetailsCallbackImpl, syncPlaybackUi runs here right after clearTrackState, before
        // the new title and description are assigned.
        Shoutcastradio_1589795790_1ee5ecf46b.syncPlaybackUi(this.owner);
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackYear = "";
        this.owner.trackShoutcast = "";
        this.owner.trackDescription = this.item.description;
        Shoutcastradio_1589795790_1ee5ecf46b.refreshTrackUi(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
