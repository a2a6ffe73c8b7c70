/*
 * Runnable that opens the player's details dialog using only the item's title and URL. It closes
 * dialog 3, blanks artist, album, genre and comment, sets detailsRequested and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShowTrackDetailsTask implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    ShowTrackDetailsTask(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        PlayerActivity.access$5200(activity);
        // Here access$5400 runs before the fields are filled, whereas the details callback calls
        // it after setting detailsRequested.
        PlayerActivity.access$5400(activity);
        activity.detailsTitle = this.item.title;
        activity.detailsArtist = "";
        activity.detailsAlbum = "";
        activity.detailsGenre = "";
        activity.detailsComment = "";
        activity.detailsUrl = this.item.url;
        PlayerActivity.access$5000(activity);
        activity.detailsRequested = true;
        activity.showDialog(2);
    }
}
