/*
 * Builds Activity_000 through setup and checks its list. The list has 18 rows, a station label is
 * found by position, and the last row starts an ACTION_VIEW activity when clicked.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void listsTheStationsAndTheStoreEntryWhichOpensTheStore() {
        Activity_000 launcher = Robolectric.buildActivity(Activity_000.class).setup().get();
        // The list is taken as the first child of android.R.id.content, so it must be the view the
        // activity sets as its content.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(18, list.getAdapter().getCount());
        // Positions are zero-based, so position 2 holds the third station.
        assertEquals("Station 3", list.getAdapter().getItem(2));
        assertEquals("Rate this app on Google Play", list.getAdapter().getItem(17));

        // Position and id 17 are the last of the 18 rows; a null view is passed, so the click
        // listener must not depend on it.
        list.performItemClick(null, 17, 17);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }
}
