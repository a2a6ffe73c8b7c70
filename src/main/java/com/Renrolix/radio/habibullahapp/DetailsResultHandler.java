/*
 * Handles the result of a details request for one audio item. It swaps the progress dialog for the
 * track info dialog after copying the item and any track fields into the activity.
 */
package com.Renrolix.radio.habibullahapp;

final class DetailsResultHandler implements DetailsCallback {
    final Shoutcastradio_1589781299_33651c05f1 activity;
    final AudioItem item;

    DetailsResultHandler(Shoutcastradio_1589781299_33651c05f1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDetails(TrackInfo extractedTrackInfo) {
        // Dialog 3 shows the loading progress, dialog 2 the track info
        activity.removeDialog(3);
        activity.resetTrackDisplay();

        final boolean hasTrackInfo = extractedTrackInfo != null;

        activity.itemName = item.name;

        // A null result still opens the dialog, with empty track name, artist and album, and only
        // the item's name and image filled in.
        if (hasTrackInfo) {
            activity.trackName = extractedTrackInfo.name;
            activity.trackArtist = extractedTrackInfo.artist;
            activity.trackAlbum = extractedTrackInfo.album;
        } else {
            activity.trackName = "";
            activity.trackArtist = "";
            activity.trackAlbum = "";
        }

        // The track image is cleared in both branches; only the item image is carried over.
        activity.trackImage = "";
        activity.itemImage = item.image;
        activity.updateTrackDisplay();
        activity.infoLoaded = true;

        activity.prepareTrackDialog();
        activity.showDialog(2);
    }
}
