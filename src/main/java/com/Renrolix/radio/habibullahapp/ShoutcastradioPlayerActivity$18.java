/*
 * Removes dialog 3 and reports, in a toast, that track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18
    implements Runnable
{
    ShoutcastradioPlayerActivity$18(ShoutcastradioPlayerActivity param1)
    {
        activity = param1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final ShoutcastradioPlayerActivity activity;
}
