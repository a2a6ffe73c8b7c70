/*
 * Passes track-info results for one AudioItem back to its owner's onTrackInfoLoaded. For error
 * codes -3 and -1, the message overwrites the owner's lastTrackInfoError; for other codes, the
 * earlier value stays.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589788588_7966b776b3$15 implements TrackInfoFetcher.TrackInfoListener
{
	final Shoutcastradio_1589788588_7966b776b3 owner;
	final AudioItem item;

	Shoutcastradio_1589788588_7966b776b3$15(Shoutcastradio_1589788588_7966b776b3 activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackinfo2)
	{
		owner.onTrackInfoLoaded(item, trackinfo2);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Keep the message only for these result codes
		if (code == -3 || code == -1)
			owner.lastTrackInfoError = message;
	}
}
