/*
 * A RecyclerView that unsets its adapter every time it is detached from its window.
 */
package com.Renrolix.radio.habibullahapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null with true clears the adapter and removes and recycles the current child
        // views; this runs only after the superclass has finished its own detach handling.
        swapAdapter(null, true);
    }
}
