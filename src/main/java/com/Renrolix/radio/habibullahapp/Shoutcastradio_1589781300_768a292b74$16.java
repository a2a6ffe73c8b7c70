/*
 * Callback that closes dialog 3, fills the outer object's info fields for one AudioItem and then
 * shows dialog 2. Title and description always come from the item. Artist, album and year come
 * from the TrackInfo, or are blank when it is null. The shoutcast field is cleared.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781300_768a292b74$16 implements DetailsCallback
{
    final AudioItem val$item;
    final Shoutcastradio_1589781300_768a292b74 this$0;

    Shoutcastradio_1589781300_768a292b74$16(final Shoutcastradio_1589781300_768a292b74 outer, final AudioItem item) {
        this$0 = outer;
        val$item = item;
    }
    
    @Override
    public final void onDetailsLoaded(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.resetInfoFields();
        this.this$0.title = val$item.title;
        if (trackInfo != null) {
            this.this$0.artist = trackInfo.artist;
            this.this$0.album = trackInfo.album;
            this.this$0.year = trackInfo.year;
        }
        else {
            this.this$0.artist = "";
            this.this$0.album = "";
            this.this$0.year = "";
        }
        this.this$0.shoutcast = "";
        this.this$0.description = val$item.description;
        this.this$0.setAlbumArt();
        this.this$0.showingTrackInfo = true;
        // Unlike the Runnable in $17, useDefaultAlbumArt runs after setAlbumArt here.
        this.this$0.useDefaultAlbumArt();
        this.this$0.showDialog(2);
    }
}
