/*
 * Renders the launcher screen off-device. The test takes the decor view of the visible activity,
 * measures and lays it out at a fixed 480 by 1000 pixels, draws it into an ARGB_8888 bitmap and
 * compresses that to PNG. It then walks the view tree to write an indented text outline. NATIVE
 * graphics mode makes Robolectric draw real pixels onto the canvas.
 */
package com.Renrolix.radio.habibullahapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher as Android would, in Robolectric, and leaves what the screen
 * shows in target/screen.png and, as text, target/screen.txt. Not a test: run it by name, -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view holds the content to lay out and draw.
        Activity activity = Robolectric.buildActivity(Activity_000.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the 480 by 1000 size whatever the views request; the layout bounds
        // and the bitmap use the same numbers, so the drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1000);
        Bitmap bitmap = Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File("target", "screen.txt"), "UTF-8")) {
            print(root, "", out);
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree, and
     * each level indents by two more spaces. TextViews, and subclasses such as Button, also print
     * their text in quotes.
     */
    private static void print(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
