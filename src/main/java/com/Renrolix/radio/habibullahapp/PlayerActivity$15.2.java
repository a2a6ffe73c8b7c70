/*
 * Listener tied to one PlayerActivity and one AudioItem that hands received track info back to the
 * activity along with that item.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerActivity$15 implements TrackInfoRequest.TrackInfoListener {
	@Override
	public void onTrackInfo(final TrackInfo2 trackInfo) {
		this.outer.onTrackInfoReceived(this.item, trackInfo);
	}

	@Override
	public void onError(final String msg, final int status) {
		// Only statuses -3 and -1 record the message; any other error status is ignored and
		// trackInfoError keeps its value.
		if (status == -3 || status == -1)
			this.outer.trackInfoError = msg;
	}

	PlayerActivity$15(final PlayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final PlayerActivity outer;
	final AudioItem item;
}
