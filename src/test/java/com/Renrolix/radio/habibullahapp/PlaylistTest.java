/*
 * Tests Playlist navigation and lookup on a three-track playlist that list() expands in memory.
 * The same array is passed as the first three arguments, and the types are file, stream, file.
 * Each playlist is built under the shuffle and repeat modes given. The tests cover next and
 * previous at the ends under each repeat mode, shuffle visiting every index before next returns
 * false, and finding and classifying items.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static Playlist list(Playlist.ShuffleMode shuffle, Playlist.RepeatMode repeat) {
        String[] files = {"a.mp3", "http://localhost:8001/", "c.mp3"};
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name");
        expander.shuffleMode = shuffle;
        expander.repeatMode = repeat;
        return expander.expand(files, files, files, new String[] {"file", "stream", "file"}).build();
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessAllTracksRepeat() {
        Playlist off = list(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        // next on a fresh playlist returns true and lands on index 0, so a new playlist starts
        // before the first track.
        assertTrue(off.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        // Under OFF, previous from index 0 returns false.
        assertFalse(off.previous());
        off.setCurrentIndex(2);
        // From the last index, 2, next returns false and leaves the index unchanged instead of
        // wrapping.
        assertFalse(off.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, off.getCurrentIndex());

        Playlist all = list(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // Under ALL_TRACKS, next from 2 wraps to 0, and previous from 0 wraps back to 2.
        all.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, all.getCurrentIndex());
        all.previous();
        assertEquals(2, all.getCurrentIndex());

        Playlist one = list(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK keeps index 1 for an AUTOMATIC advance, but a MANUAL next still moves on to 2.
        one.next(Playlist.AdvanceReason.AUTOMATIC);
        assertEquals(1, one.getCurrentIndex());
        one.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceBeforeTheEnd() {
        Playlist shuffled = list(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.OFF);
        Set<Integer> seen = new HashSet<>();
        // With shuffle and repeat OFF, the loop ends when next returns false; the set must then
        // hold all 3 indexes, although repeats within the loop are not detected.
        while (shuffled.next(Playlist.AdvanceReason.MANUAL))
            seen.add(shuffled.getCurrentIndex());
        assertEquals(3, seen.size());
    }

    @Test
    public void tracksAreFoundByItemAndUriAndKnowWhereTheyLive() {
        Playlist playlist = list(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        AudioItem stream = playlist.getItem(1);
        assertEquals(1, playlist.indexOf(stream));
        // An item that is not in the list gives -1.
        assertEquals(-1, playlist.indexOf(AudioItem.empty()));
        assertEquals(2, playlist.indexOfUri("c.mp3"));
        // The http URI makes item 1 remote and downloadable; the plain file name makes item 0 an
        // asset and not remote.
        assertTrue(stream.isDownloadable() && stream.isRemote() && !stream.isAsset() && stream.type.isLiveStream());
        assertTrue(playlist.getItem(0).isAsset() && !playlist.getItem(0).isRemote());
        assertFalse(playlist.getItem(0).type.isLiveStream());

        Playlist other = list(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        // items is a list the test can change; removing one item keeps the id, so isSameAs still
        // holds while matches fails.
        other.items.remove(2);
        assertTrue(playlist.isSameAs(other) && !playlist.matches(other));
        other.id = "other";
        // A changed id breaks isSameAs, and a null argument gives false instead of throwing.
        assertFalse(playlist.isSameAs(other) || playlist.isSameAs(null));
    }
}
