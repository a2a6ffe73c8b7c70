package com.Renrolix.radio.habibullahapp;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every half second while started, e.g. to make the time view
 * blink while playback is paused. Starting it again while it runs changes nothing.
 */
public class BlinkController {

    static final long PERIOD_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blink.run();
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public BlinkController(Runnable blink) {
        this.blink = blink;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, PERIOD_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
