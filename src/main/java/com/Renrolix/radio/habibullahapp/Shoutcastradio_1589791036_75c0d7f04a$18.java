package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast reporting that track info could not be obtained, leaving
 * the track-info fields unchanged.
 */
final class Shoutcastradio_1589791036_75c0d7f04a$18 implements java.lang.Runnable {
	final Shoutcastradio_1589791036_75c0d7f04a this$0;
	Shoutcastradio_1589791036_75c0d7f04a$18(Shoutcastradio_1589791036_75c0d7f04a this$02) {
		this.this$0 = this$02;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
