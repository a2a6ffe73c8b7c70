package com.Renrolix.radio.habibullahapp;

/**
 * Shows the track-info dialog for one item using only its title and description, with artist,
 * album, year and shoutcast fields set to empty strings so values from an earlier item never
 * appear; no fetched details are used.
 */
final class Shoutcastradio_1589791036_75c0d7f04a$17 implements java.lang.Runnable {
	final Shoutcastradio_1589791036_75c0d7f04a this$0;
	final AudioItem val$item;
	Shoutcastradio_1589791036_75c0d7f04a$17(Shoutcastradio_1589791036_75c0d7f04a this$02, AudioItem audioItem) {
		this.this$0 = this$02;
		this.val$item = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.hideSpinner();
		this$0.createUpdateTitleUpdater();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.updateTitlePlaycount();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
