package com.Renrolix.radio.habibullahapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the local audio cache.
 *
 * Clients inspect the audio cache and enqueue downloads here.
 */
public class AudioCacheService extends Service implements AudioCacheInterface {

    /**
     * Every map this service creates uses this one capacity. getDefaultCacheSize exposes it so
     * code outside can build maps of the same size.
     */
    private static final int kMaxCacheSize = 1024;
    static int getDefaultCacheSize() {
        return kMaxCacheSize;
    }

    // Name of the file in use (as per key into static cacheRegistry):
    private String currentFilename = "";
    // Used for saving changes to cache (item)
    private long lastSaveTime;
    private long lastChangeTime;
    // Time at which the save in progress was started:
    private long saveStartTime;
    // Number of currently-active downloads (so we know when to call stopForeground):
    private int activeDownloadCount;
    // External listener for item status changes:
    private AudioCacheInterface.StatusListener statusListener;
    // URIs of downloads in progress:
    private Set<String> pendingDownloads;
    // Interested parties will subscribe to important messages:
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    // Notification handling is via local copies:
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder; // created on-demand
    // Receiver of file download completion notifications:
    private FileDownloaderReceiver fileDownloaderReceiver;
    // Receiver for saves completion notifications:
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    // Name of the cache file currently being saved or loaded:
    private String savingFilename;
    private String loadingFilename;
    // Name of a file queued to load once saving has completed:
    private String queuedFilename = "";

    /**
     * Each call must be matched by exactly one decrement in a receiver. The service only leaves
     * the foreground when activeDownloadCount drops to zero.
     */
    private void showForegroundNotification(Notification notification) {
        // Increment the active download count:
        ++activeDownloadCount;
        // Remain in the foreground for the duration of the download:
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Callback for delete methods (post-function)
     */
    private AudioCacheMap.DeleteResultListener deleteListener = new AudioCacheMap.DeleteResultListener() {
        // AudioCacheMap calls this for deletes it starts itself. The result becomes the same
        // DELETED or ERROR broadcast that deleteItem sends.
        @Override
        public void onDeleteResult(String uri, String path, boolean success) {
            if (success) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * The field starts as a fresh map. onCreate replaces it again only when it is null or the
     * shared EMPTY map.
     */
    private AudioCacheMap cache = new AudioCacheMap(kMaxCacheSize, deleteListener);
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * An empty or null filename is ignored. A null cache removes the entry instead, because
     * ConcurrentHashMap rejects null keys and values.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename == null || filename.length() <= 0) return;

        // Create the static registry if necessary:
        if (cacheRegistry == null) {
            // The registry is static, so maps stay reachable by name across service instances
            // until they are removed.
            cacheRegistry = new ConcurrentHashMap<>();
        }
        if (cacheRegistry != null) {
            if (cache != null) {
                cacheRegistry.put(filename, cache);
            } else {
                cacheRegistry.remove(filename);
            }
        }
    }

    /**
     * This returns null for an empty name and before anything has been registered.
     */
    public static AudioCacheMap getCache(String filename) {
        if (filename == null || filename.length() <= 0 || cacheRegistry == null) return null;

        return cacheRegistry.get(filename);
    }

    /**
     * This writes the flag that loadAndMergeCache checks, so a file recorded here is never merged
     * again.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) return;

        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;

        // For example, "old.cache" is stored under the key "notfound_old.cache". The prefix and
        // the "AudioCacheService" prefs name must match the reader in loadAndMergeCache.
        String key = "notfound_" + filename;
        editor.putBoolean(key, true);
        editor.apply();
    }

    private AudioCacheInterface.StatusListener itemStatusListener = new AudioCacheInterface.StatusListener() {

        // Every status change on the current map ends up here. Bumping lastChangeTime is what
        // makes hasUnsavedChanges true for the next save.
        @Override
        public void onStatusChanged(String key, CacheItem.CacheState state) {
            // Changes need to be saved:
            lastChangeTime = System.currentTimeMillis();
            // Notify subscribers of the change:
            Intent intent = new Intent();
            // The state travels as its enum name, so receivers get a string such as "DOWNLOADED"
            // rather than the enum value.
            intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.STATUS", state.name());
            intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);
            // If a local listener is attached, notify there too:
            if (statusListener != null) {
                statusListener.onStatusChanged(key, state);
            }
        }
    };

    /**
     * A save for the name already in savingFilename is dropped. The saver receivers clear
     * savingFilename on SAVED, CANCELLED or ERROR for that name.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null) {
            // Ignore if we're already saving the specified filename:
            if (!filename.equals(savingFilename)) {
                // The intent carries only the filename. The map must therefore be in the static
                // registry before the saver starts.
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // Register this cache:
                registerCache(filename, cache);
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME", filename);
                // savingFilename is set before the start call so that a second request arriving
                // meanwhile is ignored.
                savingFilename = filename;
                saveStartTime = System.currentTimeMillis();

                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * This makes the named map current. If no map is registered under that name, it creates an
     * empty one and starts a load.
     */
    private void openCache(String filename, boolean mergeWithCurrent) {
        AudioCacheMap newCache = AudioCacheService.getCache(filename);
        // First time we'll need to create it, later loads will find it in the list:
        if (newCache == null) {
            // A fresh map is registered right away so that later lookups by this name find it
            // while the load runs.
            cache = new AudioCacheMap(kMaxCacheSize, deleteListener);
            // Each cache gets its own listener:
            cache.statusListener = itemStatusListener;
            registerCache(filename, cache);
            // Start the loader:
            startLoader(filename);
        } else {
            // Registered maps can outlive the service that wired them, and onDestroy clears their
            // listeners. Both listeners are therefore set again on adoption.
            newCache.deleteListener = deleteListener;
            // Each cache gets its own listener:
            newCache.statusListener = itemStatusListener;
            // When the registry holds a different map than the current one, the current items are
            // merged into it before it takes over.
            if (mergeWithCurrent && cache != null && newCache != cache) {
                // Merge the existing cache with the new one:
                newCache.mergeFrom(cache);
            }
            // Use the new one from now on:
            cache = newCache;
        }
        // currentFilename is set on both paths. Download requests and receivers use it to tell
        // which cache a result belongs to.
        currentFilename = filename;
    }

    /**
     * This does nothing unless a status change came after the last confirmed save.
     */
    private void saveCacheIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaver(currentFilename, cache);
        }
    }

    /**
     * Tells subscribers that the requested item is already cached on disk.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", uri);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Both fields are wall-clock milliseconds. For example, a change at 1000 and a save at 900
     * gives true, and a SAVED result for a save started at 1100 then gives false.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // "audio_cache" must match the channel id created in onCreate. On Android O and later,
            // notifications posted to a channel that does not exist are not shown.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true) // so when the update is called, they aren't alerted again
                    .setOngoing(true)       // you can't clear it
                    .setShowWhen(false);    // don't want a timestamp on this
        }
        // The builder is shared. Text and progress set by one caller stay in place for the next
        // build unless overwritten.
        return notificationBuilder;
    }

    private void saveCache(String filename) {
        startSaver(filename, cache);
    }

    /**
     * The set is created lazily. Receivers set it back to null once it empties, so every reader
     * checks for null first.
     */
    private void addPendingDownload(String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    /**
     * A null uri or a missing set both answer false.
     */
    final boolean isPendingDownload(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Clients call this to set a cache key to be persisted
     * @param filename unique name of the cache
     */
    public final void selectCache(String filename) {

        // The name must be non-null. An empty name leaves the current cache as it is.
        if (filename.length() > 0) {

            if (cache != null) {
                // Same file already in use?
                if (filename.equals(currentFilename)) return;

                // Save the old cache before switching:
                if (currentFilename != null && currentFilename.length() > 0) {
                    // Save any changes:
                    registerCache(currentFilename, cache);
                    // There is no return after this, so execution continues below and opens the
                    // new name without merging the old items in.
                    saveCache(currentFilename);
                } else {
                    // Nothing to save; switch caches now:
                    openCache(filename, true);
                    return;
                }
            }
            // This is also reached when no map is current yet.
            openCache(filename, false);
        }
    }

    /**
     * Downloads a remote file into the cache, if caching is enabled.
     *
     * Clients call this directly, and while it's asynchronous,
     * clients will get periodic notification via local broadcasts.
     *
     * @param uri               Location of the original resource
     * @param overwrite         If true, doesn't check the cache before downloading
     * @param autostart         If true, Intent specified by autoplayIntent gets sent on success
     * @param autoplayIntent    (Optional: pass null otherwise) PendingIntent instance to launch on success
     */
    public final boolean downloadItem(String uri, boolean overwrite, boolean autostart, PendingIntent autoplayIntent) {
        // Returns true when the item is already on disk, was just queued, or is already pending.
        // Returns false when there is no cache, the uri is empty, or caching is disabled.
        boolean retVal = false;

        // A repeated request returns before the foreground notification below, so
        // activeDownloadCount is not raised twice for one uri.
        if (isPendingDownload(uri)) return true; // true means it's already in the list

        if (cache != null && uri != null && uri.length() > 0) {

            // Skip the download if it's already cached, unless overwriting:
            if (!overwrite && cache.isCached(uri)) {
                // Check if the file exists on disk:
                String localPath = cache.getItemPath(uri);
                // A cache entry alone is not enough. The file must still exist on disk, otherwise
                // the download goes ahead.
                if (new File(localPath).exists()) {
                    // Set status back to ready:
                    cache.setItemStatus(uri, CacheItem.CacheState.READY);
                    // We already had this entry
                    broadcastAlreadyInCache(uri, localPath);
                    // retVal doubles as the "already handled" flag, which stops the download
                    // branch below.
                    retVal = true;
                }
            }
            if (!retVal) {
                // When caching is disabled, nothing is queued and false is returned.
                if (CachePreferences.isEnabled()) {
                    // Launch the service in the foreground:
                    NotificationCompat.Builder builder = getNotificationBuilder();
                    String notificationText = "";
                    // The text is blank until the first PROGRESS broadcast fills in the file name.
                    Notification notification = builder.setContentText(notificationText).build();
                    // Remain in the foreground for the duration of the download:
                    showForegroundNotification(notification);

                    // Set it to queued status:
                    cache.setItemStatus(uri, CacheItem.CacheState.QUEUED);

                    // Make sure we have a base directory in which to store this:
                    File cacheDir = new File(cache.getCacheDirectory());
                    // The result of mkdirs is not checked. It only ensures the directory exists
                    // before the downloader writes into it.
                    cacheDir.mkdirs();

                    // Assign the local path for this item:
                    String toPath = cache.makeItemPath(uri);
                    // The path is stored before the downloader starts, so the TO_PATH extra below
                    // reads back the same value.
                    cache.setItemPath(uri, toPath);

                    // Fire off the downloading of this item
                    Intent to = new Intent(this, FileDownloader.class);
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", uri);
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH", cache.getItemPath(uri));
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.ACCEPT_HEADER", "audio/*");
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", autostart);
                    // Receivers compare this name with currentFilename to decide whether a result
                    // belongs to the current map. A different name sends the result to
                    // AudioCacheUpdater instead.
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.AUDIO_CACHE_FILENAME", currentFilename);
                    // Timestamp this request:
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.TIMESTAMP", System.currentTimeMillis());
                    // Pass in a single-use PendingIntent struct, if provided:
                    if (autoplayIntent != null) {
                        to.putExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }
                    to.putExtra("com.Renrolix.radio.habibullahapp.extra.OVERWRITE", false);
                    // Refuse HTML responses:
                    ArrayList<String> prohibitedMimeTypes = new ArrayList<>();
                    // This is a list because the extra is a string array list. More types can be
                    // added here.
                    prohibitedMimeTypes.add("text/html");
                    to.putStringArrayListExtra("com.Renrolix.radio.habibullahapp.extra.UNACCEPTABLE_MIME_TYPES", prohibitedMimeTypes);

                    // The uri is recorded only after the download starts. A later DOWNLOADING
                    // broadcast adds it again, which is harmless in a Set.
                    startService(to);
                    // Keep track of all pending download URIs:
                    addPendingDownload(uri);

                    // True means we queued it
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * Returns "" rather than null when there is no cache, which holds for all the getters below.
     */
    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    public final void setItemSize(String file, int bytes) {
        if (cache != null) {
            cache.setItemSize(file, bytes);
        }
    }
    public final void setItemSizeAndStatus(String file, int bytes, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setItemSizeAndStatus(file, bytes, status);
        }
    }
    public final void setItemStatus(String file, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setItemStatus(file, status);
        }
    }
    public final void setItemPinned(String file, boolean pinned) {
        if (cache != null) {
            cache.setItemPinned(file, pinned);
        }
    }
    /**
     * This is a convenience form: it never overwrites, never autoplays and sends no PendingIntent.
     */
    public final boolean downloadItem(String uri) {
        boolean overwrite = false;
        boolean autoplay = false;
        PendingIntent onDownloaded = null;
        return downloadItem(uri, overwrite, autoplay, onDownloaded);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. Other states are left unchanged and send no
     * broadcast.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            // Get the status of this cache entry
            CacheItem.CacheState status = cache.getStatus(uri);
            // If it's queued or downloading, cancel it:
            if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
                // Tell the downloader to cancel:
                Intent to = new Intent("com.Renrolix.radio.habibullahapp.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                to.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", uri);
                // Timestamp this request:
                to.putExtra("com.Renrolix.radio.habibullahapp.extra.TIMESTAMP", System.currentTimeMillis());
                to.putExtra("com.Renrolix.radio.habibullahapp.extra.AUDIO_CACHE_FILENAME", currentFilename);
                // Send the request
                startService(to);
            }
        }
    }

    /**
     * Deletes the local file (if it exists) of a cached item.
     *
     * @param uri  URI of the original file
     * @return              true if the item was in the cache and therefore delete was attempted
     * false means the item was not in the cache, so no delete attempt was made
     */
    public final boolean deleteItem(final String uri) {
        // Returns true whenever the item is cached, even when the path is empty or the
        // asynchronous delete fails later. The outcome arrives as a DELETED or ERROR broadcast.
        boolean result = false;
        if (cache != null) {
            if (uri != null && uri.length() > 0) {
                if (CachePreferences.isEnabled()) {
                    // If it's in the cache, we'll try to delete the file:
                    if (cache.isCached(uri)) {
                        final String path = cache.getItemPath(uri);
                        if (path != null && path.length() > 0) {

                            // When the file is already gone, the entry is reset at once and no
                            // broadcast is sent.
                            if (new File(path).exists()) {
                                // Delete this file on the file system:
                                FileDeleter fileDeleter = new FileDeleter(new FileDeleter.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success) {
                                        if (success) {
                                            cache.setItemPinned(uri, false);
                                            // Reset its status:
                                            cache.setItemStatus(uri, CacheItem.CacheState.READY);
                                            // Success!
                                            broadcastDeleted(uri, path);
                                        } else {
                                            // File wasn't deleted
                                            broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
                                        }
                                    }
                                });
                                // The callback runs after the delete, so the unpin and the status
                                // reset happen later than this return.
                                fileDeleter.execute(path);
                            } else {
                                // Item in cache but no file on disk:
                                cache.setItemPinned(uri, false);
                                // Reset its status:
                                cache.setItemStatus(uri, CacheItem.CacheState.READY);
                            }
                        }
                        // The result depends only on the cache lookup, not on whether a file was
                        // found.
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * When there is no cache, a placeholder from CacheItem.empty() is returned instead of null.
     */
    public final CacheItem getItem(String uri) {
        CacheItem result;
        if (cache != null) {
            result = cache.getItem(uri);
        } else {
            // No cache available, return a placeholder item:
            result = CacheItem.empty();
        }
        return result;
    }

    public final boolean hasItem(String uri) {
        return cache != null && cache.hasItem(uri);
    }

    public final boolean isCached(String uri) {
        return cache != null && cache.isCached(uri);
    }

    public final String getItemPath(String uri) {
        return cache != null ? cache.getItemPath(uri) : "";
    }

    public final String getItemDirectory(String uri) {
        return cache != null ? cache.getItemDirectory(uri) : "";
    }

    /**
     * All these broadcasts use the CATEGORY_DEFAULT category. Subscribers' filters have to include
     * it.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDownloaded(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", uri);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILE", file);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", uri);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastCancelled(String file) {
        Intent intent = new Intent();
        intent.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME", file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Loads the named cache file and merges it into the current cache.
     * @param filename      Text name of the cache file to load
     */
    public final void loadAndMergeCache(String filename) {
        // Need a valid filename to load:
        if (filename.length() > 0) {

            // Check if filename is known to not exist:
            boolean markedAsNotFound = false;
            // This reads the flag written by markNotFound. It uses the same prefs name and
            // "notfound_" prefix, with false when absent.
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    String key = "notfound_" + filename;
                    boolean defaultVal = false;
                    markedAsNotFound = prefs.getBoolean(key, defaultVal);
                }
            }

            // Make sure it isn't the current state:
            if (!markedAsNotFound && !filename.equals(currentFilename)) {
                // Do the load in the background:
                Intent intent = new Intent(this, AudioCacheLoader.class);
                // This load does not go through startLoader. loadingFilename is not set and no
                // duplicate check is made.
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME", filename);
                // MERGE_AND_DELETE sends the LOADED result down the merge branch in
                // AudioCacheLoaderReceiver. That branch deletes the file afterwards.
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.MERGE_AND_DELETE", true);

                // The current name is never merged into itself, and names flagged as not found are
                // skipped.
                startService(intent);
            }
        }
    }

    /**
     * Starts loading the named cache file.
     * This is asynchronous; clients should register a local broadcast receiver
     * for the AudioCache LOADED broadcast.
     * @param filename      File name of the cache to load
     */
    final void startLoader(String filename) {
        // Need a valid filename to load:
        if (filename != null && filename.length() > 0) {
            // Ignore if we're already loading the specified filename:
            if (!filename.equals(loadingFilename)) {
                // The name must be non-empty. A repeat of the load in progress is ignored until a
                // loader result clears loadingFilename.
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME", filename);
                // loadingFilename is set before the start so that a repeat request during the load
                // is dropped.
                loadingFilename = filename;
                startService(intent);
                // No need to keep this file queued:
                if (filename.equals(queuedFilename)) {
                    // Once a queued name has been started here, it must not be started again by
                    // the saver receiver.
                    queuedFilename = "";
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder wrapping this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Interested parties plug into this:
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        AudioCacheMap.setRootDirectory(getFilesDir());
        // Hang on to the notification manager for the duration:
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the Notification Channel if not done already:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is only needed on Android O and later. Creating a channel that already
            // exists with the same id does not create a duplicate.
            CharSequence ncname = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The id must match the one used in getNotificationBuilder. IMPORTANCE_LOW shows the
            // download notice without sound.
            NotificationChannel mChannel = new NotificationChannel("audio_cache", ncname, importance);

            // Configure the notification channel:
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // No badge, lights or vibration, so progress updates stay quiet.
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            notificationManager.createNotificationChannel(mChannel);
        }

        // Replace a missing or shared empty map with a fresh one:
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            // The shared EMPTY map is never used directly, because listeners are set on the
            // current map just below.
            cache = new AudioCacheMap(kMaxCacheSize, deleteListener);
        }
        // Each cache gets its own listener:
        cache.statusListener = itemStatusListener;

        // Register a receiver to get FileDownloader notifications (local, inner class):
        if (fileDownloaderReceiver == null) {
            // Each receiver is registered once per instance. onDestroy unregisters it and sets it
            // to null, so a new instance registers again.
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        // Register a receiver to get AudioCacheSaver notifications (local, inner class):
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Resets the save guard so that a stale name cannot block the first save.
                savingFilename = "";
            }
        }

        // Register a receiver to get AudioCacheLoader notifications (local, inner class):
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Resets the load guard for the same reason.
                loadingFilename = "";
            }
        }

        // Register a receiver to get AudioCacheUpdater notifications (local, inner class):
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drop each subscriber as they're no longer needed:
        if (fileDownloaderReceiver != null) {
            // Receivers are dropped before the final save below, so the result of that save is not
            // handled by this instance.
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Ensure all pending changes have been saved:
        saveCacheIfChanged();
        // Clear the listeners of the cache:
        if (cache != null) {
            // The map stays in the static registry after this service ends. Clearing its listeners
            // stops it calling back into a destroyed service.
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        // Clear the reference to the current cache:
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent must carry an action. Actions that match none of the branches are
        // ignored.
        String action = intent.getAction();

        if (action.equals("com.Renrolix.radio.habibullahapp.AudioCache.action.START")) {
            // Start the manager if not running:
        } else if (action.equals("com.Renrolix.radio.habibullahapp.AudioCache.action.SAVE_CACHE")) {
            // Save current set of downloaded items to disk:
            String saveFileName = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
            // Default file to the current one:
            if ((saveFileName == null || saveFileName.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                // With no name given, the current cache is saved. If both are empty, startSaver
                // ignores the request.
                saveFileName = currentFilename;
            }
            // Save unless asked to save only changes and there are none:
            boolean onlyIfChanged = intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.ONLY_IF_CHANGED", false);
            // ONLY_IF_CHANGED lets callers ask for a save that is skipped when nothing changed
            // since the last confirmed save.
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(saveFileName);
            }
        } else if (action.equals("com.Renrolix.radio.habibullahapp.AudioCache.action.LOAD_CACHE")) {
            // Load cached items from specified cache file, if different from current:
            String loadFileName = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
            // Default file to the current one:
            if ((loadFileName == null || loadFileName.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                // Reloading the current name ends in openCache with merging on, once LOADED
                // arrives.
                loadFileName = currentFilename;
            }
            startLoader(loadFileName);
        } else if (action.equals("com.Renrolix.radio.habibullahapp.AudioCache.action.SET_ITEM")) {
            // Not handled here
        } else if (action.equals("com.Renrolix.radio.habibullahapp.AudioCache.action.DOWNLOAD")) {
            // Missing extras fall back to no overwrite, no autoplay and no PendingIntent.
            downloadItem(intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI"),
                    intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.Renrolix.radio.habibullahapp.AudioCache.action.DELETE")) {
            // A missing FROM_URI is passed on as null, which deleteItem treats as not cached.
            deleteItem(intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI"));
        }

        // Don't restart the service if it gets killed:
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning true means onRebind is called on the next bind instead of onBind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Allow rebinding:
        return true;
    }

    /**
     * Broadcast interceptor
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        /**
         * cache can be null only after onDestroy, and onDestroy unregisters this receiver first.
         * The hasItem calls below therefore assume a map is present.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.AUDIO_CACHE_FILENAME");
            // A missing cache name counts as a different cache. The result is then applied here
            // only when the current map already has the uri.
            boolean isSameFile = fileName != null ? fileName.equals(currentFilename) : false;

            if ("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // If its in the current cache, or this request is for the current cache:
                    if (isSameFile || cache.hasItem(uri)) {
                        // DOWNLOADING also records the uri as pending, so downloads started
                        // elsewhere for this cache are tracked too.
                        String toPath = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH");
                        // Set status to 'downloading'
                        cache.setItemStatus(uri, CacheItem.CacheState.DOWNLOADING);
                        // Keep track of all pending downloads:
                        addPendingDownload(uri);
                        // Notify subscribers:
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.DOWNLOADING");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI", uri);
                        broadcast.putExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH", toPath);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                }
            }

            // Both blocks below can run for one broadcast. If another cache's download is also in
            // the current map, both maps get updated.
            if ("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // Either it's for the current cache or it's in the current cache:
                    if (isSameFile || cache.hasItem(uri)) {
                        String path = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH");
                        // Finished downloads are pinned. deleteItem is what unpins them.
                        cache.setItemPinned(uri, true);
                        // Mark it as downloaded:
                        cache.setItemStatus(uri, CacheItem.CacheState.DOWNLOADED);
                        // The PendingIntent is sent only once the file is marked DOWNLOADED. A
                        // cancelled PendingIntent is skipped quietly.
                        boolean autoplay = intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false);
                        // If autoplay was requested, send the autoplay intent:
                        if (autoplay && isSameFile) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e0) {
                                    // The receiver is gone; nothing to play
                                }
                            }
                        }
                        // Downloads for the current cache or started here count as active:
                        boolean wasManualDownload = isSameFile || isPendingDownload(uri);
                        // Allow cleanup when all done downloading:
                        if (pendingDownloads != null) {
                            // wasManualDownload was read before this removal. Reading it
                            // afterwards would miss uris that were tracked only in
                            // pendingDownloads.
                            pendingDownloads.remove(uri);
                            // Reset pending downloads if we're done with them:
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // Tell subscribers what file was downloaded:
                        if (isSameFile) AudioCacheService.this.broadcastDownloaded(uri, path);
                        // This decrement balances the increment made in downloadItem. At zero,
                        // pending changes are saved and the foreground notice is removed.
                        if (wasManualDownload) {
                            // Decrement the active download count:
                            --activeDownloadCount;
                            // Stop the foreground service when all activity completed:
                            if (activeDownloadCount <= 0) {
                                // Sanity check:
                                activeDownloadCount = 0;
                                // Do any/all pending saves:
                                saveCacheIfChanged();
                                // Drop out of the foreground once we're all done:
                                stopForeground(true);
                            }
                        }
                    }

                    // Downloads for another cache update that cache separately:
                    if (!isSameFile) {
                        // The uri has already been removed from pendingDownloads above when the
                        // current map held it. The updater's SAVED result then does not lower the
                        // count a second time.
                        String downloadedFilename = fileName;
                        String path = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH");
                        if (downloadedFilename != null && !downloadedFilename.isEmpty()
                                && uri != null && !uri.isEmpty()
                                && path != null && !path.isEmpty()) {
                            // This allows any cache to be updated without loading the whole thing:
                            Intent updater = new Intent("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All of the downloader's extras are copied, including AUTOPLAY
                                // and its PendingIntent. The three extras after this overwrite any
                                // of the same names.
                                updater.putExtras(intent.getExtras());
                            }
                            // The target cache name goes as AUDIO_CACHE_FILENAME, the key as KEY
                            // and the file as PATH, so another cache can be updated without
                            // loading it here.
                            updater.putExtra("com.Renrolix.radio.habibullahapp.extra.AUDIO_CACHE_FILENAME", downloadedFilename);
                            updater.putExtra("com.Renrolix.radio.habibullahapp.extra.KEY", uri);
                            updater.putExtra("com.Renrolix.radio.habibullahapp.extra.PATH", path);

                            // Send to the service as a foreground process:
                            ContextCompat.startForegroundService(AudioCacheService.this, updater);
                        }
                    }
                }
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // If it's in our cache or it's for our cache:
                    if (isSameFile || cache.hasItem(uri)) {
                        long currentBytes = intent.getLongExtra("com.Renrolix.radio.habibullahapp.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.Renrolix.radio.habibullahapp.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.TO_PATH");
                        // Trim the path to extract just the file name:
                        String fileBase = "";
                        if (toPath != null) {
                            int idx = toPath.lastIndexOf('/');
                            if (idx < 0) idx = toPath.lastIndexOf('\\');
                            if (idx >= 0) {
                                ++idx;
                                fileBase = toPath.substring(idx);
                            } else {
                                fileBase = toPath;
                            }
                        }
                        // Update the persistent notification:
                        Notification note = getNotificationBuilder()
                                .setContentText(fileBase)
                                .setProgress((int)totalBytes, (int)currentBytes, false)
                                .build();
                        // This uses the same id as startForeground, so the foreground notice is
                        // updated in place rather than a second one being posted. The (int) casts
                        // keep only the low 32 bits, so byte counts are expected to stay under
                        // 2^31. The trim above turns "/a/b/song.mp3" into "song.mp3".
                        notificationManager.notify(R.id.audio_download_notification, note);
                    }
                }
                return;
            }

            // CANCELLED and ERROR end a download the same way as DOWNLOADED: pending uri removed,
            // count lowered, and save plus stopForeground at zero.
            if ("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // If it's in our cache or it's for our cache:
                    if (isSameFile || cache.hasItem(uri)) {
                        // Set item status as cancelled:
                        cache.setItemStatus(uri, CacheItem.CacheState.CANCELLED);
                        // Allow cleanup when all done downloading:
                        if (isSameFile || isPendingDownload(uri)) {
                            // A download for the current cache lowers the count even if its uri
                            // was never in pendingDownloads.
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                // Reset pending downloads if we're done with them:
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            // Decrement the active download count:
                            --activeDownloadCount;
                            // Stop the foreground service when all activity completed:
                            if (activeDownloadCount <= 0) {
                                // Sanity check:
                                activeDownloadCount = 0;
                                // Do any/all pending saves:
                                saveCacheIfChanged();
                                // Drop out of the foreground once we're all done:
                                stopForeground(true);
                            }
                        }
                    }
                }
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // If it's in our cache or it's for our cache:
                    if (isSameFile || cache.hasItem(uri)) {
                        // Set item status as error:
                        cache.setItemStatus(uri, CacheItem.CacheState.ERROR);
                        // Get associated message for UI, using intent values:
                        String messageText = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE");
                        if (messageText != null && messageText.length() > 0) {
                            // Notify subscribers:
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.ERROR");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE", messageText);
                            broadcast.putExtra("com.Renrolix.radio.habibullahapp.extra.FILE", uri);
                            localBroadcastManager.sendBroadcast(broadcast);
                        } else {
                            // Notify subscribers (generic error):
                            broadcastError();
                        }
                        // Allow cleanup when all done downloading:
                        if (isSameFile || isPendingDownload(uri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                // Reset pending downloads if we're done with them:
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            // Decrement the active download count:
                            --activeDownloadCount;
                            // Stop the foreground service when all activity completed:
                            if (activeDownloadCount <= 0) {
                                // Sanity check:
                                activeDownloadCount = 0;
                                // Do any/all pending saves:
                                saveCacheIfChanged();
                                // Drop out of the foreground once we're all done:
                                stopForeground(true);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Broadcast interceptor for AudioCacheSaver results
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file = null;

            // Results for any name other than savingFilename are ignored, so an outdated saver
            // result cannot clear a newer save.
            if ("com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                // Setting lastSaveTime to the save's start time keeps changes made during the save unsaved.
                if (file != null && file.equals(savingFilename)) {
                    // Mark when the saved state was taken:
                    lastSaveTime = saveStartTime;
                    // Forward the message:
                    Intent brcst = new Intent();
                    brcst.setAction("com.Renrolix.radio.habibullahapp.AudioCache.broadcast.SAVED");
                    brcst.addCategory(Intent.CATEGORY_DEFAULT);
                    brcst.putExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME", file);
                    localBroadcastManager.sendBroadcast(brcst);
                    // Mark as no longer saving:
                    savingFilename = "";
                    // If a load was queued up, initiate that now:
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        // A queued load starts only after the save finishes, whether the save
                        // succeeded, was cancelled or failed.
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                if (file != null && file.equals(savingFilename)) {
                    // Notify subscribers:
                    broadcastCancelled(file);
                    // Mark as no longer saving
                    savingFilename = "";
                    // If a load was queued up, initiate that now:
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                if (file != null && file.equals(savingFilename)) {
                    // Notify subscribers:
                    broadcastError();
                    // Mark as no longer saving
                    savingFilename = "";
                    // If a load was queued up, initiate that now:
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
                return;
            }
        }
    }

    /**
     * Broadcast interceptor for AudioCacheLoader results
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file = null;

            // There are two paths. MERGE_AND_DELETE folds another file into the current map and
            // removes that file. Otherwise the load refreshes the current cache.
            if ("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                if (file != null && file.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.MERGE_AND_DELETE", false);
                    boolean shouldBroadcast = false;
                    // A merge broadcasts LOADED only when the loaded map was found in the
                    // registry.
                    if (mergeAndDelete) {
                        // Load this data block and merge it with the current cache:
                        if (file != null && file.length() > 0 && !file.equals(currentFilename)) {
                            // Look up the loaded cache:
                            AudioCacheMap cache2 = AudioCacheService.getCache(file);
                            // Only a map found in the registry under the loaded name can be
                            // merged. If none is found, nothing changes and nothing is broadcast.
                            if (cache2 != null) {
                                // Fix the listeners on the merged cache:
                                cache2.deleteListener = deleteListener;
                                // Each cache gets its own listener:
                                cache2.statusListener = itemStatusListener;
                                // Merge the two caches if possible:
                                if (cache2 != cache && cache != null) {
                                    // The current items are merged into the loaded map, and that
                                    // map then becomes current.
                                    cache2.mergeFrom(cache);
                                }
                                // Clobber the original:
                                cache = cache2;
                                // Register it under the current name:
                                registerCache(currentFilename, cache);
                                // Delete the merged file:
                                File fileToDelete = getFileStreamPath(file);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory.
                                String delPath = fileToDelete.getAbsolutePath();
                                if (fileToDelete.exists()) {
                                    FileDeleter fileDeleter = new FileDeleter(new FileDeleter.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                            // Nothing further to do
                                        }
                                    });
                                    // The deletion runs asynchronously and its result is not used.
                                    // The not-found flag below stops reloads either way.
                                    fileDeleter.execute(delPath);
                                }
                                // Make sure this deleted file isn't loaded in the future:
                                markNotFound(AudioCacheService.this, file);
                                if (file != null && file.length() > 0) {
                                    // Don't want to use this cache any longer:
                                    if (cacheRegistry != null) {
                                        // The merged map now lives only under currentFilename. The
                                        // old name is dropped so that getCache no longer returns
                                        // it.
                                        cacheRegistry.remove(file);
                                    }
                                }
                                // We merged and cleaned up so we'll tell subscribers:
                                shouldBroadcast = true;
                            }
                        }
                        if (shouldBroadcast) {
                            // The merge counts as a change, so the next save writes the combined
                            // items under the current name.
                            lastChangeTime = System.currentTimeMillis();
                            // Notify subscribers:
                            broadcastLoaded(file);
                        }
                    } else {
                        // It's the currently-selected cache:
                        if (file != null && file.equals(currentFilename)) {
                            // The loaded cache is the current one:
                            openCache(file, true);
                            // Now that it's loaded, if it was queued up, remove from list:
                            if (file.equals(queuedFilename)) {
                                queuedFilename = "";
                            }
                            // UI listens for this when user selects a cache:
                            lastChangeTime = System.currentTimeMillis();
                            // Marking a change here makes a later ONLY_IF_CHANGED save write the
                            // freshly opened map.
                            broadcastLoaded(file);
                            // No longer loading:
                            loadingFilename = "";
                        }
                    }
                }
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                // Notify subscribers:
                if (file != null && file.equals(loadingFilename)) {
                    broadcastCancelled(file);
                    loadingFilename = "";
                }
                return;
            }

            // For a merge, a missing file is only remembered and nothing is broadcast. For a
            // normal load it is reported as an error.
            if ("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.MERGE_AND_DELETE", false);

                // Remember that this file doesn't exist, so it isn't merged again:
                if (mergeAndDelete) {
                    // A null name is ignored by markNotFound.
                    markNotFound(AudioCacheService.this, file);
                } else {
                    if (file != null && file.equals(loadingFilename)) {
                        // Notify subscribers:
                        broadcastError();
                        // No further load retries for this filename for now
                        loadingFilename = "";
                    }
                }
                return;
            }

            if ("com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                file = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.MERGE_AND_DELETE", false);
                // Merge errors are dropped without a broadcast. loadAndMergeCache never set
                // loadingFilename for them.
                if (!mergeAndDelete) {

                    if (file != null && file.equals(loadingFilename)) {
                        // Notify subscribers:
                        broadcastError();
                        // No further load retries for this filename for now
                        loadingFilename = "";
                    }
                }
                return;
            }
        }
    }

    /**
     * Broadcast interceptor
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // SAVED confirms that another cache recorded a download. The autoplay extras come from
            // the downloader's extras copied into the updater request.
            if ("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.PATH");
                    // If autoplay was requested, send the autoplay intent:
                    if (intent.getBooleanExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.Renrolix.radio.habibullahapp.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e0) {
                                // The receiver is gone; nothing to play
                            }
                        }
                    }
                    // Is this a manual download?
                    boolean manualDownload = isPendingDownload(key);
                    // This is a pending uri that the current map did not hold. Its foreground
                    // count is released here instead of in the downloader receiver.
                    if (manualDownload) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            // Reset pending downloads if we're done with them:
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // Tell subscribers what file was downloaded:
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        // Decrement the active download count:
                        --activeDownloadCount;
                        // Stop the foreground service when all activity completed:
                        if (activeDownloadCount <= 0) {
                            // Sanity check:
                            activeDownloadCount = 0;
                            // Do any/all pending saves:
                            saveCacheIfChanged();
                            // Drop out of the foreground once we're all done:
                            stopForeground(true);
                        }
                    } else {
                        // Tell subscribers what file was downloaded:
                        broadcastDownloaded(key, path);
                    }
                    // A SAVED result with no key carries on to the checks below, and none of them
                    // match.
                    return;
                }
            }
            // CANCELLED and ERROR from the updater only release the pending entry and the
            // foreground count. They send no broadcast.
            if ("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.KEY");
                if (key != null && key.length() > 0) {
                    // Is this a manual download?
                    boolean manualDownload = isPendingDownload(key);
                    if (manualDownload) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            // Reset pending downloads if we're done with them:
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // Decrement the active download count:
                        --activeDownloadCount;
                        // Stop the foreground service when all activity completed:
                        if (activeDownloadCount <= 0) {
                            // Sanity check:
                            activeDownloadCount = 0;
                            // Do any/all pending saves:
                            saveCacheIfChanged();
                            // Drop out of the foreground once we're all done:
                            stopForeground(true);
                        }
                    }
                }
                return;
            }
            if ("com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.KEY");
                if (key != null && key.length() > 0) {

                    // Is this a manual download?
                    boolean manualDownload = isPendingDownload(key);
                    if (manualDownload) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            // Reset pending downloads if we're done with them:
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // Decrement the active download count:
                        --activeDownloadCount;
                        // Stop the foreground service when all activity completed:
                        if (activeDownloadCount <= 0) {
                            // Sanity check:
                            activeDownloadCount = 0;
                            // Do any/all pending saves:
                            saveCacheIfChanged();
                            // Drop out of the foreground once we're all done:
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

}
