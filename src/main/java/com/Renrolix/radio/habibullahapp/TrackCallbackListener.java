/*
 * Forwards track info for one item to the activity, and stores the URL in activity.trackUrl when
 * the stage is -3 or -1.
 */
package com.Renrolix.radio.habibullahapp;

/**
 * Passes track info for this item on to the activity.
 */
final class TrackCallbackListener 
		implements PlaybackEngine.
					TrackCallback {
	final PlayerActivity activity;
	final AudioItem      item;
	
	
	TrackCallbackListener(PlayerActivity activity,
			AudioItem item) {
		this.activity 			= activity;
		this.item 				= item;
	}
	
	
	@Override
	public final void onTrackInfo (Track track) {
		this.activity.showTrackInfo(this.item, track);
	}
	
	
	@Override
	public final void onStageChanged (String url, int stage) {
		// Any other stage leaves trackUrl unchanged.
		if (stage == -3 
				|| stage == -1) {
			this.activity.trackUrl  = url;
		}
		return;
	}
}
