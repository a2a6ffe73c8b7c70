package com.Renrolix.radio.habibullahapp;

import android.widget.Toast;

/**
 * This <code>Runnable</code> method is called if track details cannot be obtained.
 */
final class Shoutcastradio_1589781300_923ab34300$18 implements Runnable {

	@Override
	public final void run() {
		// Unlike the other handlers, this leaves the details request and detailsReady untouched.
		// The owner must be a Context for the Toast.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	/**
	 * Constructor.
	 * 
	 * @param owner The <code>Shoutcastradio_1589781300_923ab34300</code> object that owns this instance.
	 */
	Shoutcastradio_1589781300_923ab34300$18(Shoutcastradio_1589781300_923ab34300 owner) {
		this.owner = owner;
	}
	
	private final Shoutcastradio_1589781300_923ab34300 owner;
}
