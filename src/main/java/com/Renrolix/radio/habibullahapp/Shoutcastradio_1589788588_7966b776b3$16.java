/*
 * When details arrive for one AudioItem, removes the owner's dialog 3, clears the pending request,
 * fills the owner's detail fields from the item and the TrackInfo, then shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589788588_7966b776b3$16 implements DetailsCallback
{
	final Shoutcastradio_1589788588_7966b776b3 owner;
	final AudioItem item;
	
	Shoutcastradio_1589788588_7966b776b3$16(Shoutcastradio_1589788588_7966b776b3 activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onDetailsLoaded(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		owner.clearTrackInfoRequest();
		owner.detailTitle = item.title;
		// A null TrackInfo still opens the details dialog, with artist, album and year set to
		// empty strings so values from an earlier item do not show.
		if(trackinfo != null)
		{
			owner.detailArtist = trackinfo.artist;
			owner.detailAlbum = trackinfo.album;
			owner.detailYear = trackinfo.year;
		} else
		{
			owner.detailArtist = "";
			owner.detailAlbum = "";
			owner.detailYear = "";
		}
		owner.detailComment = "";
		owner.detailUrl = item.url;
		// All fields are set before updateDetailViews and showDialog, so both use this item's
		// values.
		owner.updateDetailViews();
		owner.detailsDialogShown = true;
		owner.refreshControls();
		owner.showDialog(2);
	}
}
