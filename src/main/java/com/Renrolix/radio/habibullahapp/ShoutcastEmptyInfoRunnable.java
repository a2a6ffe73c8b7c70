/*
 * Opens the track-info dialog for an item when no extra details exist. Title and description come
 * from the item, and every other track field is cleared.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastEmptyInfoRunnable implements Runnable {
    final Shoutcastradio_1589781297_7246c852d2 activity;
    final AudioItem item;

    ShoutcastEmptyInfoRunnable(Shoutcastradio_1589781297_7246c852d2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1589781297_7246c852d2.clearTrackInfoRequest(activity);
        // The dialog is prepared here before the track fields are assigned, whereas
        // ShoutcastDetailsCallback prepares it after assigning them.
        Shoutcastradio_1589781297_7246c852d2.prepareTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = activity.trackAlbum = activity.trackYear = activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1589781297_7246c852d2.updateTrackInfoText(activity);
        activity.aboutThisTrack = true;
        activity.showDialog(2);
    }
}
