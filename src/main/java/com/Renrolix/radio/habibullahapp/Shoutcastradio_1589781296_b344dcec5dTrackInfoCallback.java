/*
 * Callback that turns fetched track details into the activity's track-info dialog. When details
 * arrive, it removes dialog 3 and clears the previous fields. It takes title and description from
 * the audio item and artist, album and year from the details. It then refreshes, marks the info as
 * showing, updates the playback UI and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781296_b344dcec5dTrackInfoCallback implements DetailsCallback
{
    Shoutcastradio_1589781296_b344dcec5dTrackInfoCallback(Shoutcastradio_1589781296_b344dcec5d shoutcastradio_b344dcec5d, AudioItem audioItem)
    {
        this.activity = shoutcastradio_b344dcec5d;
        this.item = audioItem;
    }

    @Override
    public final void onDetailsReceived(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        Shoutcastradio_1589781296_b344dcec5d shoutcastradio_b344dcec5d = activity;
        shoutcastradio_b344dcec5d.trackInfoTitle = item.title;
        // A null details object still shows the dialog, with empty strings in place of artist,
        // album and year.
        if(trackinfo != null)
        {
            shoutcastradio_b344dcec5d.trackInfoArtist = trackinfo.artist;
            shoutcastradio_b344dcec5d.trackInfoAlbum = trackinfo.album;
            shoutcastradio_b344dcec5d.trackInfoYear = trackinfo.year;
        } else
        {
            shoutcastradio_b344dcec5d.trackInfoArtist = "";
            shoutcastradio_b344dcec5d.trackInfoAlbum = "";
            shoutcastradio_b344dcec5d.trackInfoYear = "";
        }
        shoutcastradio_b344dcec5d.trackInfoShoutcast = "";
        shoutcastradio_b344dcec5d.trackInfoDescription = item.description;
        shoutcastradio_b344dcec5d.refreshTrackInfo();
        shoutcastradio_b344dcec5d.showingTrackInfo = true;
        shoutcastradio_b344dcec5d.updatePlaybackUi();
        shoutcastradio_b344dcec5d.showDialog(2);
    }
    
    
    
    final Shoutcastradio_1589781296_b344dcec5d activity;
    final AudioItem item;
}
