/*
 * Runnable that closes dialog 3 and shows dialog 2 with only the AudioItem's title and
 * description, clearing artist, album, year and shoutcast. It matches the null-TrackInfo path of
 * the $16 callback, except that useDefaultAlbumArt is called before setAlbumArt.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781300_768a292b74$17 implements Runnable
{
    final AudioItem val$item;
    final Shoutcastradio_1589781300_768a292b74 this$0;

    Shoutcastradio_1589781300_768a292b74$17(final Shoutcastradio_1589781300_768a292b74 outer, final AudioItem item) {
        this$0 = outer;
        val$item = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetInfoFields();
        this.this$0.useDefaultAlbumArt();
        this.this$0.title = val$item.title;
        this.this$0.artist = "";
        this.this$0.album = "";
        this.this$0.year = "";
        this.this$0.shoutcast = "";
        this.this$0.description = val$item.description;
        this.this$0.setAlbumArt();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
