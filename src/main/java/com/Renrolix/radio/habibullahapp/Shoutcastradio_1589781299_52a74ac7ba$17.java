/*
 * Opens the track-info dialog with only the item's title and description, clearing artist, album,
 * year and the Shoutcast field, after closing dialog 3 and hiding the seek panel.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781299_52a74ac7ba$17 implements Runnable {
	final Shoutcastradio_1589781299_52a74ac7ba activity;
	final AudioItem item;
	Shoutcastradio_1589781299_52a74ac7ba$17(Shoutcastradio_1589781299_52a74ac7ba activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.hideSeekPanel();
		activity.updateScreenOnFlags();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.bindTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);	// Show Track Info...
	}
}
