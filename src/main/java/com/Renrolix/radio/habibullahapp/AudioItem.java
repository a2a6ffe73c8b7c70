package com.Renrolix.radio.habibullahapp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist, built from one entry of a station's four track arrays. It is Parcelable
 * because the screens keep it in their saved state and send it to SetRingtoneService.
 * <p>
 * A uri without a scheme names an asset under the playlist's folder; a uri with a scheme is read
 * from there (http and https can also be downloaded into the audio cache).
 */
public class AudioItem implements Parcelable
{

    /**
     * The kind of a track, from the station's {@code _track_types} array: the string
     * {@code "stream"} is a live Shoutcast stream, {@code "file"} (and any other string) an audio
     * file.
     */
    public enum TrackType
    {
        STREAM, FILE;

        static TrackType of(String s)
        {
            return "stream".equals(s) ? STREAM : FILE;
        }

        /** The string the track arrays and the saved playlist use for this type. */
        String key()
        {
            return this == STREAM ? "stream" : "file";
        }

        /** A live radio stream: it has no length, is never cached and its info comes from the stream's status page. */
        public boolean isLiveStream()
        {
            return this == STREAM;
        }
    }

    public String title;
    public String description;
    public String uri;
    public String album;
    public String year;
    public String artist;
    public TrackType type = TrackType.FILE;

    AudioItem(String uri, String title, String description, TrackType type)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The item that stands for "no track": it has no uri, so no item is the same as it. */
    public static AudioItem empty()
    {
        return new AudioItem(null, "", "", TrackType.FILE);
    }

    /** True when both are the same track; b may be null. */
    public static boolean areSame(AudioItem a, AudioItem b)
    {
        return a != null && a.isSameAs(b);
    }

    /** The same track: the same uri, title and type. An item without a uri is the same as none. */
    public boolean isSameAs(AudioItem o)
    {
        return o != null && uri != null && uri.equals(o.uri) && TextUtils.equals(title, o.title) && type == o.type;
    }

    /** The uri has no scheme: the track is an asset under the playlist's folder. */
    public boolean isAsset()
    {
        return uri != null && Uri.parse(uri).getScheme() == null;
    }

    /** The uri names a place outside the app (it has a scheme other than file), so it may be shared. */
    public boolean isRemote()
    {
        return uri != null && !isAsset() && !"file".equals(Uri.parse(uri).getScheme());
    }

    /** The track can be fetched into the audio cache: its uri is http or https. */
    public boolean isDownloadable()
    {
        String scheme = uri == null ? null : Uri.parse(uri).getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.key());
        out.writeString(album);
        out.writeString(year);
        out.writeString(artist);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {
        @Override
        public AudioItem createFromParcel(Parcel in)
        {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.of(in.readString()));
            item.album = in.readString();
            item.year = in.readString();
            item.artist = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };
}
