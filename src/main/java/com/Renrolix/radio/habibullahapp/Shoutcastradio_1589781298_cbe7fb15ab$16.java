/*
 * Callback bound to one AudioItem that, once details arrive, removes dialog 3 and fills the outer
 * object's info fields from the item and the details. It then sets infoUpdated and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781298_cbe7fb15ab$16 implements DetailsCallback {
    final Shoutcastradio_1589781298_cbe7fb15ab this$0;
    final AudioItem item;

    Shoutcastradio_1589781298_cbe7fb15ab$16(final Shoutcastradio_1589781298_cbe7fb15ab this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1589781298_cbe7fb15ab.access$5200(this.this$0);
        this.this$0.infoItemTitle = this.item.title;
        // A null result still opens the dialog, with artist, track title and album set to empty
        // strings.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTrackTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoTrackTitle = "";
            this.this$0.infoAlbum = "";
        }
        // The comment field is always cleared, and the item's own description is shown whether or
        // not details loaded.
        this.this$0.infoComment = "";
        this.this$0.infoItemDescription = this.item.description;
        Shoutcastradio_1589781298_cbe7fb15ab.access$5000(this.this$0);
        this.this$0.infoUpdated = true;
        Shoutcastradio_1589781298_cbe7fb15ab.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
