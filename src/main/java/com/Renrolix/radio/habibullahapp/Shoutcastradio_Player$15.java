/*
 * Forwards track info from a cache status task to the player, together with its audio item. On
 * errors it records the message on the player only for codes -3 and -1 and ignores every other
 * code.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_Player$15
  implements CacheStatusTask.TrackInfoListener
{
  final Shoutcastradio_Player activity;
  final AudioItem item;

  Shoutcastradio_Player$15(Shoutcastradio_Player activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo)
  {
    Shoutcastradio_Player.access$3100(this.activity, this.item, trackInfo);
  }

  @Override
  public final void onError(String message, int code) {
    if ((code == -3) || (code == -1))
      this.activity.lastErrorMessage = message;
  }
}
