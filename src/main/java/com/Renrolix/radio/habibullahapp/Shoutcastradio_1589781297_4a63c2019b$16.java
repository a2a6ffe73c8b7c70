/*
 * Handles a details lookup for one AudioItem: it closes dialog 3 and calls the activity's helpers.
 * It then fills the activity's track-info fields from the item and the returned TrackInfo, marks
 * track info as showing and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781297_4a63c2019b$16 implements DetailsCallback {
   final Shoutcastradio_1589781297_4a63c2019b this$0;
   final AudioItem val$item;

   Shoutcastradio_1589781297_4a63c2019b$16(Shoutcastradio_1589781297_4a63c2019b activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onDetailsLoaded(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Shoutcastradio_1589781297_4a63c2019b.access$5200(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // A null TrackInfo still opens the dialog, with artist, album and year set to empty strings.
      if(trackInfo != null) {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Shoutcastradio_1589781297_4a63c2019b.access$5000(this.this$0);
      this.this$0.showingTrackInfo = true;
      Shoutcastradio_1589781297_4a63c2019b.access$5400(this.this$0);
      this.this$0.showDialog(2);
   }
}
