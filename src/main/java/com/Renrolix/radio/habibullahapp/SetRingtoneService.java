/*
 * Runs one request at a time on the IntentService worker thread. It checks the extras, copies the
 * audio byte for byte through open, then writes a MediaStore row whose flags match the sound type
 * before setting it as the default. Each failure ends the request with one local broadcast built
 * by error; only success reaches broadcast(BROADCAST_RINGTONE_SET).
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone (RINGTONE_TYPE 1), notification sound (2) or alarm sound (4): copies
 * its audio (an asset under AUDIO_FOLDER, or the file or download its uri names) to the shared
 * folder for that sound, registers the copy with the MediaStore and sets it with RingtoneManager.
 * Broadcasts RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService
{
    /**
     * Every extra and action below shares this prefix, so receivers must filter on these full
     * strings.
     */
    private static final String PREFIX = "com.Renrolix.radio.habibullahapp.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService()
    {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // With the extra absent, type is TYPE_RINGTONE (1). Only 2 and 4 choose the notification
        // or alarm name and folder; any other value takes the ringtone ones.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String typeName = getString(type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound
                : type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound : R.string.ringtone);

        // Live streams are turned away before any storage is touched.
        if (item.type.isLiveStream())
        {
            error(getString(R.string.unable_to_set_live_stream, typeName));
            return;
        }

        // The copy is written to shared external storage, so without mounted media nothing can be
        // written.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            error(getString(R.string.unable_to_set_no_external_storage, typeName));
            return;
        }

        File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_NOTIFICATION
                ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
        // The file is named after the last segment of the uri's path, so "a/b/song.mp3" becomes
        // song.mp3. Two items with the same last segment write the same file.
        File file = new File(dir, new File(Uri.parse(item.uri).getPath()).getName());

        try
        {
            // The result of mkdirs is ignored. If the folder is missing, FileOutputStream throws
            // FileNotFoundException, an IOException, and the catch below reports it.
            dir.mkdirs();

            try (InputStream in = open(item, folder); OutputStream out = new FileOutputStream(file))
            {
                byte[] buffer = new byte[8192];

                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    out.write(buffer, 0, n);
                }
            }
        }
        catch (IOException e)
        {
            error(getString(R.string.unable_to_set_sound, typeName));
            return;
        }

        String path = file.getAbsolutePath();
        // For ".../song.mp3" the extension is "mp3". When no MIME type is known, the fallback
        // below builds "audio/" plus the extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, item.title != null && !item.title.isEmpty() ? item.title : file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/" + extension);
        // For types 1, 2 and 4, exactly one of these three flags is true.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // A copy set before is registered already: its old entry goes first.
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        Uri sound = getContentResolver().insert(table, values);

        // A null uri means the row was not inserted, so no default can be set.
        if (sound == null)
        {
            error(getString(R.string.unable_to_set_sound, typeName));
            return;
        }

        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast(BROADCAST_RINGTONE_SET));
    }

    /** The item's audio: its asset under folder, or the download or local file its uri names. */
    private InputStream open(AudioItem item, String folder) throws IOException
    {
        if (item.isAsset())
        {
            // With folder "audio" and uri "a.mp3" the asset path is "audio/a.mp3". With a null or
            // empty folder the uri is used alone.
            return getAssets().open(folder != null && !folder.isEmpty() ? folder + "/" + item.uri : item.uri);
        }

        if (item.isDownloadable())
        {
            // The download reads from the network on the worker thread.
            return new URL(item.uri).openStream();
        }

        return new FileInputStream(Uri.parse(item.uri).getPath());
    }

    private void error(String message)
    {
        Intent intent = broadcast(BROADCAST_ERROR);
        // Receivers read the message under AudioService's extra key.
        intent.putExtra(AudioService.EXTRA_ERROR_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Intent broadcast(String action)
    {
        Intent intent = new Intent(action);
        // An intent matches a filter only if the filter lists each of the intent's categories.
        // Receivers of these broadcasts must therefore declare CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
