/*
 * Once track details arrive for one audio item, fills the activity's detail fields from the info
 * and the item, marks the details ready and shows dialog 2 in place of dialog 3.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589796048_5a36e6216b$16 implements DetailsCallback {
	final Shoutcastradio_1589796048_5a36e6216b activity;
	final AudioItem item;

	Shoutcastradio_1589796048_5a36e6216b$16(Shoutcastradio_1589796048_5a36e6216b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDataReceived(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.setTrackExtrasKeyName();
		this.activity.detailsItemTitle = this.item.title;

		// A null info clears artist, title and album, so values from an earlier item never carry
		// over.
		if(info != null) {
			this.activity.detailsArtist = info.artist;
			this.activity.detailsTitle = info.title;
			this.activity.detailsAlbum = info.album;
		} else {
			this.activity.detailsArtist = "";
			this.activity.detailsTitle = "";
			this.activity.detailsAlbum = "";
		}

		this.activity.detailsExtra = "";
		this.activity.detailsDescription = this.item.description;
		this.activity.setTrackExtras();
		// The flag is set only after every field and setTrackExtras are done, just before the
		// dialog is shown.
		this.activity.detailsReady = true;
		this.activity.showTrackBarDisplay();
		this.activity.showDialog(2);
	}
}
