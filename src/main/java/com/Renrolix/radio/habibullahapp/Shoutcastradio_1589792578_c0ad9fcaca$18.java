/*
 * Removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589792578_c0ad9fcaca$18 implements Runnable {
    final Shoutcastradio_1589792578_c0ad9fcaca activity;

    Shoutcastradio_1589792578_c0ad9fcaca$18(Shoutcastradio_1589792578_c0ad9fcaca activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
