package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

/**
 * Runnable that is run if track info could not be loaded.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {

    final Shoutcastradio_1589791856_9358162f89 owner;

    ShowTrackInfoErrorRunnable(final Shoutcastradio_1589791856_9358162f89 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 3 is the track info dialog
        owner.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
