package com.Renrolix.radio.habibullahapp;

/**
 * This <code>Runnable</code> method is used if no track details are available for the current track.
 */
final class Shoutcastradio_1589781300_923ab34300$17 implements Runnable {

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.finishTrackDetailsRequest();
		// Here the UI refresh runs before the fields are reset and before detailsReady is set.
		owner.refreshTrackDetailsUi();
		// Every track field is cleared; only the item title and description carry over.
		owner.detailsItemTitle = item.title;
		owner.detailsTrackTitle = "";
		owner.detailsArtist = "";
		owner.detailsAlbum = "";
		owner.detailsExtraInfo = "";
		owner.detailsItemDescription = item.description;
		owner.applyTrackDetails();
		owner.detailsReady = true;
		owner.showDialog(2);
	}

	/**
	 * Constructor.
	 * 
	 * @param owner The <code>Shoutcastradio_1589781300_923ab34300</code> object that owns this instance.
	 * @param item The <code>AudioItem</code> object whose details are being returned.
	 */
	Shoutcastradio_1589781300_923ab34300$17(Shoutcastradio_1589781300_923ab34300 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	private final Shoutcastradio_1589781300_923ab34300 owner;
	private final AudioItem item;
}
