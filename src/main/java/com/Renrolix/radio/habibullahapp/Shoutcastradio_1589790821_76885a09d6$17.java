/*
 * Shows dialog 2 for one AudioItem without any looked-up details. The title and location come from
 * the item, and artist, album, genre and details are empty. Unlike the details-loaded callback,
 * access$5400 runs before the fields are filled rather than after access$5000.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589790821_76885a09d6$17 implements Runnable {
    Shoutcastradio_1589790821_76885a09d6$17(final Shoutcastradio_1589790821_76885a09d6 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1589790821_76885a09d6.access$5200(this.activity);
        Shoutcastradio_1589790821_76885a09d6.access$5400(this.activity);
        this.activity.trackTitle = this.item.title;
        final Shoutcastradio_1589790821_76885a09d6 activity = this.activity;
        final String br = "";
        activity.trackArtist = br;
        this.activity.trackAlbum = br;
        this.activity.trackGenre = br;
        this.activity.trackDetails = "";
        this.activity.trackLocation = this.item.location;
        Shoutcastradio_1589790821_76885a09d6.access$5000(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }

    final Shoutcastradio_1589790821_76885a09d6 activity;
    final AudioItem item;
}
