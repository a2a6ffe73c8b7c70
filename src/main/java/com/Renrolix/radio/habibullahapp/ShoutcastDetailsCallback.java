/*
 * Receives the looked-up details for one audio item, copies them into the activity's track fields
 * and opens the track-info dialog. The activity and item are fixed at construction, and the
 * callback writes into that same activity.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastDetailsCallback implements DetailsCallback {
    final Shoutcastradio_1589781297_7246c852d2 activity;
    final AudioItem item;

    ShoutcastDetailsCallback(Shoutcastradio_1589781297_7246c852d2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDetails(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Shoutcastradio_1589781297_7246c852d2.clearTrackInfoRequest(activity);
        activity.trackTitle = item.title;
        // A null result still opens the dialog. Artist, album and year are blanked so that values
        // from an earlier track do not stay on screen.
        if(trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackYear = trackInfo.year;
        }
        else activity.trackArtist = activity.trackAlbum = activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1589781297_7246c852d2.updateTrackInfoText(activity);
        activity.aboutThisTrack = true;
        Shoutcastradio_1589781297_7246c852d2.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
