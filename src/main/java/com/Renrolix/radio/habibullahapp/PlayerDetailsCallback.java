/*
 * Callback that turns a loaded track-details result into the player's details dialog. It closes
 * dialog 3, fills the activity's details fields from the audio item and the result, and sets
 * detailsRequested before finally showing dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class PlayerDetailsCallback implements DetailsCallback {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerDetailsCallback(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDetailsLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        PlayerActivity.access$5200(activity);
        activity.detailsTitle = this.item.title;
        // A null result still opens the dialog. Artist, album and genre are blanked so they don't
        // keep the values of an earlier track.
        if (null != trackInfo) {
            activity.detailsArtist = trackInfo.artist;
            activity.detailsAlbum = trackInfo.album;
            activity.detailsGenre = trackInfo.genre;
        } else {
            activity.detailsArtist = "";
            activity.detailsAlbum = "";
            activity.detailsGenre = "";
        }
        activity.detailsComment = "";
        activity.detailsUrl = this.item.url;
        PlayerActivity.access$5000(activity);
        activity.detailsRequested = true;
        PlayerActivity.access$5400(activity);
        activity.showDialog(2);
    }
}
