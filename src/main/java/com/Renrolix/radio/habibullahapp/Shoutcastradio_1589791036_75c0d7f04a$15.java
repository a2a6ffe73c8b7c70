/*
 * Forwards the outcome of resolving one audio item's track back to the owning object, pairing the
 * resolved track with the item captured at construction.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589791036_75c0d7f04a$15 implements com.Renrolix.radio.habibullahapp.PlaybackEngine.TrackInfoListener {
	final Shoutcastradio_1589791036_75c0d7f04a this$0;
	final AudioItem val$item;
	Shoutcastradio_1589791036_75c0d7f04a$15(Shoutcastradio_1589791036_75c0d7f04a this$02, AudioItem audioItem) {
		this.this$0 = this$02;
		this.val$item = audioItem;
	}

	@Override
	public final void onTrackResolved(Track track) {
		this$0.handleResolvedTrack(val$item, track);
	}

	@Override
	public final void onResolveError(String badHtml, int result) {
		// Other error codes leave the previously stored lastBadHtml untouched.
		if (result == -3 || result == -1) {
			this$0.lastBadHtml = badHtml;
		}
	}
}
