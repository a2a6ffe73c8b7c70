/*
 * Runnable bound to one AudioItem that removes dialog 3 and shows dialog 2 using only the item's
 * title and description, with every track field blank.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781298_cbe7fb15ab$17 implements Runnable {
    final Shoutcastradio_1589781298_cbe7fb15ab this$0;
    final AudioItem item;

    Shoutcastradio_1589781298_cbe7fb15ab$17(final Shoutcastradio_1589781298_cbe7fb15ab this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1589781298_cbe7fb15ab.access$5200(this.this$0);
        // Unlike the details callback, access$5400 runs here before the info fields are filled
        // rather than after infoUpdated is set.
        Shoutcastradio_1589781298_cbe7fb15ab.access$5400(this.this$0);
        this.this$0.infoItemTitle = this.item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTrackTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoItemDescription = this.item.description;
        Shoutcastradio_1589781298_cbe7fb15ab.access$5000(this.this$0);
        this.this$0.infoUpdated = true;
        this.this$0.showDialog(2);
    }
}
