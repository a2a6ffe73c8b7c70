/*
 * Runnable that closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589793732_a849a93436$18 implements Runnable
{

    @Override
    public final void run()
    {
        parent.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(parent, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1589793732_a849a93436 parent;

    Shoutcastradio_1589793732_a849a93436$18(Shoutcastradio_1589793732_a849a93436 parent)
    {
        this.parent = parent;
    }
}
