/*
 * Shows the track-info dialog for an audio item using only the item's own title and description.
 * When run, it removes dialog 3, clears the old fields and updates the playback UI. It then sets
 * title and description, blanks artist, album, year and shoutcast, and refreshes the display.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781296_b344dcec5dShowTrackInfoRunnable implements Runnable
{
    Shoutcastradio_1589781296_b344dcec5dShowTrackInfoRunnable(Shoutcastradio_1589781296_b344dcec5d shoutcastradio_b344dcec5d, AudioItem audioItem)
    {
        this.activity = shoutcastradio_b344dcec5d;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.updatePlaybackUi();
        Shoutcastradio_1589781296_b344dcec5d shoutcastradio_b344dcec5d = activity;
        shoutcastradio_b344dcec5d.trackInfoTitle = item.title;
        shoutcastradio_b344dcec5d.trackInfoArtist = "";
        shoutcastradio_b344dcec5d.trackInfoAlbum = "";
        shoutcastradio_b344dcec5d.trackInfoYear = "";
        shoutcastradio_b344dcec5d.trackInfoShoutcast = "";
        shoutcastradio_b344dcec5d.trackInfoDescription = item.description;
        shoutcastradio_b344dcec5d.refreshTrackInfo();
        // The showing flag is set before dialog 2 is opened.
        shoutcastradio_b344dcec5d.showingTrackInfo = true;
        shoutcastradio_b344dcec5d.showDialog(2);
    }
    
    
    
    final Shoutcastradio_1589781296_b344dcec5d activity;
    final AudioItem item;
}
