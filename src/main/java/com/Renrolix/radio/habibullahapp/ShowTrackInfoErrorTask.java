/*
 * Removes the progress dialog and shows a long toast saying the track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {

    final Shoutcastradio_1589781299_33651c05f1 activity;

    ShowTrackInfoErrorTask(Shoutcastradio_1589781299_33651c05f1 activity) {
        this.activity = activity;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Hide the progress dialog if it still exists
        activity.removeDialog(3);

        // Toast.show needs a thread with a Looper, so this task must run on one such as the UI
        // thread.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
