package com.Renrolix.radio.habibullahapp;

/**
 * Passes the stream information of an AudioItem on to the activity
 * and keeps the message of certain errors.
 */
final class ShoutcastRadioActivity$15 implements CacheStatusTask.TrackInfoListener
{
    /**
     * Holds the activity and the AudioItem whose stream info was requested.
     */
    final ShoutcastRadioActivity outer;

    final AudioItem val$item;

    ShoutcastRadioActivity$15 (ShoutcastRadioActivity shoutcastRadio, AudioItem audioitem)
    {
        outer = shoutcastRadio;
        val$item = audioitem;
    }


    @Override
    public void onStreamInfo (StreamInfo streamInfo)
    {
        // Passes on the item captured at construction, not whichever item is current when the info
        // arrives.
        outer.handleStreamInfo (val$item, streamInfo);
    }


    @Override
    public void onError (String message, int code)
    {
        // only the codes -3 and -1 keep their message
        if (code == -3 || code == -1)
        {
            // Any other code is ignored, and the previous message is kept.
            outer.lastErrorMessage = message;
        }
    }
}
