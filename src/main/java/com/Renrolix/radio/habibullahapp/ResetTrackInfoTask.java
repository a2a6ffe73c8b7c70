/*
 * Shows the track info dialog for an item with every track field blanked, keeping only the item's
 * name and image.
 */
package com.Renrolix.radio.habibullahapp;

final class ResetTrackInfoTask implements Runnable {

    final Shoutcastradio_1589781299_33651c05f1 activity;
    final AudioItem item;

    ResetTrackInfoTask(Shoutcastradio_1589781299_33651c05f1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Hide the progress dialog if it still exists
        activity.removeDialog(3);

        activity.resetTrackDisplay();

        // Unlike the details callback, this prepares the dialog before the fields are assigned and
        // the display is refreshed.
        activity.prepareTrackDialog();

        activity.itemName = item.name;
        activity.trackName = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackImage = "";
        activity.itemImage = item.image;
        activity.updateTrackDisplay();
        // infoLoaded is set before the dialog is shown.
        activity.infoLoaded = true;

        // Show the track info dialog
        activity.showDialog(2);
    }
}
