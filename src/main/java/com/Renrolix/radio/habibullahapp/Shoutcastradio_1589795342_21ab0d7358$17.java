/*
 * Runnable that shows track info for one audio item without looked-up details. It removes dialog
 * 3, takes the title and description from the item, blanks the other fields and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589795342_21ab0d7358$17 implements Runnable {
	final Shoutcastradio_1589795342_21ab0d7358 activity;
	final AudioItem item;

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.invalidateTrackInfo();
		// Called before the fields below are assigned.
		activity.showTrackInfo();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.registerReceiver();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	Shoutcastradio_1589795342_21ab0d7358$17(Shoutcastradio_1589795342_21ab0d7358 activity, AudioItem audioitem) {
	    super();
	    this.activity = activity;
	    item = audioitem;
	}
}
