/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, using the
 * activity as the toast's context.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589781295_a4c9321eae$18 implements Runnable {
    final  Shoutcastradio_1589781295_a4c9321eae activity;
    
    Shoutcastradio_1589781295_a4c9321eae$18(Shoutcastradio_1589781295_a4c9321eae outer) {
        super();
        activity = outer;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
