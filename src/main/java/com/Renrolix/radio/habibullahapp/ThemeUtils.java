package com.Renrolix.radio.habibullahapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

/** Reads the toolbar theme (R.attr.toolbar_theme) and its colours, to tint the playback controls. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The style the theme attribute names, or 0 when the theme does not set it. */
    public static int getThemeResId(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int resId = values.getResourceId(0, 0);
        values.recycle();
        return resId;
    }

    /** The context themed with the given style. */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The theme's primary text colour (white when the theme has none). */
    public static int getTextColor(Context themed) {
        return getColor(themed, android.R.attr.textColorPrimary, Color.WHITE);
    }

    /** The theme's accent colour, or the fallback when the theme has none. */
    public static int getAccentColor(Context themed, int fallback) {
        return getColor(themed, R.attr.colorAccent, fallback);
    }

    private static int getColor(Context context, int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int color = values.getColor(0, fallback);
        values.recycle();
        return color;
    }
}
