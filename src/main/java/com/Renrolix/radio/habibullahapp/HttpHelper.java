package com.Renrolix.radio.habibullahapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for FileDownloader.
 */
public final class HttpHelper {

    /** Follows a transfer; FileDownloader turns the reports into PROGRESS broadcasts. */
    public interface ProgressListener {
        /** Bytes read between two progress reports. */
        int getBufferSize();

        /** Reports the bytes read so far; returns true to cancel the transfer. */
        boolean reportProgress(long bytesLoaded);

        void setTotalBytes(long totalBytes);
    }

    private HttpHelper() {
    }

    /**
     * Opens (without connecting) a connection to url; accept and userAgent are sent when not null.
     * The timeouts are in milliseconds.
     */
    public static HttpURLConnection openConnection(String url, String accept, String userAgent,
                                                   int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * True when the response's MIME type (without parameters such as charset) is one of types.
     */
    public static boolean hasUnacceptableType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        int semicolon = type.indexOf(';');
        return types.contains((semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Copies the response body into file, reporting progress after each buffer. On an error or a
     * cancel the partial file is deleted, so no incomplete file is taken for a cached one later.
     */
    public static void download(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
        boolean complete = false;
        try (InputStream in = connection.getInputStream()) {
            long length = connection.getContentLengthLong();
            if (length > 0) {
                listener.setTotalBytes(length);
            }
            byte[] buffer = new byte[listener.getBufferSize()];
            long loaded = 0;
            try (OutputStream out = new FileOutputStream(file)) {
                int filled;
                do {
                    filled = 0;
                    int n;
                    while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) > 0) {
                        filled += n;
                    }
                    out.write(buffer, 0, filled);
                    loaded += filled;
                    if (listener.reportProgress(loaded)) {
                        return;
                    }
                } while (filled == buffer.length);
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
