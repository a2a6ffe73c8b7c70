/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, using the
 * activity as the context.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589781297_4a63c2019b$18 implements Runnable {
   final Shoutcastradio_1589781297_4a63c2019b this$0;

   Shoutcastradio_1589781297_4a63c2019b$18(Shoutcastradio_1589781297_4a63c2019b activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
