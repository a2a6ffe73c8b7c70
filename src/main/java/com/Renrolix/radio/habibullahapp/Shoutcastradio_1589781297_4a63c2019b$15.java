/*
 * Handles the result of a track lookup for one AudioItem: a loaded track is handed back to the
 * activity together with that item. For error codes -3 and -1 the returned HTML is kept in the
 * activity's lastBadHtml, and other errors are ignored.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781297_4a63c2019b$15 implements TrackLookup.TrackCallback {
   final Shoutcastradio_1589781297_4a63c2019b this$0;
   final AudioItem val$item;

   Shoutcastradio_1589781297_4a63c2019b$15(Shoutcastradio_1589781297_4a63c2019b activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackLoaded(Track track) {
      Shoutcastradio_1589781297_4a63c2019b.access$3100(this.this$0, this.val$item, track);
   }

   @Override
   public final void onError(String html, int errorCode) {
      if(errorCode == -3 || errorCode == -1) {
         this.this$0.lastBadHtml = html;
      }

   }
}
