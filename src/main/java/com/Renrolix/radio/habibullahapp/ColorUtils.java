package com.Renrolix.radio.habibullahapp;

import android.content.Context;

/**
 * The app's name for the "listening to" share text: the screens keep its resource id in an int field
 * (-1 until set) and ask for the name when nothing else is to be shared.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The resource id of the app's name (the application label). */
    public static int getThemeColor(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The app's name, from the id {@link #getThemeColor(Context)} gave. */
    public static String getDisplayName(Context context, int nameResId) {
        return context.getString(nameResId);
    }
}
