package com.Renrolix.radio.habibullahapp;

// Anonymous inner class used to manage track info
final class Shoutcastradio_1589781299_52a74ac7ba$15 implements PlaybackEngine.TrackCallback {
	/**
	 * Keeps the activity and the item so the track info that arrives is shown for the item it was
	 * requested for.
	 */
	final Shoutcastradio_1589781299_52a74ac7ba activity;
	final AudioItem item;
	Shoutcastradio_1589781299_52a74ac7ba$15(Shoutcastradio_1589781299_52a74ac7ba activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		activity.showTrackInfo(item, trackInfo);
	}

	@Override
	public final void onError(String logMe, int val) {
		// Keep the message for error codes -3 and -1.
		if (val == -3 || val == -1) {
			activity.lastBadHtml = logMe;
		}
	}

}
