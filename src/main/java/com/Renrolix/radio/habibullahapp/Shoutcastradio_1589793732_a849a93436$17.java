/*
 * Runnable that shows the details dialog for an AudioItem without track details. It closes dialog
 * 3, stops the lookup, keeps only the item's name and location, clears the other fields, and shows
 * dialog 2.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589793732_a849a93436$17 implements Runnable
{

    Shoutcastradio_1589793732_a849a93436$17(Shoutcastradio_1589793732_a849a93436 parent, AudioItem item)
    {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void run()
    {
        parent.removeDialog(3);
        Shoutcastradio_1589793732_a849a93436.cancelTrackInfoLookup(parent);
        // Called here before detailsShown is set, unlike in the details callback.
        Shoutcastradio_1589793732_a849a93436.updateServiceState(parent);
        parent.detailsName = item.name;
        parent.detailsArtist = "";
        parent.detailsTitle = "";
        parent.detailsAlbum = "";
        parent.detailsNotes = "";
        parent.detailsLocation = item.location;
        Shoutcastradio_1589793732_a849a93436.filterManager(parent);
        parent.detailsShown = true;
        parent.showDialog(2);
    }

    final Shoutcastradio_1589793732_a849a93436 parent;
    final AudioItem item;
}
