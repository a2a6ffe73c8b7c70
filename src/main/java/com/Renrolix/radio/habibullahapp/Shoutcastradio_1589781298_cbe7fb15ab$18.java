/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a Toast.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589781298_cbe7fb15ab$18 implements Runnable {
    final Shoutcastradio_1589781298_cbe7fb15ab this$0;

    Shoutcastradio_1589781298_cbe7fb15ab$18(final Shoutcastradio_1589781298_cbe7fb15ab this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
