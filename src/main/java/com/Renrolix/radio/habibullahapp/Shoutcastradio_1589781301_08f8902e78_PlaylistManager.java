/*
 * Background worker that loads, expands and saves playlists, and reports each outcome through
 * local broadcasts. LOAD reads a stored file and may reject it as too old. EXPAND builds a full
 * playlist from string-array resources around the current playlist. SAVE writes the current
 * playlist to a file. The last loaded or expanded Playlist is held in a static field, so receivers
 * can fetch it after a broadcast that carries only its id. Every status change is written to
 * private SharedPreferences so the static is* helpers can read progress from any context. CANCEL
 * is acted on as soon as it is delivered, by flagging the running loader or expander, and the
 * worker thread checks those flags after each step returns.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1589781301_08f8902e78_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast string starts with the prefix returned by getActionPrefix; the
     * extra keys below use a shorter prefix.
     */
    static final String ACTION_LOAD = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.action.CANCEL";
    /**
     * EXTRA_STATUS carries a PlaylistStatus name and EXTRA_PLAYLIST_ID a Playlist id; the *_RES_ID
     * extras carry ids of string-array resources read by EXPAND.
     */
    static final String EXTRA_FILENAME = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Renrolix.radio.habibullahapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String BROADCAST_ERROR = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Private preferences file where the status is kept under PREF_STATUS; saveStatus and
     * readStatus must both use this name.
     */
    private static final String SHARED_PREFS_FILE_NAME = "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * One value for the whole process. It is replaced on each successful load or expand and read
     * by SAVE and EXPAND, so a SAVE with nothing set here ends as ERROR_SAVING.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the IntentService worker thread; cancelling works only by flipping
     * flags that the worker reads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * These hold the most recent loader and expander so a cancel can reach the job in progress;
     * savePlaylist also puts its own loader here.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1589781301_08f8902e78_PlaylistManager() {
        super("Shoutcastradio_1589781301_08f8902e78_PlaylistManager");
    }

    /**
     * Unlike an intent without the extra, which gets the one-day default in onHandleIntent, this
     * intent always carries 0.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent i = new Intent(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1589781301_08f8902e78_PlaylistManager.class);
        i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_FILENAME, filename);
        // Si MAX_AGE_MILLISECS es cero, la antigüedad no importa, siempre se lee el archivo
        // local
        i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)0);
        return i;
    }

    /**
     * Carga una playlist guardada en un archivo.
     * @param filename nombre del archivo
     * @param maxAgeMillisec si es positivo y el archivo es más antiguo que esto (en millis),
     *                       devuelve null sin cargarlo. Si es cero o negativo, siempre se carga
     *                       la versión local, independientemente de cuán vieja sea
     * @return la playlist cargada, o null si no se cargó
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {

        // Ver si el archivo que se va a cargar es lo suficientemente reciente
        loader = new Playlist.PlaylistLoader();
        if (null == loader) return null;

        Playlist theList = null;
        try {
            // now is taken before the read, so the time spent loading does not count toward the
            // measured age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);

            // A cancelled or failed load yields no list and leaves the status alone here;
            // onHandleIntent decides what to report.
            if (loader.isCancelled() || loader.hasFailed()) {
                // Cancelado o fallido; regresar sin lista.
            } else {
                // Si expiró y estamos usando un tiempo de antigüedad positivo,
                // regresar sin cargar la lista.
                long age = now - loader.timestamp;
                // With a max age of 86,400,000 ms, a timestamp 3 hours old gives an age of
                // 10,800,000 and is loaded. One 25 hours old gives 90,000,000 and is STALE. A
                // timestamp later than now gives a negative age and is also STALE. A max age of 0
                // or less skips this test.
                if (maxAgeMillisec > 0 && (age < 0 || age > maxAgeMillisec)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // De lo contrario, cárgalo
                theList = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService learns of the new list before onHandleIntent broadcasts it.
                AudioService.onPlaylistLoaded(theList);
            }

        } catch (FileNotFoundException e) {
            // A missing file is reported as NOT_FOUND instead of ERROR_LOADING and is not logged.
            setStatus(PlaylistStatus.NOT_FOUND);
            theList = null;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            theList = null;
        }
        return theList;
    }

    /**
     * Returns the prefix that every ACTION_ and BROADCAST_ constant starts with.
     */
    public static String getActionPrefix()
    {
        return "com.Renrolix.radio.habibullahapp.Shoutcastradio_1589781301_08f8902e78.PlaylistManager.";
    }

    /**
     * Lets callers set the static playlist that SAVE and EXPAND read.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Updates the field and persists it with a synchronous commit, so readStatus from another
     * component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Reads only the persisted value, never the service's field, so it works without a running
     * service; it returns UNKNOWN when nothing has been saved yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus r = PlaylistStatus.UNKNOWN;

        // Obtén el estado leyendo las preferencias compartidas.
        final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS)) {
            String s = pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            r = PlaylistStatus.valueOf(s);
        }
        return r;
    }

    /**
     * This helper and the two below reflect the last status written, whether or not a job is still
     * running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        switch (readStatus(context)) {
            case LOADING:
            case EXPANDING:
                return true;
            default:
                return false;
        }
    }

    static boolean isExpanding(ContextWrapper context) {
        switch (readStatus(context)) {
            case EXPANDING:
                return true;
            default:
                return false;
        }
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        switch (readStatus(context)) {
            case SAVING:
            case EXPANDING:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before any broadcast; onCreate runs before the first intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread because onHandleIntent takes intents one
            // at a time, so a queued cancel would be seen only after the job it targets had
            // finished.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (loader != null) {
                    // The loader is stopped by setting its state directly, the expander through
                    // cancel().
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                    expander.cancel();
                // stopSelf asks the service to stop; onDestroy then cancels any loader or expander
                // still pending or running.
                stopSelf();
            }
        }
        // super still queues the cancel intent, and onHandleIntent ignores it when its turn comes.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so even a rejected request
                // passes through that status.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day, 24*60*60*1000 = 86,400,000 ms, used only when the extra
                // is absent.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist l = loadPlaylist(filename, maxAge);

                    // Si se canceló el servicio, la carga o la expansión,
                    // informar la cancelación
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Cancellation wins over the load result: a list that finished loading
                        // before the cancel is still reported as CANCELLED_LOADING and is not
                        // stored in currentPlaylist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        if (l == null) {
                            // Notificar que la lista no se cargó
                            Intent i = new Intent();
                            i.setAction(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // This carries the status loadPlaylist left, for example STALE or
                            // NOT_FOUND, so receivers can tell why nothing was loaded.
                            i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_STATUS, status.name());
                            i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(i);
                        } else {
                            if (l != null) {
                                Intent i = new Intent();
                                i.setAction(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                // Esto nos permite recuperar la Playlist completa si es necesario.
                                currentPlaylist = l;

                                i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_FILENAME, filename);
                                // Only the id is broadcast; receivers get the full list from
                                // getCurrentPlaylist, which was set just above.
                                i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_PLAYLIST_ID, l.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        }
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String f = intent.getStringExtra(EXTRA_FILENAME);
                // This saves the static currentPlaylist, not anything carried by the intent;
                // savePlaylist sets SAVING again itself.
                savePlaylist(currentPlaylist, f);
            } else if (ACTION_CANCEL.equals(action)) {
                // La cancelación ya se atendió en onStartCommand; no hay nada más que hacer.
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                // EXPAND works on whatever list was last loaded, expanded or set; without one it
                // ends in the ERROR_EXPANDING branch below.
                Playlist seed = currentPlaylist;
                if (seed != null) {
                    playlistId = seed.id;
                    // Each id defaults to 0 when absent, and all four must name string-array
                    // resources because getStringArray is called on each.
                    int fileArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a filename other than "". A null
                    // filename still passes this test and then ends as ERROR_SAVING inside
                    // savePlaylist.
                    boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist result = null;
                    // A cancel that arrived before expansion began stops here without building a
                    // new expander.
                    if (cancelled) {
                        // Cancelado antes de empezar la expansión.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, seed.id);
                        return;
                    } else {
                        if (seed != null) {
                            final Resources res = getResources();
                            if (null != res) {
                                expander = new Playlist.PlaylistExpander(seed.id, seed.name);
                                if (null != expander) {
                                    String[] files = res.getStringArray(fileArrayId);
                                    String[] titles = res.getStringArray(titleArrayId);
                                    String[] descrs = res.getStringArray(descrArrayId);
                                    String[] trackTypes = res.getStringArray(trackTypeId);
                                    // The seed's header fields are given to the expander before
                                    // expand and build produce the new list.
                                    expander.title = seed.title;
                                    expander.author = seed.author;
                                    expander.description = seed.description;
                                    expander.imageUrl = seed.imageUrl;
                                    result = expander.expand(files, titles, descrs, trackTypes).build();
                                }
                            }
                        }
                    }
                    // This is checked after expand returns because the cancel flag is set from the
                    // main thread while expand runs; a cancelled run is reported even if it
                    // produced a list.
                    if (this.expander != null
                            && this.expander.isCancelled()) {
                        // Cancelado mientras se ejecutaba.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else {
                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(seed);
                            if (result != null) {
                                Intent i = new Intent();
                                i.setAction(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                // Esto nos permite recuperar la Playlist completa si es necesario.
                                currentPlaylist = result;

                                // As with LOAD, only the id goes in the broadcast, and
                                // currentPlaylist holds the expanded list.
                                i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast(i);
                            }
                            // The save runs after the EXPANDED broadcast, so the persisted status
                            // then moves on to SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpand) {
                                // Si se pidió guardar la lista expandida, hazlo ahora.
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistId);
                        }
                    }
                } else {
                    // With no seed, playlistId is still null, so the error broadcast carries only
                    // the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else {
                // Hemos recibido una intención no válida, que es irrelevante para nosotros. Ignorar.
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelar la carga o expansión que esté en curso; la carga no se
        // cancela mientras se está guardando.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Enviar transmisión de error
     * @param filename nombre de archivo del archivo en cuestión, o null si no aplica
     * @param playlistId ID de lista de reproducción de la lista en cuestión, o null si no aplica
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        // Callers must set the failure status first, since the broadcast copies the current status
        // field.
        Intent i = new Intent();
        i.setAction(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
            i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(i);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent i = new Intent();
        i.setAction(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(Shoutcastradio_1589781301_08f8902e78_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void saveStatus(String prefName, PlaylistStatus status) {
        final SharedPreferences pref = getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor e = pref.edit();
            if (e != null) {
                e.putString(prefName, status.name());
                e.commit();
            }
        }
    }

    /**
     * A PlaylistLoader wrapping the list writes the file. A null list, a null or empty filename,
     * or an IOException all end in ERROR_SAVING and an error broadcast; only success returns early
     * with SAVED.
     */
    private void savePlaylist(Playlist plist, String filename) {
        if (plist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(plist);
            if (null == loader) return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }
}
