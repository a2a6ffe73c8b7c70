/*
 * Fallback Runnable for one AudioItem. It shows the track-info dialog with only the item's name
 * and url, and with album, artist, genre and comment all empty.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589793300_abbd6c057c$17 implements Runnable {

	final Shoutcastradio_1589793300_abbd6c057c this$0;
	final AudioItem val$item;

	Shoutcastradio_1589793300_abbd6c057c$17(Shoutcastradio_1589793300_abbd6c057c this$0,
			AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		// dialog 3: loading details; dialog 2: track info
		this$0.removeDialog(3);
		Shoutcastradio_1589793300_abbd6c057c.clearTrackInfo(this$0);
		// Unlike the details callback, updateTrackView runs right after clearing, before the name
		// and url are set and while infoLoaded has not yet been set to true by this code.
		Shoutcastradio_1589793300_abbd6c057c.updateTrackView(this$0);
		this$0.name = val$item.name;
		this$0.album = "";
		this$0.artist = "";
		this$0.genre = "";
		this$0.comment = "";
		this$0.url = val$item.url;
		Shoutcastradio_1589793300_abbd6c057c.refreshTrackDisplay(this$0);
		this$0.infoLoaded = true;
		this$0.showDialog(2);
	}

}
