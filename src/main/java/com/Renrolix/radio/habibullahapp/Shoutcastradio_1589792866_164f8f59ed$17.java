/*
 * Runnable that opens the same details dialog as the details callback but without fetched info:
 * only the item's title and location are filled in, and the other detail fields are blanked.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589792866_164f8f59ed$17 implements Runnable {
    final Shoutcastradio_1589792866_164f8f59ed outer;
    final AudioItem item;

    Shoutcastradio_1589792866_164f8f59ed$17(Shoutcastradio_1589792866_164f8f59ed outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1589792866_164f8f59ed.access$5200(outer);
        // Unlike the callback, this calls access$5400 before the fields are set.
        Shoutcastradio_1589792866_164f8f59ed.access$5400(outer);
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailGenre = "";
        outer.detailComment = "";
        outer.detailLocation = item.location;
        Shoutcastradio_1589792866_164f8f59ed.access$5000(outer);
        outer.showingDetails = true;
        outer.showDialog(2);
    }
}
