/*
 * Relays playback-engine events for one AudioItem to the activity: a finished second pass hands
 * the track to onTrackReady, and a permanent or duckable focus loss records the title as
 * interrupted.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioTrackCallback implements PlaybackEngine.TrackCallback {
	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioTrackCallback(final ShoutcastradioActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onPass2Complete(final Track track) {
		this.activity.onTrackReady(this.item, track);
	}

	@Override
	public final void onCannotGetAudioFocus(final String audioItemTitle, final int type) {
		// Other focus codes, such as AUDIOFOCUS_LOSS_TRANSIENT, leave interruptedTitle as it was.
		if ((type == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) ||
				(type == android.media.AudioManager.AUDIOFOCUS_LOSS)) {
			
			this.activity.interruptedTitle = audioItemTitle;
		}
	}
}
