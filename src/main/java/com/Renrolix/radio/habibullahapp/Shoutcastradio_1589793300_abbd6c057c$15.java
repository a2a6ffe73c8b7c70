/*
 * Resolver callback tied to one activity instance and one AudioItem. A resolved track is passed
 * with both to the activity's static handleTrackResolved. An error records its message on the
 * activity only for the two listed codes, and every other error is ignored.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589793300_abbd6c057c$15 implements TrackResolver.TrackCallback {

	final Shoutcastradio_1589793300_abbd6c057c this$0;
	final AudioItem val$item;

	Shoutcastradio_1589793300_abbd6c057c$15(Shoutcastradio_1589793300_abbd6c057c this$0,
			AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void onTrackResolved(Track track) {
		Shoutcastradio_1589793300_abbd6c057c.handleTrackResolved(this$0, val$item, track);
	}

	@Override
	public final void onResolveError(String errorMessage, int errorCode) {
		// the message is only kept for error codes -3 and -1
		if(errorCode == -3 || errorCode == -1) {
			this$0.errorMessage = errorMessage;
		}
	}

}
