/*
 * Failure Runnable that closes the loading dialog and shows a long toast saying track info could
 * not be fetched.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589793300_abbd6c057c$18 implements Runnable {

	final Shoutcastradio_1589793300_abbd6c057c this$0;

	Shoutcastradio_1589793300_abbd6c057c$18(Shoutcastradio_1589793300_abbd6c057c this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		// dialog 3: loading details
		this$0.removeDialog(3);
		// The activity itself is the toast's context.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
