package com.Renrolix.radio.habibullahapp;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which this app cannot have here: it shows no ads and leaves the ad layout
 * empty.
 */
public final class AdHelper {
    private AdHelper() {
    }

    /** Would load the banner ad into the screen's ad layout (R.id.contentAdLayout). */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    /** Would reload the ads when a screen comes back. */
    public static void resume() {
    }
}
