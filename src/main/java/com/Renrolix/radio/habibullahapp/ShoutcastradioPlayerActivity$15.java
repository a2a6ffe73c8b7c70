/*
 * Listener for one AudioItem's track-info lookup for ShoutcastradioPlayerActivity: received track
 * info goes with the item to access$3100, and messages are stored in the activity's
 * trackInfoMessage.
 */
package com.Renrolix.radio.habibullahapp;

final class ShoutcastradioPlayerActivity$15 implements TrackInfoFetcher.Listener
{
    ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity param1, AudioItem param2)
    {
        activity = param1;
        item = param2;
    }

    @Override
    public final void onTrackInfo(StreamTrackInfo trackinfo)
    {
        ShoutcastradioPlayerActivity.access$3100(activity, item, trackinfo);
    }

    @Override
    public final void onMessage(String s, int i)
    {
        switch (i)
        {
            default:
                return;

            // Only codes -3 and -1 store the message; any other code is ignored.
            case -3:
            case -1:
                activity.trackInfoMessage = s;
                break;
        }
    }

    final AudioItem item;
    final ShoutcastradioPlayerActivity activity;
}
