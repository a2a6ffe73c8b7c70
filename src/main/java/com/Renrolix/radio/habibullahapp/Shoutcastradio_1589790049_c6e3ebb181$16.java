/*
 * Details callback bound to one activity and one AudioItem. When details arrive it removes dialog
 * 3, fills the activity's track fields from the item's title and url and from the loaded artist,
 * album and genre, marks the details ready and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589790049_c6e3ebb181$16
implements DetailsCallback {
    final Shoutcastradio_1589790049_c6e3ebb181 this$0;
    final AudioItem val$a;

    Shoutcastradio_1589790049_c6e3ebb181$16(Shoutcastradio_1589790049_c6e3ebb181 shoutcastradio_1589790049_c6e3ebb181, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1589790049_c6e3ebb181;
        this.val$a = audioItem;
    }

    @Override
    public final void onDetailsLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1589790049_c6e3ebb181.access$5200(this.this$0);
        this.this$0.trackTitle = this.val$a.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.val$a.url;
        Shoutcastradio_1589790049_c6e3ebb181.access$5000(this.this$0);
        // The ready flag is set before access$5400 and showDialog(2) run.
        this.this$0.trackDetailsReady = true;
        Shoutcastradio_1589790049_c6e3ebb181.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
