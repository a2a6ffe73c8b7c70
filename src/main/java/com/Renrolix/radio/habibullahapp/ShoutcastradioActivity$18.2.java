/*
 * Runnable that dismisses dialog 3 on the activity and shows a long toast saying the track info
 * could not be retrieved.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

	final ShoutcastradioActivity outer;


	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}


	ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
		outer = activity;
	}
}
