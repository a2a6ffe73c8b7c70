/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, since 1 is
 * Toast.LENGTH_LONG.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_Player$18
  implements Runnable
{
  final Shoutcastradio_Player activity;

  Shoutcastradio_Player$18(Shoutcastradio_Player activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
