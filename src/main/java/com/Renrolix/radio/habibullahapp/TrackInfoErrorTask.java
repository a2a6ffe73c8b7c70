/*
 * Runnable that closes dialog 3 and tells the user track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Shoutcastradio_1589795790_1ee5ecf46b owner;

    TrackInfoErrorTask(Shoutcastradio_1589795790_1ee5ecf46b owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
