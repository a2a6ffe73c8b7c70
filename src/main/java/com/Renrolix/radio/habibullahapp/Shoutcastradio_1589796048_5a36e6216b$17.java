/*
 * Fallback when no track data is available: keeps only the item's title and description, leaves
 * artist, title, album and extra empty, then swaps dialog 3 for dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589796048_5a36e6216b$17 implements Runnable {
	final Shoutcastradio_1589796048_5a36e6216b activity;
	final AudioItem item;

	Shoutcastradio_1589796048_5a36e6216b$17(Shoutcastradio_1589796048_5a36e6216b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.setTrackExtrasKeyName();
		// Unlike the DetailsCallback path, the track bar is shown here before the detail fields
		// are filled.
		this.activity.showTrackBarDisplay();
		this.activity.detailsItemTitle = this.item.title;
		this.activity.detailsArtist = "";
		this.activity.detailsTitle = "";
		this.activity.detailsAlbum = "";
		this.activity.detailsExtra = "";
		this.activity.detailsDescription = this.item.description;
		this.activity.setTrackExtras();
		this.activity.detailsReady = true;
		this.activity.showDialog(2);
	}
}
