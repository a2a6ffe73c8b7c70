package com.Renrolix.radio.habibullahapp;

/**
 * Runnable that shows the play controls for an audio item
 * without any track details.
 */
final class AudioItemPlayRunnable implements Runnable {
    final Shoutcastradio_1589791856_9358162f89 owner;
    final AudioItem item;

    AudioItemPlayRunnable(final Shoutcastradio_1589791856_9358162f89 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // 3 is the track info dialog
        owner.removeDialog(3);
        owner.dismissProgress();
        // Here the controls are refreshed before the track fields change, the reverse of
        // AudioItemDetailsCallback.
        owner.refreshPlayControls();

        owner.trackTitle = item.title;
        // Every detail except title and url is blanked, so nothing from a previous item stays
        // shown.
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackDescription = "";
        owner.trackNotes = "";
        owner.trackUrl = item.url;
        owner.updateTrackDisplay();
        owner.showingPlayControls = true;
        // 2 is the play controls dialog
        owner.showDialog(2);
    }
}
