/*
 * ItemTouchHelper callback that reports a row swiped sideways and paints a coloured strip with a
 * delete icon in the space the moving row uncovers. Constructor flags switch long-press drag and
 * swipe on or off. getMovementFlags always offers vertical drag and start/end swipe, onMove never
 * reorders, and onSwiped passes the row's adapter position to the OnSwipeListener. The paint, the
 * icon and its sizes are set up once at construction.
 */
package com.selravan.sports.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.selravan.sports.R;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.util.DensityUtil;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {

    private final OnSwipeListener swipeListener;
    private final Paint backgroundPaint;
    private final Drawable deleteIcon;
    private final int iconWidth;
    private final int iconHeight;
    private final int iconMargin;
    private final boolean dragEnabled;
    private final boolean swipeEnabled;

    public SwipeDeleteCallback(OnSwipeListener listener, boolean dragEnabled, boolean swipeEnabled) {
        swipeListener = listener;
        this.dragEnabled = dragEnabled;
        this.swipeEnabled = swipeEnabled;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(219,68,55));
        // The drawable is loaded through MyApplication.getInstance(), so the application object
        // must exist before this callback is built.
        deleteIcon = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.icon_delete_recyclerview);
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
        // 16dp inset between the icon and the row edge on the side being uncovered.
        iconMargin = DensityUtil.dp2px(MyApplication.getInstance(), 16);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // Both masks are packed into one int. Whether a drag or swipe can begin is still gated by
        // isLongPressDragEnabled and isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Returning false means no move is ever reported, so with drag enabled a row can be lifted
        // but the list order stays the same.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The row is not removed here; whatever the listener does to the adapter decides what the
        // list shows next.
        swipeListener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // super translates the row by dX first, and the strip is then painted into the space the
        // row leaves behind.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Drag and idle states return here, so only a swipe paints the strip and icon.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        int left = itemView.getLeft();
        int right = itemView.getRight();
        int top = itemView.getTop();
        int bottom = itemView.getBottom();
        // The strip spans from left to left + dX. The icon is inset iconMargin from the
        // left and centred vertically: a 120px row with a 48px icon gives a 36px offset.
        if (dX > 0) {
            c.drawRect(left,top, left + dX, bottom, backgroundPaint);

            // iconTop is a margin measured from the row's top, so bottom - iconTop gives a
            // matching margin below the icon.
            int iconTop = (bottom - top - iconHeight) / 2;
            deleteIcon.setBounds(left + iconMargin, top + iconTop, left + iconMargin + iconWidth, bottom - iconTop);
            deleteIcon.draw(c);
        } else {
            // Negative dX uncovers the right side: the strip runs from right + dX to right, and
            // the icon sits iconMargin in from the right edge, mirroring the left case.
            c.drawRect(right + dX, top, right, bottom, backgroundPaint);

            int iconTop = (bottom - top - iconHeight) / 2;
            deleteIcon.setBounds(right - iconMargin - iconWidth, top + iconTop, right - iconMargin, bottom - iconTop);
            deleteIcon.draw(c);
        }
    }
}
