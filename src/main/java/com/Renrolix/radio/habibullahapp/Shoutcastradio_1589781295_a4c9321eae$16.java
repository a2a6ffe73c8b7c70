/*
 * Handles a details lookup for one audio item. It closes dialog 3, cancels the pending track info
 * request, copies the result and the item's title and description into the activity's info fields,
 * and then shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781295_a4c9321eae$16 implements DetailsCallback {
    final  Shoutcastradio_1589781295_a4c9321eae activity;
    final  AudioItem item;
    
    Shoutcastradio_1589781295_a4c9321eae$16(Shoutcastradio_1589781295_a4c9321eae outer, AudioItem audioItem) {
        super();
        activity = outer;
        item = audioItem;
    }

    @Override
    public final void onDetails(final TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.cancelTrackInfoRequest();
        activity.infoItemTitle = item.title;
        // A null result still shows the dialog, with artist, track title and album set to empty
        // strings.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoTrackTitle = trackinfo.trackTitle;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoTrackTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        activity.updateTrackInfoDialog();
        // The fields are all set before updateTrackInfoDialog runs, and trackInfoAvailable becomes
        // true only after that call.
        activity.trackInfoAvailable = true;
        activity.resetTrackInfoDialog();
        activity.showDialog(2);
    }

}
