/*
 * Details callback for one AudioItem. When track info arrives, it closes the loading dialog, fills
 * the activity's track fields from the item and the info, redraws the display and opens the
 * track-info dialog.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589793300_abbd6c057c$16 implements DetailsCallback {

	final Shoutcastradio_1589793300_abbd6c057c this$0;
	final AudioItem val$item;

	Shoutcastradio_1589793300_abbd6c057c$16(Shoutcastradio_1589793300_abbd6c057c this$0,
			AudioItem item) {
		super();
		this.this$0 = this$0;
		val$item = item;
	}

	@Override
	public final void onTrackInfoReceived(TrackInfo info) {
		// dialog 3: loading details; dialog 2: track info
		this$0.removeDialog(3);
		Shoutcastradio_1589793300_abbd6c057c.clearTrackInfo(this$0);
		this$0.name = val$item.name;
		// A null info still opens the dialog, with empty album, artist and genre in place of null.
		if(info != null) {
			this$0.album = info.album;
			this$0.artist = info.artist;
			this$0.genre = info.genre;
		} else {
			this$0.album = "";
			this$0.artist = "";
			this$0.genre = "";
		}
		this$0.comment = "";
		this$0.url = val$item.url;
		Shoutcastradio_1589793300_abbd6c057c.refreshTrackDisplay(this$0);
		// infoLoaded becomes true after the display refresh and before updateTrackView, so the
		// view update sees the flag as set.
		this$0.infoLoaded = true;
		Shoutcastradio_1589793300_abbd6c057c.updateTrackView(this$0);
		this$0.showDialog(2);
	}

}
