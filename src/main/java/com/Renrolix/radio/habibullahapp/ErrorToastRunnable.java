/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
  final MainActivity outer;

  ErrorToastRunnable(MainActivity outer) {
    this.outer = outer;
  }

  @Override public final void run() {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
