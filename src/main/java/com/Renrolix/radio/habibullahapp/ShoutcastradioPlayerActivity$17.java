/*
 * Opens the details dialog for an AudioItem without track data: removes dialog 3, clears artist,
 * title, album and comment, copies the item's title and description, sets showingDetails and shows
 * dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioPlayerActivity$17
    implements Runnable
{
    ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity param1, AudioItem param2)
    {
        activity = param1;
        item = param2;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        ShoutcastradioPlayerActivity.access$5200(activity);
        // Here access$5400 runs before the fields are filled and showingDetails is set, unlike in
        // the TrackInfo callback.
        ShoutcastradioPlayerActivity.access$5400(activity);
        activity.detailsItemTitle = item.title;
        activity.detailsArtist = "";
        activity.detailsTitle = "";
        activity.detailsAlbum = "";
        activity.detailsComment = "";
        activity.detailsItemDescription = item.description;
        ShoutcastradioPlayerActivity.access$5000(activity);
        activity.showingDetails = true;
        activity.showDialog(2);
    }

    final AudioItem item;
    final ShoutcastradioPlayerActivity activity;
}
