package com.Renrolix.radio.habibullahapp;

/**
 * How the screens play their tracks, as the preferences give it. STREAM plays each track from its
 * uri as it arrives.
 */
public enum StreamType
{
    STREAM
}
