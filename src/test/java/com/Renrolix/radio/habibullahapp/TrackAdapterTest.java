/*
 * Builds a three-track playlist with the second track current, binds it through TrackAdapter into
 * a RecyclerView in a bare Robolectric activity, and checks titles, details, the playing marker,
 * and that click and long-click callbacks receive the row position. It then swaps in a one-track
 * playlist with setPlaylist and checks that the rows follow it.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackAdapterTest {

    /**
     * Each file name is the title plus .mp3 and every entry has type file; the titles array fills
     * two of expand's arguments.
     */
    private static Playlist playlist(String... titles) {
        String[] files = new String[titles.length];
        String[] types = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            files[i] = titles[i] + ".mp3";
            types[i] = "file";
        }
        return new Playlist.PlaylistExpander("list", "List").expand(files, titles, titles, types).build();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int playing(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.row_playing).getVisibility();
    }

    @Test
    public void rowsShowThePlaylistAndTheCurrentTrackAndReportClicksAndMenusByPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        final List<Integer> menus = new ArrayList<>();
        Playlist tracks = playlist("One", "Two", "Three");
        tracks.getItem(0).artist = "Band";
        tracks.getItem(0).year = "1999";
        // Index 1 makes row 1, Two, the only row whose playing marker should be visible.
        tracks.setCurrentIndex(1);
        TrackAdapter adapter = new TrackAdapter(activity, clicks::add, (menu, position) -> menus.add(position), tracks,
                R.layout.audio_list_row_shoutcastradio_1589781296_76c622f424);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs pending main-looper work so the rows get laid out; without it getChildAt would find
        // no children.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        assertEquals("One", text(list, 0, R.id.row_title));
        // Row 0 has artist and year, joined as Band, 1999; row 2 has neither, and its title is
        // expected in the details view instead.
        assertEquals("Band, 1999", text(list, 0, R.id.row_details));
        assertEquals("Three", text(list, 2, R.id.row_details));
        assertEquals(View.INVISIBLE, playing(list, 0));
        assertEquals(View.VISIBLE, playing(list, 1));
        assertSame(tracks.getItem(2), adapter.getItem(2));

        list.getChildAt(2).performClick();
        // The long click should reach the menu callback with position 1, while the plain click on
        // row 2 went to the click callback.
        list.getChildAt(1).performLongClick();
        assertEquals(2, (int) clicks.get(0));
        assertEquals(1, (int) menus.get(0));

        Playlist other = playlist("Four");
        other.setCurrentIndex(0);
        adapter.setPlaylist(other);
        // Idled again so the list lays out rows from the new playlist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Four", text(list, 0, R.id.row_title));
        assertEquals(View.VISIBLE, playing(list, 0));
    }
}
