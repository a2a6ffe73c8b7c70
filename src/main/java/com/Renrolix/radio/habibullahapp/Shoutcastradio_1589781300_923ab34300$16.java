package com.Renrolix.radio.habibullahapp;

/**
 * An object of type <code>DetailsCallback</code> that is invoked when a task returns details for this track.
 */
final class Shoutcastradio_1589781300_923ab34300$16 implements DetailsCallback {

	@Override
	/**
	 * This method is called when a task returns track details to this activity.
	 * 
	 * @param track A <code>TrackInfo</code> object representing the track's details.
	 */
	public final void onDetails(TrackInfo track) {
		// Dialog 3 is removed before dialog 2 is shown at the end.
		owner.removeDialog(3);
		owner.finishTrackDetailsRequest();
		owner.detailsItemTitle = item.title;
		
		// A null track clears the fields to empty strings, so values from an earlier track are
		// never shown.
		if (track != null) {
			owner.detailsTrackTitle = track.title;
			owner.detailsArtist = track.artist;
			owner.detailsAlbum = track.album;
		} else {
			owner.detailsTrackTitle = "";
			owner.detailsArtist = "";
			owner.detailsAlbum = "";
		}
		
		owner.detailsExtraInfo = "";
		owner.detailsItemDescription = item.description;
		owner.applyTrackDetails();
		// Set after every field is filled and before the refresh, so the UI reads a complete set
		// of values.
		owner.detailsReady = true;
		owner.refreshTrackDetailsUi();
		owner.showDialog(2);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param owner The <code>Shoutcastradio_1589781300_923ab34300</code> object that owns this instance.
	 * @param item The <code>AudioItem</code> object whose details are being returned.
	 */
	Shoutcastradio_1589781300_923ab34300$16(Shoutcastradio_1589781300_923ab34300 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	private final Shoutcastradio_1589781300_923ab34300 owner;
	private final AudioItem item;
}
