/*
 * Downloads one URL per queued request to a file on the IntentService worker thread and reports
 * each stage as a local broadcast: DOWNLOADING, then PROGRESS, then DOWNLOADED, or else ERROR or
 * CANCELLED. onHandleIntent reads the extras and calls downloadFile. downloadFile resolves a
 * directory target to a file name, holds a Wi-Fi lock, and streams the body through HttpHelper
 * with a PlaybackCacheTask as the progress listener. A cancel arrives through onStartCommand on
 * the main thread, which sets the volatile cancelled flag and the current task's cancelRequested
 * flag; the task hands that flag back from reportProgress. Every broadcast copies the extras of
 * the triggering request, so receivers can match it to their own request.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    final static String ACTION_ERROR = "com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.ERROR";
    final static String ACTION_CANCEL = "com.Renrolix.radio.habibullahapp.FileDownloader.action.CANCEL";
    final static String ACTION_DOWNLOADED = "com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.DOWNLOADED";
    final static String ACTION_PROGRESS = "com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.PROGRESS";
    final static String ACTION_CANCELLED = "com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.CANCELLED";
    final static String ACTION_DOWNLOADING = "com.Renrolix.radio.habibullahapp.FileDownloader.broadcast.DOWNLOADING";

    final static String EXTRA_FROM_URI = "com.Renrolix.radio.habibullahapp.extra.FROM_URI";
    final static String EXTRA_TO_PATH = "com.Renrolix.radio.habibullahapp.extra.TO_PATH";
    final static String EXTRA_ACCEPT_HEADER = "com.Renrolix.radio.habibullahapp.extra.ACCEPT_HEADER";
    final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.Renrolix.radio.habibullahapp.extra.UNACCEPTABLE_MIME_TYPES";
    final static String EXTRA_OVERWRITE = "com.Renrolix.radio.habibullahapp.extra.OVERWRITE";
    final static String EXTRA_TIMESTAMP = "com.Renrolix.radio.habibullahapp.extra.TIMESTAMP";
    static final String EXTRA_ERROR_MESSAGE = "com.Renrolix.radio.habibullahapp.extra.ERROR_MESSAGE";
    final static String EXTRA_PROGRESS_BYTES = "com.Renrolix.radio.habibullahapp.extra.PROGRESS_BYTES";
    final static String EXTRA_TOTAL_BYTES = "com.Renrolix.radio.habibullahapp.extra.TOTAL_BYTES";

    /**
     * sourceUri and timestamp describe the request now being handled. They are written on the
     * worker thread and read by onStartCommand on the main thread to decide whether a cancel
     * matches. volatile makes each write visible across the two threads.
     */
    private volatile String sourceUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy, and checked after downloadFile returns to send
     * CANCELLED instead of DOWNLOADED.
     */
    private volatile boolean cancelled;
    /**
     * The listener of the download in progress, replaced at each download; onStartCommand and
     * onDestroy flag it to request a stop.
     */
    PlaybackCacheTask currentDownload;
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    private File downloadFile(String from, String to, String acceptHeader,
                              Collection<String> unacceptableMimeTypes, boolean appendFileName, Intent parentIntent) {
        File result = null;
        if (from != null && to != null) {
            File destinationFile = new File(to);
            if (destinationFile.isDirectory()) {
                String filename = URLUtil.guessFileName(from, null, null);
                if (filename != null) {
                    destinationFile = new File(destinationFile, filename);
                } else {
                    // Thrown outside the try block, so no ERROR broadcast is sent for this case.
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }
            if (appendFileName || !destinationFile.exists()) {
                // Keep Wi-Fi awake while downloading the file.
                WifiManager.WifiLock wifiLock = null;
                try {
                    WifiManager mgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                    if (wifiLock != null) {
                        // The lock is not reference counted, so the single release in finally
                        // frees it regardless of how many acquires happened.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException ex) {
                            ex.printStackTrace();
                        }
                    }
                    String toPath = destinationFile.getAbsolutePath();

                    // Notify we have started downloading
                    Intent intent = new Intent();
                    intent.setAction(ACTION_DOWNLOADING);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (parentIntent != null) {
                        intent.putExtras(parentIntent.getExtras());
                    }
                    intent.putExtra(EXTRA_FROM_URI, from);
                    intent.putExtra(EXTRA_TO_PATH, toPath);
                    broadcastManager.sendBroadcast(intent);

                    // The listener gets its own copy of the request for its progress broadcasts.
                    // The local reporter keeps this call's listener fixed even if the field
                    // changes.
                    currentDownload = new PlaybackCacheTask(from, new Intent(parentIntent));
                    PlaybackCacheTask reporter = currentDownload;
                    if (from == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }

                    HttpURLConnection connection = HttpHelper.openConnection(from, acceptHeader, null, 1000 * 30, 1000 * 60);
                    if (connection != null) {
                        // The content-type check runs only when a list is given. A rejected type
                        // closes the connection and becomes a FileNotFoundException, which the
                        // catch below reports as ERROR.
                        if (unacceptableMimeTypes == null || !HttpHelper.hasUnacceptableType(connection, unacceptableMimeTypes)) {
                            HttpHelper.download(connection, destinationFile, reporter);
                        } else {
                            connection.disconnect();
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                    }
                    // Set whenever no IOException was thrown, including when openConnection
                    // returned null.
                    result = destinationFile;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    broadcastError(from, ex.getMessage(), parentIntent);
                } finally {
                    // Released only if still held, since acquire may have failed.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            } else {
                result = destinationFile;
            }
        }
        return result;
    }

    private void broadcastCancelled(String from, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastIntent.putExtra(FileDownloader.EXTRA_FROM_URI, from);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The message may be null when the exception carried none.
     */
    private void broadcastError(String from, String errorMessage, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastIntent.putExtra(EXTRA_FROM_URI, from);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any request is handled, because every broadcast here goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running listener, so the listener's next reportProgress
        // returns true and the worker ends with CANCELLED.
        cancelled = true;
        if (currentDownload != null) {
            currentDownload.cancelRequested = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancels are acted on in onStartCommand; by the time one reaches the worker queue,
        // nothing is left to do.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String targetPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Defaults to true, so without the extra an existing file is fetched again.
        boolean appendFileName = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (sourceUri == null || targetPath == null) {
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters), intent);
        } else {
            File resultFile = downloadFile(sourceUri, targetPath, acceptHeader, unacceptableMimeTypes, appendFileName, intent);
            // Checked first, so a cancel wins even if the file finished downloading.
            if (cancelled) {
                broadcastCancelled(sourceUri, intent);
            } else if (resultFile != null) {
                String fromUri = sourceUri;
                String toPath = resultFile.getAbsolutePath();

                // Notify we have finished downloading
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_DOWNLOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcastIntent.putExtras(intent.getExtras());
                }
                broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
                broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                // Check if this positively matches the action currently being performed by this service.
                boolean matchesAction = false;
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long requestTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel stamped 100 matches a download stamped 100 or 90 but not one stamped
                // 120. A zero on either side always matches.
                if (requestTimestamp == 0 || timestamp == 0 || requestTimestamp >= timestamp) {
                    // No timestamp to compare, or the request is not older than the current download.
                    matchesAction = true;
                }
                // A cancel without EXTRA_FROM_URI stops whatever is running. With one, the URI
                // must equal sourceUri and pass the timestamp check; an empty string never
                // matches.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri) && matchesAction)) {
                    cancelled = true;
                    if (currentDownload != null) {
                        currentDownload.cancelRequested = true;
                    }
                    broadcastCancelled(sourceUri, intent);
                    stopSelf();
                }
            }
        }

        // A cancel request is still queued here, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Progress listener for a single download. It broadcasts PROGRESS with bytes loaded and the
     * total, and answers each report with whether a cancel was requested.
     */
    final class PlaybackCacheTask implements HttpHelper.ProgressListener {
        private String url;
        private Intent baseIntent;
        volatile boolean cancelRequested;
        private long totalBytes;

        PlaybackCacheTask(String url, Intent parentIntent) {
            this.url = url;
            baseIntent = parentIntent;
        }

        @Override
        public final int getBufferSize() {
            // Uses 5% of the total size with a floor of 2 MiB. A total of 100,000,000 gives
            // 5,000,000; a total of 10,000,000 gives 2,097,152, as does an unknown total of 0.
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final boolean reportProgress(long bytesLoaded) {
            // No PROGRESS is sent once a cancel is requested; the flag itself is returned to
            // HttpHelper.
            if (!cancelRequested) {
                // Report progress
                Intent intent = new Intent();
                intent.setAction(ACTION_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (baseIntent != null) {
                    intent.putExtras(baseIntent.getExtras());
                }
                intent.putExtra(EXTRA_FROM_URI, url);
                intent.putExtra(EXTRA_PROGRESS_BYTES, bytesLoaded);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                broadcastManager.sendBroadcast(intent);
            }

            return cancelRequested;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            // Read by getBufferSize and by each PROGRESS broadcast; it is 0 until set.
            this.totalBytes = totalBytes;
        }
    }
}
