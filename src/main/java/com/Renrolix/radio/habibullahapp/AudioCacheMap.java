package com.Renrolix.radio.habibullahapp;

import android.webkit.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache's items, keyed by each item's original uri. Items live as files in one cache
 * folder, and an item records only its file's name there. The methods are synchronized, because
 * AudioCacheSaver reads a map on its worker thread while AudioCacheService changes it.
 */
public class AudioCacheMap {

    /** Told the outcome of the deletes the map starts itself (dropping items beyond its capacity). */
    public interface DeleteResultListener {
        void onDeleteResult(String uri, String path, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static File rootDirectory;

    AudioCacheInterface.StatusListener statusListener;
    DeleteResultListener deleteListener;
    private final Map<String, CacheItem> items;

    /**
     * @param capacity  the most items kept; adding one more drops the oldest item and its file
     */
    public AudioCacheMap(final int capacity, DeleteResultListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() > capacity) {
                    deleteFile(eldest.getKey(), eldest.getValue());
                    return true;
                }
                return false;
            }
        };
    }

    /** Sets the app folder under which the cache folder lies (AudioCacheService passes its files folder). */
    static void setRootDirectory(File directory) {
        rootDirectory = directory;
    }

    private void deleteFile(final String uri, CacheItem item) {
        final File file = new File(getCacheDirectory(), item.fileName);
        if (item.fileName.length() > 0 && file.exists()) {
            new FileDeleter(new FileDeleter.DeleteCallback() {
                @Override
                public void onDeleted(boolean success) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteResult(uri, file.getAbsolutePath(), success);
                    }
                }
            }).execute(file.getAbsolutePath());
        }
    }

    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /** Copies the other map's items into this one; they replace items of the same uri. */
    public synchronized void mergeFrom(AudioCacheMap other) {
        for (Map.Entry<String, CacheItem> entry : other.entries()) {
            items.put(entry.getKey(), entry.getValue());
        }
    }

    /** A copy of the entries, in their order, for saving. */
    synchronized List<Map.Entry<String, CacheItem>> entries() {
        return new ArrayList<>(items.entrySet());
    }

    /** Adds a loaded item as it is, without telling the listeners. */
    synchronized void putItem(String uri, CacheItem item) {
        items.put(uri, item);
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    /** An item is cached once its download is done and kept (pinned). */
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.pinned;
    }

    /** The item of uri, or a blank item when there is none. */
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    /**
     * The absolute path of an item's file, given its uri, or of a file of the cache folder,
     * given its name (CacheItem.fileName). An item without a file gives "".
     */
    public synchronized String getItemPath(String key) {
        CacheItem item = items.get(key);
        String name = item != null ? item.fileName : key;
        return name.length() > 0 ? new File(getCacheDirectory(), name).getAbsolutePath() : "";
    }

    /** Records the item's file; the file must lie in the cache folder. */
    public synchronized void setItemPath(String uri, String path) {
        item(uri).fileName = new File(path).getName();
    }

    /** A new path in the cache folder for uri: its file name, made unique by the uri's hash. */
    public String makeItemPath(String uri) {
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(getCacheDirectory(), name).getAbsolutePath();
    }

    public String getCacheDirectory() {
        return new File(rootDirectory, "audio_cache").getAbsolutePath();
    }

    public String getItemDirectory(String uri) {
        return getCacheDirectory();
    }

    public void setItemStatus(String uri, CacheItem.CacheState state) {
        synchronized (this) {
            item(uri).state = state;
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(uri, state);
        }
    }

    public synchronized void setItemSize(String uri, int bytes) {
        item(uri).size = bytes;
    }

    public void setItemSizeAndStatus(String uri, int bytes, CacheItem.CacheState state) {
        setItemSize(uri, bytes);
        setItemStatus(uri, state);
    }

    public synchronized void setItemPinned(String uri, boolean pinned) {
        item(uri).pinned = pinned;
    }
}
