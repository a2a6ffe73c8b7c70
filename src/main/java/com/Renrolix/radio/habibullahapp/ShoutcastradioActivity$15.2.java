/*
 * Listener for one AudioItem's track info: a loaded result goes to
 * ShoutcastradioActivity.applyTrackInfo together with the stored item, while a failure with code
 * -3 or -1 keeps its description in the activity's lastBadHtml and any other code is ignored.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioActivity$15 implements CacheStatusTask.TrackInfoListener {

	final ShoutcastradioActivity outer;


	@Override
	public final void onTrackInfoLoaded(TrackInfo2 trackInfo) {
		ShoutcastradioActivity.applyTrackInfo(outer, item, trackInfo);
	}


	@Override
	public final void onTrackInfoFailed(String description, int serviceId) {
		if (serviceId == -3 || serviceId == -1) {
			outer.lastBadHtml = description;
		}
	}


	ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem) {
		outer = activity;
		item = audioitem;
	}


	final AudioItem item;
}
