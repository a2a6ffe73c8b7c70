package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY as downloaded to PATH in the cache file AUDIO_CACHE_FILENAME (the map
 * registered under that name, else the file itself) without making it AudioCacheService's current
 * cache, and saves it. Answers with one local broadcast, SAVED or ERROR, echoing the request's
 * extras. It is started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    static final String ACTION_SAVED = "com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.SAVED";
    static final String ACTION_ERROR = "com.Renrolix.radio.habibullahapp.AudioCacheUpdater.broadcast.ERROR";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.KEY");
        String action = ACTION_ERROR;
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                map = getFileStreamPath(filename).exists() ? AudioCacheLoader.read(openFileInput(filename))
                        : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            }
            map.setItemPath(key, intent.getStringExtra("com.Renrolix.radio.habibullahapp.extra.PATH"));
            map.setItemPinned(key, true);
            map.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.write(map, openFileOutput(filename, MODE_PRIVATE));
            action = ACTION_SAVED;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        AudioCacheLoader.answer(this, action, intent);
    }
}
