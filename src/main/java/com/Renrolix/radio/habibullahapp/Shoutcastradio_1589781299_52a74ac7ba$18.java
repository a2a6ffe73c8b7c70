/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class Shoutcastradio_1589781299_52a74ac7ba$18 implements Runnable {
	final Shoutcastradio_1589781299_52a74ac7ba activity;
	Shoutcastradio_1589781299_52a74ac7ba$18(Shoutcastradio_1589781299_52a74ac7ba activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
