/*
 * Receives track information for one audio item on the activity's behalf, passing results on and
 * keeping selected status messages.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589792578_c0ad9fcaca$15 implements TrackInfoLoader.Listener {
   final Shoutcastradio_1589792578_c0ad9fcaca this$0;
   final AudioItem val$item;

   Shoutcastradio_1589792578_c0ad9fcaca$15(Shoutcastradio_1589792578_c0ad9fcaca activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onResult(TrackInfo2 info) {
      // The item captured at construction is passed along with the result.
      Shoutcastradio_1589792578_c0ad9fcaca.access$3100(this.this$0, this.val$item, info);
   }

   @Override
   public final void onStatus(String message, int code) {
      // Only codes -3 and -1 store their message on the activity; other codes are ignored.
      if(code == -3 || code == -1) {
         this.this$0.trackInfoMessage = message;
      }

   }
}
