package com.Renrolix.radio.habibullahapp;

/**
 * The audio cache settings. The app has no settings screen, so they are fixed.
 */
public final class CachePreferences {

    private CachePreferences() {
    }

    /** Whether downloads into the cache (and deletes from it) are allowed. */
    public static boolean isEnabled() {
        return true;
    }

    /** Whether downloaded files are kept (stay pinned) while their file exists. */
    public static boolean isCacheEnabled() {
        return true;
    }

    /** Whether items left QUEUED are downloaded when a screen syncs its playlist with the cache. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
