/*
 * Runnable that shows the owner's track-info dialog for an AudioItem with only its title and
 * description, leaving the artist, album, year and Shoutcast fields empty.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastTrackInfoTask implements Runnable
{
  final AudioItem item;

  final Shoutcastradio_1589795025_9c44b10638 owner;

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Shoutcastradio_1589795025_9c44b10638.clearTrackInfoState(owner);

    // Unlike ShoutcastDetailsCallback, this prepares the dialog before the fields are filled and
    // the views refreshed.
    Shoutcastradio_1589795025_9c44b10638.prepareTrackInfoDialog(owner);

    owner.trackInfoTitle = item.title;
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    
    Shoutcastradio_1589795025_9c44b10638.refreshTrackInfoViews(owner);

    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }

  ShoutcastTrackInfoTask(Shoutcastradio_1589795025_9c44b10638 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
}
