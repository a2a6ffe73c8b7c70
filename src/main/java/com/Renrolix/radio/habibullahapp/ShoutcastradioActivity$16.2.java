/*
 * Callback for a details request on one AudioItem: it dismisses dialog 3, clears the pending
 * track, fills the activity's track-info fields from the item and the result, refreshes the text
 * and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioActivity$16 implements DetailsCallback {

	final ShoutcastradioActivity outer;


	@Override
	public final void onDetailsLoaded(TrackInfo trackInfo) {
		outer.removeDialog(3);
		ShoutcastradioActivity.clearPendingTrack(outer);
		outer.trackInfoTitle = item.title;

		// A null result still opens the dialog, with artist, album and year set to empty strings
		// so that values from an earlier track are not shown.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}

		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		ShoutcastradioActivity.updateTrackText(outer);
		outer.showingTrackInfo = true;
		ShoutcastradioActivity.prepareTrackInfo(outer);
		outer.showDialog(2);
	}


	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem) {
		outer = activity;
		item = audioitem;
	}


	final AudioItem item;
}
