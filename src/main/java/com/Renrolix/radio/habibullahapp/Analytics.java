package com.Renrolix.radio.habibullahapp;

import android.util.Log;

/**
 * Stand-in for the analytics service, which this app cannot have here: events are only logged.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + (label != null ? " / " + label : ""));
    }
}
