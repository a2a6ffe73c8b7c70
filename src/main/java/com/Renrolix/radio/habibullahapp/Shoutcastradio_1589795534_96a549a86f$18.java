/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

// Reports that the track info could not be fetched
final class Shoutcastradio_1589795534_96a549a86f$18 implements Runnable {

    final Shoutcastradio_1589795534_96a549a86f activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1589795534_96a549a86f$18(Shoutcastradio_1589795534_96a549a86f activity)
    {
        this.activity = activity;
    }
}
