/*
 * Runnable that closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class PlayerActivity$18

implements Runnable {
    final PlayerActivity outer;

    PlayerActivity$18(PlayerActivity outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
