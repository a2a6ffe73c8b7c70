/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched. It holds
 * nothing but the activity it reports to.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1589781297_7246c852d2 activity;

    ShoutcastInfoErrorRunnable(Shoutcastradio_1589781297_7246c852d2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
