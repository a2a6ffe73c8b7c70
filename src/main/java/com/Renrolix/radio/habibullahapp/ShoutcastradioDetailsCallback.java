/*
 * Applies the result of a track-details lookup for one AudioItem to the activity. The item's title
 * and description are copied, the artist, title and album come from trackInfo or are blanked when
 * it is null, and trackDetails is always cleared.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioDetailsCallback implements DetailsCallback {
	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioDetailsCallback(final ShoutcastradioActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onGotDetails(final TrackInfo trackInfo) {

		// Dialog 3 is removed and the pending track cleared before the details appear.
		this.activity.removeDialog(3);
		this.activity.clearPendingTrack();

		this.activity.itemTitle = this.item.title;
		// A null trackInfo still leads to dialog 2, which then carries only the item's own title
		// and description.
		if (trackInfo != null) {
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackTitle = trackInfo.title;
			this.activity.trackAlbum = trackInfo.album;
		} else {
			this.activity.trackArtist = "";
			this.activity.trackTitle = "";
			this.activity.trackAlbum = "";
		}
		this.activity.trackDetails = "";
		this.activity.itemDescription = this.item.description;

		this.activity.updateDisplay();
		this.activity.detailsUpdated = true;

		this.activity.updatePlaybackControls();

		this.activity.showDialog(2);
	}
}
