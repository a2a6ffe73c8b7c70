/*
 * Removes the owner's dialog 3 and shows the unable_to_get_track_info string as a toast, using the
 * owner as the Context.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589788588_7966b776b3$18 implements Runnable
{
	final Shoutcastradio_1589788588_7966b776b3 owner;

	Shoutcastradio_1589788588_7966b776b3$18(Shoutcastradio_1589788588_7966b776b3 activity)
	{
		owner = activity;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
