/*
 * Runnable that opens the details dialog for one AudioItem without any track info. Title and
 * location come from the item, and every other detail field is cleared.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$current;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem current) {
        this.this$0 = activity;
        this.val$current = current;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.this$0);
        // Unlike the TrackInfo callback, access$5400 runs here before the fields are filled and
        // before showingDetails is raised.
        ShoutcastradioActivity.access$5400(this.this$0);
        this.this$0.detailItemTitle = this.val$current.title;
        this.this$0.detailTrackTitle = "";
        this.this$0.detailArtist = "";
        this.this$0.detailAlbum = "";
        this.this$0.detailComment = "";
        this.this$0.detailLocation = this.val$current.location;
        ShoutcastradioActivity.access$5000(this.this$0);
        this.this$0.showingDetails = true;
        this.this$0.showDialog(2);
    }
}
