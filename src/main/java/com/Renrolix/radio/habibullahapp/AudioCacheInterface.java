package com.Renrolix.radio.habibullahapp;

/**
 * What the audio cache offers its clients; AudioCacheService implements it.
 */
public interface AudioCacheInterface {

    /** Told of every status change of a cache item. */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }
}
