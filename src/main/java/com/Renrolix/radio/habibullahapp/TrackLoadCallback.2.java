package com.Renrolix.radio.habibullahapp;

/**
 * Passes the engine's track result and status messages for one item on to the activity.
 */
final class TrackLoadCallback
  implements PlaybackEngine.TrackCallback
{

  /**
   * The activity the details will be available for.
   */
  final Shoutcastradio_1589781300_ac0f23f86d activity;

  /**
   * The item for which details are loading.
   */
  final AudioItem item;

  /**
   * Ctor.
   * 
   * @param activity
   *          The activity the details will be available for.
   * @param item
   *          The item for which details are loading.
   */
  TrackLoadCallback(final Shoutcastradio_1589781300_ac0f23f86d activity,
    final AudioItem item)
  {
    super();
    this.activity = activity;
    this.item = item;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onTrackLoaded(final Track track)
  {
    // Uses the item captured at construction, not whichever item is current when the track
    // arrives.
    activity.showTrackDetails(this.item, track);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onStatus(final String message, final int category)
  {
    // Only messages of these two categories are kept for the activity.
    if (category == -3
      || category == -1)
    {
      // Each kept message replaces the previous one; only the latest survives.
      activity.trackErrorMessage = message;
    }
  }

}
