package com.Renrolix.radio.habibullahapp;

/**
 * The state of a station's playlist as its PlaylistManager reports it. The managers store the
 * constant's name() in their preferences (STATUS) and in the STATUS extra, and read it back with
 * valueOf.
 */
public enum PlaylistStatus
{
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
