/*
 * Runnable that closes dialog 3 on the player activity and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
    final PlayerActivity activity;

    UnableToGetTrackInfoTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
