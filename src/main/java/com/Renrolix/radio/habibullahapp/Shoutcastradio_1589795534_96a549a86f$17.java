/*
 * Shows the same dialog as the loaded-details callback without any looked-up details: artist,
 * album, year and Shoutcast fields are cleared and only the item's title and description are
 * filled in. Unlike that callback, access$5400 runs here before the fields are set rather than
 * after.
 */
package com.Renrolix.radio.habibullahapp;

// Shows the track info dialog with only the item's own details
final class Shoutcastradio_1589795534_96a549a86f$17 implements Runnable {

    final AudioItem item;
    final Shoutcastradio_1589795534_96a549a86f activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1589795534_96a549a86f.access$5200(activity);
        Shoutcastradio_1589795534_96a549a86f.access$5400(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1589795534_96a549a86f.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1589795534_96a549a86f$17(Shoutcastradio_1589795534_96a549a86f activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
