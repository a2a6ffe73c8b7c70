package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Writes the map that AudioCacheService registered under FILENAME to that file of the app's private
 * files, and answers with one local broadcast: SAVED or ERROR, echoing the request's extras. It is
 * started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    static final String ACTION_SAVED = "com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.SAVED";
    static final String ACTION_ERROR = "com.Renrolix.radio.habibullahapp.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_saver_notification, notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String action = ACTION_ERROR;
        if (map != null) {
            try {
                write(map, openFileOutput(filename, MODE_PRIVATE));
                action = ACTION_SAVED;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        AudioCacheLoader.answer(this, action, intent);
    }

    /** The notice the cache's foreground services show while they write (channel of AudioCacheService). */
    static Notification notification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build();
    }

    /** Writes the map: the item count, then per item uri, state, pinned, file name and size. */
    static void write(AudioCacheMap map, OutputStream stream) throws IOException {
        List<Map.Entry<String, CacheItem>> entries = map.entries();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream))) {
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.state.name());
                out.writeBoolean(item.pinned);
                out.writeUTF(item.fileName);
                out.writeInt(item.size);
            }
        }
    }
}
