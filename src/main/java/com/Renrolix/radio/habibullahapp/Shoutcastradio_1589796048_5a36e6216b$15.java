/*
 * Passes track-info results to the activity: loaded info goes to updateTrackInfo for this item,
 * and the error text is kept in trackInfoError only for error codes -1 and -3.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589796048_5a36e6216b$15 implements CacheStatusTask.TrackInfoListener {
	final Shoutcastradio_1589796048_5a36e6216b activity;
	final AudioItem item;

	Shoutcastradio_1589796048_5a36e6216b$15(Shoutcastradio_1589796048_5a36e6216b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo2 trackInfo) {
		this.activity.updateTrackInfo(this.item, trackInfo);
	}

	@Override
	public final void onError(String error, int errorCode) {
		// Any other error code leaves trackInfoError unchanged.
		if(errorCode == -3 || errorCode == -1) {
			this.activity.trackInfoError = error;
		}
	}
}
