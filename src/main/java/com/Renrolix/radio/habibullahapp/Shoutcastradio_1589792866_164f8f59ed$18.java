/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string
 * instead of any details.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589792866_164f8f59ed$18 implements Runnable {
    final Shoutcastradio_1589792866_164f8f59ed outer;

    Shoutcastradio_1589792866_164f8f59ed$18(Shoutcastradio_1589792866_164f8f59ed outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
