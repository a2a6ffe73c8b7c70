/*
 * Runnable that opens the track-info dialog for one AudioItem using only its title and
 * description: it dismisses dialog 3, clears the pending track, blanks artist, album, year and
 * shoutcast fields, refreshes the text and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioActivity$17 implements Runnable {

	final ShoutcastradioActivity outer;


	@Override
	public final void run() {
		outer.removeDialog(3);
		ShoutcastradioActivity.clearPendingTrack(outer);
		ShoutcastradioActivity.prepareTrackInfo(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		ShoutcastradioActivity.updateTrackText(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}


	ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem) {
		outer = activity;
		item = audioitem;
	}


	final AudioItem item;
}
