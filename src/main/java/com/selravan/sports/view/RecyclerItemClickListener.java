package com.selravan.sports.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on RecyclerView children into item callbacks with the child's
 * position.
 */
public class RecyclerItemClickListener implements RecyclerView.k {

    private OnItemClickListener listener;
    RecyclerView recyclerView;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
        this.listener = listener;
        this.recyclerView = recyclerView;
        // The detector's callbacks read the outer listener field at event time, not the
        // constructor argument.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View childView = recyclerView.a(e.getX(), e.getY());
                // Touches on empty space, or with no listener set, are ignored.
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemClick(childView, recyclerView.f(childView));
                }
                // True even when no child was hit. This value is what a() returns for that event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.a(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(childView, recyclerView.f(childView));
                }
            }
        });
    }

    @Override
    public boolean a(RecyclerView view, MotionEvent e) {
        // Every event goes to the detector, so it can follow the whole gesture.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void b(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void a(boolean disallowIntercept) {

    }

    public interface OnItemClickListener{
        void onItemLongClick(View view, int position);
        void onItemClick(View view, int position);
    }
}
