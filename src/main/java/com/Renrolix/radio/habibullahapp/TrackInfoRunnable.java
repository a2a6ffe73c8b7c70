/*
 * Shows the info dialog for an AudioItem without lookup data. It closes dialog 3, resets metadata
 * and blanks the info fields, keeping only the item's title and subtitle. Then it rebuilds the
 * info string and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class TrackInfoRunnable implements Runnable {
  final AudioItem item;
  final MainActivity outer;

  TrackInfoRunnable(MainActivity outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override public final void run() {
    this.outer.removeDialog(3);
    this.outer.setSeekMax();
    this.outer.resetMetadata();
    this.outer.itemTitle = this.item.title;
    this.outer.infoTitle = "";
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoExtra = "";
    this.outer.itemSubtitle = this.item.subtitle;
    this.outer.prepareInfoString();
    this.outer.infoShown = true;
    this.outer.showDialog(2);
  }
}
