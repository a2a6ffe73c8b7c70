/*
 * Runnable bound to one activity and one AudioItem, filling the same track fields as the details
 * callback but with title and url only. Artist, album, genre and comment are set to empty strings.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589790049_c6e3ebb181$17
implements Runnable {
    final Shoutcastradio_1589790049_c6e3ebb181 this$0;
    final AudioItem val$a;

    Shoutcastradio_1589790049_c6e3ebb181$17(Shoutcastradio_1589790049_c6e3ebb181 shoutcastradio_1589790049_c6e3ebb181, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1589790049_c6e3ebb181;
        this.val$a = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1589790049_c6e3ebb181.access$5200(this.this$0);
        // Here access$5400 runs before the fields are filled and trackDetailsReady is set, the
        // reverse of the details callback.
        Shoutcastradio_1589790049_c6e3ebb181.access$5400(this.this$0);
        this.this$0.trackTitle = this.val$a.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.val$a.url;
        Shoutcastradio_1589790049_c6e3ebb181.access$5000(this.this$0);
        this.this$0.trackDetailsReady = true;
        this.this$0.showDialog(2);
    }
}
