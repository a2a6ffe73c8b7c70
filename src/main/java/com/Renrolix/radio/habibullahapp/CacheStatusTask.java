package com.Renrolix.radio.habibullahapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the live status of a SHOUTcast (v1) stream from the status page {@code /7.html} of the
 * stream's host and port. The page holds one line,
 * {@code currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle},
 * in which the song title is the rest of the line and may itself contain commas. A page that can't
 * be fetched or read gives null.
 */
public class CacheStatusTask extends InfoLoadTask<String> {

    public CacheStatusTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackInfo2 doInBackground(String... urls) {
        try {
            URL stream = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // v1 servers send the page, not the stream, only to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            StringBuilder page = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
                reader.close();
            } finally {
                connection.disconnect();
            }
            return parse(page.toString().replaceAll("<[^>]*>", "").trim());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The status of one status line; null when the line has not the seven values. */
    private static TrackInfo2 parse(String line) {
        String[] values = line.split(",", 7);
        if (values.length < 7) {
            return null;
        }
        TrackInfo2 info = new TrackInfo2();
        try {
            info.currentListeners = Integer.parseInt(values[0].trim());
            info.status = Integer.parseInt(values[1].trim());
            info.peakListeners = Integer.parseInt(values[2].trim());
            info.maxListeners = Integer.parseInt(values[3].trim());
            info.uniqueListeners = Integer.parseInt(values[4].trim());
            info.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        info.songTitle = values[6];
        return info;
    }
}
