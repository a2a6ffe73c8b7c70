/*
 * Runs when details for one AudioItem load. It removes dialog 3, fills the activity's track fields
 * from the item and the loaded TrackInfo, marks the track info as shown, and then opens dialog 2.
 * The activity helpers are called in the fixed order access$5200, access$5000, access$5400 around
 * those field updates.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589790821_76885a09d6$16 implements DetailsCallback {
    Shoutcastradio_1589790821_76885a09d6$16(final Shoutcastradio_1589790821_76885a09d6 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1589790821_76885a09d6.access$5200(this.activity);
        this.activity.trackTitle = this.item.title;

        // With no TrackInfo, artist, album and genre are set to empty strings, so values left from
        // an earlier track are overwritten.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            final Shoutcastradio_1589790821_76885a09d6 activity = this.activity;
            final String br = "";
            activity.trackAlbum = br;
            this.activity.trackArtist = br;
            this.activity.trackGenre = br;
        }

        // Details are always cleared, and the location always comes from the item, whatever the
        // lookup returned.
        this.activity.trackDetails = "";
        this.activity.trackLocation = this.item.location;

        Shoutcastradio_1589790821_76885a09d6.access$5000(this.activity);

        this.activity.trackInfoShown = true;
        Shoutcastradio_1589790821_76885a09d6.access$5400(this.activity);
        this.activity.showDialog(2);
    }

    final Shoutcastradio_1589790821_76885a09d6 activity;
    final AudioItem item;
}
