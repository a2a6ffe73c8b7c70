/*
 * Listener that passes the result of a track-info lookup back to the activity for one audio item.
 * A loaded result is applied to that item, and some errors keep the returned text.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589795342_21ab0d7358$15 implements CacheStatusTask.TrackInfoListener {
    final Shoutcastradio_1589795342_21ab0d7358 activity;
    final AudioItem item;

    @Override
    public final void onError(final String result, int errId)
    {
        // Only codes -3 and -1 store the result text on the activity, and any other error code is
        // ignored.
        if (errId == -3 || errId == -1)
        {
            activity.lastBadHtml = result;
        }
    }

    @Override
	public final void onTrackLoaded(final TrackInfo2 result) {
		activity.setTrackInfo(item, result);
	}

	Shoutcastradio_1589795342_21ab0d7358$15(Shoutcastradio_1589795342_21ab0d7358 activity, AudioItem audioitem) {
	    super();
	    this.activity = activity;
	    item = audioitem;
	}
}
