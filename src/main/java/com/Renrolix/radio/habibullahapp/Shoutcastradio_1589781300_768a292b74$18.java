/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast. The duration argument
 * 1 equals Toast.LENGTH_LONG.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589781300_768a292b74$18 implements Runnable
{
    final Shoutcastradio_1589781300_768a292b74 this$0;

    Shoutcastradio_1589781300_768a292b74$18(final Shoutcastradio_1589781300_768a292b74 outer) {
        this$0 = outer;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
