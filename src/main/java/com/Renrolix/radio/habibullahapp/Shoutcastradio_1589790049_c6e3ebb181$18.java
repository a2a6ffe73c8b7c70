/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589790049_c6e3ebb181$18
implements Runnable {
    final Shoutcastradio_1589790049_c6e3ebb181 this$0;

    Shoutcastradio_1589790049_c6e3ebb181$18(Shoutcastradio_1589790049_c6e3ebb181 shoutcastradio_1589790049_c6e3ebb181) {
        this.this$0 = shoutcastradio_1589790049_c6e3ebb181;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration argument 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
