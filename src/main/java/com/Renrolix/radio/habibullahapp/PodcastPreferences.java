package com.Renrolix.radio.habibullahapp;

import android.content.Context;

/** The screens' playback preferences. */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** How tracks are played; the app offers only streaming. */
    public static StreamType getStreamType(Context context) {
        return StreamType.STREAM;
    }
}
