/*
 * Fills the activity's track-info fields for one item once track data arrives, then shows dialog 2
 * after first removing dialog 3.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589792578_c0ad9fcaca$16 implements TrackInfoCallback {
    final Shoutcastradio_1589792578_c0ad9fcaca activity;
    final AudioItem val$item;

    Shoutcastradio_1589792578_c0ad9fcaca$16(Shoutcastradio_1589792578_c0ad9fcaca activity, AudioItem item) {
        this.activity = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Shoutcastradio_1589792578_c0ad9fcaca.access$5200(activity);
        activity.infoItemName = this.val$item.name;
        // A null result leaves artist, title and album as empty strings rather than null, while
        // the name and description come from the item in both cases.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoTitle = trackInfo.title;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemDescription = this.val$item.description;
        Shoutcastradio_1589792578_c0ad9fcaca.access$5000(activity);
        // The flag is set and access$5400 runs only after all info fields are filled, just before
        // the dialog is shown.
        activity.showingTrackInfo = true;
        Shoutcastradio_1589792578_c0ad9fcaca.access$5400(activity);
        activity.showDialog(2);
    }
}
