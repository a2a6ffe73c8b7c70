/*
 * Handles a failed track-details lookup by removing dialog 3 and showing a long toast, leaving the
 * activity's track fields unchanged.
 */
package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

final class ShoutcastradioDetailsError implements Runnable {
	final ShoutcastradioActivity activity;

	ShoutcastradioDetailsError(final ShoutcastradioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);

		// Show a message to the user.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
