/*
 * Callback for a details lookup on one AudioItem. It closes dialog 3, fills the activity's detail
 * fields from the item and the returned TrackInfo, and then opens dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioActivity$16 implements DetailsCallback {
    final ShoutcastradioActivity this$0;
    final AudioItem val$current;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem current) {
        this.this$0 = activity;
        this.val$current = current;
    }

    @Override
    public final void onResult(TrackInfo info) {
        this.this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this.this$0);
        this.this$0.detailItemTitle = this.val$current.title;
        // A null result still opens the details dialog. The track, artist and album fields are set
        // to empty strings, so values from an earlier item are not shown.
        if (info != null) {
            this.this$0.detailTrackTitle = info.title;
            this.this$0.detailArtist = info.artist;
            this.this$0.detailAlbum = info.album;
        } else {
            this.this$0.detailTrackTitle = "";
            this.this$0.detailArtist = "";
            this.this$0.detailAlbum = "";
        }
        this.this$0.detailComment = "";
        this.this$0.detailLocation = this.val$current.location;
        ShoutcastradioActivity.access$5000(this.this$0);
        this.this$0.showingDetails = true;
        ShoutcastradioActivity.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
