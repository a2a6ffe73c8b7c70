/*
 * Callback that fills the activity's track fields for the captured AudioItem once details arrive,
 * then shows the info dialog. The title and description always come from the item. Artist, album
 * and genre come from the details, or become empty strings when the details are null.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerActivity$16 implements DetailsCallback {
	@Override
	public void onDetails(final TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		this.outer.cancelTrackInfoTimeout();
		this.outer.trackTitle = this.item.title;
		if (trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackGenre = trackInfo.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;

		this.outer.updateTrackInfoViews();
		this.outer.trackInfoAvailable = true;
		this.outer.refreshTrackInfoDialog();
		this.outer.showDialog(2);
	}

	PlayerActivity$16(final PlayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	final PlayerActivity outer;
	final AudioItem item;
}
