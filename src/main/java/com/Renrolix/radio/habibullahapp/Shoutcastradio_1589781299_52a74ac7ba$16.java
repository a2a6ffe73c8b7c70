/*
 * When track details arrive, this callback closes dialog 3, hides the seek panel, fills the
 * activity's track-info fields from the item and the details, and opens dialog 2 to show them. A
 * null result still opens the dialog, with artist, album and year set empty.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781299_52a74ac7ba$16 implements DetailsCallback {
	final Shoutcastradio_1589781299_52a74ac7ba activity;
	final AudioItem item;
	Shoutcastradio_1589781299_52a74ac7ba$16(Shoutcastradio_1589781299_52a74ac7ba activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onDetails(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.hideSeekPanel();
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.bindTrackInfo();
		activity.showingTrackInfo = true;
		activity.updateScreenOnFlags();
		activity.showDialog(2);	// Show Track Info...
	}
}
