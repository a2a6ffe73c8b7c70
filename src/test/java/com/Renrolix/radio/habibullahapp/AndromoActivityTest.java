/*
 * Checks the Up button of an AndromoActivity screen under Robolectric. Screen returns whatever
 * class names start() put in its static field, so start() must set that field before building the
 * activity, because the activity reads it while it is being set up. One test expects Up to go to
 * the first listed class that exists and to finish the screen. The other expects a list with no
 * existing class to make Up unreachable and to start nothing.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {
    /** A screen on the station layout whose parent classes the test sets. */
    public static class Screen extends AndromoActivity {
        /**
         * This is static because Robolectric constructs the activity itself and the test has no
         * other way to pass in the list; each test overwrites it through start().
         */
        static String[] parents;

        @Override
        protected void setContentView() {
            setContentView(R.layout.audio_main);
        }

        @Override
        public String[] getParentClassNamesArray() {
            return parents;
        }

        @Override
        protected boolean isParentReachable() {
            return new ParentChecker().isReachable(this, "material");
        }

        @Override
        protected String getActivityTitleForAnalytics() {
            return "Screen";
        }

        @Override
        protected String getActivityTypeForAnalytics() {
            return "Radio";
        }
    }

    private static Screen start(String... parents) {
        Screen.parents = parents;
        // setup() drives the activity through its lifecycle to the resumed state, so the action
        // bar and its display options are already configured when the test reads them.
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    @Test
    public void upLeadsToTheFirstParentThatResolvesInThePackage() {
        // The first name has no class behind it, so only the second one, Activity_000, can
        // resolve; the assertions below expect it to be chosen.
        Screen screen = start("com.Renrolix.radio.habibullahapp.Missing", "com.Renrolix.radio.habibullahapp.Activity_000");
        assertTrue(screen.isParentReachable());
        ActionBar actionBar = screen.getSupportActionBar();
        // DISPLAY_HOME_AS_UP is one bit in the options mask, so the test masks it out instead of
        // comparing the whole value.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(screen.onOptionsItemSelected(home));
        // Robolectric records started activities instead of launching them; this returns the
        // intent the Up press started.
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_000.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aParentOutsideThePackageIsNotReachable() {
        Screen screen = start("com.Renrolix.radio.habibullahapp.Missing");
        assertFalse(screen.isParentReachable());
        // False means the home item was not handled, and the following check confirms that no
        // activity was started.
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
