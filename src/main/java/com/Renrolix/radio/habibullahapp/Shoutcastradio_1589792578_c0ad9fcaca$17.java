/*
 * Shows dialog 2 for one item with only its name and description, leaving artist, title, album and
 * comment empty, after removing dialog 3.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589792578_c0ad9fcaca$17 implements Runnable {
    final Shoutcastradio_1589792578_c0ad9fcaca activity;
    final AudioItem val$item;

    Shoutcastradio_1589792578_c0ad9fcaca$17(Shoutcastradio_1589792578_c0ad9fcaca activity, AudioItem item) {
        this.activity = activity;
        this.val$item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1589792578_c0ad9fcaca.access$5200(activity);
        // Unlike the track-info callback, access$5400 runs here before the info fields are filled
        // and before showingTrackInfo is set.
        Shoutcastradio_1589792578_c0ad9fcaca.access$5400(activity);
        activity.infoItemName = this.val$item.name;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = this.val$item.description;
        Shoutcastradio_1589792578_c0ad9fcaca.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
}}
