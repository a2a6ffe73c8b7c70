/*
 * Fills the activity's track-info fields and then shows dialog 2 after removing dialog 3. Title
 * and description come from the AudioItem; artist, album and year come from the loaded TrackInfo,
 * or are blanked when it is null; the Shoutcast field is always cleared.
 */
package com.Renrolix.radio.habibullahapp;

// Shows the track info dialog with the loaded details
final class Shoutcastradio_1589795534_96a549a86f$16 implements DetailsCallback {

    final AudioItem item;
    final Shoutcastradio_1589795534_96a549a86f activity;

    @Override
    public final void onDetailsLoaded(TrackInfo track)
    {
        activity.removeDialog(3);
        Shoutcastradio_1589795534_96a549a86f.access$5200(activity);
        activity.trackInfoTitle       = item.title;
        // Empty strings are assigned in the null case so values from a previously shown item are
        // overwritten.
        if(track != null)
        {
            activity.trackInfoArtist = track.artist;
            activity.trackInfoAlbum = track.album;
            activity.trackInfoYear = track.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1589795534_96a549a86f.access$5000(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1589795534_96a549a86f.access$5400(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1589795534_96a549a86f$16(Shoutcastradio_1589795534_96a549a86f activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
