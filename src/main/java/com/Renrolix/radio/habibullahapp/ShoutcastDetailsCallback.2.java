/*
 * Callback that, once details for an AudioItem arrive, fills the owner's track-info fields from
 * the item and the optional TrackInfo, refreshes the owner's views, and then shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastDetailsCallback implements DetailsCallback
{
  final AudioItem item;

  final Shoutcastradio_1589795025_9c44b10638 owner;

  @Override
  public final void onDetailsLoaded(TrackInfo trackInfo)
  {
    owner.removeDialog(3);
    Shoutcastradio_1589795025_9c44b10638.clearTrackInfoState(owner);

    owner.trackInfoTitle = item.title;

    // A null TrackInfo still opens the dialog, with empty artist, album and year instead of stale
    // values.
    if (trackInfo != null)
    {
      owner.trackInfoArtist = trackInfo.artist;
      owner.trackInfoAlbum = trackInfo.album;
      owner.trackInfoYear = trackInfo.year;
    }
    else
    {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }

    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    
    Shoutcastradio_1589795025_9c44b10638.refreshTrackInfoViews(owner);

    owner.showingTrackInfo = true;

    Shoutcastradio_1589795025_9c44b10638.prepareTrackInfoDialog(owner);
    owner.showDialog(2);
  }

  ShoutcastDetailsCallback(Shoutcastradio_1589795025_9c44b10638 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
}
