/*
 * Listener that passes fetched Shoutcast track info for one AudioItem to the owner's dialog and,
 * for two error codes, stores the returned HTML on the owner.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastTrackInfoListener implements ShoutcastInfoFetcher.TrackInfoListener
{
  final AudioItem item;

  final Shoutcastradio_1589795025_9c44b10638 owner;

  @Override
  public final void onTrackInfo(ShoutcastTrackInfo shoutcastTrackInfo)
  {
    owner.showTrackInfoDialog(item, shoutcastTrackInfo);
  }

  // only error codes -3 and -1 keep the returned page
  @Override
  public final void onError(String shoutcastHtml, int errorCode)
  {
    if ((errorCode != -3) && (errorCode != -1))
      return;
    // Any other error code leaves the earlier lastBadHtml in place.
    owner.lastBadHtml = shoutcastHtml;
  }

  ShoutcastTrackInfoListener(Shoutcastradio_1589795025_9c44b10638 owner, AudioItem item)
  {
    this.owner = owner;
    this.item  = item;
  }
}
