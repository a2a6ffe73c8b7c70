package com.Renrolix.radio.habibullahapp;

/**
 * One entry of the audio cache map (AudioCacheMap), keyed there by the item's original uri.
 */
public class CacheItem {

    /** Where an item stands; AudioCacheService broadcasts it by name(). */
    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    /** True once the file is downloaded and kept. */
    public boolean pinned;
    /** Name of the local file inside the cache folder; "" until a path is assigned. */
    public String fileName = "";
    /** Size in bytes. */
    public int size;

    /** A blank item, for callers asking when there is no cache. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
