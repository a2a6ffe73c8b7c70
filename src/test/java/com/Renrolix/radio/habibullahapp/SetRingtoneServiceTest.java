/*
 * Runs SetRingtoneService the way the screens start it, with an AudioItem, a folder name and a
 * ringtone type as extras, and watches its local RINGTONE_SET and ERROR broadcasts. In the success
 * case a ShoutcastServer on a free port serves the file. The test then checks the copy in the
 * public ringtones directory, the row inserted into the media store and the default ringtone URI.
 * In the failure cases it checks the error messages for a live stream and for removed storage. A
 * ContentProvider under the media store authority records the inserted rows for inspection.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import shoutcast.ShoutcastServer;

/** SetRingtoneService started as the screens start it (setAsSound), read back through its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Actions and extras share this prefix; the error message comes under a separate package-level
     * key.
     */
    private static final String P = "com.Renrolix.radio.habibullahapp.SetRingtoneService.";

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Test
    public void setsADownloadedFileAsTheRingtone() throws IOException {
        // Registering under MediaStore.AUTHORITY routes the service's ContentResolver inserts to
        // this provider instance, whose inserted list the test reads.
        MediaStoreStandIn mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Mounted external storage is a precondition here; the other test shows that MEDIA_REMOVED
        // makes the service refuse.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File files = folder.newFolder("files");
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed right away so the
        // server can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ShoutcastServer server = new ShoutcastServer(port, 0, files);
        server.start();
        // The server is stopped in finally so its port is released even when run throws.
        try {
            // Type 1 is RingtoneManager.TYPE_RINGTONE, which the final assertion reads back; in
            // the other test, 2 is TYPE_NOTIFICATION and 4 is TYPE_ALARM.
            run(new AudioItem("http://localhost:" + port + "/files/tone.wav", "Tone", "", AudioItem.TrackType.FILE), 1);
        } finally {
            server.stop();
        }

        assertEquals(P + "RINGTONE_SET", broadcasts.get(0).getAction());
        // The copy keeps the source file name in the shared Ringtones directory and must match the
        // served file byte for byte.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone.wav");
        assertArrayEquals(Files.readAllBytes(new File(files, "tone.wav").toPath()), Files.readAllBytes(copy.toPath()));
        ContentValues registered = mediaStore.inserted.get(0);
        assertEquals(copy.getAbsolutePath(), registered.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(registered.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // The provider numbers the first insert 1, so the default ringtone must point at media row
        // 1; only the paths are compared, so the scheme and authority of the stored URI do not
        // matter.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1).getPath(),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getPath());
    }

    @Test
    public void refusesALiveStreamAndAMissingStorageWithTheirReasons() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A live stream is refused even with storage mounted, and the message names the
        // notification sound because type 2 was asked for.
        run(new AudioItem("http://localhost/;stream.mp3", "Live", "", AudioItem.TrackType.STREAM), 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, a plain file item of type 4 is refused, and its message names the
        // alarm sound.
        run(new AudioItem("tone.mp3", "Tone", "", AudioItem.TrackType.FILE), 4);

        assertEquals(P + "ERROR", broadcasts.get(0).getAction());
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.notification_sound)),
                broadcasts.get(0).getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE"));
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)),
                broadcasts.get(1).getStringExtra("com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE"));
    }

    @Before
    public void listen() {
        // Only RINGTONE_SET and ERROR are captured, in order, so each test reads its broadcasts by
        // index.
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private void run(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", "station");
        intent.putExtra(P + "RINGTONE_TYPE", type);
        // onHandleIntent runs on the test thread, so the work is done when it returns; idling the
        // looper then delivers the local broadcasts.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store, which Robolectric lacks: it numbers the rows it is given. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows are kept in insertion order; the size after each add becomes the id in the returned
         * URI, so the first insert is row 1 and the second row 2.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the WAV type, whatever it points at.
            return "audio/x-wav";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries return null, so any lookup of existing rows finds nothing.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
