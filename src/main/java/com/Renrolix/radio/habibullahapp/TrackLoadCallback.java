/*
 * Passes a loaded track and its AudioItem to MainActivity.loadShowTrackInfo. On error it stores
 * the message in lastError only for codes -3 and -1 and ignores any other code.
 */
package com.Renrolix.radio.habibullahapp;

final class TrackLoadCallback implements TrackLoader.TrackCallback {
  final AudioItem item;
  final MainActivity outer;

  TrackLoadCallback(MainActivity outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override public final void onTrackLoaded(Track track) { this.outer.loadShowTrackInfo(this.item, track); }

  @Override public final void onTrackError(String message, int code) {
    if ((code == -3) || (code == -1)) {
      this.outer.lastError = message;
    }
  }
}
