/*
 * Runnable that closes dialog 3 on the activity and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589781296_76c622f424UnableToGetTrackInfoRunnable implements Runnable
{
    Shoutcastradio_1589781296_76c622f424UnableToGetTrackInfoRunnable(Shoutcastradio_1589781296_76c622f424 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The duration argument 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
    
    
    
    final Shoutcastradio_1589781296_76c622f424 activity;
}
