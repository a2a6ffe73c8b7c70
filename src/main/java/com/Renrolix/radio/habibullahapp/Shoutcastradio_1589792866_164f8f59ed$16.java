/*
 * Callback run when track details arrive: it removes dialog 3, fills the outer object's detail
 * fields from the audio item and the fetched info, marks details as showing and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

/**
 * Fills the detailed track view with the loaded track info and shows it.
 */
final class Shoutcastradio_1589792866_164f8f59ed$16 implements DetailsCallback {
    final Shoutcastradio_1589792866_164f8f59ed outer;
    final AudioItem item;

    Shoutcastradio_1589792866_164f8f59ed$16(Shoutcastradio_1589792866_164f8f59ed outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDetails(TrackInfo fresh) {
        outer.removeDialog(3);
        Shoutcastradio_1589792866_164f8f59ed.access$5200(outer);
        outer.detailTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre blanked so no values
        // from an earlier item remain.
        if (fresh != null) {
            outer.detailArtist = fresh.artist;
            outer.detailAlbum = fresh.album;
            outer.detailGenre = fresh.genre;
        } else {
            outer.detailArtist = "";
            outer.detailAlbum = "";
            outer.detailGenre = "";
        }
        outer.detailComment = "";
        outer.detailLocation = item.location;
        Shoutcastradio_1589792866_164f8f59ed.access$5000(outer);
        outer.showingDetails = true;
        Shoutcastradio_1589792866_164f8f59ed.access$5400(outer);
        outer.showDialog(2);
    }
}
