/*
 * Runnable that reports a failed track-info lookup by removing dialog 3 and showing a toast.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589795342_21ab0d7358$18 implements Runnable {
	final Shoutcastradio_1589795342_21ab0d7358 activity;

	@Override
	public final void run() {
	    activity.removeDialog(3);
	    // Duration 1 is Toast.LENGTH_LONG.
	    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	Shoutcastradio_1589795342_21ab0d7358$18(Shoutcastradio_1589795342_21ab0d7358 activity) {
	    super();
	    this.activity = activity;
	}
}
