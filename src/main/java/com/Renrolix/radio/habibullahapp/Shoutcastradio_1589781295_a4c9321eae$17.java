/*
 * Shows the info dialog for one audio item when there are no track details. It closes dialog 3,
 * cancels the pending request, keeps only the item's title and description, and blanks artist,
 * track title, album and comment.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589781295_a4c9321eae$17 implements Runnable {
    final  Shoutcastradio_1589781295_a4c9321eae activity;
    final  AudioItem item;
    
    Shoutcastradio_1589781295_a4c9321eae$17(Shoutcastradio_1589781295_a4c9321eae outer, AudioItem audioItem) {
        super();
        activity = outer;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.cancelTrackInfoRequest();
        // The dialog is reset before the fields are filled, whereas the details callback resets it
        // only after updating.
        activity.resetTrackInfoDialog();
        activity.infoItemTitle = item.title;
        activity.infoArtist = "";
        activity.infoTrackTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        activity.updateTrackInfoDialog();
        activity.trackInfoAvailable = true;
        activity.showDialog(2);
    }

}
