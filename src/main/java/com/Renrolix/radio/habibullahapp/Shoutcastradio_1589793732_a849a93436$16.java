/*
 * Callback that runs once track details for an AudioItem arrive. It closes dialog 3, stops the
 * track-info lookup and fills the parent's details fields from the item and the details. It then
 * updates the service state and shows dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589793732_a849a93436$16 implements DetailsCallback
{

    @Override
    public final void onDetailsLoaded(TrackDetails info)
    {
        parent.removeDialog(3);
        Shoutcastradio_1589793732_a849a93436.cancelTrackInfoLookup(parent);
        parent.detailsName = item.name;
        // A null result still shows the dialog, with only the item's name and location filled in
        // and the other fields empty.
        if(info != null)
        {
            parent.detailsArtist = info.artist;
            parent.detailsTitle = info.title;
            parent.detailsAlbum = info.album;
        } else
        {
            parent.detailsArtist = "";
            parent.detailsTitle = "";
            parent.detailsAlbum = "";
        }
        parent.detailsNotes = "";
        parent.detailsLocation = item.location;
        Shoutcastradio_1589793732_a849a93436.filterManager(parent);
        parent.detailsShown = true;
        Shoutcastradio_1589793732_a849a93436.updateServiceState(parent);
        parent.showDialog(2);
    }

    final Shoutcastradio_1589793732_a849a93436 parent;
    final AudioItem item;

    Shoutcastradio_1589793732_a849a93436$16(Shoutcastradio_1589793732_a849a93436 parent, AudioItem item)
    {
        this.parent = parent;
        this.item = item;
    }
}
