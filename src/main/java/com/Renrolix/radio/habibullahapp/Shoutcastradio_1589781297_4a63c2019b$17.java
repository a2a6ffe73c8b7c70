/*
 * Opens the track-info dialog for one AudioItem with only the item's title and description filled
 * in; artist, album, year and the shoutcast field are cleared. Before that it closes dialog 3 and
 * calls the same activity helpers as the details callback.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781297_4a63c2019b$17 implements Runnable {
   final Shoutcastradio_1589781297_4a63c2019b this$0;
   final AudioItem val$item;

   Shoutcastradio_1589781297_4a63c2019b$17(Shoutcastradio_1589781297_4a63c2019b activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Shoutcastradio_1589781297_4a63c2019b.access$5200(this.this$0);
      Shoutcastradio_1589781297_4a63c2019b.access$5400(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Shoutcastradio_1589781297_4a63c2019b.access$5000(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
