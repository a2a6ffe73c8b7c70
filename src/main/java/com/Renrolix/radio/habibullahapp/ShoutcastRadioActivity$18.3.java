/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastRadioActivity$18 implements Runnable
{
    final ShoutcastRadioActivity outer;

    ShoutcastRadioActivity$18 (ShoutcastRadioActivity shoutcastRadio)
    {
        outer = shoutcastRadio;
    }


    @Override
    public void run ()
    {
        outer.removeDialog(3);
        // The literal 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
