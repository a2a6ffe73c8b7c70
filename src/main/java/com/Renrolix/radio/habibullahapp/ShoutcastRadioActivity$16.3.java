package com.Renrolix.radio.habibullahapp;

/**
 * Fills the track info fields of the activity from the received TrackInfo
 * (or with empty values if there is none) and shows the track info dialog.
 */
final class ShoutcastRadioActivity$16 implements DetailsCallback
{
    /**
     * Holds the activity and the item that the details were requested for.
     */
    final ShoutcastRadioActivity outer;

    final AudioItem val$item;

    ShoutcastRadioActivity$16 (ShoutcastRadioActivity shoutcastRadio, AudioItem audioitem)
    {
        outer = shoutcastRadio;
        val$item = audioitem;
    }


    @Override
    public void onDetails (TrackInfo trackInfo)
    {
        outer.removeDialog(3);

        // Cleared first, so the assignments below are not wiped by the clear.
        outer.clearTrackInfo();

        outer.itemTitle = val$item.title;
        if (trackInfo != null)
        {
            outer.trackTitle = trackInfo.title;
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
        }
        else
        {
            // With no TrackInfo, the fields get empty strings rather than null.
            outer.trackTitle = "";
            outer.trackArtist = "";
            outer.trackAlbum = "";
        }
        outer.trackDetails = "";
        outer.itemDescription = val$item.description;
        outer.updateTrackInfo();
        outer.trackInfoAvailable = true;
        outer.monitorTimerRestart();
        // Shown last, so the dialog reads fields that are already filled in.
        outer.showDialog(2);
    }
}
