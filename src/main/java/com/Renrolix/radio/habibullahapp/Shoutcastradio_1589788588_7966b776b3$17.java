/*
 * Removes the owner's dialog 3, clears the pending track-info request, and shows dialog 2 with
 * only the item's title and URL; every other detail field is emptied.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589788588_7966b776b3$17 implements Runnable
{
	final Shoutcastradio_1589788588_7966b776b3 owner;
	final AudioItem item;
	
	Shoutcastradio_1589788588_7966b776b3$17(Shoutcastradio_1589788588_7966b776b3 activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearTrackInfoRequest();
		owner.refreshControls();
		owner.detailTitle = item.title;
		owner.detailArtist = "";
		owner.detailAlbum = "";
		owner.detailYear = "";
		owner.detailComment = "";
		owner.detailUrl = item.url;
		// The fields are filled first, so updateDetailViews picks up this item's values.
		owner.updateDetailViews();
		owner.detailsDialogShown = true;
		owner.showDialog(2);
	}
}
