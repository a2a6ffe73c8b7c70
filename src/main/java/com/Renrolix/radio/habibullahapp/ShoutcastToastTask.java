/*
 * Runnable that closes the owner's dialog 3 and shows a long toast saying track info could not be
 * obtained.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastToastTask implements Runnable
{
  final Shoutcastradio_1589795025_9c44b10638 owner;

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }

  ShoutcastToastTask(Shoutcastradio_1589795025_9c44b10638 owner)
  {
    this.owner = owner;
  }
}
