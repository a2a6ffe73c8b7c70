/*
 * Checks BlinkController only through the counter its callback bumps, under Robolectric's paused
 * main looper. A second start must not add a second schedule, stop must halt the ticks, and a
 * later start must resume them at one tick per 500 ms.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BlinkControllerTest {

    @Test
    public void blinksEveryHalfSecondOnceHoweverOftenStartedUntilStopped() {
        final int[] blinks = new int[1];
        BlinkController blinker = new BlinkController(() -> blinks[0]++);

        blinker.start();
        blinker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At one tick per 500 ms, 1500 ms gives 3 ticks; a duplicate schedule from the repeated
        // start would show as a higher count.
        assertEquals(3, blinks[0]);

        blinker.stop();
        // Another 1500 ms after stop must leave the count at 3, so no posted tick may survive
        // stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(3, blinks[0]);

        blinker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One more 500 ms period after restarting adds exactly one tick, from 3 to 4.
        assertEquals(4, blinks[0]);
    }
}
