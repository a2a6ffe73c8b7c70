/*
 * Receives track details for one item and shows them in the activity's details dialog, after
 * closing dialog 3 and cancelling the pending track-info request.
 */
package com.Renrolix.radio.habibullahapp;

/**
 * Fills in the track details and shows the details dialog.
 */
final class DetailsCallbackListener 
						implements DetailsCallback {
	final PlayerActivity activity;
	final AudioItem 	 item;
	
	
	DetailsCallbackListener(PlayerActivity activity, 
			AudioItem item) {
		this.activity 			= activity;
		this.item 				= item;
	}
	
	
	@Override
	public final void onDetails(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.cancelTrackInfoRequest();
		this.activity.detailsItemTitle = this.item.title;
		// A null trackInfo still opens the dialog, with empty strings for title, artist and album;
		// the comment field is cleared in every case.
		if (trackInfo != null) {
			this.activity.detailsTitle = trackInfo.title;
			this.activity.detailsArtist = trackInfo.artist;
			this.activity.detailsAlbum = trackInfo.album;
		}
		else {
			this.activity.detailsTitle = "";
			this.activity.detailsArtist = "";
			this.activity.detailsAlbum = "";
		}
		this.activity.detailsComment = "";
		this.activity.detailsDescription = this.item.description;
		this.activity.updateDetails();
		this.activity.detailsShown = true;
		this.activity.stopInfoUpdates();
		this.activity.showDialog(2);
	}
}
