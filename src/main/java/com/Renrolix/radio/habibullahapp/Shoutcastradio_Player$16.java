/*
 * Fills the player's info fields from the details returned for an item, then marks track info as
 * shown and opens dialog 2 after removing dialog 3. Title and description always come from the
 * item; a null result blanks artist, album and genre, and the comment is always blanked.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_Player$16
  implements DetailsCallback
{
  final Shoutcastradio_Player activity;
  final AudioItem item;

  Shoutcastradio_Player$16(Shoutcastradio_Player activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDetails(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Shoutcastradio_Player.access$5200(this.activity);
    this.activity.infoTitle = this.item.title;
    if (trackInfo != null) {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    } else {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Shoutcastradio_Player.access$5000(this.activity);
    this.activity.trackInfoShown = true;
    Shoutcastradio_Player.access$5400(this.activity);
    this.activity.showDialog(2);
  }
}
