package com.Renrolix.radio.habibullahapp;

/**
 * Once details arrive for one item, fills the owner's track-info fields, then removes dialog 3,
 * hides the spinner and shows dialog 2.
 */
final class Shoutcastradio_1589791036_75c0d7f04a$16 implements com.Renrolix.radio.habibullahapp.DetailsCallback {
	final Shoutcastradio_1589791036_75c0d7f04a this$0;
	final AudioItem val$item;
	Shoutcastradio_1589791036_75c0d7f04a$16(Shoutcastradio_1589791036_75c0d7f04a this$02, AudioItem audioItem) {
		this.this$0 = this$02;
		this.val$item = audioItem;
	}

	@Override
	public final void onDetailsReceived(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.hideSpinner();
		this$0.trackInfoTitle = val$item.title;
		// A null result still opens the info view, with artist, album and year set to empty
		// strings rather than keeping values from a previous item.
		if (trackInfo != null) {
			this$0.trackInfoArtist = trackInfo.Artist;
			this$0.trackInfoAlbum = trackInfo.Album;
			this$0.trackInfoYear = trackInfo.Year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.updateTitlePlaycount();
		this$0.showingTrackInfo = true;
		this$0.createUpdateTitleUpdater();
		this$0.showDialog(2);
	}
}
