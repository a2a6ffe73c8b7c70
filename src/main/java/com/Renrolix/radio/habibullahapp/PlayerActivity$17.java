/*
 * Runnable that opens the details dialog for one AudioItem showing only its name and URL, with
 * artist, album, year and comment set to empty strings.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerActivity$17

implements Runnable {
    final PlayerActivity outer;
    final AudioItem item;

    PlayerActivity$17(
            PlayerActivity outer,
            AudioItem audioItemf) {
        this.outer = outer;
        this.item = audioItemf;
    }
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        PlayerActivity.access$5200(this.outer);
        // Both accessors run here before any details field is set, whereas the loaded-details
        // callback runs access$5400 only after the fields are filled.
        PlayerActivity.access$5400(this.outer);
        this.outer.detailsName = this.item.name;
        this.outer.detailsArtist = "";
        this.outer.detailsAlbum = "";
        this.outer.detailsYear = "";
        this.outer.detailsComment = "";
        this.outer.detailsUrl = this.item.url;
        PlayerActivity.access$5000(this.outer);
        this.outer.showingDetails = true;
        this.outer.showDialog(2);
    }
}
