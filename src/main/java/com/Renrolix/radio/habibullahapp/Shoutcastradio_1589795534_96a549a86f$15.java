/*
 * Keeps an activity and one AudioItem so a track-info lookup can report back to that activity; of
 * the errors, only statuses -1 and -3 leave any trace, in the activity's lastBadHtml field.
 */
package com.Renrolix.radio.habibullahapp;

// Hands loaded track info to the activity and keeps the message of certain errors.
final class Shoutcastradio_1589795534_96a549a86f$15 implements CacheStatusTask.TrackInfoListener {

    final AudioItem item;
    final Shoutcastradio_1589795534_96a549a86f activity;

    @Override
    public final void onTrackLoaded(TrackInfo2 track)
    {
        Shoutcastradio_1589795534_96a549a86f.access$3100(activity, item, track);
    }

    @Override
    public final void onError(String errorMessage, int errorStatus)
    {
        // Other statuses are dropped, and each matching error overwrites the message kept before.
        if(errorStatus == -3 || errorStatus == -1)
            activity.lastBadHtml = errorMessage;
    }

    Shoutcastradio_1589795534_96a549a86f$15(Shoutcastradio_1589795534_96a549a86f activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
