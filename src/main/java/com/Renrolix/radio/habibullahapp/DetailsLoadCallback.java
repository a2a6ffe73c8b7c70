/*
 * Takes the details lookup result for an AudioItem and fills MainActivity's info fields from it,
 * blanking them when the result is null. It then rebuilds the info string and replaces dialog 3
 * with dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class DetailsLoadCallback implements DetailsCallback {
  final MainActivity outer;
  final AudioItem item;

  DetailsLoadCallback(MainActivity outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override public final void onDetails(TrackInfo info) {
    this.outer.removeDialog(3);
    this.outer.setSeekMax();
    this.outer.itemTitle = this.item.title;
    // A null TrackInfo still opens the dialog, with only the item's title and subtitle filled in.
    if (info != null) {
      this.outer.infoTitle = info.title;
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoExtra = "";
    } else {
      this.outer.infoTitle = "";
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoExtra = "";
    }
    this.outer.itemSubtitle = this.item.subtitle;
    this.outer.prepareInfoString();
    this.outer.infoShown = true;
    this.outer.resetMetadata();
    this.outer.showDialog(2);
  }
}
