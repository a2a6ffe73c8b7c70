/*
 * Fills the activity's details with only the item's title and description and blanks every track
 * field, then refreshes the controls and display and opens dialog 2. This matches the details
 * callback's null-trackInfo path, except that here the controls update before the display.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioDetailsFallback implements Runnable {
	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioDetailsFallback(final ShoutcastradioActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.clearPendingTrack();

		this.activity.updatePlaybackControls();

		this.activity.itemTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackTitle = "";
		this.activity.trackAlbum = "";
		this.activity.trackDetails = "";
		this.activity.itemDescription = this.item.description;

		this.activity.updateDisplay();
		this.activity.detailsUpdated = true;

		this.activity.showDialog(2);
	}
}
