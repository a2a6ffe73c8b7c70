/*
 * Receives fetched track details and shows them in the activity's track-info dialog.
 * onDetailsReceived closes dialog 3 and clears the old fields. It takes title and description from
 * the audio item and artist, album and year from the details. It then refreshes, marks track info
 * as showing, updates the playback UI and opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781296_76c622f424TrackInfoCallback implements DetailsCallback
{
    Shoutcastradio_1589781296_76c622f424TrackInfoCallback(Shoutcastradio_1589781296_76c622f424 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onDetailsReceived(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        Shoutcastradio_1589781296_76c622f424 shoutcastradio_76c622f424 = activity;
        shoutcastradio_76c622f424.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than null.
        if(trackinfo != null)
        {
            shoutcastradio_76c622f424.trackInfoArtist = trackinfo.artist;
            shoutcastradio_76c622f424.trackInfoAlbum = trackinfo.album;
            shoutcastradio_76c622f424.trackInfoYear = trackinfo.year;
        } else
        {
            shoutcastradio_76c622f424.trackInfoArtist = "";
            shoutcastradio_76c622f424.trackInfoAlbum = "";
            shoutcastradio_76c622f424.trackInfoYear = "";
        }
        shoutcastradio_76c622f424.trackInfoShoutcast = "";
        shoutcastradio_76c622f424.trackInfoDescription = item.description;
        shoutcastradio_76c622f424.refreshTrackInfo();
        shoutcastradio_76c622f424.showingTrackInfo = true;
        shoutcastradio_76c622f424.updatePlaybackUi();
        shoutcastradio_76c622f424.showDialog(2);
    }
    
    
    
    final Shoutcastradio_1589781296_76c622f424 activity;
    final AudioItem item;
}
