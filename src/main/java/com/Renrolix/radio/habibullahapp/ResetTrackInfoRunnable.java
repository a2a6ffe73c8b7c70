/*
 * Runnable that closes dialog 3, cancels the track-info request and stops info updates, then fills
 * the activity's details fields and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

/**
 * Shows the details dialog for the item
 * with empty track details.
 */
final class ResetTrackInfoRunnable implements Runnable {
	final PlayerActivity activity;
	final AudioItem 	 item;
	
	
	ResetTrackInfoRunnable(PlayerActivity activity, 
			AudioItem item) {
		this.activity = activity;
		this.item	  = item;
	}
	
	
	@Override
	public final void run() {
		this.activity.removeDialog(3);  
		this.activity.cancelTrackInfoRequest();
		this.activity.stopInfoUpdates();
		this.activity.detailsItemTitle = this.item.title;
		// Title, artist, album and comment are blanked so values from an earlier track do not
		// remain in the dialog.
		this.activity.detailsTitle = "";
		this.activity.detailsArtist = "";
		this.activity.detailsAlbum = "";
		this.activity.detailsComment = "";
		this.activity.detailsDescription = this.item.description;
		this.activity.updateDetails();
		this.activity.detailsShown = true;
		this.activity.showDialog(2);
	}
}
