/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast on the activity.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589790821_76885a09d6$18 implements Runnable {
    Shoutcastradio_1589790821_76885a09d6$18(final Shoutcastradio_1589790821_76885a09d6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1589790821_76885a09d6 activity;
}
