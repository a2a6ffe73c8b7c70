/*
 * Mirrors the details callback for an item without details. It removes dialog 3, sets the item's
 * title and description, blanks artist, album, genre and comment, marks track info shown and opens
 * dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_Player$17
  implements Runnable
{
  final Shoutcastradio_Player activity;
  final AudioItem item;

  Shoutcastradio_Player$17(Shoutcastradio_Player activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Shoutcastradio_Player.access$5200(this.activity);
    Shoutcastradio_Player.access$5400(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Shoutcastradio_Player.access$5000(this.activity);
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
