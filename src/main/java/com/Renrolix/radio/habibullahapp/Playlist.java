package com.Renrolix.radio.habibullahapp;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks. A playlist comes from a {@link PlaylistExpander}, which builds it
 * from the station's four track arrays, or from a {@link PlaylistLoader}, which reads the JSON file
 * a PlaylistManager saved in the app's private files. Tracks are {@link AudioItem}s; their
 * track-type strings are described at {@link AudioItem.TrackType}.
 */
public class Playlist
{

    public enum ShuffleMode
    {
        SEQUENTIAL, SHUFFLE
    }

    /** ONE_TRACK repeats the current track when it ends; a manual move still goes to the next one. */
    public enum RepeatMode
    {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    public enum PlaylistSource
    {
        AUTOMATIC
    }

    /** Why the list moves on: the user asked for it, or the current track ended. */
    public enum AdvanceReason
    {
        MANUAL, AUTOMATIC
    }

    /** Names the list: the same list keeps its id through expanding, saving and loading. */
    public String id;
    public String name;
    public String title;
    public String description;
    public String author;
    /** The screen path ("&lt;station&gt;/radio_playlist_N") and the class of the screen that made the list. */
    public String path;
    public String ownerClassName;
    /** The asset folder of the tracks whose uri has no scheme: their asset is folder + "/" + uri. */
    public String folder;
    // Descriptive fields: the managers copy them to the expander; they are saved with the list.
    public String imageUrl, category, link, copyright, location, date, language, version, type;
    public String sourceUrl, sourceName, sourceType, hostId, fragment, folderId, headers, cookies, referer;
    /** The title, description and type of the tracks whose array is shorter than the files array. */
    public String defaultTitle, defaultDescription, defaultTrackType;
    public String defaultFile;
    public long expansionSeed;
    public int numberOfTracks;
    /** The playback position in the current track, in milliseconds. */
    public int position;
    public PlaylistSource source = PlaylistSource.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The current track; -1 when there is none. */
    public int currentIndex = -1;
    public List<AudioItem> items = new ArrayList<>();
    /** What the player does with this list; not saved. */
    public transient AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;

    /** The shuffled order that next() and previous() walk in SHUFFLE mode. */
    private transient int[] order;
    private static Random random;

    /** Sets up the shared state the lists use (the shuffle's random source). */
    public static void prepare()
    {
        if (random == null)
            random = new Random();
    }

    /**
     * True when the station's tracks include a live stream: such a list goes through the station's
     * PlaylistManager (loaded from its saved file, or expanded and saved). A list of files only is
     * built at once from the arrays.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId)
    {
        String[] types = context.getResources().getStringArray(trackTypesResId);
        String[] files = context.getResources().getStringArray(trackFilesResId);
        for (int i = 0; i < types.length && i < files.length; i++)
        {
            if (AudioItem.TrackType.of(types[i]).isLiveStream() && !files[i].isEmpty())
                return true;
        }
        return false;
    }

    public int size()
    {
        return items.size();
    }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    /** Null when the index is not valid. */
    public AudioItem getItem(int index)
    {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    /** An index that is not valid leaves no current track. */
    public void setCurrentIndex(int index)
    {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index)
    {
        return isValidIndex(index) && index == currentIndex;
    }

    /** The index of the first track that is the same as item; -1 if none is. */
    public int indexOf(AudioItem item)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).isSameAs(item))
                return i;
        }
        return -1;
    }

    /** The index of the first track with this uri; -1 if none has it. */
    public int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (uri != null && uri.equals(items.get(i).uri))
                return i;
        }
        return -1;
    }

    /** The uri of the track at index (the audio cache's key); null when the index is not valid. */
    public String getItemUri(int index)
    {
        AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    /**
     * Moves to the next track, in shuffled order in SHUFFLE mode. At the end of the list it wraps
     * only with ALL_TRACKS; an AUTOMATIC move with ONE_TRACK stays on the current track. Returns
     * false when there is no track to move to.
     */
    public boolean next(AdvanceReason reason)
    {
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        return step(1);
    }

    /** Moves to the previous track, as next() does; from the first track it wraps only with ALL_TRACKS. */
    public boolean previous()
    {
        return step(-1);
    }

    private boolean step(int delta)
    {
        int n = items.size();
        if (n == 0)
            return false;
        if (shuffleMode != ShuffleMode.SHUFFLE)
            order = null;
        else if (order == null || order.length != n)
        {
            prepare();
            order = new int[n];
            for (int i = 0; i < n; i++)
            {
                int j = random.nextInt(i + 1);
                order[i] = order[j];
                order[j] = i;
            }
        }
        int at = -1;
        for (int i = 0; i < n; i++)
        {
            if ((order == null ? i : order[i]) == currentIndex)
                at = i;
        }
        int to = at == -1 ? (delta > 0 ? 0 : n - 1) : at + delta;
        if (to < 0 || to >= n)
        {
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            to = (to + n) % n;
        }
        currentIndex = order == null ? to : order[to];
        return true;
    }

    /** Equal content: o is a playlist with the same id and the same tracks in the same order. */
    public boolean matches(Object o)
    {
        if (!(o instanceof Playlist))
            return false;
        Playlist other = (Playlist) o;
        if (!TextUtils.equals(id, other.id) || other.items.size() != items.size())
            return false;
        for (int i = 0; i < items.size(); i++)
        {
            if (!AudioItem.areSame(items.get(i), other.items.get(i)))
                return false;
        }
        return true;
    }

    /** The same list (the same id), whatever its tracks; other may be null. */
    public boolean isSameAs(Playlist other)
    {
        return other != null && id != null && id.equals(other.id);
    }

    /** The fields that are copied from an expander and saved: every instance field but the transient ones. */
    private static List<Field> fields()
    {
        List<Field> fields = new ArrayList<>();
        for (Field f : Playlist.class.getDeclaredFields())
        {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
                fields.add(f);
        }
        return fields;
    }

    static JSONObject toJson(Playlist playlist) throws JSONException
    {
        JSONObject json = new JSONObject();
        try
        {
            for (Field f : fields())
            {
                Object value = f.get(playlist);
                if (value instanceof Enum)
                    value = ((Enum<?>) value).name();
                else if (value instanceof List)
                {
                    JSONArray array = new JSONArray();
                    for (AudioItem item : playlist.items)
                    {
                        array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                                .put("description", item.description).put("type", item.type.key())
                                .put("album", item.album).put("year", item.year).put("artist", item.artist));
                    }
                    value = array;
                }
                json.put(f.getName(), value);
            }
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Playlist fromJson(JSONObject json) throws JSONException
    {
        Playlist playlist = new Playlist();
        try
        {
            for (Field f : fields())
            {
                String key = f.getName();
                Class<?> type = f.getType();
                if (!json.has(key))
                    continue;
                if (type == List.class)
                {
                    JSONArray array = json.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject o = array.getJSONObject(i);
                        AudioItem item = new AudioItem(o.optString("uri", null), o.optString("title", null),
                                o.optString("description", null), AudioItem.TrackType.of(o.optString("type")));
                        item.album = o.optString("album", null);
                        item.year = o.optString("year", null);
                        item.artist = o.optString("artist", null);
                        playlist.items.add(item);
                    }
                }
                else if (type == int.class)
                    f.setInt(playlist, json.getInt(key));
                else if (type == long.class)
                    f.setLong(playlist, json.getLong(key));
                else if (type.isEnum())
                    f.set(playlist, Enum.valueOf((Class) type, json.getString(key)));
                else
                    f.set(playlist, json.isNull(key) ? null : json.getString(key));
            }
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        return playlist;
    }

    /**
     * Reads and writes a playlist as JSON in the app's private files, with the time it was saved.
     * The PlaylistManagers run it on their worker thread and cancel it from the main thread by
     * setting {@link #state}.
     */
    public static class PlaylistLoader
    {

        public enum LoaderState
        {
            PENDING, RUNNING, FINISHED, FAILED, CANCELLING, CANCELLED
        }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded file was saved, or when save wrote it (epoch milliseconds). */
        public long timestamp;
        private Playlist playlist;

        /** A loader, for load and createPlaylist. */
        public PlaylistLoader()
        {
        }

        /** A saver of playlist, for save. */
        public PlaylistLoader(Playlist playlist)
        {
            this.playlist = playlist;
        }

        /**
         * Reads the file and its save time. A missing file throws FileNotFoundException; a file
         * that is not a saved playlist throws an IOException. Does nothing once cancelled.
         */
        public void load(Context context, String fileName) throws IOException
        {
            if (isCancelled())
                return;
            state = LoaderState.RUNNING;
            try (InputStream in = context.openFileInput(fileName))
            {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    data.write(buffer, 0, n);
                JSONObject json = new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json.getJSONObject("playlist"));
            }
            catch (JSONException e)
            {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
            catch (IOException e)
            {
                state = LoaderState.FAILED;
                throw e;
            }
            if (state == LoaderState.RUNNING)
                state = LoaderState.FINISHED;
        }

        /** The playlist that load read. */
        public Playlist createPlaylist(Context context)
        {
            return playlist;
        }

        /** Writes the playlist with the current time as its save time. */
        public void save(Context context, String fileName) throws IOException
        {
            if (isCancelled())
                return;
            state = LoaderState.RUNNING;
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE))
            {
                timestamp = System.currentTimeMillis();
                JSONObject json = new JSONObject().put("timestamp", timestamp).put("playlist", toJson(playlist));
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            catch (JSONException e)
            {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
            catch (IOException e)
            {
                state = LoaderState.FAILED;
                throw e;
            }
            if (state == LoaderState.RUNNING)
                state = LoaderState.FINISHED;
        }

        public boolean isPending()
        {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning()
        {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled()
        {
            return state == LoaderState.CANCELLED || state == LoaderState.CANCELLING;
        }

        public boolean hasFailed()
        {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Builds a playlist. It carries the fields of the list it builds; the screens set them and add
     * the tracks from the station's arrays, the PlaylistManagers copy them from the list they
     * expand. A PlaylistManager may cancel the expansion from the main thread.
     */
    public static class PlaylistExpander extends Playlist
    {
        private volatile boolean started;
        private volatile boolean finished;
        private volatile boolean cancelled;

        /** The screens' expander; the context is not kept. */
        public PlaylistExpander(Context context)
        {
        }

        public PlaylistExpander(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        /** Adds one track per file; the other arrays are parallel to it. Stops when cancelled. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
        {
            started = true;
            for (int i = 0; i < files.length && !cancelled; i++)
            {
                items.add(new AudioItem(files[i], at(titles, i, defaultTitle), at(descriptions, i, defaultDescription),
                        AudioItem.TrackType.of(at(trackTypes, i, defaultTrackType))));
            }
            finished = true;
            return this;
        }

        private static String at(String[] array, int i, String fallback)
        {
            return i < array.length ? array[i] : fallback;
        }

        /** Adds the tracks of the four string arrays. */
        public PlaylistExpander fromResources(Context context, int files, int titles, int descriptions, int trackTypes)
        {
            Resources res = context.getResources();
            return expand(res.getStringArray(files), res.getStringArray(titles), res.getStringArray(descriptions),
                    res.getStringArray(trackTypes));
        }

        /** The playlist; its id is the path when no id was set. */
        public Playlist build()
        {
            Playlist playlist = new Playlist();
            try
            {
                for (Field f : fields())
                    f.set(playlist, f.get(this));
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
            playlist.items = new ArrayList<>(items);
            if (playlist.id == null)
                playlist.id = path;
            return playlist;
        }

        public void cancel()
        {
            cancelled = true;
        }

        public boolean isCancelled()
        {
            return cancelled;
        }

        public boolean isPending()
        {
            return !started;
        }

        public boolean isRunning()
        {
            return started && !finished;
        }
    }
}
