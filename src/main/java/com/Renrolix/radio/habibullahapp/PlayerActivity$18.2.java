/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable {
	@Override
	public void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}

	PlayerActivity$18(final PlayerActivity outer) {
		this.outer = outer;
	}

	final PlayerActivity outer;
}
