/*
 * Shows the activity's track-info dialog using only the audio item's own title and description.
 * When run, it closes dialog 3, clears the previous fields and updates the playback UI, then fills
 * the fields, leaving artist, album, year and shoutcast empty.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781296_76c622f424ShowTrackInfoRunnable implements Runnable
{
    Shoutcastradio_1589781296_76c622f424ShowTrackInfoRunnable(Shoutcastradio_1589781296_76c622f424 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.updatePlaybackUi();
        Shoutcastradio_1589781296_76c622f424 shoutcastradio_76c622f424 = activity;
        shoutcastradio_76c622f424.trackInfoTitle = item.title;
        shoutcastradio_76c622f424.trackInfoArtist = "";
        shoutcastradio_76c622f424.trackInfoAlbum = "";
        shoutcastradio_76c622f424.trackInfoYear = "";
        shoutcastradio_76c622f424.trackInfoShoutcast = "";
        shoutcastradio_76c622f424.trackInfoDescription = item.description;
        // All six fields are set before refreshTrackInfo is called, and showingTrackInfo is set
        // before dialog 2 is shown.
        shoutcastradio_76c622f424.refreshTrackInfo();
        shoutcastradio_76c622f424.showingTrackInfo = true;
        shoutcastradio_76c622f424.showDialog(2);
    }
    
    
    
    final Shoutcastradio_1589781296_76c622f424 activity;
    final AudioItem item;
}
