package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a cache file (FILENAME, in the app's private files) that AudioCacheSaver wrote, registers the
 * map with AudioCacheService under that name, and answers with one local broadcast: LOADED,
 * FILE_NOT_FOUND or ERROR, echoing the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    static final String ACTION_LOADED = "com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.LOADED";
    static final String ACTION_FILE_NOT_FOUND = "com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    static final String ACTION_ERROR = "com.Renrolix.radio.habibullahapp.AudioCacheLoader.broadcast.ERROR";
    static final String EXTRA_FILENAME = "com.Renrolix.radio.habibullahapp.extra.FILENAME";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String action;
        try {
            AudioCacheService.registerCache(filename, read(openFileInput(filename)));
            action = ACTION_LOADED;
        } catch (FileNotFoundException ex) {
            action = ACTION_FILE_NOT_FOUND;
        } catch (IOException ex) {
            ex.printStackTrace();
            action = ACTION_ERROR;
        }
        answer(this, action, intent);
    }

    /** Sends a cache service's answer: action, in CATEGORY_DEFAULT, with the request's extras. */
    static void answer(Context context, String action, Intent request) {
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }

    /** Reads a map in the format of AudioCacheSaver.write. */
    static AudioCacheMap read(InputStream stream) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(stream))) {
            for (int count = in.readInt(); count > 0; count--) {
                String uri = in.readUTF();
                CacheItem item = new CacheItem();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.pinned = in.readBoolean();
                item.fileName = in.readUTF();
                item.size = in.readInt();
                map.putItem(uri, item);
            }
        }
        return map;
    }
}
