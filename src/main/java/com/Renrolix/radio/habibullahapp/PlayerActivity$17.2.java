/*
 * Runnable that fills the activity's track fields from the captured AudioItem alone, leaving
 * artist, album, genre and comment empty, then marks track info available and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerActivity$17 implements Runnable {
	@Override
	public void run() {
		this.outer.removeDialog(3);
		this.outer.cancelTrackInfoTimeout();
		// The dialog is refreshed here, before the fields below are assigned, so any refresh runs
		// while the fields still hold their earlier values.
		this.outer.refreshTrackInfoDialog();

		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;

		this.outer.updateTrackInfoViews();
		this.outer.trackInfoAvailable = true;
		this.outer.showDialog(2);
	}

	PlayerActivity$17(final PlayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final PlayerActivity outer;
	final AudioItem item;
}
