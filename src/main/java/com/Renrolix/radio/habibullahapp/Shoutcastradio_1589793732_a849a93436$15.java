/*
 * Listens to one AudioItem's track-info lookup, forwarding results to the parent and storing some
 * status messages on it.
 */
package com.Renrolix.radio.habibullahapp;

final class Shoutcastradio_1589793732_a849a93436$15 implements TrackInfoManager.TrackInfoListener
{

    Shoutcastradio_1589793732_a849a93436$15(Shoutcastradio_1589793732_a849a93436 parent, AudioItem item)
    {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Passes the captured item so the result is handled for the item this lookup was started
        // for.
        Shoutcastradio_1589793732_a849a93436.handleTrackInfo(parent, item, info);
    }

    @Override
    public final void onStatus(String pattern, int extra)
    {
        // Only the messages for codes -3 and -1 are kept.
        if(extra == -3 || extra == -1)
            parent.trackInfoStatus = pattern;
    }

    final Shoutcastradio_1589793732_a849a93436 parent;
    final AudioItem item;
}
