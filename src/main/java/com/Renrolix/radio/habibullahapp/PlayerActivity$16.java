/*
 * Callback for a details lookup on one AudioItem: it closes dialog 3, fills the activity's details
 * fields from the item and the result, sets showingDetails and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerActivity$16

implements DetailsCallback {
    final PlayerActivity outer;
    final AudioItem item;

    PlayerActivity$16(
            PlayerActivity outer,
            AudioItem audioItemf) {
        this.outer = outer;
        this.item = audioItemf;
    }
    @Override
    public final void onDetailsLoaded(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        PlayerActivity.access$5200(this.outer);
        // Name and URL come from the item, not the result, so they are filled even when the lookup
        // returns null.
        this.outer.detailsName = this.item.name;
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            this.outer.detailsArtist = trackInfo.artist;
            this.outer.detailsAlbum = trackInfo.album;
            this.outer.detailsYear = trackInfo.year;
        } else {
            this.outer.detailsArtist = "";
            this.outer.detailsAlbum = "";
            this.outer.detailsYear = "";
        }
        // Comment is cleared on both paths.
        this.outer.detailsComment = "";
        this.outer.detailsUrl = this.item.url;
        PlayerActivity.access$5000(this.outer);
        this.outer.showingDetails = true;
        PlayerActivity.access$5400(this.outer);
        this.outer.showDialog(2);
    }
}
