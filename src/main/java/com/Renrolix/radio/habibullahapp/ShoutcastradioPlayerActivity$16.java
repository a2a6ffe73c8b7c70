/*
 * Fills ShoutcastradioPlayerActivity's details fields from a loaded TrackInfo and the AudioItem,
 * then marks details as showing and opens dialog 2 once dialog 3 is removed.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioPlayerActivity$16 implements DetailsCallback
{
    ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity param1, AudioItem param2)
    {
        activity = param1;
        item = param2;
    }

    @Override
    public final void onDetailsLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        ShoutcastradioPlayerActivity.access$5200(activity);
        activity.detailsItemTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, title and album set to empty
        // strings so no values from an earlier item remain.
        if (trackinfo != null)
        {
            activity.detailsArtist = trackinfo.artist;
            activity.detailsTitle = trackinfo.title;
            activity.detailsAlbum = trackinfo.album;
        } else
        {
            activity.detailsArtist = "";
            activity.detailsTitle = "";
            activity.detailsAlbum = "";
        }
        activity.detailsComment = "";
        activity.detailsItemDescription = item.description;
        ShoutcastradioPlayerActivity.access$5000(activity);
        // Set before access$5400 and showDialog(2) run, so both see showingDetails as true.
        activity.showingDetails = true;
        ShoutcastradioPlayerActivity.access$5400(activity);
        activity.showDialog(2);
    }

    final AudioItem item;
    final ShoutcastradioPlayerActivity activity;
}
