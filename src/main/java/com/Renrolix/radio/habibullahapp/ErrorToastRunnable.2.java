package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

/**
 * A Runnable, so it can be posted to the activity's UI thread, where dialog and toast calls
 * belong. It removes dialog 3, then shows a long toast.
 */
final class ErrorToastRunnable
  implements Runnable
{

  /**
   * The activity the details will be available for.
   */
  final Shoutcastradio_1589781300_ac0f23f86d activity;

  /**
   * Ctor.
   * 
   * @param activity
   *          The activity the details will be available for.
   */
  ErrorToastRunnable(final Shoutcastradio_1589781300_ac0f23f86d activity)
  {
    super();
    this.activity = activity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void run()
  {
    // Dismiss the progress dialog.
    activity.removeDialog(3);

    // Display a toast indicating an error occurred trying to get the
    // item information.
    Toast.makeText(activity, R.string.unable_to_get_track_info,
      Toast.LENGTH_LONG).show();
  }
}
