/*
 * Callback that fills the activity's track-info fields from a details lookup for one audio item.
 * It removes dialog 3, shows the info and then opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589795342_21ab0d7358$16 implements DetailsCallback {
	final Shoutcastradio_1589795342_21ab0d7358 activity;
	final AudioItem item;

	@Override
	public final void onDetails(final TrackInfo details) {
		activity.removeDialog(3);
		activity.invalidateTrackInfo();
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		// Title and description always come from the item.
		if (details != null) {
			activity.trackInfoArtist = details.artist;
			activity.trackInfoAlbum = details.album;
			activity.trackInfoYear = details.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.registerReceiver();
		activity.showingTrackInfo = true;
		activity.showTrackInfo();
		activity.showDialog(2);
	}

	Shoutcastradio_1589795342_21ab0d7358$16(Shoutcastradio_1589795342_21ab0d7358 activity, AudioItem audioitem) {
	    super();
	    this.activity = activity;
	    item = audioitem;
	}
}
