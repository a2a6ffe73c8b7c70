/*
 * Runnable that fills the activity's track info for one AudioItem from the item alone: it keeps
 * the item's title and description, blanks the track fields, restarts the monitor timer, then
 * swaps dialog 3 for dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastRadioActivity$17 implements Runnable
{
    final ShoutcastRadioActivity outer;

    final AudioItem val$item;

    ShoutcastRadioActivity$17 (ShoutcastRadioActivity shoutcastRadio, AudioItem audioitem)
    {
        outer = shoutcastRadio;
        val$item = audioitem;
    }


    @Override
    public void run ()
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.monitorTimerRestart();
        outer.itemTitle = val$item.title;
        // Empty strings, the same values the details callback uses when no TrackInfo arrives.
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackDetails = "";
        outer.itemDescription = val$item.description;
        outer.updateTrackInfo();
        outer.trackInfoAvailable = true;
        outer.showDialog(2);
    }
}
