/*
 * Draws the theme's list divider between RecyclerView children and reserves space for it. The
 * constructor reads android.R.attr.listDivider from the context's theme. setOrientation chooses
 * between dividers under each child and dividers to the right of each child. onDraw and
 * getItemOffsets both branch on that one field, so the drawn dividers and the reserved gaps always
 * match.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private static final int[] attrs = new int[] { android.R.attr.listDivider };
    private Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        // The attribute array comes from a pool, so it is recycled as soon as its single drawable
        // has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        setOrientation(orientation);
    }

    /**
     * Can be called again later to switch layouts; the next draw and offset pass use the new
     * value.
     */
    public void setOrientation(int orientation) {
        // Any value other than HORIZONTAL or VERTICAL is rejected before it is stored, so the
        // drawing code only ever sees one of the two.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // The loop stops at childCount - 1, so nothing is drawn after the last visible child; with
        // 5 children on screen, 4 dividers are drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. It spans the parent's width inside its padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // This is the vertical case turned sideways: the divider starts after the right
            // margin, is as wide as the intrinsic width and spans the padded height.
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each item gets the gap, including the last one, whose divider is never drawn; the
            // gap equals the drawable's intrinsic size in the layout direction.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
