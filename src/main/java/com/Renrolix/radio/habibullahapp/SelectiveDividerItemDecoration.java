package com.Renrolix.radio.habibullahapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView item decoration that draws the list divider only for selected items.  Implement the
 * Selectable interface in a RecyclerView.ViewHolder to decide per item whether a divider is drawn.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    /** Interface for ViewHolder objects indicating whether an item is separable.  For ViewHolder
     * elements implementing this interface the isDividable() method decides, otherwise the
     * defaultSelected flag of this class is used.
     */
    public interface Selectable {
        /** Method indicating whether a ViewHolder should be divided by the SelectiveDividerItemDecoration.
         */
        boolean isDividable();
    }

    private Drawable divider;
    private int edgeOffset;
    private boolean hasHeader;
    private int orientation;
    private int padding;
    /**
     * Never assigned in this class, so it stays false and a ViewHolder that is not Selectable
     * never gets a divider.
     */
    private boolean defaultSelected;

    /** Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a
     * {@link RecyclerView}.
     *
     * @param context     Current context, it will be used to access resources.
     * @param attrs       The attributes of the theme.
     * @param orientation Divider orientation.  Should be {@link LinearLayoutManager#HORIZONTAL}
     *                    or {@link LinearLayoutManager#VERTICAL}.
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        // The theme must supply android:listDivider; the drawable is dereferenced without a null
        // check when offsets are computed and dividers drawn.
        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        this.divider = typedArray.getDrawable(0);
        // The drawable is read first; the TypedArray must not be touched after recycle().
        typedArray.recycle();

        // Only the two LinearLayoutManager constants are accepted; any other value throws before
        // the remaining fields are set.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;

            // Always true, so the leading edge offset goes on position 1 rather than position 0.
            this.hasHeader = true;
            // Extra space added in front of each divider
            this.padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);

            // Space allocated on the first and last item of the list
            this.edgeOffset = padding;
        }
    }

    /** Indicates whether a {@link RecyclerView.ViewHolder} is a {@link Selectable} and
     * its isDividable() method is true, or (if not a Selectable) defaultSelected is true.
     * @param view {@link View} to check for separator visibility.
     * @param recyclerView {@link RecyclerView} containing item Views.
     * @return true if View's ViewHolder indicates the item is separable.
     */
    private boolean shouldDivide(View view, RecyclerView recyclerView) {
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        return (viewHolder instanceof Selectable) ?
                ((Selectable) viewHolder).isDividable() : defaultSelected;
    }

    /**
     * Retrieve any offsets for the given item. The first item (after the header) gets the edge
     * offset in front, the last item gets it behind, and divided items additionally get room
     * for the divider and the padding.
     *
     * @param outRect the rectangle receiving the left, top, right and bottom offsets
     * @param view    the child view that is decorated
     * @param parent  the RecyclerView this ItemDecoration is decorating
     * @param state   the state of the RecyclerView
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Layout position, so the edge checks follow the current layout pass rather than pending
        // adapter changes.
        final int index = parent.getChildLayoutPosition(view);
        parent.getAdapter().getItemCount();
        int left, top, bottom;
        left = top = bottom = 0;
        // With a header only one edge applies per item: in a two-item list position 1 is both
        // first and last but gets only the leading offset.
        if (index == (hasHeader ? 1 : 0)) { // top
            top = edgeOffset;
        } else if (index == parent.getAdapter().getItemCount() - 1) {
            bottom = edgeOffset;    // bottom
        }

        // Stipulate that padding over individual views is to the left in the horizontal orientation
        // and to the top during the vertical orientation.
        if (index > 0 && shouldDivide(view, parent)) {
            if (orientation == LinearLayoutManager.VERTICAL) {  // Separate on the vertical.
                // Example: padding 16 px, divider 2 px high, item at position 1 gives a top offset
                // of 16 + 16 + 2 = 34 px.
                top += padding;
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, top + divider.getIntrinsicHeight(), 0, bottom);
            } else {
                left = top + padding;
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(left + divider.getIntrinsicWidth(), 0, bottom, 0);
            }
        } else {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, top, 0, bottom);
            } else {
                outRect.set(top, 0, bottom, 0);
            }
        }
    }

    /**
     * Loops through the child views (except the first) and draws the divider in front of the
     * ones whose view holders should be divided according to shouldDivide().
     *
     * @param canvas the canvas to draw into
     * @param parent the RecyclerView this ItemDecoration is drawing into
     * @param state  the current state of the RecyclerView
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left, top, right, bottom;
        int intrinsicHeight;
        if (orientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            int count = parent.getChildCount();
            intrinsicHeight = divider.getIntrinsicHeight();

            // Starts at child index 1: the first attached child gets no divider, whatever its
            // adapter position.
            for (int i = 1; i < count; i++) {
                final View childView = parent.getChildAt(i);
                if (shouldDivide(childView, parent)) {
                    final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childView.getLayoutParams();
                    // Ends at the child's outer top edge and follows its translation, adding 0.5
                    // before truncating; 3.6 px becomes 4. The divider extends intrinsicHeight
                    // pixels upward from there.
                    bottom = childView.getTop() - layoutParams.topMargin + (int) (childView.getTranslationY() + 0.5f);
                    top = bottom - intrinsicHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        } else {
            // Horizontal dividers span the parent's height inside its vertical padding.
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            int count = parent.getChildCount();
            intrinsicHeight = divider.getIntrinsicWidth();

            for (int i = 1; i < count; i++) {
                final View childView = parent.getChildAt(i);
                if (shouldDivide(childView, parent)) {
                    final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childView.getLayoutParams();
                    right = childView.getLeft() - layoutParams.leftMargin + (int) (childView.getTranslationX() + 0.5f);
                    left = right - intrinsicHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        }
    }
}
