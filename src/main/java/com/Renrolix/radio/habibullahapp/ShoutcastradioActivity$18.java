/*
 * Runnable for a failed track-info lookup: it closes dialog 3 and shows a toast with the
 * unable_to_get_track_info text.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
