/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589796048_5a36e6216b$18 implements Runnable {
	final Shoutcastradio_1589796048_5a36e6216b activity;

	Shoutcastradio_1589796048_5a36e6216b$18(Shoutcastradio_1589796048_5a36e6216b activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// The 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
